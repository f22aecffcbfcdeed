/*
 * Contract for turning a device description request into a response;
 * PersistenceFactory.describeDevice supplies the implementation.
 */
package com.quanora.cosmos.persistence.interfaces;

import com.quanora.cosmos.persistence.pojos.DescribeDeviceRequest;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceResponse;

public interface DescribeDeviceFacade {

    public DescribeDeviceResponse describeDevice(DescribeDeviceRequest describeDeviceRequest);
}
