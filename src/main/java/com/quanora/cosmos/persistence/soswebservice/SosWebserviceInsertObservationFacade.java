package com.quanora.cosmos.persistence.soswebservice;

import com.quanora.cosmos.persistence.interfaces.InsertObservationFacade;
import com.quanora.cosmos.persistence.pojos.InsertObservationRequest;
import com.quanora.cosmos.persistence.pojos.InsertObservationResponse;

/** SOS web service implementation of the InsertObservationFacade interface.
 *  Not implemented yet; always returns null.
 */
public class SosWebserviceInsertObservationFacade implements InsertObservationFacade
{

	/* (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.interfaces.InsertObservationFacade#insertObservation(com.quanora.cosmos.persistence.pojos.InsertObservationRequest)
	 */
	@Override
	public InsertObservationResponse insertObservation(InsertObservationRequest params)
	{
		// Callers must null-check the result. The params argument is ignored and nothing is
		// stored.
		return null;
	}
}
