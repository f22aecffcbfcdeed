/*
 * Selects a persistence backend by integer code and hands out one facade per operation:
 * capabilities, device description, observation read and insert, and deployment registration.
 * Callers first get a factory from getPersistenceFactory and then ask it for the facade they need.
 * The static method builds a new factory instance on every call.
 */
package com.quanora.cosmos.persistence;

import com.quanora.cosmos.persistence.interfaces.DescribeDeviceFacade;
import com.quanora.cosmos.persistence.interfaces.GetCapabilitiesFacade;
import com.quanora.cosmos.persistence.interfaces.GetObservationFacade;
import com.quanora.cosmos.persistence.interfaces.InsertObservationFacade;
import com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade;
import com.quanora.cosmos.persistence.soswebservice.SosWebserviceFactory;
import com.quanora.cosmos.persistence.sql.SqlFactory;

public abstract class PersistenceFactory {

    public static final int SQL = 1;
    public static final int SOSWEBSERVICE = 2;


    public abstract GetCapabilitiesFacade getCapabilities();

    public abstract DescribeDeviceFacade describeDevice();

    public abstract GetObservationFacade getObservation();

    public abstract InsertObservationFacade insertObservation();

    public abstract RegisterDeploymentFacade registerDeployment();


    public static PersistenceFactory getPersistenceFactory(int whichFactory) {

        switch (whichFactory) {

        case SQL:
            return new SqlFactory();

        case SOSWEBSERVICE:
            return new SosWebserviceFactory();

        // Any code other than SOSWEBSERVICE yields the SQL factory, including SQL itself and
        // unknown values such as 0, so no exception is raised for a bad code.
        default:
            return new SqlFactory();

        }
    }
}
