package com.quanora.cosmos.persistence.pojos;

/**
 * Used to filter the persistence call by time.
 */
public class TemporalFilter {
	
	/** Before a set time.	  */
	public static final String BEFORE = "Before";
	/** After a set time.	  */
	public static final String AFTER = "After";
	/** During a time range.  */
	public static final String DURING = "During";
	/** for the last 24 hours. */
	public static final String PAST_24_HOURS = "Past_24";
	/** for the last hour. */
	public static final String PAST_HOUR = "Past_1";
	/** since midnight.	*/
	public static final String SINCE_MIDNIGHT = "Since_Midnight";
	
	/**  Operator used to determine if we're before, after, or during. */
	private String operator;
	/** Preset time like past 24 hours.	*/
	private String preset;
	/** Time periods for the filter. */
	private TimePeriod time;
	
	/**  Operator used to determine if we're before, after, or during.
	 * @return the operator
	 */
	public String getOperator()
	{
		return operator;
	}
	/**  Operator used to determine if we're before, after, or during.
	 * @param operator the operator to set
	 */
	public void setOperator(String operator)
	{
		// Expected to be one of BEFORE, AFTER or DURING, but it is stored as given with no check.
		this.operator = operator;
	}
	/** Time periods for the filter.
	 * @return the time
	 */
	public TimePeriod getTime()
	{
		return time;
	}
	/** Time periods for the filter.
	 * @param time the time to set
	 */
	public void setTime(TimePeriod time)
	{
		this.time = time;
	}
	/** Preset time like past 24 hours.
	 * @return the preset
	 */
	public String getPreset()
	{
		return preset;
	}
	/** Preset time like past 24 hours.
	 * @param preset the preset to set
	 */
	public void setPreset(String preset)
	{
		// Expected to be one of PAST_24_HOURS, PAST_HOUR or SINCE_MIDNIGHT. Matching is on the
		// exact string value, and nothing is validated here.
		this.preset = preset;
	}	
}
