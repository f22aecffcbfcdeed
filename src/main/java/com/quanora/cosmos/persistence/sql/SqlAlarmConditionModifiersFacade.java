/*
 * Loads the active AlarmConditionModifiers rows through Hibernate, using a lazily obtained
 * DatabaseStatus, a SchemaHelper table check, and a session and transaction per call. Any failure
 * becomes HOBOSQLException with code DB-002.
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
 * Performs the persistence operations for the alarm condition modifiers
 */
public class SqlAlarmConditionModifiersFacade {
	private static Logger log = Logger.getLogger(SqlAlarmConditionModifiersFacade.class);
	/**
	 * Reassigned from SessionFactoryHelper on every call and shared by all instances.
	 */
	protected static SessionFactory factory;
	protected static Configuration config;
	protected static DatabaseStatus databaseStatus;
		
	/**
	 * Returns all active alarm condition modifiers
	 * 
	 * @return List (of AlarmConditionModifiers) 
	 */
	public List getAlarmConditionModifiersOrderSort() {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		// The empty list is only a starting value; a failed query throws, so the caller always
		// gets the query result.
		List alarmConditionModifiers = new ArrayList();
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
		try {
			// The table check sits inside the try, so its failure is also logged and mapped to
			// DB-002; the transaction is still null then, so no rollback happens.
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			session = factory.openSession();
			transaction = session.beginTransaction();
			// Only rows with isActive = 1 are returned, in the order they were created, since the
			// modifiers have no sort order of their own.
			Query q = session.createQuery("from AlarmConditionModifiers as a where a.isActive = 1 order by a.id");
			alarmConditionModifiers = q.list();
			// Committed right after the read; the rows are returned after the session is closed.
			transaction.commit();
		} catch (Exception e) {
			log.error("Database Error: "+e.getMessage());
			try {
				// Rollback errors are ignored so the original failure message is reported.
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch (Exception t) {
			}
			throw new HOBOSQLException("DB-002","Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		log.debug("Alarm Condition Modifiers Size: "+alarmConditionModifiers.size());
		return alarmConditionModifiers;
		
	}
}
