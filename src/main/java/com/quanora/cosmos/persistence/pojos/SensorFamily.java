package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/** Lookup of sensor families (Internal, External); the description holds the seeded text. */
public class SensorFamily implements Serializable
{
	/** Enumeration of sensor families. The text mapping is in the constructor. */
	public enum SENSOR_FAMILY {
		INTERNAL,
		EXTERNAL
	}

	private Integer id;
	private String description;
	private Long createdAt;
	private Long updatedAt;

	/** Default constructor, leaves the description unset. */
	public SensorFamily()
	{
	}

	/** Constructor, sets the description to the canonical text of the given family.
	 * @param f the sensor family constant.
	 */
	public SensorFamily(SENSOR_FAMILY f)
	{
		switch (f)
		{
		case INTERNAL:
			this.setDescription("Internal");
			break;
		case EXTERNAL:
			this.setDescription("External");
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
