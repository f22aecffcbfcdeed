/*
 * Loads, lists, saves and deletes AlarmConditions records through short-lived Hibernate sessions.
 * Every public method first refreshes the shared session factory from SessionFactoryHelper,
 * fetches DatabaseStatus once, and runs SchemaHelper.checkTableExistence before touching the
 * table. Failures are logged and rethrown as HOBOSQLException with code "DB-002", after any active
 * transaction has been rolled back. saveAlarmCondition hands its work to processAlarmCondition,
 * which inserts when the id is null and otherwise updates after a field-by-field comparison and a
 * version check. A missing row or a version clash comes back as HOBOStaleObjectStateException, and
 * saved records are read back with getAlarmConditionById.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.AlarmConditions;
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

public class SqlAlarmConditionsFacade {

    /**
     * Static, so it is shared by every instance; each public method reassigns it from
     * SessionFactoryHelper before use.
     */
    protected static SessionFactory factory;
    protected static Configuration config;
    /**
     * Fetched on the first call that finds it null and then kept; it is only handed to the
     * table-existence check.
     */
    protected static DatabaseStatus databaseStatus;

    private static Logger log = Logger.getLogger(SqlAlarmConditionsFacade.class);

    /**
     * Reads one condition by id inside its own session and transaction, returning the first match
     * or null when the query finds nothing.
     */
    public AlarmConditions getAlarmConditionById(Integer id) {
        Session session = null;
        Transaction transaction = null;
        SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
        AlarmConditions alarmCondition = null;

        factory = sessionHelper.getSessionFactory();

        if (databaseStatus == null) {
             databaseStatus = DatabaseStatus.getInstance();
        }

        // check table existence
        try {
            // Runs before any session is opened, so a failure here has nothing to roll back or
            // close and is wrapped straight away.
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
        } catch (Exception e) {
            log.error("Database Error: " + e.getMessage());
            throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
        }

        try {
            session = factory.openSession();
            transaction = session.beginTransaction();
            Query q = session.createQuery("from AlarmConditions as a where a.id = :id ");
            q.setParameter("id", id);
            List alarmConditions = q.list();
            // The read-only transaction is still committed so it is ended before the session
            // closes in the finally block.
            transaction.commit();

            if ( alarmConditions != null && alarmConditions.size() > 0 )
                alarmCondition = (AlarmConditions) alarmConditions.get(0);
        } catch (Exception e) {

            log.error("Database Error: " + e.getMessage());
            try {
                // Rollback only runs while the transaction is active, and its own errors are
                // swallowed so the original exception is the one rethrown.
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception t) {

            }

            throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage() );
        } finally {
            try {
                // The empty catch also absorbs the case where openSession failed and session is
                // still null.
                session.close();
            } catch (Exception e) { }
        }

        // Logs the literal null when no row matched, since alarmCondition is only set from a
        // non-empty result.
        log.debug("Alarm Condition Id: " + (alarmCondition == null ? null : alarmCondition.getId()));

        return alarmCondition;
    }

    /**
     * Returns every condition whose sensor reference is null; the table check shares the query's
     * try, so its failure also goes through the rollback branch with a null transaction.
     */
    public List getSystemAlarmConditions() {
        Session session = null;
        Transaction transaction = null;
        SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
        List alarmConditions = new ArrayList();

        factory = sessionHelper.getSessionFactory();

        if (databaseStatus == null) {
             databaseStatus = DatabaseStatus.getInstance();
        }

        // check table existence
        try {
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
            session = factory.openSession();
            transaction = session.beginTransaction();
            Query q = session.createQuery("from AlarmConditions as a where a.deploymentDeviceSensorId = null" );

            // Replaces the initial empty list with the query result, so the caller gets whatever
            // list Hibernate returns.
            alarmConditions = q.list();
            transaction.commit();

        } catch (Exception e) {

            log.error("Database Error: " + e.getMessage());
            try {
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception t) {

            }

            throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage() );
        } finally {

            // The null check matters here because the table check or openSession may throw before
            // session is assigned.
            if (session != null) {
                session.close();
            }
        }

        log.debug("Alarm Conditions Size: " + alarmConditions.size() );

        return alarmConditions;
    }

    /**
     * Inserts or updates through processAlarmCondition in one session, then rereads the record in
     * a fresh session and returns that copy.
     */
    public AlarmConditions saveAlarmCondition(AlarmConditions reqAlarmCondition) {

        Session session = null;
        SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
        AlarmConditions alarmCondition = null;

        factory = sessionHelper.getSessionFactory();

        if (databaseStatus == null) {
             databaseStatus = DatabaseStatus.getInstance();
        }

        // check table existence
        try {
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
        } catch (Exception e) {
            log.error("Database Error: " + e.getMessage());
            throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
        }

        try {
            session = factory.openSession();
            alarmCondition = processAlarmCondition(reqAlarmCondition, session);
        } catch ( HOBOStaleObjectStateException hsose ) {
            try {
                // Closes the failed session before the reread below opens its own; the finally
                // block closes it again, and that error is swallowed.
                session.close();
            } catch (Exception e) { }

            try {
                if (reqAlarmCondition.getId() != null) {
                    // Attaches the currently stored row so the caller can retry against it; when
                    // the row was deleted the reread returns null and that null is attached.
                    hsose.setRefreshedObject(this.getAlarmConditionById(reqAlarmCondition.getId()));
                }
            } catch (HOBOSQLException hse) {
                log.error(hse.getMessage());
                // A failure during the reread replaces the stale exception, so the caller sees a
                // DB-002 error instead.
                throw hse;
            }

            throw hsose;
        } catch ( HOBOSQLException hse ) {
            // Rethrown unchanged so the code and message built in processAlarmCondition are not
            // wrapped a second time.
            throw hse;
        } catch ( Exception e ) {
            log.error("Database Error: " + e.getMessage());
            throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
        } finally {
            try {
                session.close();
            } catch (Exception e) { }
        }

        // processAlarmCondition either throws or returns a loaded or merged object, so getId
        // always has an object here; the reread gives the caller the committed state, including
        // any version change Hibernate made.
        alarmCondition = getAlarmConditionById(alarmCondition.getId());

        return alarmCondition;
    }

    /**
     * Loads the row by id, unlinks it from its related objects, deletes it and commits, all in one
     * transaction.
     */
    public void deleteAlarmCondition(AlarmConditions reqAlarmCondition) {

        Session session = null;
        SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
        Transaction transaction = null;
        AlarmConditions alarmCondition = null;

        factory = sessionHelper.getSessionFactory();

        if (databaseStatus == null) {
             databaseStatus = DatabaseStatus.getInstance();
        }

        // check table existence
        try {
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
            session = factory.openSession();
            transaction = session.beginTransaction();
            Query q = session.createQuery("from AlarmConditions as a where a.id = :id ");
            q.setParameter("id", reqAlarmCondition.getId());
            List alarmConditions = q.list();

            // If no row matches, alarmCondition stays null and the getter calls below throw, which
            // the catch turns into a DB-002 error after rollback.
            if ( alarmConditions != null && alarmConditions.size() > 0 )
                alarmCondition = (AlarmConditions) alarmConditions.get(0);

            // remove the condition from the collections of its owners before deleting it
            if (alarmCondition.getAlarmConditionModifierId() != null &&
                    alarmCondition.getAlarmConditionModifierId().getAlarmConditions() != null) {
                // Each owner's collection is only touched when both the owner and its collection
                // are non-null, so conditions without a modifier, alarm or sensor skip that step.
                alarmCondition.getAlarmConditionModifierId().getAlarmConditions().remove(alarmCondition);
            }
            if (alarmCondition.getAlarmId() != null &&
                    alarmCondition.getAlarmId().getAlarmConditions() != null) {
                alarmCondition.getAlarmId().getAlarmConditions().remove(alarmCondition);
            }
            if (alarmCondition.getDeploymentDeviceSensorId() != null &&
                    alarmCondition.getDeploymentDeviceSensorId().getAlarmConditions() != null) {
                alarmCondition.getDeploymentDeviceSensorId().getAlarmConditions().remove(alarmCondition);
            }

            // Delete and commit happen in the transaction opened above, so the unlinking and the
            // removal land together or are rolled back together.
            session.delete(alarmCondition);
            transaction.commit();
        } catch (Exception e) {
            try {
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception t) {

            }

            log.error("Database Error: " + e.getMessage());
            throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage() );
        } finally {

            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Begins a transaction on the caller's session and ends it on every path that writes or
     * throws; the caller owns the session and closes it.
     */
    private AlarmConditions processAlarmCondition(AlarmConditions reqAlarmCondition, Session session) {

        AlarmConditions alarmCondition = null;

        Transaction transaction = session.beginTransaction();

        // if updating
        if (reqAlarmCondition.getId() != null) {
            List alarmConditions = null;

            try {
                Query q = session.createQuery("from AlarmConditions as a where a.id = :id ");
                q.setParameter("id", reqAlarmCondition.getId());
                alarmConditions = q.list();

            } catch (Exception e) {
                // roll back the transaction
                try {
                    if (transaction != null && transaction.isActive()) {
                        transaction.rollback();
                    }
                } catch (Exception t) {

                }

                throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage() );
            }

            if ( alarmConditions != null && alarmConditions.size() > 0 ) {
                alarmCondition = (AlarmConditions) alarmConditions.get(0);
            }

            if (alarmCondition == null) {
                // the stored record no longer exists, so the request is treated as stale

                try {
                    if (transaction != null && transaction.isActive()) {
                        transaction.rollback();
                    }
                } catch (Exception t) {

                }

                // The stale exception carries no id here because no stored row exists to point at.
                throw new HOBOStaleObjectStateException("AlarmConditions", null, null);
            }

            // When the request matches the stored row exactly, no setters or merge run and the
            // stored object is returned unchanged.
            if (!this.alarmConditionEquals(alarmCondition, reqAlarmCondition)) {
                // Check version first. If versions don't match then it's a stale object exception
                // if they do match then then update
                if (alarmCondition.getVersion().intValue() != reqAlarmCondition.getVersion().intValue()) {

                    try {
                        if (transaction != null && transaction.isActive()) {
                            transaction.rollback();
                        }
                    } catch (Exception t) {
                    }

                    throw new HOBOStaleObjectStateException("AlarmConditions", alarmCondition.getId(), null);
                }

                // The alarm link is not copied here, so an update never moves a condition to a
                // different alarm, although alarmConditionEquals still treats a differing alarm id
                // as a change.
                alarmCondition.setAlarmConditionModifierId(reqAlarmCondition.getAlarmConditionModifierId());
                alarmCondition.setDeploymentDeviceSensorId(reqAlarmCondition.getDeploymentDeviceSensorId());
                alarmCondition.setHighLimit(reqAlarmCondition.getHighLimit());
                alarmCondition.setHysteresisCount(reqAlarmCondition.getHysteresisCount());
                alarmCondition.setIsActive(reqAlarmCondition.getIsActive());
                alarmCondition.setLowLimit(reqAlarmCondition.getLowLimit());
                alarmCondition.setSampleCount(reqAlarmCondition.getSampleCount());
                alarmCondition.setTrippedValue(reqAlarmCondition.getTrippedValue());
                alarmCondition.setUnitOfMeasurement(reqAlarmCondition.getUnitOfMeasurement());
                // Only updatedAt is refreshed on update; createdAt keeps the stored value.
                alarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());


                try {
                    // merge returns the session's managed copy, which is what gets returned; a
                    // StaleObjectStateException here means the row changed between the reload and
                    // the commit.
                    alarmCondition = (AlarmConditions) session.merge(alarmCondition);
                    transaction.commit();
                } catch (StaleObjectStateException sose) {
                    // roll back the transaction
                    try {
                        if (transaction != null && transaction.isActive()) {
                            transaction.rollback();
                        }
                    } catch (Exception t) {

                    }

                    // Uses the id of the object being merged so saveAlarmCondition can reread that
                    // row for the caller.
                    throw new HOBOStaleObjectStateException("AlarmConditions", alarmCondition.getId(), null);

                } catch (Exception e) {
                    // roll back the transaction
                    try {
                        if (transaction != null && transaction.isActive()) {
                            transaction.rollback();
                        }
                    } catch (Exception t) {

                    }
                    
                    // Any other merge or commit failure becomes a DB-002 error after rollback.
                    throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage() );
                }
            }
        } else {
            // The id is null, so we are creating a new alarm condition
            alarmCondition = new AlarmConditions();

            // Every requested field, including the alarm link, is copied onto a fresh object, so
            // any id or version in the request is not carried over.
            alarmCondition.setAlarmConditionModifierId(reqAlarmCondition.getAlarmConditionModifierId());
            alarmCondition.setAlarmId(reqAlarmCondition.getAlarmId());
            alarmCondition.setDeploymentDeviceSensorId(reqAlarmCondition.getDeploymentDeviceSensorId());
            alarmCondition.setHighLimit(reqAlarmCondition.getHighLimit());
            alarmCondition.setHysteresisCount(reqAlarmCondition.getHysteresisCount());
            alarmCondition.setIsActive(reqAlarmCondition.getIsActive());
            alarmCondition.setLowLimit(reqAlarmCondition.getLowLimit());
            alarmCondition.setSampleCount(reqAlarmCondition.getSampleCount());
            alarmCondition.setTrippedValue(reqAlarmCondition.getTrippedValue());
            alarmCondition.setUnitOfMeasurement(reqAlarmCondition.getUnitOfMeasurement());

            // Overrides the isActive value copied above, so a new condition is always stored as
            // active whatever the request held.
            alarmCondition.setIsActive(new Integer(1));

            // createdAt and updatedAt come from two separate DateTimeHelper.getUnixTime calls.
            alarmCondition.setCreatedAt(DateTimeHelper.getUnixTime());
            alarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());

            try {
                // merge returns the persistent copy holding the generated id, which
                // saveAlarmCondition later uses for its reread.
                alarmCondition = (AlarmConditions) session.merge(alarmCondition);

            } catch (Exception e) {
                // roll back the transaction
                try {
                    if (transaction != null && transaction.isActive()) {
                        transaction.rollback();
                    }

                } catch (Exception t) {

                }
                throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
            }

            try {
                // Commit has its own try so a failure here also rolls back before being wrapped as
                // DB-002.
                transaction.commit();
            } catch (Exception e) {
                try {
                    if (transaction != null && transaction.isActive()) {
                        transaction.rollback();
                    }
                } catch (Exception t) { }

                throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
            }
        }

        return alarmCondition;
    }

    // Compares the plain fields by value and the related objects only by their ids.
    private boolean alarmConditionEquals(AlarmConditions alarmCondition, AlarmConditions reqAlarmCondition){

        // Any exception while reading fields or related ids returns false, which sends
        // processAlarmCondition down the version check and update path.
        try {
            if (!this.attributesEqual(alarmCondition.getId(), reqAlarmCondition.getId()))
                return false;

            if (!this.attributesEqual(alarmCondition.getVersion(), reqAlarmCondition.getVersion()))
                return false;

            // Related objects are reduced to their ids, or null when absent, so two different
            // instances of the same modifier count as equal.
            Integer alarmConditionModifierId = alarmCondition.getAlarmConditionModifierId() == null ? null : alarmCondition.getAlarmConditionModifierId().getId();
            Integer reqAlarmConditionModifierId = reqAlarmCondition.getAlarmConditionModifierId() == null ? null : reqAlarmCondition.getAlarmConditionModifierId().getId();

            if (!this.attributesEqual(alarmConditionModifierId, reqAlarmConditionModifierId))
                return false;

            Integer alarmId = alarmCondition.getAlarmId() == null ? null : alarmCondition.getAlarmId().getId();
            Integer reqAlarmId = reqAlarmCondition.getAlarmId() == null ? null : reqAlarmCondition.getAlarmId().getId();

            if (!this.attributesEqual(alarmId, reqAlarmId))
                return false;


            Integer deploymentDeviceSensorId = alarmCondition.getDeploymentDeviceSensorId() == null ? null : alarmCondition.getDeploymentDeviceSensorId().getId();
            Integer reqDeploymentDeviceSensorId = reqAlarmCondition.getDeploymentDeviceSensorId() == null ? null : reqAlarmCondition.getDeploymentDeviceSensorId().getId();

            if (!this.attributesEqual(deploymentDeviceSensorId, reqDeploymentDeviceSensorId))
                return false;

            if (!this.attributesEqual(alarmCondition.getHighLimit(), reqAlarmCondition.getHighLimit()))
                return false;

            if (!this.attributesEqual(alarmCondition.getHysteresisCount(), reqAlarmCondition.getHysteresisCount()))
                return false;

            if (!this.attributesEqual(alarmCondition.getIsActive(), reqAlarmCondition.getIsActive()))
                return false;

            if (!this.attributesEqual(alarmCondition.getLowLimit(), reqAlarmCondition.getLowLimit()))
                return false;

            if (!this.attributesEqual(alarmCondition.getSampleCount(), reqAlarmCondition.getSampleCount()))
                return false;

            if (!this.attributesEqual(alarmCondition.getTrippedValue(), reqAlarmCondition.getTrippedValue()))
                return false;

            if (!this.attributesEqual(alarmCondition.getUnitOfMeasurement(), reqAlarmCondition.getUnitOfMeasurement()))
                return false;


        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Null-safe equality: two nulls are equal, one null is not, otherwise the first object's
     * equals decides; for example 5 and 5 give true, null and 5 give false.
     */
    private boolean attributesEqual(Object object, Object reqObject){

        if (object == null) {
            if (reqObject != null)
                return false;
        } else {
            if (!object.equals(reqObject))
                return false;
        }

        return true;
    }
}
