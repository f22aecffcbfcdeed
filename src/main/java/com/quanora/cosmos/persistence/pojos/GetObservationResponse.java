/*
 * Carries the result of an observation query: a list of observations, a count and an error
 * message. Each is a plain field that callers set and read on their own, with no checks linking
 * them.
 */
package com.quanora.cosmos.persistence.pojos;

import java.util.List;

public class GetObservationResponse {

    private List<Observation> observations;
    private Integer observationCount;
    private ErrorMessage errorMessage;

    public List<Observation> getObservations() {
        return observations;
    }

    public void setObservations(List<Observation> observations) {
        this.observations = observations;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Integer getObservationCount() {
        return observationCount;
    }

    public void setObservationCount(Integer observationCount) {
        this.observationCount = observationCount;
    }
}
