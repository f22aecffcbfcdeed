/*
 * Mutable record for one module. It points at its ModuleTypes row and is itself referenced from
 * DeviceModules, which links it to a device.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/** A module (e.g. Wireless, Wired) of a given module type. */
public class Modules implements Serializable
{
	private Integer id;
	/**
	 * Holds the ModuleTypes object, not its key.
	 */
	private ModuleTypes moduleTypeId;
	/**
	 * moduleCode and moduleDescription are separate strings; the class ties neither to the other
	 * and checks neither for uniqueness or emptiness.
	 */
	private String moduleCode;
	private String moduleDescription;
	private Integer isActive;
	private Long createdAt;
	private Long updatedAt;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public ModuleTypes getModuleTypeId() { return moduleTypeId; }
	public void setModuleTypeId(ModuleTypes moduleTypeId) { this.moduleTypeId = moduleTypeId; }

	public String getModuleCode() { return moduleCode; }
	public void setModuleCode(String moduleCode) { this.moduleCode = moduleCode; }

	public String getModuleDescription() { return moduleDescription; }
	public void setModuleDescription(String moduleDescription) { this.moduleDescription = moduleDescription; }

	public Integer getIsActive() { return isActive; }
	public void setIsActive(Integer isActive) { this.isActive = isActive; }

	public Long getCreatedAt() { return createdAt; }
	public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

	public Long getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }
}
