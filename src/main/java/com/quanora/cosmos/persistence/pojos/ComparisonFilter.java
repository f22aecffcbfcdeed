package com.quanora.cosmos.persistence.pojos;

/**
 * Threshold filter on observation values of one measurement type. The operator is one of the
 * constants below; value is the bound, and valueUpper the upper bound of a between. When useRaw is
 * true the raw value is compared instead of the value.
 */
public class ComparisonFilter {

	public static final String EQUAL_TO = "PropertyIsEqualTo";
	public static final String NOT_EQUAL_TO = "PropertyIsNotEqualTo";
	public static final String LESS_THAN = "PropertyIsLessThan";
	public static final String GREATER_THAN = "PropertyIsGreaterThan";
	public static final String LESS_THAN_OR_EQUAL_TO = "PropertyIsLessThanOrEqualTo";
	public static final String GREATER_THAN_OR_EQUAL_TO = "PropertyIsGreaterThanOrEqualTo";
	public static final String IS_NULL = "PropertyIsNull";
	public static final String BETWEEN = "PropertyIsBetween";

	private String operator;
	private String measurementType;
	private Object value;
	private Object valueUpper;
	private Boolean useRaw;

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getMeasurementType() {
		return measurementType;
	}

	public void setMeasurementType(String measurementType) {
		this.measurementType = measurementType;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValueUpper() {
		return valueUpper;
	}

	public void setValueUpper(Object valueUpper) {
		this.valueUpper = valueUpper;
	}

	public Boolean getUseRaw() {
		return useRaw;
	}

	public void setUseRaw(Boolean useRaw) {
		this.useRaw = useRaw;
	}
}
