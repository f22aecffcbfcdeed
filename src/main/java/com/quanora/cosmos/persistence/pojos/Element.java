/*
 * Models one device or sensor of a deployment, and the product's device type decides which one: a
 * null device type means sensor. Deployment data lives in raw lists. getLabel, setLabel,
 * getDeployment, getSensor and getParentDevice all read the last entry of the deployment-device
 * list or the deployment-device-sensor list as the current one. The interval getters and setters
 * send a sensor on to its parent device and search that device's interval list by type
 * description, so sensors under one parent share intervals. clone gives the copy its own list
 * objects, but the entries in them stay shared with the original.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Element implements Serializable, Cloneable {
    // Class Members
    private Integer id;
    // reference to the instanced device before being attached to a deployment
    private Products productId;
    // Since this object is a join between the deployment_devices and the deployment_device_sensors objects,
    // we can have different serial numbers for the same object.
    // when the object is a device, this is the unique device serial number
    // when the object is a sensor, this is the parent device serialNumber
    private String serialNumber;
    // subSerialNumber is only used when the object is a sensor.  It is NULL otherwise. It hold the unique
    // sensor ID to be used together with the serialNumber which is the parent device serialNumber
    private String subSerialNumber;
    //Store the parent device serial number when it is a sensor.
    // If it is a device, it is the same as serial number
    private String parentSerialNumber;
    private Float batteryPercentage;
    private Integer signalStrength;
    private String firmwareVersion;
    private Integer isActive;
    private Long createdAt;
    private Long updatedAt;
    /**
     * These lists are raw. Code here casts deviceIntervals entries to DeviceIntervals,
     * deploymentDevices entries to DeploymentDevices and deploymentDeviceSensors entries to
     * DeploymentDeviceSensors, so an entry of another type fails only when one of those casts
     * runs.
     */
    private List deviceModules;
    private List deploymentDevices;
    private List deploymentDeviceSensors;
    private List deviceIntervals;
    private Integer showOnMap;
    private Long lastConnectionTime;
    private Status statusId;
    private Integer shortId;
    private Long version;
    /**
     * Not tied to any other field. It starts false on construction, and clone copies its current
     * value.
     */
    private boolean isChecked = false;

    /**
     * Wraps clone so callers need no checked exception. Element implements Cloneable, so
     * super.clone does not throw here and a null result is not expected.
     */
    public Element shallowCopy(){
        Element clone;
        try {
            clone = (Element) this.clone();
        } catch (CloneNotSupportedException e) {
                clone = null;
        }
        return clone;
    }


    // Cloneable inferface implementation
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference, so each non-null list below is replaced by
        // a new ArrayList holding the same entries. For example, adding an interval to the copy's
        // deviceIntervals leaves the original's list at its old size. Changing the amount of an
        // existing DeviceIntervals entry, as setConnectionInterval does when it finds a match,
        // changes it for both.
        Element clone = (Element)super.clone();

        // copy lists
        if(clone.getDeploymentDevices() != null){
            List newList = new ArrayList();
            newList.addAll(clone.getDeploymentDevices());
            clone.setDeploymentDevices(newList);
        }
        // copy lists
        if(clone.getDeploymentDeviceSensors() != null){
            List newList = new ArrayList();
            newList.addAll(clone.getDeploymentDeviceSensors());
            clone.setDeploymentDeviceSensors(newList);
        }
        // copy lists
        if(clone.getDeviceIntervals() != null){
            List newList = new ArrayList();
            newList.addAll(clone.getDeviceIntervals());
            clone.setDeviceIntervals(newList);
        }
         // copy lists
        if(clone.getDeviceModules() != null){
            List newList = new ArrayList();
            newList.addAll(clone.getDeviceModules());
            clone.setDeviceModules(newList);
        }
        return clone;
    }


    // if this element is a sensor
    public boolean isSensor() {
        // A sensor is any element whose product has no device type. A null productId makes this
        // throw NullPointerException. getSensor, getParentDevice, getLabel, setLabel,
        // getDeployment and the interval methods all call this first.
        return (getProductId().getDeviceTypeId() == null);
    }

    public boolean isReceiver(){
        // Any exception on the chain, such as a null product or device type, yields false. A
        // sensor's null device type therefore always gives false here and in the repeater and
        // endpoint checks.
        try {
            return getProductId().getDeviceTypeId().getDeviceType()
                    == DeviceType.DEVICE_TYPE.RECEIVER;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isRepeater(){
        try {
            return getProductId().getDeviceTypeId().getDeviceType()
                    == DeviceType.DEVICE_TYPE.REPEATER;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isEndpoint(){
        try {
            return getProductId().getDeviceTypeId().getDeviceType()
                    == DeviceType.DEVICE_TYPE.ENDPOINT;
        } catch (Exception e) {
            return false;
        }
    }

    public DeploymentDeviceSensors getSensor(){
        // Returns the last entry of the sensor list, or null for a device or when that list is
        // null. An empty list makes get(-1) throw IndexOutOfBoundsException.
        if(isSensor()){
            return getLastDeploymentDeviceSensor();
        }
        return null;
    }

    public Element getParentDevice(){
        if(!isSensor()) return null;
        // The parent is reached through the current sensor entry's deployment device. A sensor
        // whose sensor list is null gets null here and throws NullPointerException on the next
        // line.
        DeploymentDeviceSensors dds = getLastDeploymentDeviceSensor();
        return dds.getDeploymentDeviceId().getDeviceId();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Products getProductId() {
        return productId;
    }

    public void setProductId(Products productId) {
        this.productId = productId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Joins the trimmed serial number and sub serial number with a dash. For example, serialNumber
     * " 1234 " and subSerialNumber "7" give "1234-7". With no sub serial number the trimmed serial
     * alone is returned, and with both null the result is null.
     */
    public String getFullSensorSerialNumber() {
        String fullSN = null;

        if( getSerialNumber() != null ) {
            fullSN = getSerialNumber().trim();
        }

        if( getSubSerialNumber() != null ) {
            fullSN += '-' + getSubSerialNumber().trim();
        }

        return fullSN;
    }

    public String getSubSerialNumber() {
        return subSerialNumber;
    }

    public void setSubSerialNumber(String subSerialNumber) {
        this.subSerialNumber = subSerialNumber;
    }

    public Float getBatteryPercentage() {
        return batteryPercentage;
    }

    public void setBatteryPercentage(Float batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public Integer getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(Integer signalStrength) {
        this.signalStrength = signalStrength;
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

    public List getDeviceModules() {
        return deviceModules;
    }

    public void setDeviceModules(List deviceModules) {
        this.deviceModules = deviceModules;
    }

    public List getDeploymentDevices() {
        return deploymentDevices;
    }

    /**
     * The last list entry is taken as the current deployment. A null list gives null, and an empty
     * list throws IndexOutOfBoundsException.
     */
    private DeploymentDevices getLastDeploymentDevice(){
        if(deploymentDevices == null) return null;
        return (DeploymentDevices) deploymentDevices.get(deploymentDevices.size()-1);
    }

    public void setDeploymentDevices(List deploymentDevices) {
        this.deploymentDevices = deploymentDevices;
    }

    /**
     * Builds a new list of the entries whose isActive is 1 and leaves the stored list untouched.
     * An entry with a null isActive throws NullPointerException on intValue. A null stored list is
     * returned as null, not as an empty list.
     */
    public List getActiveDeploymentDeviceSensors() {
        if (deploymentDeviceSensors != null) {
            List activeDeploymentDeviceSensors = new ArrayList();

            for (int i = 0; i < deploymentDeviceSensors.size(); i++) {
                if (((DeploymentDeviceSensors) (deploymentDeviceSensors.get(i))).getIsActive().intValue() == 1) {
                    activeDeploymentDeviceSensors.add(deploymentDeviceSensors.get(i));
                }
            }

            return activeDeploymentDeviceSensors;
        } else {
            return deploymentDeviceSensors;
        }
    }

    public List getDeploymentDeviceSensors() {
        return deploymentDeviceSensors;
    }

    /**
     * Same last-entry rule as getLastDeploymentDevice, applied to the sensor list.
     */
    private DeploymentDeviceSensors getLastDeploymentDeviceSensor(){
        if(deploymentDeviceSensors == null) return null;
        return (DeploymentDeviceSensors) deploymentDeviceSensors.get(deploymentDeviceSensors.size()-1);
    }

    public void setDeploymentDeviceSensors(List deploymentDeviceSensors) {
        this.deploymentDeviceSensors = deploymentDeviceSensors;
    }

    public Integer getShowOnMap() {
        return showOnMap;
    }

    public void setShowOnMap(Integer showOnMap) {
        this.showOnMap = showOnMap;
    }

    public Long getLastConnectionTime() {
        return lastConnectionTime;
    }

    public void setLastConnectionTime(Long lastConnectionTime) {
        this.lastConnectionTime = lastConnectionTime;
    }

    public Status getStatusId() {
        return statusId;
    }

    public void setStatusId(Status statusId) {
        this.statusId = statusId;
    }


    public String getParentSerialNumber() {
        return parentSerialNumber;
    }

    public void setParentSerialNumber(String parentSerialNumber) {
        this.parentSerialNumber = parentSerialNumber;
    }
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Reads the label from the current entry of whichever list matches the element's kind, and
     * returns null when that list is null.
     */
    public String getLabel(){
        if(isSensor()){
            DeploymentDeviceSensors dds = getLastDeploymentDeviceSensor();
            return (dds == null) ? null : dds.getLabel();
        }else{
            DeploymentDevices dd = getLastDeploymentDevice();
            return (dd == null) ? null : dd.getLabel();
        }
    }

    /**
     * Changes the label on the existing current entry and never adds one, so the matching list
     * must be non-null and non-empty.
     */
    public void setLabel(String label){
        if(isSensor()){
            DeploymentDeviceSensors dds = getLastDeploymentDeviceSensor();
            dds.setLabel(label);
        }else{
            DeploymentDevices dd = getLastDeploymentDevice();
            dd.setLabel(label);
        }
    }

    /**
     * A sensor reaches its deployment through its deployment-device link, and a device reaches it
     * directly. If the list used is null, this throws instead of returning null.
     */
    public Deployments getDeployment(){
        if(isSensor()){
            DeploymentDeviceSensors dds = getLastDeploymentDeviceSensor();
            return dds.getDeploymentDeviceId().getDeploymentId();
        }else{
            return getLastDeploymentDevice().getDeploymentId();
        }
    }

    public List getDeviceIntervals() {
        return deviceIntervals;
    }

    public void setDeviceIntervals(List deviceIntervals) {
        this.deviceIntervals = deviceIntervals;
    }

    /**
     * A sensor answers with its parent device's value. The first interval whose type description
     * equals "Connection" exactly wins: for entries [Logging 60, Connection 300] the result is
     * 300. No list or no match gives null.
     */
    public Integer getConnectionInterval(){
        Element e = this;
        if(e.isSensor()){
            e = getParentDevice();
        }
        if ((e.getDeviceIntervals() != null) && (e.getDeviceIntervals().size() > 0)) {
            for ( DeviceIntervals deviceInterval : (List<DeviceIntervals>) e.getDeviceIntervals()) {
                if (deviceInterval.getIntervalTypeId().getDescription().equals("Connection")) {
                    return deviceInterval.getAmount();
                }
            }
        }
        return null;
    }

    public Integer getLoggingInterval(){
        Element e = this;
        if(e.isSensor()){
            e = getParentDevice();
        }
        if ((e.getDeviceIntervals() != null) && (e.getDeviceIntervals().size() > 0)) {
            for ( DeviceIntervals deviceInterval : (List<DeviceIntervals>) e.getDeviceIntervals()) {
                if (deviceInterval.getIntervalTypeId().getDescription().equals("Logging")) {
                    return deviceInterval.getAmount();
                }
            }
        }
        return null;
    }

    /**
     * Updates the first "Connection" entry in place and returns. Only when none matches is a new
     * active entry appended, with a fresh IntervalType that carries just the description.
     * Appending needs the list to exist, even if empty, because the add below runs on it directly.
     */
    public void setConnectionInterval(Integer interval){
        Element e = this;
        if(e.isSensor()){
            e = getParentDevice();
        }
        String type = "Connection";
        // see if there is a matching type in the list already.
        if ((e.getDeviceIntervals() != null) && (e.getDeviceIntervals().size() > 0)) {
            for ( DeviceIntervals deviceInterval : (List<DeviceIntervals>) e.getDeviceIntervals()) {
                if (deviceInterval.getIntervalTypeId().getDescription().equals(type)) {
                    deviceInterval.setAmount(interval);
                    return;
                }
            }
        }
        // if not present, we need to add a new type
        // create an interval type
        IntervalType intervalType = new IntervalType();
        intervalType.setDescription(type);
        // and a new object
        DeviceIntervals deviceInterval = new DeviceIntervals();
        // with the parent link
        deviceInterval.setDeviceId(e);
        deviceInterval.setIntervalTypeId(intervalType);
        deviceInterval.setAmount(interval);
        deviceInterval.setIsActive(1);
        // add to the list
        e.getDeviceIntervals().add(deviceInterval);
    }

    /**
     * Same steps as setConnectionInterval, with the type "Logging". A sensor writes to its
     * parent's list, so every sensor under that parent then reports the new logging interval.
     */
    public void setLoggingInterval(Integer interval){
        Element e = this;
        if(e.isSensor()){
            e = getParentDevice();
        }
        String type = "Logging";
        // see if there is a matching type in the list already.
        if ((e.getDeviceIntervals() != null) && (e.getDeviceIntervals().size() > 0)) {
            for ( DeviceIntervals deviceInterval : (List<DeviceIntervals>) e.getDeviceIntervals()) {
                if (deviceInterval.getIntervalTypeId().getDescription().equals(type)) {
                    deviceInterval.setAmount(interval);
                    return;
                }
            }
        }
        // if not present, we need to add a new type
        // create an interval type
        IntervalType intervalType = new IntervalType();
        intervalType.setDescription(type);
        // and a new object
        DeviceIntervals deviceInterval = new DeviceIntervals();
        // with the parent link
        deviceInterval.setDeviceId(e);
        deviceInterval.setIntervalTypeId(intervalType);
        deviceInterval.setAmount(interval);
        deviceInterval.setIsActive(1);
        // add to the list
        e.getDeviceIntervals().add(deviceInterval);
    }

    public Integer getShortId() {
        return shortId;
    }

    public void setShortId(Integer shortId) {
        this.shortId = shortId;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

}
