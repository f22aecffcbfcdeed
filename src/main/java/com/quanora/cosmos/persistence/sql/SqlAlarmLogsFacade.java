package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.AlarmLogs;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOStaleObjectStateException;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.DateTimeHelper;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.StaleObjectStateException;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * The Facade implementation for operations on AlarmLogs.
 *
 */
public class SqlAlarmLogsFacade {

    /**
     * Reassigned from SessionFactoryHelper at the start of every public method. Because it is
     * static, all instances share whichever factory the most recent call obtained.
     */
    protected static SessionFactory factory = null;

    protected static Configuration config = null;

    /**
     * Filled with DatabaseStatus.getInstance() on the first call of any public method, then reused
     * by every instance.
     */
    protected static DatabaseStatus databaseStatus = null;

    private static Logger log = Logger.getLogger(SqlAlarmLogsFacade.class);

    /**
     * Retrieves the list of all AlarmLogs that are associated with a System
     * Alarm.
     *
     * @return List of AlarmLogs
     */
    public List getSystemAlarmLogs() {
        Session session = null;
        Transaction transaction = null;

        SessionFactoryHelper sessionHelper = SessionFactoryHelper
                .getInstance();
        List alarmLogs = new ArrayList();

        factory = sessionHelper.getSessionFactory();
        if (databaseStatus == null) {
            databaseStatus = DatabaseStatus.getInstance();
        }

        try {
            // Any exception from here on is logged and rethrown as HOBOSQLException DB-002. That
            // includes a failure of the table check itself.
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory,
                    databaseStatus);

            session = factory.openSession();
            transaction = session.beginTransaction();

            // Results are sorted by alarmAt in ascending order. The filter keeps only logs whose
            // deploymentDeviceId is unset.
            Query q = session
                    .createQuery("from AlarmLogs as a where a.deploymentDeviceId = null order by a.alarmAt");

            // The query result replaces the empty list created above. With no matching rows the
            // caller gets an empty list, not null.
            alarmLogs = q.list();

            transaction.commit();

        } catch (Exception e) {
            log.error("Database Error: " + e.getMessage());
            // Rollback failures are swallowed so that the original error is the one reported.
            try {
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception t) {
            }
            throw new HOBOSQLException("DB-002", "Database Error: "
                    + e.getMessage());
        } finally {
            if (session != null) {
                session.close();
            }
        }
        log.debug("Alarm Logs Size: " + alarmLogs.size());
        return alarmLogs;
    }

    /**
     * Retrieves the AlarmLog with a given ID. Returns null if the HOBO Core
     * does not have an AlarmLog associated with the given ID.
     *
     * @param id The ID of the AlarmLog object to retrieve
     * @return The AlarmLog associated with the ID
     */
    public AlarmLogs getAlarmLogById(Integer id) {

        Session session = null;
        Transaction transaction = null;

        SessionFactoryHelper sessionHelper = SessionFactoryHelper
                .getInstance();
        AlarmLogs alarmLog = null;

        factory = sessionHelper.getSessionFactory();
        if (databaseStatus == null) {
            databaseStatus = DatabaseStatus.getInstance();
        }

        // The table check has its own try because no session or transaction exists yet. A failure
        // here is reported without any rollback or close.
        try {
            // Check that the alarm logs table exists
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory,
                    databaseStatus);
        } catch (Exception e) {
            log.error("Database Error: " + e.getMessage());
            throw new HOBOSQLException("DB-002", "Database Error: "
                    + e.getMessage());
        }

        try {
            session = factory.openSession();
            transaction = session.beginTransaction();

            Query q = session
                    .createQuery("from AlarmLogs as a where a.id = :id ");
            q.setParameter("id", id);

            List alarmLogs = q.list();

            transaction.commit();

            // Only the first match is used. An id with no row returns null rather than throwing.
            if (alarmLogs != null && alarmLogs.size() > 0) {
                alarmLog = (AlarmLogs) alarmLogs.get(0);
            }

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
            // close the session
            try {
                // Close failures are ignored so they cannot replace the result or the DB-002
                // exception already thrown.
                session.close();
            } catch (Exception e) {
            }
        }

        // return the Alarm Log, or null if none was found
        if (alarmLog != null) {
            log.debug("Alarm Action Id: " + alarmLog.getId());
        }
        return alarmLog;
    }

    /**
     * Saves the AlarmLog object to the database. Returns the object with the
     * updated parameters that were set when saving the AlarmLog.
     *
     * @param reqAlarmLog The request AlarmLog object that you want to save to
     *                    the database. The AlarmLog object is defined in the HOBO
     *                    API.
     * @return The up to date AlarmLog object that was saved to the database.
     */
    public AlarmLogs saveAlarmLog(AlarmLogs reqAlarmLog) {

        Session session = null;

        SessionFactoryHelper sessionHelper = SessionFactoryHelper
                .getInstance();
        AlarmLogs alarmLog = null;

        factory = sessionHelper.getSessionFactory();
        if (databaseStatus == null) {
            databaseStatus = DatabaseStatus.getInstance();
        }

        try {
            // Check that the alarm logs table exists
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory,
                    databaseStatus);
        } catch (Exception e) {
            log.error("Database Error: " + e.getMessage());
            throw new HOBOSQLException("DB-002", "Database Error: "
                    + e.getMessage());
        }

        try {
            session = factory.openSession();
            // processAlarmLog begins, commits or rolls back its own transaction on this session,
            // so this method only owns the session. When the request matches the stored row field
            // for field, nothing is written.
            alarmLog = processAlarmLog(reqAlarmLog, session);
        } catch (HOBOStaleObjectStateException hsose) {
            // The session is closed before the refresh because getAlarmLogById opens a session of
            // its own. The second close in finally fails silently.
            try {
                session.close();
            } catch (Exception e) {
            }

            // close the session, then refresh the AlarmLogs object from the
            // database and include it in the exception
            try {
                // Only an existing log has a stored copy to attach to the exception.
                if (reqAlarmLog.getId() != null) {
                    hsose.setRefreshedObject(getAlarmLogById(reqAlarmLog.getId()));
                }
            } catch (HOBOSQLException hse) {
                // If the reload itself fails, that database error is thrown in place of the stale
                // exception.
                log.error(hse.getMessage());
                throw hse;
            }
            throw hsose;
        } catch (HOBOSQLException hse) {
            // Rethrown unchanged so a DB-002 raised by processAlarmLog is not wrapped a second
            // time.
            throw hse;
        } catch (Exception e) {
            log.error("Database Error: " + e.getMessage());
            throw new HOBOSQLException("DB-002", "Database Error: "
                    + e.getMessage());
        } finally {
            // close the session
            try {
                session.close();
            } catch (Exception e) {
            }
        }

        // return the Alarm Log with the updated version that was loaded from
        // the DB
        alarmLog = getAlarmLogById(alarmLog.getId());
        return alarmLog;
    }

    /**
     * Deletes the AlarmLog with the ID of the given AlarmLog.
     *
     * @param reqAlarmLog - The AlarmLog you want to delete.
     */
    public void deleteAlarmLog(AlarmLogs reqAlarmLog) {
        Session session = null;

        SessionFactoryHelper sessionHelper = SessionFactoryHelper
                .getInstance();

        Transaction transaction = null;
        AlarmLogs alarmLog = null;

        factory = sessionHelper.getSessionFactory();
        if (databaseStatus == null) {
            databaseStatus = DatabaseStatus.getInstance();
        }

        try {
            // Check that the alarm logs table exists
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory,
                    databaseStatus);

            session = factory.openSession();
            transaction = session.beginTransaction();

            // load the alarm log object from the database
            Query q = session
                    .createQuery("from AlarmLogs as a where a.id = :id ");
            // The request supplies only the id. The row is reloaded in this session, and all other
            // request fields are ignored.
            q.setParameter("id", reqAlarmLog.getId());

            List alarmLogs = q.list();

            // An unknown id leaves alarmLog null. The steps below then fail, and the caller sees
            // DB-002 instead of a silent no-op.
            if (alarmLogs != null && alarmLogs.size() > 0) {
                alarmLog = (AlarmLogs) alarmLogs.get(0);
            }

            // remove this alarmLog from the alarmID set (one to many)
            if (alarmLog.getAlarmId() != null
                    && alarmLog.getAlarmId().getAlarmLogs() != null) {
                // The log is removed from both parent collections before the delete, so neither
                // collection still references it when the delete is flushed.
                alarmLog.getAlarmId().getAlarmLogs().remove(alarmLog);
            }

            // remove this alarmLog from the deployment device (one to many)
            if (alarmLog.getDeploymentDeviceId() != null
                    && alarmLog.getDeploymentDeviceId().getAlarmLogs() != null) {
                alarmLog.getDeploymentDeviceId().getAlarmLogs()
                        .remove(alarmLog);
            }

            session.delete(alarmLog);
            transaction.commit();

        } catch (Exception e) {
            try {
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception t) {
            }
            log.error("Database Error: " + e.getMessage());
            throw new HOBOSQLException("DB-002", "Database Error: "
                    + e.getMessage());
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /*
     * ------------------------ * * Private Methods *
     *
     * ------------------------
     */
    /**
     * Private method for merging a request AlarmLog object into the corresponding
     * database object. The database object is regenerated from the database to
     * verify that it has not changed before the operation began. This method is
     * used by the save method.
     *
     * @param reqAlarmLog The request AlarmLogs object that you want to process
     *                    (save or merge) into the database. The AlarmLog object is
     *                    defined in the HOBO API.
     *
     * @param session The database session object used for creating the
     *                connection to the database.
     *
     * @return The up to date AlarmLog object that was processed into the
     *         database.
     */
    private AlarmLogs processAlarmLog(AlarmLogs reqAlarmLog, Session session) {
        AlarmLogs alarmLog = null;

        // create transaction for this process
        Transaction transaction = session.beginTransaction();

        // if this is an update to an existing alarmLog, do checks and update
        if (reqAlarmLog.getId() != null) {
            List alarmLogs = null;

            // load the alarm log object from the database and then merge in the
            // request object fields
            try {
                Query q = session
                        .createQuery("from AlarmLogs as a where a.id = :id ");
                q.setParameter("id", reqAlarmLog.getId());

                // The stored row is read inside the same transaction that later merges and commits
                // the update.
                alarmLogs = q.list();
            } catch (Exception e) {
                try {
                    if (transaction != null && transaction.isActive()) {
                        transaction.rollback();
                    }
                } catch (Exception t) {
                }
                throw new HOBOSQLException("DB-002", "Database Error: "
                        + e.getMessage());
            }

            if (alarmLogs != null && alarmLogs.size() > 0) {
                alarmLog = (AlarmLogs) alarmLogs.get(0);
            }

            // if the alarmLog wasn't found in the database, throw a stale
            // exception
            if (alarmLog == null) {
                // A non-null id with no stored row is reported as stale, with neither an id nor a
                // refreshed object.
                try {
                    if (transaction != null && transaction.isActive()) {
                        transaction.rollback();
                    }
                } catch (Exception t) {
                }
                throw new HOBOStaleObjectStateException("AlarmLogs", null, null);
            }

            // check to see if the alarm log objects are equivalent
            if (!alarmLogEquals(alarmLog, reqAlarmLog)) {
                // if the request version is different, it is an old object
                // -> throw stale exception
                if (alarmLog.getVersion().intValue() != reqAlarmLog.getVersion()
                        .intValue()) {
                    // Only the version decides staleness. A request with the current version but
                    // different field values is applied as an update. A different version is
                    // rejected.
                    try {
                        if (transaction != null && transaction.isActive()) {
                            transaction.rollback();
                        }
                    } catch (Exception t) {
                    }
                    throw new HOBOStaleObjectStateException("AlarmLogs",
                            alarmLog.getId(), null);
                }

                // at this point we know that the request AlarmLog is a current
                // version of this AlarmLog, so we can do the update

                // update the values of the alarm log; isActive only when set
                alarmLog.setUnitOfMeasurement(reqAlarmLog.getUnitOfMeasurement());
                // alarmId and deploymentDeviceId are never copied on update, so an existing log
                // cannot be moved to another alarm or device. A difference there only makes the
                // comparison above fail.
                alarmLog.setAlarmReason(reqAlarmLog.getAlarmReason());
                alarmLog.setAlarmAt(reqAlarmLog.getAlarmAt());
                alarmLog.setIsFalse(reqAlarmLog.getIsFalse());
                alarmLog.setIsAcknowledged(reqAlarmLog.getIsAcknowledged());
                if (reqAlarmLog.getIsActive() != null) {
                    alarmLog.setIsActive(reqAlarmLog.getIsActive());
                }

                // update the updated at time
                alarmLog.setUpdatedAt(DateTimeHelper.getUnixTime());

                // save the updated object:
                // the merged instance of this object is always the persistent
                // one
                try {
                    // A version change between the read above and the commit arrives here as
                    // StaleObjectStateException. It is mapped to the HOBO stale exception carrying
                    // this id.
                    alarmLog = (AlarmLogs) session.merge(alarmLog);
                    // now commit the session transaction
                    transaction.commit();
                } catch (org.hibernate.StaleObjectStateException sose) {
                    try {
                        if (transaction != null && transaction.isActive()) {
                            transaction.rollback();
                        }
                    } catch (Exception t) {
                    }
                    throw new HOBOStaleObjectStateException("AlarmLogs",
                            alarmLog.getId(), null);
                } catch (Exception e) {
                    try {
                        if (transaction != null && transaction.isActive()) {
                            transaction.rollback();
                        }
                    } catch (Exception t) {
                    }
                    throw new HOBOSQLException("DB-002", "Database Error: "
                            + e.getMessage());
                }
            }// end if request object not equal to DB object
        }// end else it is an existing alarmLog

        // else this is a brand new alarmLog object
        else {
            // regenerate the alarmLog object
            alarmLog = new AlarmLogs();

            // set all of the initial parameters
            alarmLog.setAlarmId(reqAlarmLog.getAlarmId());
            alarmLog.setDeploymentDeviceId(reqAlarmLog.getDeploymentDeviceId());
            alarmLog.setUnitOfMeasurement(reqAlarmLog.getUnitOfMeasurement());
            alarmLog.setAlarmReason(reqAlarmLog.getAlarmReason());
            alarmLog.setAlarmAt(reqAlarmLog.getAlarmAt());
            alarmLog.setIsFalse(reqAlarmLog.getIsFalse());
            alarmLog.setIsAcknowledged(reqAlarmLog.getIsAcknowledged());
            // The request's isActive, id, version and createdAt are ignored. A new log always
            // starts active, with both timestamps taken from the current time.
            alarmLog.setIsActive(1);

            // put the current unix time for created and updated fields
            alarmLog.setCreatedAt(DateTimeHelper.getUnixTime());
            alarmLog.setUpdatedAt(DateTimeHelper.getUnixTime());

            // save the updated object:
            // the merged instance of this object is always the persistent one
            try {
                // The instance returned by merge, not the one built here, is returned to
                // saveAlarmLog, which reloads the log by its id.
                alarmLog = (AlarmLogs) session.merge(alarmLog);
                // now commit the session transaction
                transaction.commit();
            } catch (Exception e) {
                try {
                    if (transaction != null && transaction.isActive()) {
                        transaction.rollback();
                    }
                } catch (Exception t) {
                }
                throw new HOBOSQLException("DB-002", "Database Error: "
                        + e.getMessage());
            }
        }

        // For an existing log that matched the request, this is the object as loaded, and nothing
        // was merged.
        return alarmLog;
    }

    /**
     * Determines if two AlarmLog objects are equal.
     *
     * @param alarmLog The first AlarmLogs object to compare. The AlarmLogs object
     *                 is defined in the HOBO API.
     * @param reqAlarmLog The second AlarmLogs object to compare.
     *
     * @return Returns true if the two AlarmLog objects are equal, returns false
     *         if they are not.
     */
    private boolean alarmLogEquals(AlarmLogs alarmLog, AlarmLogs reqAlarmLog) {

        // Associations are compared by id only. Two different parent objects with equal ids count
        // as the same.
        try {
            // check all of the object fields
            if (!attributesEqual(alarmLog.getId(), reqAlarmLog.getId())) {
                return false;
            }
            if (!attributesEqual(alarmLog.getVersion(),
                    reqAlarmLog.getVersion())) {
                return false;
            }
            Integer alarmId = (alarmLog.getAlarmId() == null) ? null
                    : alarmLog.getAlarmId().getId();
            Integer reqAlarmId = (reqAlarmLog.getAlarmId() == null) ? null
                    : reqAlarmLog.getAlarmId().getId();
            if (!attributesEqual(alarmId, reqAlarmId)) {
                return false;
            }
            Integer deploymentDeviceId = (alarmLog.getDeploymentDeviceId() == null) ? null
                    : alarmLog.getDeploymentDeviceId().getId();
            Integer reqDeploymentDeviceId = (reqAlarmLog
                    .getDeploymentDeviceId() == null) ? null : reqAlarmLog
                    .getDeploymentDeviceId().getId();
            if (!attributesEqual(deploymentDeviceId, reqDeploymentDeviceId)) {
                return false;
            }
            if (!attributesEqual(alarmLog.getUnitOfMeasurement(),
                    reqAlarmLog.getUnitOfMeasurement())) {
                return false;
            }
            if (!attributesEqual(alarmLog.getAlarmReason(),
                    reqAlarmLog.getAlarmReason())) {
                return false;
            }
            if (!attributesEqual(alarmLog.getAlarmAt(),
                    reqAlarmLog.getAlarmAt())) {
                return false;
            }
            if (!attributesEqual(alarmLog.getIsFalse(),
                    reqAlarmLog.getIsFalse())) {
                return false;
            }
            if (!attributesEqual(alarmLog.getIsAcknowledged(),
                    reqAlarmLog.getIsAcknowledged())) {
                return false;
            }
            if (!attributesEqual(alarmLog.getIsActive(),
                    reqAlarmLog.getIsActive())) {
                return false;
            }
        } catch (Exception e) {
            // Any exception during the comparison counts as "not equal", which sends the caller on
            // to the version check.
            return false;
        }

        return true;
    }

    /**
     * A method used by alarmLogEquals() to determine if two attributes
     * are equal.
     *
     * @return true if the two objects are equal or if they are both null, false
     *         if they are not.
     */
    private boolean attributesEqual(Object object, Object reqObject) {
        // Two nulls are equal. Otherwise the first argument's equals decides, so values of
        // different classes compare unequal.
        if (object == null) {
            // wrong: only one is null
            if (reqObject != null) {
                return false;
            }
        } else {
            if (!object.equals(reqObject)) {
                return false;
            }
        }
        return true;
    }

}
