/*
 * Contract for answering an observation request. It also declares the ':' and '-' separator
 * constants, which implementations can use for serial numbers.
 */
package com.quanora.cosmos.persistence.interfaces;

import com.quanora.cosmos.persistence.pojos.GetObservationRequest;
import com.quanora.cosmos.persistence.pojos.GetObservationResponse;

public interface GetObservationFacade {

    public static final char SERIAL_NUMBER_SEPARATOR = ':';
    public static final char SUB_SERIAL_SEPARATOR = '-';


    public GetObservationResponse getObservation(GetObservationRequest getObservationRequest);
}
