/*
 * Bean for one alarm type record, holding its key, description key, level and value flags, and the
 * alarms that use it. Four fixed keys classify the type; heartbeat, missed connection and battery
 * count as system types and sensor value does not. Both the key and the description are looked up
 * in the Persistence resource bundle for display text.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.List;
import java.util.ResourceBundle;

public class AlarmTypes implements Serializable {
	/**
	 * Compared with equalsIgnoreCase, so "HEARTBEAT" and "Heartbeat" both match, unlike the exact
	 * match used by AlarmActionTypes.
	 */
	public static final String HEARTBEAT = "heartbeat";
	public static final String MISSING = "missed_connection";
	public static final String SENSOR = "sensor_value";
	public static final String BATTERY = "battery_low";

	private Integer id;
	private String alarmType;
	private String description;
	private Integer sensorLevel;
	private Integer deviceLevel;
	private Integer hasValue;
	private Integer sortOrder;
	private Integer isDefault;
	private Integer isActive;
	private Long createdAt;
	private Long updatedAt;
	private List alarms; //alarms that have this as the alarm_type_id
	private Long version;

	/**
	 * All four predicates throw NullPointerException when alarmType is null, because
	 * equalsIgnoreCase is called on the field rather than on the constant.
	 */
	public boolean isHeartbeat() {
		return alarmType.equalsIgnoreCase(HEARTBEAT);
	}

	public boolean isMissing() {
		return alarmType.equalsIgnoreCase(MISSING);
	}

	public boolean isBattery() {
		return alarmType.equalsIgnoreCase(BATTERY);
	}

	public boolean isSensor() {
		return alarmType.equalsIgnoreCase(SENSOR);
	}

	/**
	 * True for three of the four fixed keys; a sensor_value type or any unknown key gives false.
	 */
	public boolean isSystem() {
		return isHeartbeat() || isMissing() || isBattery();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer i) {
		this.id = i;
	}

	public Long getCreatedAt() {
		return this.createdAt;
	}

	public void setCreatedAt(Long l) {
		this.createdAt = l;
	}

	public Long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Long l) {
		this.updatedAt = l;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String s) {
		this.alarmType = s;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String s) {
		this.description = s;
	}

	public Integer getSensorLevel() {
		return sensorLevel;
	}

	public void setSensorLevel(Integer i) {
		this.sensorLevel = i;
	}

	public Integer getDeviceLevel() {
		return deviceLevel;
	}

	public void setDeviceLevel(Integer i) {
		this.deviceLevel = i;
	}

	public Integer getHasValue() {
		return hasValue;
	}

	public void setHasValue(Integer i) {
		this.hasValue = i;
	}

	public Integer getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(Integer i) {
		this.sortOrder = i;
	}

	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer i) {
		this.isDefault = i;
	}

	public Integer getIsActive() {
		return isActive;
	}

	public void setIsActive(Integer i) {
		this.isActive = i;
	}

	public List getAlarms() {
		return alarms;
	}

	public void setAlarms(List l) {
		this.alarms = l;
	}

	public Long getVersion() {
		return this.version;
	}

	public void setVersion(Long l) {
		this.version = l;
	}

	public String getTranslatedAlarmType() {
		if (getAlarmType() != null && getAlarmType().length() > 0) {
			return ResourceBundle.getBundle("com/quanora/cosmos/persistence/Persistence").getString(getAlarmType());
		} else {
			return null;
		}
	}

	/**
	 * The description field is treated as a bundle key, not as display text. A key missing from
	 * the bundle raises MissingResourceException, and a null or empty description returns null.
	 */
	public String getTranslatedDescription() {
		if (getDescription() != null && getDescription().length() > 0) {
			return ResourceBundle.getBundle("com/quanora/cosmos/persistence/Persistence").getString(getDescription());
		} else {
			return null;
		}
	}
}
