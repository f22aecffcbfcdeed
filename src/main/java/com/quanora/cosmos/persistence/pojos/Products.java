/*
 * Holds one product catalogue record: names, codes, model number, manufacturer, working range as
 * text, integer flags, timestamps and version. It also links to device and sensor type and family
 * records and a default measurement type, and keeps raw lists of related devices, sensors,
 * abstract sensors and firmwares. Beyond its accessors it only parses the model number to tell
 * whether a sensor type is chosen, and joins code and name in toString.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.List;

public class Products implements Serializable {
    
    private Integer id;
    /**
     * Element.isSensor treats a null value here as meaning sensor. Element's receiver, repeater
     * and endpoint checks read the device type from this field.
     */
    private DeviceType deviceTypeId;
    private DeviceFamily deviceFamilyId;
    private SensorType sensorTypeId;
    private SensorFamily sensorFamilyId;
    private MeasurementTypes defaultMeasurementTypeId;
    private String product;
    private String productCode;
    private String modelNumber;
    private String manufacturer;
    /**
     * Kept as strings. Nothing here converts or compares the high and low bounds.
     */
    private String workingRangeHi;
    private String workingRangeLo;
    private Integer isScalable;
    private Integer channelType;
    private Integer isActive;
    private Long createdAt;
    private Long updatedAt;
    private List devices;
    private List sensors;
    private List abstractSensors;
    private List firmwares;
    private Long version;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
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

    public List getDevices() {
        return devices;
    }

    public void setDevices(List devices) {
        this.devices = devices;
    }

    public List getSensors() {
        return sensors;
    }

    public void setSensors(List sensors) {
        this.sensors = sensors;
    }

    public DeviceType getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(DeviceType deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public DeviceFamily getDeviceFamilyId() {
        return deviceFamilyId;
    }

    public void setDeviceFamilyId(DeviceFamily deviceFamilyId) {
        this.deviceFamilyId = deviceFamilyId;
    }

    public SensorType getSensorTypeId() {
        return sensorTypeId;
    }

    public void setSensorTypeId(SensorType sensorTypeId) {
        this.sensorTypeId = sensorTypeId;
    }

    public SensorFamily getSensorFamilyId() {
        return sensorFamilyId;
    }

    public void setSensorFamilyId(SensorFamily sensorFamilyId) {
        this.sensorFamilyId = sensorFamilyId;
    }

    public MeasurementTypes getDefaultMeasurementTypeId() {
        return defaultMeasurementTypeId;
    }

    public void setDefaultMeasurementTypeId(MeasurementTypes defaultMeasurementTypeId) {
        this.defaultMeasurementTypeId = defaultMeasurementTypeId;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getWorkingRangeHi() {
        return workingRangeHi;
    }

    public void setWorkingRangeHi(String workingRangeHi) {
        this.workingRangeHi = workingRangeHi;
    }

    public String getWorkingRangeLo() {
        return workingRangeLo;
    }

    public void setWorkingRangeLo(String workingRangeLo) {
        this.workingRangeLo = workingRangeLo;
    }

    public Integer getIsScalable() {
        return isScalable;
    }

    public void setIsScalable(Integer isScalable) {
        this.isScalable = isScalable;
    }

    public Integer getChannelType() {
        return channelType;
    }

    public void setChannelType(Integer channelType) {
        this.channelType = channelType;
    }

    public List getAbstractSensors() {
        return abstractSensors;
    }

    public void setAbstractSensors(List abstractSensors) {
        this.abstractSensors = abstractSensors;
    }

    public List getFirmwares() {
        return firmwares;
    }

    public void setFirmwares(List firmwares) {
        this.firmwares = firmwares;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
    
    // a model number whose low byte is 0xFE means no sensor type is selected
    public boolean isSensorTypeSelected() {
    	
    	boolean sensorSelected = false;
    	
    	// Integer.decode accepts decimal, hexadecimal with a 0x, 0X or # prefix, and octal with a
    	// leading zero. A null model number throws NullPointerException, and text it cannot parse
    	// throws NumberFormatException.
    	int iCode = Integer.decode(getModelNumber());
    	// The cast keeps only the low eight bits. For example, "0x12FE" decodes to 4862, whose low
    	// byte 0xFE becomes (byte) -2 and matches below, giving false. "0x1201" leaves 0x01 and
    	// gives true.
    	byte byCode = (byte)iCode;

    	// Both sides are cast to byte, so two signed bytes are compared. Comparing the int code
    	// with 0xFE directly would miss codes whose higher bits are set.
    	if(byCode == (byte)0x0FE)
    		sensorSelected = false;
    	else
    		sensorSelected = true;
    	
    	return sensorSelected;
    }

    @Override
    public String toString() {
    	// A null code or name prints as "null", because string concatenation converts null that
    	// way.
    	return getProductCode() + ", " + getProduct();
    }
}
