package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/** Lookup of device types (Receiver, Repeater, Endpoint). A product that has a device type is
 *  a device product; the description holds the seeded text.
 */
public class DeviceType implements Serializable
{
	/** Enumeration of device types. The text mapping is in the constructor and getDeviceType. */
	public enum DEVICE_TYPE {
		RECEIVER,
		REPEATER,
		ENDPOINT
	}

	private Integer id;
	private String description;
	private Long createdAt;
	private Long updatedAt;

	/** Default constructor, leaves the description unset. */
	public DeviceType()
	{
	}

	/** Constructor, sets the description to the canonical text of the given type.
	 * @param t the device type constant.
	 */
	public DeviceType(DEVICE_TYPE t)
	{
		switch (t)
		{
		case RECEIVER:
			this.setDescription("Receiver");
			break;
		case REPEATER:
			this.setDescription("Repeater");
			break;
		case ENDPOINT:
			this.setDescription("Endpoint");
			break;
		}
	}

	/** Maps the description back to its constant, ignoring case; unknown descriptions give null.
	 * @return the device type of this object.
	 */
	public DEVICE_TYPE getDeviceType()
	{
		DEVICE_TYPE type = null;
		String desc = this.getDescription();
		if (desc.equalsIgnoreCase("Receiver"))
		{
			type = DEVICE_TYPE.RECEIVER;
		}
		else if (desc.equalsIgnoreCase("Repeater"))
		{
			type = DEVICE_TYPE.REPEATER;
		}
		else if (desc.equalsIgnoreCase("Endpoint"))
		{
			type = DEVICE_TYPE.ENDPOINT;
		}
		return type;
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
