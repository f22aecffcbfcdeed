/*
 * Holds four strings as one mutable value: an English where string, a French where string, an
 * alarm type resource string and a description resource string. They are set through the
 * constructor and exposed through getters and setters that store values as given.
 */
package com.quanora.cosmos.persistence.sql.util.beans;

public class MultiLanguageAlarmTypeUpdate {
	
	
	
	/**
	 * The four String parameters are positional, so the alarm type resource must come before the
	 * description resource. Swapping them compiles and goes unnoticed here.
	 */
	public MultiLanguageAlarmTypeUpdate(String englishWhereString,
			String frenchWhereString,
			String alarmTypeResourceString,
			String descriptionResourceString) {
		this.englishWhereString = englishWhereString;
		this.frenchWhereString = frenchWhereString;
		this.alarmTypeResourceString = alarmTypeResourceString;
		this.descriptionResourceString = descriptionResourceString;
		
	}
	
	private String englishWhereString;
	private String frenchWhereString;
	private  String alarmTypeResourceString;
	/**
	 * This is the only field the three-string beans lack.
	 */
	private String descriptionResourceString;

	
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
	public String getAlarmTypeResourceString() {
		return alarmTypeResourceString;
	}
	public void setAlarmTypeResourceString(String alarmTypeResourceString) {
		this.alarmTypeResourceString = alarmTypeResourceString;
	}
	public String getDescriptionResourceString() {
		return descriptionResourceString;
	}
	public void setDescriptionResourceString(String descriptionResourceString) {
		this.descriptionResourceString = descriptionResourceString;
	}

	

}
