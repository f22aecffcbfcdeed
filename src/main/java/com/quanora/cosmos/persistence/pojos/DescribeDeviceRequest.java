/*
 * A plain carrier for a device description request, holding a serial number and a currentOnly flag
 * with no logic. Neither field is initialised, so both start as null until set.
 */
package com.quanora.cosmos.persistence.pojos;

public class DescribeDeviceRequest {

    // Fields    
     private String serialNumber;
     private Boolean currentOnly;
    
    // Property accessors
    public String getSerialNumber() {
        return this.serialNumber;
    }	    
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }    

    public Boolean getCurrentOnly() {
        return this.currentOnly;
    }
    
    public void setCurrentOnly(Boolean currentOnly) {
        this.currentOnly = currentOnly;
    }
}
