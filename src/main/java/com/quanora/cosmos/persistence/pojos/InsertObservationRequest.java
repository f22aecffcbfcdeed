package com.quanora.cosmos.persistence.pojos;

import java.util.List;

/**
 * The observations to store. Each one names its deployment device sensor.
 */
public class InsertObservationRequest {

    private List<Observation> observations;

    public List<Observation> getObservations() {
        return observations;
    }

    public void setObservations(List<Observation> observations) {
        this.observations = observations;
    }
}
