package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.List;

/** Represents a status object within COSMOS. Status objects are attached
 *  in relationship to devices and indicate various states the device is in.
 *  For example, ACTIVE, MISSING, LOST, REMOVED, etc.
 */
public class Status implements Serializable
{
	/** Enumeration of statuses for a device. */
	public enum STATUS {
		/**
		 * Text mapping is by name in getStatus and setStatus, so a new constant needs a case added
		 * in both.
		 */
		ACTIVE,
		MISSING,
		LOST, 
		REMOVED
	}

	/** Unique ID for this object.	*/
	private Integer id;
	/** Item description. */
	private String description;
	/** Time object created in UTC millis after 1970. */
	private Long createdAt;
	/** Time object updated in UTC millis after 1970. */
	private Long updatedAt;
	
	/** Reference, to devices that are of this type.*/
	private List devices;
	/** Reference, to alarm sensors that are of this type.*/
	private List sensors;	
	
	/** Optimistic lock tracking version number. */
	private Long version;
	
	/**
	 * @return the sensors
	 */
	public List getSensors() {
		return sensors;
	}

	/**
	 * @param sensors the sensors to set
	 */
	public void setSensors(List sensors) {
		this.sensors = sensors;
	}
	
	/** Optimistic lock tracking version number.
	 * @return the version
	 */
	public Long getVersion()
	{
		return version;
	}
	/** Optimistic lock tracking version number.
	 * @param version the version to set
	 */
	public void setVersion(Long version)
	{
		this.version = version;
	}
	/** Default constructor, leaves the description unset.
	 */
	public Status()
	{
	}
	/** Constructor, initializes this status with the given status.
	 * @param s the status constant indicating the new status.
	 */
	public Status(STATUS s)
	{
		// Goes through setStatus, so the description gets the canonical text. A null s throws
		// NullPointerException from the switch.
		this.setStatus(s);
	}
	
	/** Get the enumeration of statuses for a device.
	 * "Delayed" is reported as MISSING; unknown descriptions give null.
	 * @return the enumeration of statuses for this device.
	 */
	public STATUS getStatus()
	{
		// Stays null when the description matches none of the words below.
		STATUS status = null;
		String desc = this.getDescription();
		// Comparisons ignore case, so "ACTIVE" and "active" both map. The description must be set
		// first, since it is dereferenced directly.
		if (desc.equalsIgnoreCase("Active"))
		{
			status = STATUS.ACTIVE;
		}
		else if (desc.equalsIgnoreCase("Delayed") || desc.equalsIgnoreCase("Missing"))
		{
			// The round trip is lossy: "Delayed" reads as MISSING, but setStatus(MISSING) writes
			// "Missing".
			status = STATUS.MISSING;
		}
		else if (desc.equalsIgnoreCase("Lost"))
		{
			status = STATUS.LOST;
		}
		else if (desc.equalsIgnoreCase("Removed"))
		{
			status = STATUS.REMOVED;
		}
		return status;
	}
	/** Set the status for this device.
	 * @param status the status a 'enum' constant represents the status of the device.
	 */
	public void setStatus(STATUS status)
	{
		// There is no default branch, so an unhandled constant leaves the description unchanged. A
		// null status throws NullPointerException.
		switch (status)
		{
		case ACTIVE:
			this.setDescription("Active");
			break;
		case MISSING:
			this.setDescription("Missing");
			break;
		case LOST:
			this.setDescription("Lost");
			break;
		case REMOVED:
			this.setDescription("Removed");
			break;		
		}
	}
	
	/** Unique ID for this object.
	 * @return the id
	 */
	public Integer getId()
	{
		return id;
	}
	/** Unique ID for this object.
	 * @param id the id to set
	 */
	public void setId(Integer id)
	{
		this.id = id;
	}
	/** Item description.
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}
	/** Item description.
	 * @param description the description to set
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	/** Time object created in UTC millis after 1970.
	 * @return the createdAt
	 */
	public Long getCreatedAt()
	{
		return createdAt;
	}
	/** Time object created in UTC millis after 1970.
	 * @param createdAt the createdAt to set
	 */
	public void setCreatedAt(Long createdAt)
	{
		this.createdAt = createdAt;
	}
	/** Time object updated in UTC millis after 1970.
	 * @return the updatedAt
	 */
	public Long getUpdatedAt()
	{
		return updatedAt;
	}
	/** Time object updated in UTC millis after 1970.
	 * @param updatedAt the updatedAt to set
	 */
	public void setUpdatedAt(Long updatedAt)
	{
		this.updatedAt = updatedAt;
	}
	/** Reference, to devices that are of this type.
	 * @return the devices
	 */
	public List getDevices()
	{
		return devices;
	}
	/** Reference, to devices that are of this type.
	 * @param devices the devices to set
	 */
	public void setDevices(List devices)
	{
		this.devices = devices;
	}	
}
