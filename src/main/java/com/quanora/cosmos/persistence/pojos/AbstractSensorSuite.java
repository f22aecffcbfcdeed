/*
 * Plain data holder for one device-to-sensor product pairing. Each field has a getter and setter
 * that read or write it directly, with no validation, defaults or shared state, so calls can come
 * in any order.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/** Links a device product to a sensor product that can be plugged into one of its jacks. */
public class AbstractSensorSuite implements Serializable
{
	private Integer id;
	/**
	 * Holds a Products object, not a numeric key, even though the name ends in Id; sensorProductId
	 * below works the same way.
	 */
	private Products deviceProductId;
	private Products sensorProductId;
	private String jackName;
	private Integer isActive;
	private Long createdAt;
	private Long updatedAt;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public Products getDeviceProductId() { return deviceProductId; }
	public void setDeviceProductId(Products deviceProductId) { this.deviceProductId = deviceProductId; }

	public Products getSensorProductId() { return sensorProductId; }
	public void setSensorProductId(Products sensorProductId) { this.sensorProductId = sensorProductId; }

	public String getJackName() { return jackName; }
	public void setJackName(String jackName) { this.jackName = jackName; }

	public Integer getIsActive() { return isActive; }
	public void setIsActive(Integer isActive) { this.isActive = isActive; }

	public Long getCreatedAt() { return createdAt; }
	public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

	public Long getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }
}
