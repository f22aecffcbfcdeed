package com.quanora.cosmos.persistence.pojos;

import java.util.List;

/**
 * The Boolean fields are objects, so null means unset and is distinct from false.
 */
public class GetObservationRequest {


    private TemporalFilter timePeriod; // This is a subset used for serializing
    private List<String> deploymentDeviceSensorIds; // This is a subset used for serializing
    private ComparisonFilter filter; // This is a subset for threshold filtering
    private Boolean countOnly; // This is a subset for getting the count only
    private Boolean lastRecordOnly; // get only the last record available (most recent)

    private Boolean lastRecordOnlyGroup;

    public TemporalFilter getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(TemporalFilter timePeriod) {
        this.timePeriod = timePeriod;
    }

    public List<String> getDeploymentDeviceSensorIds() {
        return deploymentDeviceSensorIds;
    }

    public void setDeploymentDeviceSensorIds(List<String> deploymentDeviceSensorIds) {
        this.deploymentDeviceSensorIds = deploymentDeviceSensorIds;
    }

    public ComparisonFilter getFilter() {
        return filter;
    }

    public void setFilter(ComparisonFilter filter) {
        this.filter = filter;
    }

    public Boolean getCountOnly() {
        return countOnly;
    }

    public void setCountOnly(Boolean countOnly) {
        this.countOnly = countOnly;
    }

    public Boolean getLastRecordOnly() {
        return lastRecordOnly;
    }

    public void setLastRecordOnly(Boolean lastRecordOnly) {
        this.lastRecordOnly = lastRecordOnly;
    }

    public Boolean getLastRecordOnlyGroup() {
        return lastRecordOnlyGroup;
    }

    public void setLastRecordOnlyGroup(Boolean lastRecordOnlyGroup) {
        this.lastRecordOnlyGroup = lastRecordOnlyGroup;
    }
}
