/*
 * Join record between one device and one module. The two link fields and the bookkeeping fields
 * are each read and written directly, with no checks or defaults.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/** Links a device to one of its modules. */
public class DeviceModules implements Serializable
{
	private Integer id;
	/**
	 * Both links hold the referenced objects, Element and Modules, not numeric keys; either may be
	 * null until set.
	 */
	private Element deviceId;
	private Modules moduleId;
	private Integer isActive;
	private Long createdAt;
	private Long updatedAt;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public Element getDeviceId() { return deviceId; }
	public void setDeviceId(Element deviceId) { this.deviceId = deviceId; }

	public Modules getModuleId() { return moduleId; }
	public void setModuleId(Modules moduleId) { this.moduleId = moduleId; }

	public Integer getIsActive() { return isActive; }
	public void setIsActive(Integer isActive) { this.isActive = isActive; }

	public Long getCreatedAt() { return createdAt; }
	public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

	public Long getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }
}
