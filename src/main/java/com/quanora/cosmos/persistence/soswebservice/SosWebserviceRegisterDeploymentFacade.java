package com.quanora.cosmos.persistence.soswebservice;

import com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentResponse;

/** SOS web service implementation of the RegisterDeploymentFacade interface.
 *  Not implemented yet; always returns null.
 */
public class SosWebserviceRegisterDeploymentFacade implements RegisterDeploymentFacade
{

	/* (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade#registerDeployment(com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest)
	 */
	@Override
	public RegisterDeploymentResponse registerDeployment(RegisterDeploymentRequest params) 
	{
		// Callers must null-check the result. The params argument is ignored and nothing is
		// registered.
		return null;
	}
}
