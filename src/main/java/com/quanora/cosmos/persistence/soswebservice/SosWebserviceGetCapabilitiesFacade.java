package com.quanora.cosmos.persistence.soswebservice;

import com.quanora.cosmos.persistence.interfaces.GetCapabilitiesFacade;
import com.quanora.cosmos.persistence.pojos.GetCapabilitiesResponse;

/** SOS web service implementation of the GetCapabilitiesFacade interface.
 *  Not implemented yet; always returns null.
 */
public class SosWebserviceGetCapabilitiesFacade implements GetCapabilitiesFacade
{

	/* (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.interfaces.GetCapabilitiesFacade#getCapabilities()
	 */
	@Override
	public GetCapabilitiesResponse getCapabilities()
	{
		// Callers must treat the null result as no capabilities being available.
		return null;
	}
}
