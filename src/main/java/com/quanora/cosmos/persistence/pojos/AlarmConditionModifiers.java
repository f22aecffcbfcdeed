/*
 * Mutable record for one condition modifier row. Each field is exposed through a direct getter and
 * setter with no checks, and the record also keeps the list of conditions that point at it.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.List;

/**
 * Lookup row for how a condition compares a value with its limits. alarmConditionModifier holds
 * the resource key: above, below or outside_range.
 */
public class AlarmConditionModifiers implements Serializable {
	private Integer id;
	private String alarmConditionModifier;
	/**
	 * Integer rather than boolean, so it can be null; nothing in this class interprets its values.
	 */
	private Integer isDefault;
	private Integer isActive;
	private Long createdAt;
	private Long updatedAt;
	/**
	 * Raw List, so elements come back typed as Object and callers must cast them. It holds
	 * whatever the setter was last given and is null until set.
	 */
	private List alarmConditions;
	private Long version;

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer i) {
		this.id = i;
	}

	public String getAlarmConditionModifier() {
		return alarmConditionModifier;
	}

	public void setAlarmConditionModifier(String s) {
		this.alarmConditionModifier = s;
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

	public List getAlarmConditions() {
		return alarmConditions;
	}

	public void setAlarmConditions(List l) {
		this.alarmConditions = l;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long l) {
		this.version = l;
	}
}
