/*
 * Mutable record for a named point in three coordinates, attached either to a deployment device or
 * to a deployment device sensor. Fields are read and written directly. The two link setters are
 * independent, so callers must make sure only one of them is non-null.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/** A named x/y/z position of a deployment device or of a deployment device sensor (one of the
 *  two links is set, the other is null).
 */
public class Positions implements Serializable
{
	private Integer id;
	private DeploymentDevices deploymentDeviceId;
	private DeploymentDeviceSensors deploymentDeviceSensorId;
	/**
	 * Free text with no uniqueness check here.
	 */
	private String name;
	/**
	 * Float wrappers, so any coordinate may be null; this class fixes no units or ranges.
	 */
	private Float x;
	private Float y;
	private Float z;
	private Long createdAt;
	private Long updatedAt;
	private Long version;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public DeploymentDevices getDeploymentDeviceId() { return deploymentDeviceId; }
	public void setDeploymentDeviceId(DeploymentDevices deploymentDeviceId) { this.deploymentDeviceId = deploymentDeviceId; }

	public DeploymentDeviceSensors getDeploymentDeviceSensorId() { return deploymentDeviceSensorId; }
	public void setDeploymentDeviceSensorId(DeploymentDeviceSensors deploymentDeviceSensorId) { this.deploymentDeviceSensorId = deploymentDeviceSensorId; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public Float getX() { return x; }
	public void setX(Float x) { this.x = x; }

	public Float getY() { return y; }
	public void setY(Float y) { this.y = y; }

	public Float getZ() { return z; }
	public void setZ(Float z) { this.z = z; }

	public Long getCreatedAt() { return createdAt; }
	public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

	public Long getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }

	public Long getVersion() { return version; }
	public void setVersion(Long version) { this.version = version; }
}
