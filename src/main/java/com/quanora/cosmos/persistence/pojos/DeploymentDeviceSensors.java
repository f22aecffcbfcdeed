/*
 * A serializable record for one sensor on a deployed device. It links to its owning
 * DeploymentDevices and its sensor Element, and holds activity and plot flags, the latest reading,
 * and raw lists of positions, group tags, alarm conditions and alarms. Copies are made through
 * shallowCopy, which goes through the overridden clone. The copy shares every scalar and
 * referenced object but gets its own list instances, so adding or removing list items on the copy
 * leaves the source's lists unchanged. getProductId, getDefaultMeasurementTypeId and
 * getSerialLookupId derive values by walking the linked sensor element and device.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeploymentDeviceSensors implements Serializable, Cloneable {
    private Integer id;
    private DeploymentDevices deploymentDeviceId;
    private Element sensorId;
    private Integer isActive;
    private String label;
    private String notes;
    private Integer bitSize;
    private Long createdAt;
    private Long updatedAt;
    private List positions;
    private List groupTags;
    private List alarmConditions;
    private ScaledSeries scaledSeriesId;
    private Integer showOnPlot;
    private String lastUnits;
    private Long lastMeasurementTime;
    private String lastMeasurementValue;
    private Integer storeReadingsInDB;
    private Long version;
    private List<Alarms> alarms;
	
    /**
     * Constructor that sets showOnPlot to 0 by default
     */
    public DeploymentDeviceSensors() {
    	setShowOnPlot(0);
    }
    
    /**
     * Returns a shallow copy of a sensor, but the
     * source's PK will remain the same.
     */
    public DeploymentDeviceSensors shallowCopy() {
        DeploymentDeviceSensors clone = null;
        try {
            // If clone throws CloneNotSupportedException, the exception is swallowed and null is
            // returned, so callers receive null instead of an exception.
            clone = (DeploymentDeviceSensors)clone();
        } catch (CloneNotSupportedException e) {
        }
        return clone;
    }
    
    /**
     * Override of clone method that gives the copy its own lists
     */
    protected Object clone() throws CloneNotSupportedException {
    	// Object.clone copies every field by reference, including id and version, so the copy
    	// carries the same primary key and version as the source.
    	DeploymentDeviceSensors clone = (DeploymentDeviceSensors)super.clone();
    	// Each non-null list is replaced with a new ArrayList holding the same elements, and null
    	// lists stay null. Without this, source and copy would share one list object, so adding an
    	// alarm to the copy would also add it to the source. The elements themselves are still
    	// shared, so editing an Alarms object through the copy changes the source's object too.
    	if (clone.getAlarmConditions() != null) {
    		List<Object> newList = new ArrayList<Object>();
    		newList.addAll(clone.getAlarmConditions());
    		clone.setAlarmConditions(newList);
    	}
    	if (clone.getAlarms() != null) {
    		List<Alarms> newList = new ArrayList<Alarms>();
    		newList.addAll(clone.getAlarms());
    		clone.setAlarms(newList);
    	}
    	if (clone.getGroupTags() != null) {
    		List<Object> newList = new ArrayList<Object>();
    		newList.addAll(clone.getGroupTags());
    		clone.setGroupTags(newList);
    	}
    	if (clone.getPositions() != null) {
    		List<Object> newList = new ArrayList<Object>();
    		newList.addAll(clone.getPositions());
    		clone.setPositions(newList);
    	}
		return clone;
	}
    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public Integer getIsActive() {
        return isActive;
    }
    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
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

    public List getPositions() {
        return positions;
    }
    public void setPositions(List positions) {
        this.positions = positions;
    }                                   	
    public List getGroupTags() {
        return groupTags;
    }
    public void setGroupTags(List groupTags) {
        this.groupTags = groupTags;
    }                                   
    public DeploymentDevices getDeploymentDeviceId() {
        return deploymentDeviceId;
    }
    public void setDeploymentDeviceId(DeploymentDevices deploymentDeviceId) {
        this.deploymentDeviceId = deploymentDeviceId;
    }                                   
    public Element getSensorId() {
        return sensorId;
    }
    public void setSensorId(Element sensorId) {
        this.sensorId = sensorId;
    }
    public String getNotes() {
        return notes;
    }
    public void setNotes(String notes) {
        this.notes = notes;
    }
    public String getLastUnits() {
        return lastUnits;
    }
    public void setLastUnits(String lastUnits) {
        this.lastUnits = lastUnits;
    }
    public Long getLastMeasurementTime() {
        return lastMeasurementTime;
    }
    public void setLastMeasurementTime(Long lastMeasurementTime) {
        this.lastMeasurementTime = lastMeasurementTime;
    }
    public String getLastMeasurementValue() {
        return lastMeasurementValue;
    }
    public void setLastMeasurementValue(String lastMeasurementValue) {
        this.lastMeasurementValue = lastMeasurementValue;
    }    
    public Integer getStoreReadingsInDB() {
        return storeReadingsInDB;
    }
    public void setStoreReadingsInDB(Integer storeReadingsInDB) {
        this.storeReadingsInDB = storeReadingsInDB;
    }
    public List<Alarms> getAlarms() {
    	return alarms;
    }
    
    public void setAlarms(List<Alarms> alarms) {
    	this.alarms = alarms;
    }
    
    
    public Integer getShowOnPlot() { return this.showOnPlot; }

	public void setShowOnPlot(Integer showOnPlot) { this.showOnPlot = showOnPlot; }

	public String getLabel() { return this.label; }
	public void setLabel(String label) {this.label = label;}
	public Integer getBitSize() {return bitSize;}
	public void setBitSize(Integer bitSize) {this.bitSize = bitSize;}
	
	public ScaledSeries getScaledSeriesId() {return scaledSeriesId;}

	public void setScaledSeriesId(ScaledSeries scaledSeriesId) {this.scaledSeriesId = scaledSeriesId;} 
	
	/**
	 * Convenience method
	 */
	public Products getProductId() {
		// Calling this with a null sensorId raises NullPointerException.
		return getSensorId().getProductId();
	}	
	
	public MeasurementTypes getDefaultMeasurementTypeId() {
		// Chains through getProductId, so either a null sensorId or a null product raises
		// NullPointerException.
		return getProductId().getDefaultMeasurementTypeId();
	}
	
	/**
	 * Builds "deviceSerial:sensorSerial-subSerial". For example, device serial D100, sensor serial
	 * S7 and sub-serial 2 give "D100:S7-2". The owning device record, its device element and
	 * sensorId must all be non-null, or a NullPointerException is raised.
	 */
	public String getSerialLookupId() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.deploymentDeviceId.getDeviceId().getSerialNumber());
		sb.append(':');
		sb.append(this.sensorId.getSerialNumber());
		sb.append('-');
		sb.append(this.sensorId.getSubSerialNumber());

		return sb.toString();
	}	

	public List getAlarmConditions() {
		return alarmConditions;
	}

	public void setAlarmConditions(List alarmConditions) {
		this.alarmConditions = alarmConditions;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}	
}
