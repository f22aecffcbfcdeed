package com.quanora.cosmos.persistence.pojos;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Start and end bounds of a time range, each paired with its startIndet or endIndet string.
 */
public class TimePeriod {
private Date start;	
private String startIndet;
private Date end;
private String endIndet;
private SimpleDateFormat gmlSdf;
	
	/** Parses start and end as GML timestamps; unparseable values leave the date unset. */
	public TimePeriod(String start, String startIndet, String end, String endIndet){
		// The offset must be numeric, as in "2010-01-01T00:00:00+0000". A null start or end throws
		// NullPointerException, which is not caught.
		gmlSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		try{
			this.start = gmlSdf.parse(start);
		}catch(ParseException pe){}
		this.startIndet = startIndet;
		try{
			this.end = gmlSdf.parse(end);
		}catch(ParseException pe){}
		this.endIndet = endIndet;
	}
	
	/**
	 * This constructor and the no-argument one leave gmlSdf null.
	 */
	public TimePeriod(Date start, Date end){
		this.start = start;
		this.end = end;
	}
	
	public TimePeriod(){}
	
	/**
	 * @return the end
	 */
	public Date getEnd() {
		return end;
	}
	/**
	 * @return the endIndet
	 */
	public String getEndIndet() {
		return endIndet;
	}
	/**
	 * @return the start
	 */
	public Date getStart() {
		return start;
	}
	/**
	 * @return the startIndet
	 */
	public String getStartIndet() {
		return startIndet;
	}
	/**
	 * @param end the end to set
	 */
	public void setEnd(Date end) {
		this.end = end;
	}
	/**
	 * @param endIndet the endIndet to set
	 */
	public void setEndIndet(String endIndet) {
		this.endIndet = endIndet;
	}
	/**
	 * @param start the start to set
	 */
	public void setStart(Date start) {
		this.start = start;
	}
	/**
	 * @param startIndet the startIndet to set
	 */
	public void setStartIndet(String startIndet) {
		this.startIndet = startIndet;
	}
	
	
}
