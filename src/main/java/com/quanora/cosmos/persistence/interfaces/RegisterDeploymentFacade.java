/*
 * Contract for registering a deployment: a registration request goes in and a registration
 * response comes back, from the selected backend.
 */
package com.quanora.cosmos.persistence.interfaces;

import com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentResponse;

public interface RegisterDeploymentFacade {

    public RegisterDeploymentResponse registerDeployment(RegisterDeploymentRequest registerDeploymentRequest);
}
