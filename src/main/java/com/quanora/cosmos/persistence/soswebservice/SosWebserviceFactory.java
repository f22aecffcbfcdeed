package com.quanora.cosmos.persistence.soswebservice;

import com.quanora.cosmos.persistence.PersistenceFactory;
import com.quanora.cosmos.persistence.interfaces.DescribeDeviceFacade;
import com.quanora.cosmos.persistence.interfaces.GetCapabilitiesFacade;
import com.quanora.cosmos.persistence.interfaces.GetObservationFacade;
import com.quanora.cosmos.persistence.interfaces.InsertObservationFacade;
import com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade;

/** This implementation of the persistence factory, instantiates and returns
 *  the SOS Web Service implementations of the persistence facades.
 */
public class SosWebserviceFactory extends PersistenceFactory
{	
	/* (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.PersistenceFactory#getObservation()
	 */
	@Override
	public GetObservationFacade getObservation()
	{
		// A new facade is created on every call, and none are cached or shared between callers.
		return new SosWebserviceGetObservationFacade();
	}
	/* (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.PersistenceFactory#insertObservation()
	 */
	@Override
	public InsertObservationFacade insertObservation()
	{
		return new SosWebserviceInsertObservationFacade();
	}
	/* (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.PersistenceFactory#registerDeployment()
	 */
	@Override
	public RegisterDeploymentFacade registerDeployment()
	{
		return new SosWebserviceRegisterDeploymentFacade();
	}
	/* (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.PersistenceFactory#describeDevice()
	 */
	@Override
	public DescribeDeviceFacade describeDevice()
	{
		// Every facade this factory builds returns null from its single method, so callers of any
		// of them must handle a null response.
		return new SosWebserviceDescribeDeviceFacade();
	}
	/* (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.PersistenceFactory#getCapabilities()
	 */
	@Override
	public GetCapabilitiesFacade getCapabilities()
	{
		return new SosWebserviceGetCapabilitiesFacade();
	}
}
