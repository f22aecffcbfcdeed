/*
 * Loads the active alarm action types through one Hibernate HQL read, sorted by their sort order,
 * inside a single transaction. Each call takes the session factory from SessionFactoryHelper into
 * a static field and, on first use, fetches the DatabaseStatus instance. It checks that the table
 * exists before it opens a session. Any failure is logged, rolled back if the transaction is still
 * active, and rethrown as HOBOSQLException with code DB-002. The session is closed whenever one
 * was opened.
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

/** Reads alarm action types from the SQL database through hibernate.
 */
public class SqlAlarmActionTypesFacade {
    /**  SessionFactory from hibernate. */
    protected static SessionFactory factory;
    /**  config object from hibernate. */
    protected static Configuration config;
    /**  simple status of database connection and table existence. */
    protected static DatabaseStatus databaseStatus;
    /** Logger for this facade. */
    private static Logger log = Logger.getLogger(SqlAlarmActionTypesFacade.class);
    
    /** Returns the active alarm action types ordered by their sort order. */
    public List getAlarmActionTypesOrderSort() 
    {
    	Session session = null;
    	Transaction transaction = null;
    	SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
    	List alarmActionTypes = new ArrayList();
    	// The static factory is overwritten on every call, so all instances share whatever the
    	// helper returned last.
    	factory = sessionHelper.getSessionFactory();
        if (databaseStatus == null)
        	databaseStatus = DatabaseStatus.getInstance();
            
        try
        {

        	// Any exception from this check goes through the same catch block as a query error.
        	SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);

        	session = factory.openSession();

            transaction = session.beginTransaction();

            Query q = session.createQuery("from AlarmActionTypes as a where a.isActive = 1 order by a.sortOrder");

            alarmActionTypes = q.list();
            
            transaction.commit();
            
        }
        catch(Exception e)
        {
            log.error("Database Error: " + e.getMessage());
            try
            {
                // Rollback is tried only while the transaction is active. A failing rollback is
                // swallowed, so the original error is the one rethrown.
                if (transaction != null && transaction.isActive())
                    transaction.rollback();
            }
            catch (Exception t)
            {
                //no-op
            }
            throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
        }
        finally
        {
            if (session != null)
                session.close();
        }
		// Reached only after a successful commit, because the catch block always throws.
		log.debug("Alarm Action Types Size: " + alarmActionTypes.size());      
		return alarmActionTypes;
    }
    
}
