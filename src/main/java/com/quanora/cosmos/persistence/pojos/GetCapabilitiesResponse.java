package com.quanora.cosmos.persistence.pojos;

import java.util.List;

/**
 * All stored deployments, or the error that kept them from being read.
 */
public class GetCapabilitiesResponse {

    private List<Deployments> deployments;
    private ErrorMessage errorMessage;

    public List<Deployments> getDeployments() {
        return deployments;
    }

    public void setDeployments(List<Deployments> deployments) {
        this.deployments = deployments;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }
}
