/*
 * Same shape as the deployment-level interval record, but keyed to a device: the device, the
 * interval type and the amount. Each is held in a field with a direct getter and setter, with no
 * validation or defaults.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/** An interval (connection or logging) set on a device, amount in seconds. */
public class DeviceIntervals implements Serializable
{
	private Integer id;
	/**
	 * Holds an Element object rather than a key, despite the Id suffix.
	 */
	private Element deviceId;
	private IntervalType intervalTypeId;
	/**
	 * No bounds are enforced; the setter keeps null or non-positive amounts unchanged.
	 */
	private Integer amount;
	private Integer isActive;
	private Long createdAt;
	private Long updatedAt;
	private Long version;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public Element getDeviceId() { return deviceId; }
	public void setDeviceId(Element deviceId) { this.deviceId = deviceId; }

	public IntervalType getIntervalTypeId() { return intervalTypeId; }
	public void setIntervalTypeId(IntervalType intervalTypeId) { this.intervalTypeId = intervalTypeId; }

	public Integer getAmount() { return amount; }
	public void setAmount(Integer amount) { this.amount = amount; }

	public Integer getIsActive() { return isActive; }
	public void setIsActive(Integer isActive) { this.isActive = isActive; }

	public Long getCreatedAt() { return createdAt; }
	public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

	public Long getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }

	public Long getVersion() { return version; }
	public void setVersion(Long version) { this.version = version; }
}
