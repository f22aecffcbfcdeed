/*
 * Holds three strings as one mutable value: an English where string, a French where string and an
 * alarm action type resource string. They are set through the constructor and read or replaced
 * through plain getters and setters, with no checks or conversion.
 */
package com.quanora.cosmos.persistence.sql.util.beans;

public class MultiLanguageAlarmActionTypeUpdate {

	/**
	 * All three parameters are Strings, so swapped arguments still compile. Callers must keep the
	 * order English, French, resource.
	 */
	public MultiLanguageAlarmActionTypeUpdate(String englishWhereString,
			String frenchWhereString,
			String alarmActionTypeResourceString) {
		this.englishWhereString = englishWhereString;
		this.frenchWhereString = frenchWhereString;
		this.alarmActionTypeResourceString = alarmActionTypeResourceString;
		
	}
	
	private String englishWhereString;
	private String frenchWhereString;
	private  String alarmActionTypeResourceString;
	
	public String getEnglishWhereString() {
		return englishWhereString;
	}
	public void setEnglishWhereString(String englishWhereString) {
		this.englishWhereString = englishWhereString;
	}
	public String getFrenchWhereString() {
		return frenchWhereString;
	}
	public void setFrenchWhereString(String frenchWhereString) {
		this.frenchWhereString = frenchWhereString;
	}
	public String getAlarmActionTypeResourceString() {
		return alarmActionTypeResourceString;
	}
	public void setAlarmActionTypeResourceString(String alarmActionTypeResourceString) {
		this.alarmActionTypeResourceString = alarmActionTypeResourceString;
	}	
	
	
}
