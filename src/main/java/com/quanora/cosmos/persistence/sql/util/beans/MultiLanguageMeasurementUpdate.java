/*
 * Holds four strings as one mutable value: an English where string, a French where string, a
 * measurement type resource string and a short form of that resource string. They are set through
 * the constructor and read or replaced through getters and setters with no validation.
 */
package com.quanora.cosmos.persistence.sql.util.beans;

public class MultiLanguageMeasurementUpdate {
	
	
	
	/**
	 * The constructor order is English, French, full resource, short resource, which differs from
	 * the order the accessors are declared in below. All four are Strings, so a wrong order still
	 * compiles.
	 */
	public MultiLanguageMeasurementUpdate(String englishWhereString,
			String frenchWhereString,
			String measurementTypeResourceString,
			String measurementTypeShortResourceString) {
		this.englishWhereString = englishWhereString;
		this.frenchWhereString = frenchWhereString;
		this.measurementTypeResourceString = measurementTypeResourceString;
		this.measurementTypeShortResourceString = measurementTypeShortResourceString;
		
	}
	
	private String englishWhereString;
	private String frenchWhereString;
	private  String measurementTypeResourceString;
	/**
	 * This field is separate from measurementTypeResourceString, and each has its own getter and
	 * setter.
	 */
	private String measurementTypeShortResourceString;
	
	public String getMeasurementTypeResourceString() {
		return measurementTypeResourceString;
	}
	public void setMeasurementTypeResourceString(
			String measurementTypeResourceString) {
		this.measurementTypeResourceString = measurementTypeResourceString;
	}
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
	public String getMeasurementTypeShortResourceString() {
		return measurementTypeShortResourceString;
	}
	public void setMeasurementTypeShortResourceString(
			String measurementTypeShortResourceString) {
		this.measurementTypeShortResourceString = measurementTypeShortResourceString;
	}
}
