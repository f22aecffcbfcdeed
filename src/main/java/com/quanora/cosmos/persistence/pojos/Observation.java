package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/**
 * One reading of one deployment device sensor. Times are UTC millis after 1970. Native queries
 * fill it through their column aliases, so each snake_case column also has a setter under that
 * name.
 */
public class Observation implements Serializable {

	/** Unique ID of the row in its table. */
	private Long id;
	/** In observation_max, the id of the row in the sensor's own table. */
	private Long observationId;
	private String deploymentDeviceSensorId;
	private Long timestamp;
	private String value;
	private String rawValue;
	private String measurementType;
	private String unitOfMeasurement;
	private Long createdAt;
	private Long updatedAt;
	/** Optimistic lock tracking version number. */
	private Long version;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getObservationId() {
		return observationId;
	}

	public void setObservationId(Long observationId) {
		this.observationId = observationId;
	}

	public String getDeploymentDeviceSensorId() {
		return deploymentDeviceSensorId;
	}

	public void setDeploymentDeviceSensorId(String deploymentDeviceSensorId) {
		this.deploymentDeviceSensorId = deploymentDeviceSensorId;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getRawValue() {
		return rawValue;
	}

	public void setRawValue(String rawValue) {
		this.rawValue = rawValue;
	}

	public String getMeasurementType() {
		return measurementType;
	}

	public void setMeasurementType(String measurementType) {
		this.measurementType = measurementType;
	}

	public String getUnitOfMeasurement() {
		return unitOfMeasurement;
	}

	public void setUnitOfMeasurement(String unitOfMeasurement) {
		this.unitOfMeasurement = unitOfMeasurement;
	}

	public Long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Long createdAt) {
		this.createdAt = createdAt;
	}

	public Long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	/* Setters under the column aliases of the native queries. */

	public void setObservation_id(Long observationId) {
		setObservationId(observationId);
	}

	public void setDeployment_device_sensor_id(String deploymentDeviceSensorId) {
		setDeploymentDeviceSensorId(deploymentDeviceSensorId);
	}

	public void setRaw_value(String rawValue) {
		setRawValue(rawValue);
	}

	public void setMeasurement_type(String measurementType) {
		setMeasurementType(measurementType);
	}

	public void setUnit_of_measurement(String unitOfMeasurement) {
		setUnitOfMeasurement(unitOfMeasurement);
	}

	public void setCreated_at(Long createdAt) {
		setCreatedAt(createdAt);
	}

	public void setUpdated_at(Long updatedAt) {
		setUpdatedAt(updatedAt);
	}
}
