package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.PersistenceFactory;
import com.quanora.cosmos.persistence.interfaces.DescribeDeviceFacade;
import com.quanora.cosmos.persistence.interfaces.GetCapabilitiesFacade;
import com.quanora.cosmos.persistence.interfaces.GetObservationFacade;
import com.quanora.cosmos.persistence.interfaces.InsertObservationFacade;
import com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade;

/**
 *
 * The PersistenceFactory implementation for SQL persistence facades.
 *
 */
public class SqlFactory extends PersistenceFactory {

    /**
     * Retrieves a new instance of the SqlGetObservationFacade object.
     *
     * @return the SqlGetObservationFacade object
     */
    @Override
    public GetObservationFacade getObservation() {
        // Each call builds a new facade. The SQL facades keep their session factory in static
        // fields, so separate instances still share that state.
        return new SqlGetObservationFacade();
    }

    /**
     * Retrieves a new instance of the SqlInsertObservationFacade object.
     *
     * @return the SqlInsertObservationFacade object
     */
    @Override
    public InsertObservationFacade insertObservation() {
        return new SqlInsertObservationFacade();
    }

    /**
     * Retrieves a new instance of the SqlRegisterDeploymentFacade object.
     *
     * @return the SqlRegisterDeploymentFacade object
     */
    @Override
    public RegisterDeploymentFacade registerDeployment() {
        return new SqlRegisterDeploymentFacade();
    }

    /**
     * Retrieves a new instance of the SqlDescribeDeviceFacade object.
     *
     * @return the SqlDescribeDeviceFacade object
     */
    @Override
    public DescribeDeviceFacade describeDevice() {
        // This facade reports failures in its response object rather than by throwing.
        return new SqlDescribeDeviceFacade();
    }

    /**
     * Retrieves a new instance of the SqlGetCapabilitiesFacade object.
     *
     * @return the SqlGetCapabilitiesFacade object
     */
    @Override
    public GetCapabilitiesFacade getCapabilities() {
        return new SqlGetCapabilitiesFacade();
    }
}
