/*
 * A serializable record for a deployment, with a description, notes, pan id, timezone id,
 * activation and expiry times, and raw lists of device records and interval records.
 * findDeviceSerial returns the first DeploymentDevices whose device element has a given serial.
 * getConnectionInterval and getLoggingInterval each scan the interval list for the first entry
 * whose interval-type description is "Connection" or "Logging" and return its amount.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.List;

public class Deployments implements Serializable {

    // Fields    
     private Integer id;
     private String description;
     private String notes;
     private Integer panId;
     private String timezoneId;
     private Long activateAt;
     private Long expireAt;
     private Long createdAt;
     private Long updatedAt;
     private List deploymentDevices;
     private List deploymentIntervals;
     private Long version;
    // Property accessors
    public String getDescription() {
        return this.description;
    }	    
    public void setDescription(String description) {
        this.description = description;
    }    
    public Long getActivateAt() {
        return this.activateAt;
    }	    
    public void setActivateAt(Long activateAt) {
        this.activateAt = activateAt;
    }    
    public Long getExpireAt() {
        return this.expireAt;
    }	    
    public void setExpireAt(Long expireAt) {
        this.expireAt = expireAt;
    }    
    public Long getCreatedAt() {
        return this.createdAt;
    }	    
    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }    
    public Long getUpdatedAt() {
        return this.updatedAt;
    }	    
    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }    

    public List getDeploymentDevices() {
        return deploymentDevices;
    }	    
    public void setDeploymentDevices(List deploymentDevices) {
        this.deploymentDevices = deploymentDevices;
    }    
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}    
	public Integer getPanId() {
		return panId;
	}
	public void setPanId(Integer panId) {
		this.panId = panId;
	}
	public List getDeploymentIntervals() { return deploymentIntervals;	}
	public void setDeploymentIntervals(List deploymentIntervals) {this.deploymentIntervals = deploymentIntervals; }
	
	public DeploymentDevices findDeviceSerial(String deviceSerial) {
		// Returns null for a null serial, a null device list, or no match, so callers cannot tell
		// these cases apart.
		if (deviceSerial == null || this.deploymentDevices == null) return null;
    	for (DeploymentDevices deviceRec : (List<DeploymentDevices>)this.deploymentDevices) {
    		Element element = deviceRec.getDeviceId();
    		if (element != null && deviceSerial.equals(element.getSerialNumber())) {
    			return deviceRec;
    		}
    	}
    	return null;		
	}
	public String getTimezoneId() {
		return timezoneId;
	}	
	public void setTimezoneId(String timezoneId) {
		this.timezoneId = timezoneId;
	}
	
	public Integer getConnectionInterval(){		
	    if(this.getDeploymentIntervals() != null && this.getDeploymentIntervals().size() > 0) {
	    	for (DeploymentIntervals deploymentInterval : (List<DeploymentIntervals>) this.getDeploymentIntervals())	{
	    		// The match is exact and case-sensitive, and the first matching entry wins if
	    		// several exist. An interval with a null type or description raises
	    		// NullPointerException. Returns null when the list is null, empty or has no
	    		// "Connection" entry.
	    		if (deploymentInterval.getIntervalTypeId().getDescription().equals("Connection")) {
                    return deploymentInterval.getAmount();
	    		}
	    	}
	    }
	    return null;
    } 
	
	public Integer getLoggingInterval(){	   
		if(this.getDeploymentIntervals() != null && this.getDeploymentIntervals().size() > 0) {
	    	for (DeploymentIntervals deploymentInterval : (List<DeploymentIntervals>) this.getDeploymentIntervals())	{
	    		// Follows the same rules as getConnectionInterval but matches "Logging", returning
	    		// null when no such entry exists.
	    		if (deploymentInterval.getIntervalTypeId().getDescription().equals("Logging")) {
                   return deploymentInterval.getAmount();
	    		}
	    	}
	    }
	   return null;
    } 
	
	public Long getVersion() {
		return version;
	}
	public void setVersion(Long version) {
		this.version = version;
	}
}
