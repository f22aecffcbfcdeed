package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/** Lookup of device families (e.g. Smoke Signals); the description holds the seeded text. */
public class DeviceFamily implements Serializable
{
	/** Enumeration of device families. The text mapping is in the constructor. */
	public enum FAMILY {
		SMOKE_SIGNALS
	}

	private Integer id;
	private String description;
	private Long createdAt;
	private Long updatedAt;

	/** Default constructor, leaves the description unset. */
	public DeviceFamily()
	{
	}

	/** Constructor, sets the description to the canonical text of the given family.
	 * @param f the device family constant.
	 */
	public DeviceFamily(FAMILY f)
	{
		switch (f)
		{
		case SMOKE_SIGNALS:
			this.setDescription("Smoke Signals");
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
