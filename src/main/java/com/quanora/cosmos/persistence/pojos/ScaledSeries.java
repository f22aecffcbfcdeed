package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Represents a scaled series object within COSMOS.
 */
public class ScaledSeries implements Serializable
{
	/** Unique ID for this object.				*/
	private Integer id;
	/** Raw data high value.					*/
	private String rawHi;
	/** Raw data low value.						*/
	private String rawLo;
	/** Scaled data high value.					*/
	private String scaledHi;
	/** Scaled data low value.					*/
	private String scaledLo;
	/** Measurement type for scaled data.		*/
	private String scaledMeasurementType;
	/** Scaled data measurement units type.		*/
	private String scaledUnits;
	/** Time object created in UTC millis after 1970. */
	private Long createdAt;
	/** Time object updated in UTC millis after 1970. */
	private Long updatedAt;
	/** deployment device sensors that are tied to this scaled series.	 */
	private List deploymentDeviceSensors;
	/** Optimistic lock tracking version number. */
	private Long version;
	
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
	/** Raw data high value.
	 * @return the rawHi
	 */
	public String getRawHi()
	{
		return rawHi;
	}
	/** Raw data high value.
	 * @param rawHi the rawHi to set
	 */
	public void setRawHi(String rawHi)
	{
		// Bounds are kept as text; nothing here parses them or checks that the high value exceeds
		// the low one.
		this.rawHi = rawHi;
	}
	/** Raw data low value.
	 * @return the rawLo
	 */
	public String getRawLo()
	{
		return rawLo;
	}
	/** Raw data low value.
	 * @param rawLo the rawLo to set
	 */
	public void setRawLo(String rawLo)
	{
		this.rawLo = rawLo;
	}
	/** Scaled data high value.
	 * @return the scaledHi
	 */
	public String getScaledHi()
	{
		return scaledHi;
	}
	/** Scaled data high value.
	 * @param scaledHi the scaledHi to set
	 */
	public void setScaledHi(String scaledHi)
	{
		this.scaledHi = scaledHi;
	}
	/** Scaled data low value.
	 * @return the scaledLo
	 */
	public String getScaledLo()
	{
		return scaledLo;
	}
	/** Scaled data low value.
	 * @param scaledLo the scaledLo to set
	 */
	public void setScaledLo(String scaledLo)
	{
		this.scaledLo = scaledLo;
	}
	/** Measurement type for scaled data.
	 * @return the scaledMeasurementType
	 */
	public String getScaledMeasurementType()
	{
		return scaledMeasurementType;
	}
	/** Measurement type for scaled data.
	 * @param scaledMeasurementType the scaledMeasurementType to set
	 */
	public void setScaledMeasurementType(String scaledMeasurementType)
	{
		this.scaledMeasurementType = scaledMeasurementType;
	}
	/** Scaled data measurement units type.
	 * @return the scaledUnits
	 */
	public String getScaledUnits()
	{
		return scaledUnits;
	}
	/** Scaled data measurement units type.
	 * @param scaledUnits the scaledUnits to set
	 */
	public void setScaledUnits(String scaledUnits)
	{
		this.scaledUnits = scaledUnits;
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
	
	/**
	 * get all active deployment devices sensors.
	 * @return list of deployment device sensors
	 */
	public List getActiveDeploymentDeviceSensors()
	{
		List activeDeploymentDeviceSensors;
		// A null list is returned as null rather than as an empty list, so callers must check the
		// result before iterating.
		if (this.deploymentDeviceSensors != null)
		{
			// A new list is built on each call, so adding to or removing from it leaves
			// deploymentDeviceSensors unchanged.
			activeDeploymentDeviceSensors = new ArrayList();
			for (int i = 0; i < this.deploymentDeviceSensors.size(); i++)
			{
				// Every element must be a DeploymentDeviceSensors with a non-null isActive, and
				// only the value 1 counts as active. For example, flags 1, 0, 1 give a two-element
				// list in the original order.
				if (((DeploymentDeviceSensors)this.deploymentDeviceSensors.get(i)).getIsActive().intValue() == 1)
				{
					activeDeploymentDeviceSensors.add(this.deploymentDeviceSensors.get(i));
				}
			}
		}
		else 
		{
			activeDeploymentDeviceSensors = this.deploymentDeviceSensors;
		}
		
		return activeDeploymentDeviceSensors;
	}
	/** deployment device sensors that are tied to this scaled series.
	 * @return the deploymentDeviceSensors
	 */
	public List getDeploymentDeviceSensors()
	{
		return deploymentDeviceSensors;
	}
	/** deployment device sensors that are tied to this scaled series.
	 * @param deploymentDeviceSensors the deploymentDeviceSensors to set
	 */
	public void setDeploymentDeviceSensors(List deploymentDeviceSensors)
	{
		// The list is stored as given, not copied, so later changes made by the caller show
		// through here and in getActiveDeploymentDeviceSensors.
		this.deploymentDeviceSensors = deploymentDeviceSensors;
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
}
