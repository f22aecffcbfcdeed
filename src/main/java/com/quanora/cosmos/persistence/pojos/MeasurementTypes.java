/*
 * Holds one measurement type record: its long and short names, SI units, active flag, timestamps,
 * version, and raw lists of related sensors and products. Its only logic turns the long or short
 * name into display text by using it as a key in the Persistence resource bundle.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.List;
import java.util.ResourceBundle;

public class MeasurementTypes implements Serializable {

    private Integer id;
    /**
     * Stored as the bundle key, not as display text. getTranslatedMeasurementType gives the form
     * to show.
     */
    private String measurementType;
    private String measurementTypeShort;
    private String siUnits;
    private Integer isActive;
    private Long createdAt;
    private Long updatedAt;
    private List sensors;
    private List products;
    private Long version;

    /**
     * Sets only the two names. Every other field, including id, stays null until set.
     */
    public MeasurementTypes(String mt, String mtShort)
    {
        this.setMeasurementType(mt);
        this.setMeasurementTypeShort(mtShort);
    }

    public MeasurementTypes() { }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMeasurementType() {
        return measurementType;
    }

    public void setMeasurementType(String measurementType) {
        this.measurementType = measurementType;
    }

    public String getMeasurementTypeShort() {
        return measurementTypeShort;
    }

    public void setMeasurementTypeShort(String measurementTypeShort) {
        this.measurementTypeShort = measurementTypeShort;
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

    public List getSensors() {
        return sensors;
    }

    public void setSensors(List sensors) {
        this.sensors = sensors;
    }

    public List getProducts() {
        return products;
    }

    public void setProducts(List products) {
        this.products = products;
    }

    public String getSiUnits() {
        return siUnits;
    }

    public void setSiUnits(String siUnits) {
        this.siUnits = siUnits;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    /**
     * Looks the name up in the bundle for the default locale. A null or empty name returns null
     * without a lookup. A name missing from the bundle makes getString throw
     * MissingResourceException.
     */
    public String getTranslatedMeasurementType(){
        if((getMeasurementType() != null)&&(getMeasurementType().length() > 0)){
            return ResourceBundle.getBundle( "com/quanora/cosmos/persistence/Persistence").getString(getMeasurementType());
        }
        return null;
    }

    /**
     * Same lookup as getTranslatedMeasurementType, keyed by the short name.
     */
    public String getTranslatedMeasurementTypeShort(){
        if((getMeasurementTypeShort() != null)&&(getMeasurementTypeShort().length() > 0)){
            return ResourceBundle.getBundle( "com/quanora/cosmos/persistence/Persistence").getString(getMeasurementTypeShort());
        }
        return null;
    }

}
