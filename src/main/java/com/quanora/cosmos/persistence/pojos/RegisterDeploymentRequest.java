/*
 * Bundles a deployment, a current-only flag and a raw set of changed serial numbers for a
 * registration request. The three fields are set and read on their own, and nothing here checks or
 * fills them.
 */
package com.quanora.cosmos.persistence.pojos;

import java.util.HashSet;

public class RegisterDeploymentRequest {

    private Deployments deployment;
    private Boolean currentOnly;
    private HashSet changedSerialNumbers;

    public Deployments getDeployment() {
        return deployment;
    }

    public void setDeployment(Deployments deployment) {
        this.deployment = deployment;
    }

    public Boolean getCurrentOnly() {
        return currentOnly;
    }

    public void setCurrentOnly(Boolean currentOnly) {
        this.currentOnly = currentOnly;
    }

    public HashSet getChangedSerialNumbers() {
        return changedSerialNumbers;
    }

    public void setChangedSerialNumbers(HashSet changedSerialNumbers) {
        this.changedSerialNumbers = changedSerialNumbers;
    }
}
