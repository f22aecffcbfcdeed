/*
 * Contract for fetching a capabilities response; the call takes no request input.
 */
package com.quanora.cosmos.persistence.interfaces;

import com.quanora.cosmos.persistence.pojos.GetCapabilitiesResponse;

public interface GetCapabilitiesFacade {

    public GetCapabilitiesResponse getCapabilities();
}
