/*
 * Reads and writes Preferences entities through Hibernate HQL. Each call fetches the session
 * factory from SessionFactoryHelper into the shared static field, runs
 * SchemaHelper.checkTableExistence, and then uses its own short-lived session and transaction.
 * save is an upsert keyed on the preference code: it calls getPreferenceByCode, which opens a
 * separate session, before opening its own session to merge. Any failure is logged, rolled back if
 * the transaction is still active, and rethrown as HOBOSQLException with code DB-002.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.Preferences;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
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
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

public class SqlPreferencesFacade {
	
	protected static SessionFactory factory; 
	protected static Configuration config;
	/**
	 * Lazily set from DatabaseStatus.getInstance() on first use and shared across all instances.
	 */
	protected static DatabaseStatus databaseStatus;
	
    private static Logger log = Logger.getLogger(SqlPreferencesFacade.class);
     
	public  SqlPreferencesFacade() { }
	
	public List getAllPreferences() {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		List preferences = new ArrayList();
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null)
			databaseStatus = DatabaseStatus.getInstance();
		
		try {
			// The schema check sits inside the try, so a failure there also surfaces to the caller
			// as DB-002.
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			transaction = session.beginTransaction();

	        Query q = session.createQuery("from Preferences as p");
	        
	        // The list starts empty and is replaced only by a non-null query result, so callers
	        // get an empty list rather than null when no rows exist.
	        if (q.list() != null)
	        	preferences = q.list();		
	        
	        transaction.commit();
		} catch (Exception e) { 
			log.error("Database Error: " + e.getMessage());
        	try { 
        		if (transaction != null && transaction.isActive()) { 
        			transaction.rollback(); 
        		} 
        	} catch (Exception t) {
        		// ignore rollback failure
        	} 
        	throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			// Close session
			if (session != null) {
				session.close();
			}
		}
		log.debug("Preferences Size: " + preferences.size());

        return preferences;
	}
	
	public Preferences getPreferenceByCode(String code) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Preferences preference = null;
		List preferences = new ArrayList();
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null)
			databaseStatus = DatabaseStatus.getInstance();
		
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			transaction = session.beginTransaction();

	        // Binds code as a named parameter; when several rows share a code only the first in
	        // list order is returned, and null is returned when none match.
	        Query q = session.createQuery("from Preferences as p where p.code = :code");
	        q.setParameter("code", code);
	        preferences = q.list();		
	        
	        transaction.commit();
	        if (preferences != null && preferences.size() > 0)
	        	preference = (Preferences)preferences.get(0);
	        
		} catch (Exception e) { 
			log.error("Database Error: " + e.getMessage());
        	try { 
        		if (transaction != null && transaction.isActive()) { 
        			transaction.rollback(); 
        		} 
        	} catch (Exception t) {
        		// ignore rollback failure
        	} 
        	throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			// Close session
			if (session != null) {
				session.close();
			}
		}
		log.debug("Preferences Size: " + preferences.size());

		return preference;
	}
	
	/**
	 * Timestamps come from DateTimeHelper.getUnixTime(). The argument is changed in place before
	 * the merge, and the method returns the merged instance from Hibernate, which is the object to
	 * keep using.
	 */
	public Preferences save(Preferences preference) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null)
			databaseStatus = DatabaseStatus.getInstance();
		
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			// If the PKID is empty, then see if any records exist, if so, update.  Otherwise save.
			if (preference.getId() == null) {
				// Check to see if this item exists, based on the code.
				Preferences foundPreference = getPreferenceByCode(preference.getCode());
				if (foundPreference != null) {
					preference.setId(foundPreference.getId());
					preference.setCreatedAt(foundPreference.getCreatedAt());
					preference.setUpdatedAt(DateTimeHelper.getUnixTime());
				} else {
			        preference.setCreatedAt(DateTimeHelper.getUnixTime());			        
			        preference.setUpdatedAt(DateTimeHelper.getUnixTime());
				}
			} else {
		        // When an id is already set, only updatedAt is refreshed; createdAt keeps whatever
		        // value the caller supplied.
		        preference.setUpdatedAt(DateTimeHelper.getUnixTime());
			}
			session = factory.openSession();
			transaction = session.beginTransaction();
	        // merge inserts or updates according to the id and returns the persistent copy, which
	        // carries the stored id.
	        preference = (Preferences)session.merge(preference);
	        
			transaction.commit();
		} catch (Exception e) { 
			log.error("Database Error: " + e.getMessage());
        	try { 
        		if (transaction != null && transaction.isActive()) { 
        			transaction.rollback(); 
        		} 
        	} catch (Exception t) {
        		// ignore rollback failure
        	} 
        	throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
				
		return preference;
	}
}
