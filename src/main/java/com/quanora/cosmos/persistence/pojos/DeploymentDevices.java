/*
 * A serializable record for one device placed in a deployment. It holds links to the deployment
 * and the device Element, activity and change flags, timestamps, and raw lists of sensor records,
 * positions, alarms and alarm logs. getActiveDeploymentDeviceSensors filters the sensor list down
 * to records whose isActive is 1 and orders them by sub-serial number through a private
 * comparator. findSensorSerial looks up one sensor record by serial and sub-serial.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeploymentDevices implements Serializable {

    // Fields
	
    private Integer id;
    private Deployments deploymentId;
    private Element deviceId;
    private String label;
    private Integer isActive;
    private Long createdAt;
    private Long updatedAt;
    private List deploymentDeviceSensors;
    private List positions;
    private List alarms;
    private List alarmLogs; 
    private Long version;
    private Boolean isChanged;

    // Property accessors
    public Integer getId() {
        return this.id;
    }	    
    public void setId(Integer id) {
        this.id = id;
    }    
    public Deployments getDeploymentId() {
        return this.deploymentId;
    }	    
    public void setDeploymentId(Deployments deploymentId) {
        this.deploymentId = deploymentId;
    }    
    public Element getDeviceId() {
        return this.deviceId;
    }	    
    public void setDeviceId(Element deviceId) {
        this.deviceId = deviceId;
    }    
    public Integer getIsActive() {
        return this.isActive;
    }	    
    
	public void setIsActive(Integer isActive) {
        this.isActive = isActive;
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
    
    /**
     * Getter which returns sensors which are active.
     * @return all sensors which are active.
     */
    public List getActiveDeploymentDeviceSensors() {
		// A null sensor list is passed straight through as null. Otherwise the result is a new
		// list, so sorting it never reorders the stored sensor list, although its elements are the
		// same objects.
		if(this.deploymentDeviceSensors != null) {
    		List<Object> activeDeploymentDeviceSensors = new ArrayList<Object>();
    		for (int i =0; i < deploymentDeviceSensors.size(); i++) {
    			// Only an isActive value of exactly 1 counts as active. A sensor whose isActive is
    			// null raises NullPointerException here.
    			if(((DeploymentDeviceSensors)deploymentDeviceSensors.get(i)).getIsActive().intValue() == 1) {
    				activeDeploymentDeviceSensors.add(deploymentDeviceSensors.get(i));
    			}
    		}
    		try {
    			// Sort by sub serial
				sortDeploymentDeviceSensors(activeDeploymentDeviceSensors);
			} catch (ClassCastException e) {
				// Ignore and pass back unordered set of sensors
			}
    		return activeDeploymentDeviceSensors;
    	}
		return deploymentDeviceSensors;
    }
    
    public List getDeploymentDeviceSensors() {
        return deploymentDeviceSensors;
    }	    
    public void setDeploymentDeviceSensors(List deploymentDeviceSensors) {
        this.deploymentDeviceSensors = deploymentDeviceSensors;
    }    
                                   
    public List getPositions() {
        return positions;
    }	    
    public void setPositions(List positions) {
        this.positions = positions;
    }
    
    public String getLabel() {
        return label;
    }	    
    public void setLabel(String label) {
        this.label = label;
    }
    
    /**
     * Convenience method. Finds the sensor for the specified serial number.
     */
    public DeploymentDeviceSensors findSensorSerial(String sensorSerial, String subSerial) {
    	// Unlike Deployments.findDeviceSerial, a missing sensor list raises IllegalStateException
    	// instead of returning null. The first record whose element matches both serial and
    	// sub-serial wins. Records without an element are skipped. A null sensorSerial raises
    	// NullPointerException once a record with an element is reached; a null subSerial raises
    	// it once the serial also matches.
    	if (this.deploymentDeviceSensors == null) throw new IllegalStateException();
    	for (DeploymentDeviceSensors sensorRec : (List<DeploymentDeviceSensors>)this.deploymentDeviceSensors) {
    		Element element = sensorRec.getSensorId();
    		if (element != null && sensorSerial.equals(element.getSerialNumber()) &&
    			subSerial.equals(element.getSubSerialNumber())) {
    			return sensorRec;
    		}
    	}
    	return null;
    }
    public List getAlarms() {
    	return alarms;
    }
    
    public void setAlarms(List alarms) {
    	this.alarms = alarms;
    }
    
    public List getAlarmLogs() {
    	return alarmLogs;
    }
    
    public void setAlarmLogs(List alarmLogs) {
    	this.alarmLogs = alarmLogs;
    }
    
    public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}
	
	/**
	 * Sorts in place. A record with no sensor element, or a null sub-serial, orders before any
	 * non-null sub-serial, and two nulls compare equal. Non-null values use String.compareTo, so
	 * the order is lexicographic: "10" sorts before "9".
	 */
	private void sortDeploymentDeviceSensors(List ddsList) throws ClassCastException{
		Collections.sort(ddsList, new Comparator<Object>() {
			public int compare(Object o1, Object o2) throws ClassCastException {
				String sub1 = ((DeploymentDeviceSensors)o1).getSensorId() == null ? null : 
				  ((DeploymentDeviceSensors)o1).getSensorId().getSubSerialNumber();
				String sub2 = ((DeploymentDeviceSensors)o2).getSensorId() == null ? null : 
				  ((DeploymentDeviceSensors)o2).getSensorId().
				  getSubSerialNumber();
				if (sub1 == null) {
					return sub2 == null ? 0 : -1;
				} else {
					return sub2 == null ? 1 : sub1.compareTo(sub2);
				}
			}
			public boolean equals(Object obj) {
				return super.equals(obj);
			}
		});
	}
	
	public Boolean getIsChanged() {
		return isChanged;
	}
	
	public void setIsChanged(Boolean isChanged) {
		this.isChanged = isChanged;
	}
}
