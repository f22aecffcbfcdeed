/*
 * Finds the deployment device record that links a device serial number to a deployment that has
 * not expired. It follows the same steps as the other SQL facades: refresh the shared factory,
 * fetch the DatabaseStatus once, check the table, then query inside a short transaction that is
 * committed before the result is read. Errors are logged, rolled back and rethrown as
 * HOBOSQLException DB-002, while a serial number with no open deployment yields null rather than
 * an error.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.DeploymentDevices;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * The Facade implementation for operations on deployment devices.
 *
 */
public class SqlDeploymentDevicesFacade {

    protected static SessionFactory factory = null;

    protected static Configuration config = null;

    protected static DatabaseStatus databaseStatus = null;

    private static Logger log = Logger
            .getLogger(SqlDeploymentDevicesFacade.class);

    /**
     * Retrieves the current in the wild deployment device using the serial
     * number of the device.
     *
     * @param serialNumber The device serial number.
     * @return The current deployment device.
     */
    public DeploymentDevices getDeploymentDeviceBySerialNumber(
            String serialNumber) {
        Session session = null;
        Transaction transaction = null;

        SessionFactoryHelper sessionHelper = SessionFactoryHelper
                .getInstance();
        List deploymentDevices = new ArrayList();

        DeploymentDevices deploymentDevice = null;

        factory = sessionHelper.getSessionFactory();
        if (databaseStatus == null) {
            databaseStatus = DatabaseStatus.getInstance();
        }

        try {
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory,
                    databaseStatus);

            session = factory.openSession();
            transaction = session.beginTransaction();

            // get the current device deployment
            Query q = session
                    .createQuery("from DeploymentDevices as dd where dd.deviceId.serialNumber = :serialNumber and dd.deploymentId.expireAt is null");
            // The query walks deviceId to its serialNumber and deploymentId to expireAt; a null
            // expireAt is what marks a deployment as current.
            q.setParameter("serialNumber", serialNumber);

            deploymentDevices = q.list();

            // The list is only inspected after the finally block has closed the session, so the
            // caller receives detached entities.
            transaction.commit();

        } catch (Exception e) {
            log.error("Database Error: " + e.getMessage());
            try {
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception t) {
            }
            throw new HOBOSQLException("DB-002", "Database Error: "
                    + e.getMessage());
        } finally {
            // The session is null when the table check or openSession fails, so the guard avoids a
            // second exception hiding the first.
            if (session != null) {
                session.close();
            }
        }

        // The query has no ordering, so if several current deployments match, whichever row comes
        // first is returned; an empty list leaves the result null.
        if (deploymentDevices != null && deploymentDevices.size() > 0) {
            deploymentDevice = (DeploymentDevices) deploymentDevices.get(0);
        }

        // return the Deployment Device, or null if none was found
        if (deploymentDevice != null) {
            // Nothing is logged for a miss, so a null return leaves no trace at debug level.
            log.debug("Deployment Device Id: " + deploymentDevice.getId());
        }
        return deploymentDevice;
    }

}
