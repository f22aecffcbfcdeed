/*
 * Lookup record for a kind of module. Modules holds one of these per module, and the fields are
 * plain getter and setter pairs.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/** Lookup of module types (e.g. Communications, Peripheral). */
public class ModuleTypes implements Serializable
{
	private Integer id;
	/**
	 * Text only, with no enum or case handling, so callers compare it as stored.
	 */
	private String moduleType;
	private Integer isActive;
	private Long createdAt;
	private Long updatedAt;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public String getModuleType() { return moduleType; }
	public void setModuleType(String moduleType) { this.moduleType = moduleType; }

	public Integer getIsActive() { return isActive; }
	public void setIsActive(Integer isActive) { this.isActive = isActive; }

	public Long getCreatedAt() { return createdAt; }
	public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

	public Long getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }
}
