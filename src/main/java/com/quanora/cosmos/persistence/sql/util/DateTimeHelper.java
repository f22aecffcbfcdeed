package com.quanora.cosmos.persistence.sql.util;

import java.util.Date;

/**
 * This class contains helper methods to simplify working with dates and times.
 * 
 *
 */
public class DateTimeHelper {
	private DateTimeHelper() {
		super();
	}

	/**
	 * Method getUnixTime
	 * 
	 * @return a time using the Date class.
	 */
	public static long getUnixTime() {
		Date now = new Date();
		// Milliseconds since the epoch, not seconds: 1.5 seconds after the epoch gives 1500.
		return now.getTime();
	}
	/**
	 * Method getUnixTime
	 * 
	 * @param date the date to convert (required)
	 * @return a time using the Date class.
	 */
	public static long getUnixTime(Date date) {
		// A null date throws NullPointerException.
		return date.getTime();
	}
}
