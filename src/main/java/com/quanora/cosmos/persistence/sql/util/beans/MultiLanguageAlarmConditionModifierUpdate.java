/*
 * Holds three strings as one mutable value: an English where string, a French where string and an
 * alarm condition modifier resource string. They are set through the constructor and read or
 * replaced through getters and setters that neither validate nor transform them.
 */
package com.quanora.cosmos.persistence.sql.util.beans;

public class MultiLanguageAlarmConditionModifierUpdate {
	
	
	
	/**
	 * Each argument is stored as given, nulls included. Because all three are Strings, the
	 * compiler cannot catch a swapped English and French argument.
	 */
	public MultiLanguageAlarmConditionModifierUpdate(String englishWhereString,
			String frenchWhereString,
			String alarmConditionModifierResourceString) {
		this.englishWhereString = englishWhereString;
		this.frenchWhereString = frenchWhereString;
		this.alarmConditionModifierResourceString = alarmConditionModifierResourceString;
		
	}
	
	private String englishWhereString;
	private String frenchWhereString;
	private  String alarmConditionModifierResourceString;
	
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
	public String getAlarmConditionModifierResourceString() {
		return alarmConditionModifierResourceString;
	}
	public void setAlarmConditionModifierResourceString(String alarmConditionModifierResourceString) {
		this.alarmConditionModifierResourceString = alarmConditionModifierResourceString;
	}	

}
