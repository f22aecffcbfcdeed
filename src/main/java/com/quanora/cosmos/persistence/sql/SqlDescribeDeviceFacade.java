/*
 * Answers a describe-device request by loading the device with the given serial number and
 * collecting the deployments it belongs to, optionally only those not yet expired. Failures inside
 * the lookup and collection steps are not thrown but caught, rolled back and reported through an
 * ErrorMessage on the returned DescribeDeviceResponse: DB-002 for database or lookup errors,
 * DB-001 when current-only filtering leaves nothing. The shared static factory and DatabaseStatus
 * are prepared the same way as in the other facades before the table check and query.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.interfaces.DescribeDeviceFacade;
import com.quanora.cosmos.persistence.pojos.DeploymentDevices;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceRequest;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceResponse;
import com.quanora.cosmos.persistence.pojos.Element;
import com.quanora.cosmos.persistence.pojos.ErrorMessage;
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
 * The Facade implementation for SQL DescribeDeviceFacade operations.
 *
 */
public class SqlDescribeDeviceFacade implements DescribeDeviceFacade {

    protected static SessionFactory factory = null;

    protected static Configuration config = null;

    protected static DatabaseStatus databaseStatus = null;

    private static Logger log = Logger.getLogger(SqlDescribeDeviceFacade.class);

    /**
     * Describes a device. If the currentOnly element in the request is true,
     * only the device's current deployment is returned.
     *
     * @param req the DescribeDeviceRequest object
     *
     * @return the DescribeDeviceResponse object
     */
    public DescribeDeviceResponse describeDevice(DescribeDeviceRequest req) {

        Session session = null;
        Transaction transaction = null;

        DescribeDeviceResponse response = new DescribeDeviceResponse();

        SessionFactoryHelper sessionHelper = SessionFactoryHelper
                .getInstance();
        factory = sessionHelper.getSessionFactory();
        if (databaseStatus == null) {
            databaseStatus = DatabaseStatus.getInstance();
        }

        try {
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory,
                    databaseStatus);

            session = factory.openSession();
            transaction = session.beginTransaction();

            // load the device by its serial number
            Query q = session
                    .createQuery("from Devices as d where d.serialNumber = :serialNumber");
            // The serial number is the only lookup key; a null request throws here and ends up as
            // a DB-002 response.
            q.setParameter("serialNumber", req.getSerialNumber());

            // An unknown serial number leaves the list empty, so get(0) throws
            // IndexOutOfBoundsException and the catch block returns a DB-002 response instead of a
            // null device; if several devices share the number, only the first is used.
            Element device = (Element) q.list().get(0);

            // The transaction ends here, but the session stays open until the finally block, while
            // the loop below reads the device's deployments.
            transaction.commit();

            // get the deployments for this device
            List<DeploymentDevices> deploymentDevices = device
                    .getDeploymentDevices();
            // Replaced with a fresh empty list, so a successfully loaded device with no
            // deployments still yields a non-null list.
            response.setDeployments(new ArrayList<>());
            for (DeploymentDevices deploymentDevice : deploymentDevices) {
                // if current deployment only is desired, make sure this
                // deployment is current
                if (req.getCurrentOnly() != null && req.getCurrentOnly()) {
                    // check the expiration date
                    if (deploymentDevice.getDeploymentId().getExpireAt() == null) {
                        // A null expireAt marks the deployment as current; for example, with
                        // currentOnly true and two deployments, one expired and one with expireAt
                        // null, only the second is added.
                        response.getDeployments().add(
                                deploymentDevice.getDeploymentId());
                    }
                } else {
                    // With currentOnly null or false, every deployment is added, expired or not,
                    // and repeated entries are not filtered.
                    response.getDeployments().add(
                            deploymentDevice.getDeploymentId());
                }
            }
            // if the current only flag is true and the response deployments is
            // empty, set an error message
            if (req.getCurrentOnly() != null && req.getCurrentOnly()
                    && (response.getDeployments() == null || response.getDeployments().size() == 0)) {
                // Set only when filtering was requested and removed everything; the response still
                // carries the empty deployments list alongside the error.
                log.error("Database Error: The device is not in the current deployment.");
                response.setErrorMessage(new ErrorMessage("DB-001",
                        "Database Error: The device is not in the current deployment."));
            }

        } catch (Exception e) {
            // Logged only at debug level; the error reaches the caller through the response rather
            // than an exception.
            log.debug("Database Error: " + e.getMessage());
            try {
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception t) {
            }
            response.setErrorMessage(new ErrorMessage("DB-002",
                    "Database Error: " + e.getMessage()));
            // Returning from the catch block still runs finally, so the session is closed on this
            // path too.
            return response;
        } finally {
            if (session != null) {
                session.close();
            }
        }
        return response;
    }

}
