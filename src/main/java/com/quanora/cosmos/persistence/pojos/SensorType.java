package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/** Lookup of sensor types (e.g. Pulse, Analog); the description holds the seeded text. */
public class SensorType implements Serializable
{
	/** Enumeration of sensor types. The text mapping is in the constructor. */
	public enum SENSOR_TYPE {
		ANALOG,
		PULSE
	}

	private Integer id;
	private String description;
	private Long createdAt;
	private Long updatedAt;

	/** Default constructor, leaves the description unset. */
	public SensorType()
	{
	}

	/** Constructor, sets the description to the canonical text of the given type.
	 * @param t the sensor type constant.
	 */
	public SensorType(SENSOR_TYPE t)
	{
		switch (t)
		{
		case ANALOG:
			this.setDescription("Analog");
			break;
		case PULSE:
			this.setDescription("Pulse");
			break;
		}
	}

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	public Long getCreatedAt() { return createdAt; }
	public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

	public Long getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }
}
