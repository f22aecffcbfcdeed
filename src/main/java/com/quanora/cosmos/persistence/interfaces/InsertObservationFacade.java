/*
 * Contract for storing observations: an insert request goes in and an insert response comes back,
 * from the backend PersistenceFactory selected.
 */
package com.quanora.cosmos.persistence.interfaces;

import com.quanora.cosmos.persistence.pojos.InsertObservationRequest;
import com.quanora.cosmos.persistence.pojos.InsertObservationResponse;

public interface InsertObservationFacade {

    public InsertObservationResponse insertObservation(InsertObservationRequest insertObservationRequest);
}
