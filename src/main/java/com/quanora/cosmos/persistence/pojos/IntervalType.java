/*
 * Lookup record naming a kind of interval. The interval records on deployments and devices point
 * at it to say what their amount sets.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/** Lookup of interval types; the description is "Connection" or "Logging". */
public class IntervalType implements Serializable
{
	private Integer id;
	/**
	 * Free text: unlike DeviceType, this class has no enum or mapping, so callers must match the
	 * description themselves.
	 */
	private String description;
	private Long createdAt;
	private Long updatedAt;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	public Long getCreatedAt() { return createdAt; }
	public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

	public Long getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }
}
