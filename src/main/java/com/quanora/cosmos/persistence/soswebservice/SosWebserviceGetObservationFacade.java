package com.quanora.cosmos.persistence.soswebservice;

import com.quanora.cosmos.persistence.interfaces.GetObservationFacade;
import com.quanora.cosmos.persistence.pojos.GetObservationRequest;
import com.quanora.cosmos.persistence.pojos.GetObservationResponse;

/** SOS web service implementation of the GetObservationFacade interface.
 *  Not implemented yet; always returns null.
 */
public class SosWebserviceGetObservationFacade implements GetObservationFacade
{

	/* (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.interfaces.GetObservationFacade#getObservation(com.quanora.cosmos.persistence.pojos.GetObservationRequest)
	 */
	@Override
	public GetObservationResponse getObservation(GetObservationRequest params)
	{
		// Callers must null-check the result. The params argument is ignored entirely.
		return null;
	}
}
