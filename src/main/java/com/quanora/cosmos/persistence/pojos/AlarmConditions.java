/*
 * Mutable record for one alarm's trigger condition: links to its alarm, modifier and sensor, plus
 * numeric limits and counts, each reached through a plain getter and setter. Nothing here
 * evaluates the condition. Setters store values exactly as given, so the limits are never compared
 * with each other, and every field except batteryAlarmNodesOnly may be null.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/**
 * The condition that trips an alarm: a modifier (above, below, outside range) with its limits,
 * optionally on one deployment device sensor. batteryAlarmNodesOnly is not stored and defaults to
 * false.
 */
public class AlarmConditions implements Serializable {
	private Integer id;
	private Alarms alarmId;
	private AlarmConditionModifiers alarmConditionModifierId;
	private DeploymentDeviceSensors deploymentDeviceSensorId;
	/**
	 * Float wrappers, so either limit may be null; the setters accept any pair without comparing
	 * them.
	 */
	private Float highLimit;
	private Float lowLimit;
	/**
	 * hysteresisCount and sampleCount are Integer wrappers taken without range checks, so zero,
	 * negative or null values pass straight through.
	 */
	private Integer hysteresisCount;
	private Integer sampleCount;
	private Float trippedValue;
	private String unitOfMeasurement;
	private Integer isActive;
	private Long createdAt;
	private Long updatedAt;
	/**
	 * Primitive boolean, unlike the other fields, so it is never null; its getter uses the is
	 * prefix that JavaBeans tools expect for boolean properties.
	 */
	private boolean batteryAlarmNodesOnly = false;
	/**
	 * Long wrapper, null until assigned; this class never increments it.
	 */
	private Long version;

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer i) {
		this.id = i;
	}

	public Alarms getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(Alarms a) {
		this.alarmId = a;
	}

	public AlarmConditionModifiers getAlarmConditionModifierId() {
		return alarmConditionModifierId;
	}

	public void setAlarmConditionModifierId(AlarmConditionModifiers a) {
		this.alarmConditionModifierId = a;
	}

	public DeploymentDeviceSensors getDeploymentDeviceSensorId() {
		return deploymentDeviceSensorId;
	}

	public void setDeploymentDeviceSensorId(DeploymentDeviceSensors d) {
		this.deploymentDeviceSensorId = d;
	}

	public Float getHighLimit() {
		return highLimit;
	}

	public void setHighLimit(Float f) {
		this.highLimit = f;
	}

	public Float getLowLimit() {
		return lowLimit;
	}

	public void setLowLimit(Float f) {
		this.lowLimit = f;
	}

	public Integer getHysteresisCount() {
		return hysteresisCount;
	}

	public void setHysteresisCount(Integer i) {
		this.hysteresisCount = i;
	}

	public Integer getSampleCount() {
		return sampleCount;
	}

	public void setSampleCount(Integer i) {
		this.sampleCount = i;
	}

	public Float getTrippedValue() {
		return trippedValue;
	}

	public void setTrippedValue(Float f) {
		this.trippedValue = f;
	}

	public String getUnitOfMeasurement() {
		return unitOfMeasurement;
	}

	public void setUnitOfMeasurement(String s) {
		this.unitOfMeasurement = s;
	}

	public Integer getIsActive() {
		return isActive;
	}

	public void setIsActive(Integer i) {
		this.isActive = i;
	}

	public Long getCreatedAt() {
		return this.createdAt;
	}

	public void setCreatedAt(Long l) {
		this.createdAt = l;
	}

	public Long getUpdatedAt() {
		return this.updatedAt;
	}

	public void setUpdatedAt(Long l) {
		this.updatedAt = l;
	}

	public boolean isBatteryAlarmNodesOnly() {
		return batteryAlarmNodesOnly;
	}

	public void setBatteryAlarmNodesOnly(boolean b) {
		this.batteryAlarmNodesOnly = b;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long l) {
		this.version = l;
	}
}
