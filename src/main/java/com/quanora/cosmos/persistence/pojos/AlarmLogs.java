/*
 * Bean for one logged alarm occurrence, tying an Alarms record and a DeploymentDevices record to a
 * reason, a unit of measurement, the time of the alarm and flags for false and acknowledged
 * entries. It also carries creation and update timestamps and a version. It holds state only: each
 * method reads or writes one field, with no checks or derived values.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

public class AlarmLogs implements Serializable {
	private Integer id;
	private Alarms alarmId;
	private DeploymentDevices deploymentDeviceId;
	private String unitOfMeasurement;
	private String alarmReason;
	private Long alarmAt;
	/**
	 * The is* flags are Integers rather than booleans, so null, 0 and any other number are
	 * distinct states that callers must interpret.
	 */
	private Integer isFalse;
	private Integer isAcknowledged;
	private Integer isActive;
	private Long createdAt;
	private Long updatedAt;
	private Long version;

	public Integer getId() {
		return this.id;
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
		return this.updatedAt;
	}

	public void setUpdatedAt(Long l) {
		this.updatedAt = l;
	}

	public Alarms getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(Alarms a) {
		this.alarmId = a;
	}


	public String getUnitOfMeasurement() {
		return this.unitOfMeasurement;
	}

	public void setUnitOfMeasurement(String s) {
		this.unitOfMeasurement = s;
	}

	public String getAlarmReason() {
		return this.alarmReason;
	}

	public void setAlarmReason(String s) {
		this.alarmReason = s;
	}

	public Long getAlarmAt() {
		return this.alarmAt;
	}

	public void setAlarmAt(Long l) {
		this.alarmAt = l;
	}


	public Integer getIsFalse() {
		return this.isFalse;
	}

	public void setIsFalse(Integer i) {
		this.isFalse = i;
	}

	public Integer getIsAcknowledged() {
		return this.isAcknowledged;
	}

	public void setIsAcknowledged(Integer i) {
		this.isAcknowledged = i;
	}

	public Integer getIsActive() {
		return this.isActive;
	}

	public void setIsActive(Integer i) {
		this.isActive= i;
	}


	public DeploymentDevices getDeploymentDeviceId() {
		return this.deploymentDeviceId;
	}

	public void setDeploymentDeviceId(DeploymentDevices d) {
		this.deploymentDeviceId = d;
	}

	public Long getVersion() {
		return this.version;
	}

	public void setVersion(Long l) {
		this.version = l;
	}

}
