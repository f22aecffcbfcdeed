/*
 * Loads the active alarm types, ordered by their sort order, through a Hibernate session taken
 * from the shared SessionFactoryHelper. Each call refreshes the static factory, fills the static
 * databaseStatus on first use, checks the table through SchemaHelper, then runs one read query
 * inside its own transaction. Any failure is logged, rolled back and rethrown as a
 * HOBOSQLException with code DB-002.
 */
package com.quanora.cosmos.persistence.sql;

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
 * The Facade implementation for operations on AlarmTypes.
 *
 */
public class SqlAlarmTypesFacade {

    /**
     * Shared by all instances and reassigned from the helper on every call, so it always reflects
     * whatever factory SessionFactoryHelper currently returns.
     */
    protected static SessionFactory factory = null;

    protected static Configuration config = null;

    /**
     * Set lazily on the first call and then kept for the life of the class; it is passed to
     * SchemaHelper on every table check.
     */
    protected static DatabaseStatus databaseStatus = null;

    private static Logger log = Logger.getLogger(SqlAlarmTypesFacade.class);

    /**
     * Retrieves the list of all active AlarmTypes ordered by the sort order.
     *
     * @return List of AlarmTypes ordered by sort order
     */
    public List getAlarmTypesOrderSort() {

        Session session = null;
        Transaction transaction = null;

        SessionFactoryHelper sessionHelper = SessionFactoryHelper
                .getInstance();
        List alarmTypes = new ArrayList();

        factory = sessionHelper.getSessionFactory();
        if (databaseStatus == null) {
            databaseStatus = DatabaseStatus.getInstance();
        }

        try {
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory,
                    databaseStatus);

            session = factory.openSession();
            transaction = session.beginTransaction();

            // Only rows whose isActive equals 1 come back, sorted by the database on sortOrder.
            Query q = session
                    .createQuery("from AlarmTypes as a where a.isActive = 1 order by a.sortOrder");

            alarmTypes = q.list();

            transaction.commit();

        } catch (Exception e) {
            log.error("Database Error: " + e.getMessage());
            // Rollback errors are swallowed so the original database error is the one reported to
            // the caller.
            try {
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception t) {
            }
            throw new HOBOSQLException("DB-002", "Database Error: "
                    + e.getMessage());
        } finally {
            // The session is still null when the table check or openSession fails, hence the
            // guard.
            if (session != null) {
                session.close();
            }
        }
        log.debug("Alarm Types Size: " + alarmTypes.size());
        return alarmTypes;
    }

}
