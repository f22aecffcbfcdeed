package com.quanora.cosmos.persistence.pojos;

/**
 * Neither field is set on construction, so both read null until a setter fills them.
 */
public class RegisterDeploymentResponse {
	/** Error reported for the registration, if any. */
	private ErrorMessage errorMessage;
	/** The registered deployment. */
	private Deployments deployment;
	
	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(ErrorMessage errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * @return the deployment
	 */
	public Deployments getDeployment() {
		return deployment;
	}

	/**
	 * @param deployment the deployment to set
	 */
	public void setDeployment(Deployments deployment) {
		this.deployment = deployment;
	}
}
