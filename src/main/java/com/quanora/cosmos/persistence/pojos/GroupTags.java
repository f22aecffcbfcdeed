/*
 * Join record linking one deployment device sensor to one tagging. Each field is reached through a
 * plain getter and setter with no checks or defaults.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/** Attaches a tagging to a deployment device sensor. */
public class GroupTags implements Serializable
{
	private Integer id;
	/**
	 * Both links hold the referenced objects rather than their keys. Nothing here stops the same
	 * sensor and tagging pair from appearing in two records.
	 */
	private DeploymentDeviceSensors deploymentDeviceSensorId;
	private Taggings taggingId;
	/**
	 * An Integer, so it can be null; the class gives its values no meaning.
	 */
	private Integer isActive;
	private Long createdAt;
	private Long updatedAt;
	private Long version;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public DeploymentDeviceSensors getDeploymentDeviceSensorId() { return deploymentDeviceSensorId; }
	public void setDeploymentDeviceSensorId(DeploymentDeviceSensors deploymentDeviceSensorId) { this.deploymentDeviceSensorId = deploymentDeviceSensorId; }

	public Taggings getTaggingId() { return taggingId; }
	public void setTaggingId(Taggings taggingId) { this.taggingId = taggingId; }

	public Integer getIsActive() { return isActive; }
	public void setIsActive(Integer isActive) { this.isActive = isActive; }

	public Long getCreatedAt() { return createdAt; }
	public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

	public Long getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }

	public Long getVersion() { return version; }
	public void setVersion(Long version) { this.version = version; }
}
