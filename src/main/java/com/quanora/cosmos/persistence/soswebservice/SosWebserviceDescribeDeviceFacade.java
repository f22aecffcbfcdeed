package com.quanora.cosmos.persistence.soswebservice;

import com.quanora.cosmos.persistence.interfaces.DescribeDeviceFacade;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceRequest;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceResponse;

/** SOS web service implementation of the DescribeDeviceFacade interface.
 *  Not implemented yet; always returns null.
 */
public class SosWebserviceDescribeDeviceFacade implements DescribeDeviceFacade
{

	/* (non-Javadoc)
	 * @see com.quanora.cosmos.persistence.interfaces.DescribeDeviceFacade#describeDevice(com.quanora.cosmos.persistence.pojos.DescribeDeviceRequest)
	 */
	@Override
	public DescribeDeviceResponse describeDevice(DescribeDeviceRequest params)
	{
		// Callers must null-check the result. The params argument is ignored.
		return null;
	}
}
