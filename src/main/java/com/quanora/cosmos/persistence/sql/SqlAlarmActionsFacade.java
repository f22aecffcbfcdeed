/*
 * Reads, saves and deletes AlarmActions rows through Hibernate, opening a fresh session for each
 * call from the SessionFactoryHelper singleton. Every public method first obtains DatabaseStatus
 * lazily and runs SchemaHelper.checkTableExistence. Failures are turned into HOBOSQLException with
 * code DB-002. saveAlarmAction hands the work to processAlarmAction, which inserts when the
 * request has no id, and otherwise updates only when alarmActionEquals finds a difference and the
 * versions match. The saved row is then re-read through getAlarmActionById, so the caller gets a
 * copy loaded in a separate session.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.AlarmActions;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOStaleObjectStateException;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.DateTimeHelper;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.StaleObjectStateException;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * Performs the persistence operations for the alarm actions
 */
public class SqlAlarmActionsFacade {

	private static Logger log = Logger.getLogger(SqlAlarmActionsFacade.class);
	/**
	 * Reassigned from the helper at the start of every public method, so it is static state shared
	 * by all instances and holds the most recently fetched factory.
	 */
	protected static SessionFactory factory;
	protected static Configuration config;
	/**
	 * Set on first use by whichever method runs first, then reused by all later calls.
	 */
	protected static DatabaseStatus databaseStatus;

	/**
	 * Get the alarm action entry by Id
	 * 
	 * @param id
	 * @return AlarmActions
	 */
	public AlarmActions getAlarmActionById(Integer id) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		AlarmActions alarmAction = null;
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
		try {
			// The table check runs before any session is opened, so a failure here needs no
			// rollback or close and goes straight out as DB-002.
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		} catch (Exception e) {
			log.error("Database Error: " + e.getMessage());
			throw new HOBOSQLException("DB-002","Database Error: " + e.getMessage());
		}
		try {
			// The read runs inside its own transaction, which is committed as soon as the list is
			// fetched.
			session = factory.openSession();
			transaction = session.beginTransaction();
			Query q = session.createQuery("from AlarmActions as a where a.id = :id ");
			q.setParameter("id", id);
			List alarmActions = q.list();
			transaction.commit();
			// An id with no matching row gives null rather than an exception; only the first row
			// of the result is used.
			if (alarmActions != null && alarmActions.size() > 0) {
				alarmAction = (AlarmActions)alarmActions.get(0);
			}
		} catch (Exception e) {
			log.error("Database Error: " + e.getMessage());
			// Rollback errors are swallowed so that the exception thrown carries the message of
			// the original failure.
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch (Exception t) {
				
			}
			throw new HOBOSQLException("DB-002","Database Error: " + e.getMessage());			
		} finally {
			// If openSession failed, session is still null; the NullPointerException from close is
			// caught and ignored here.
			try {
				session.close();
			} catch(Exception e) {
				
			}
		}
		
		log.debug("Alarm Action Id: "+(alarmAction == null ? null : alarmAction.getId()));
		return alarmAction;
		
	}
	
	/**
	 * Save a new alarm action entry or update an existing one
	 * 
	 * @param reqAlarmAction
	 * @return AlarmActions
	 */
	public AlarmActions saveAlarmAction(AlarmActions reqAlarmAction) {
		Session session = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		AlarmActions alarmAction = null;
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		} catch (Exception e) {
			log.error("Database Error: " + e.getMessage());
			throw new HOBOSQLException("DB-002","Database Error: " + e.getMessage());
		}
		try {
			session = factory.openSession();
			// processAlarmAction begins and ends its own transaction on this session; this method
			// only owns opening and closing the session.
			alarmAction = processAlarmAction(reqAlarmAction, session);
		} catch (HOBOStaleObjectStateException hsose) {
			try {
				session.close();
			} catch (Exception e2) {
				//do nothing
			}
			try {
				// get the database version of the object if it still exists
				if (reqAlarmAction.getId() != null) {
					// For a row that no longer exists the lookup returns null, so the refreshed
					// object is null; without an id no lookup is made.
					hsose.setRefreshedObject(getAlarmActionById(reqAlarmAction.getId()));
				}
			} catch (HOBOSQLException hse){
				log.error(hse.getMessage());
				throw hse;
			}
			throw hsose;
		}catch (HOBOSQLException hse) {
			// Rethrown unchanged so the generic catch below does not wrap an existing DB-002 error
			// a second time.
			throw hse;
		} catch (Exception e) {
			log.error("Database Error: " + e.getMessage());
			throw new HOBOSQLException("DB-002","Database Error: " + e.getMessage());
		} finally {
			try {
				// Any exception from close is ignored, including a second close after the stale
				// branch has already closed the session.
				session.close();
			} catch(Exception t) {
			}
		}
		// The result is reloaded in a fresh session so the returned object shows what was
		// committed rather than the merged instance.
		alarmAction = getAlarmActionById(alarmAction.getId());	
		return alarmAction;
	}
	
	/**
	 * Deletes the alarm action entry
	 * 
	 * @param reqAlarmAction
	 */
	public void deleteAlarmAction(AlarmActions reqAlarmAction) {
		Session session = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Transaction transaction = null;
		AlarmActions alarmAction = null;
		factory = sessionHelper.getSessionFactory();
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
		try {
			// Here the table check sits in the same try as the delete, so both kinds of failure go
			// through the rollback and become DB-002.
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			session = factory.openSession();
			transaction = session.beginTransaction();
			Query q = session.createQuery("from AlarmActions as a where a.id = :id ");
			q.setParameter("id", reqAlarmAction.getId()); 
			List alarmActions = q.list();
			// If no row matches, alarmAction stays null; the next line then throws
			// NullPointerException, which the catch turns into DB-002.
			if (alarmActions != null && alarmActions.size() > 0) {
				alarmAction = (AlarmActions)alarmActions.get(0);
			}
			// The entity is removed from the action collections of its loaded alarm and action
			// type, so those parents no longer hold it in this session when it is deleted.
			if (alarmAction.getAlarmId() != null && alarmAction.getAlarmId().getAlarmActions() != null) {
				alarmAction.getAlarmId().getAlarmActions().remove(alarmAction);
			}
			if (alarmAction.getAlarmActionTypeId() != null && alarmAction.getAlarmActionTypeId().getAlarmActions() != null) {
				alarmAction.getAlarmActionTypeId().getAlarmActions().remove(alarmAction);
			}
			session.delete(alarmAction);
			transaction.commit();
		} catch (Exception e) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch (Exception t) {
				
			}
			log.error("Database Error: " + e.getMessage());
			throw new HOBOSQLException("DB-002","Database Error: " + e.getMessage());			
		} finally {
			// The close is null-guarded because a failure before openSession leaves session unset.
			if (session != null) {
				session.close();
			}
		}
	}
	
	/**
	 * Create a new alarm action entry or update an existing one
	 * 
	 * @param reqAlarmAction
	 * @param session
	 * @return AlarmActions
	 */
	private AlarmActions processAlarmAction(AlarmActions reqAlarmAction, Session session) {
		AlarmActions alarmAction = null;
		// The transaction starts on the caller's session; each branch below that throws rolls it
		// back first, and the caller closes the session.
		Transaction transaction = session.beginTransaction();
		if (reqAlarmAction.getId() != null) { //existing alarm action
			List alarmActions = null;
			try {
				Query q = session.createQuery("from AlarmActions as a where a.id = :id ");
				q.setParameter("id", reqAlarmAction.getId());
				alarmActions = q.list();
			} catch (Exception e) {
				try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch (Exception t) {
					
				}
				throw new HOBOSQLException("DB-002","Database Error: " + e.getMessage());
			}
			if (alarmActions != null && alarmActions.size() > 0) {
				alarmAction = (AlarmActions)alarmActions.get(0);
			}
			// An id that is given but has no row is treated as stale (the row was removed), and
			// the exception carries no id.
			if (alarmAction == null) {
				try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch (Exception t) {
				}
				throw new HOBOStaleObjectStateException("AlarmActions",null,null);
			}
			//see if we need to update it
			if (!alarmActionEquals(alarmAction,reqAlarmAction )) {
				// Optimistic check, for example stored version 3 and request version 3 lead to an
				// update. A request with version 2 already fails the version test in
				// alarmActionEquals, so it lands in the else branch and gets
				// HOBOStaleObjectStateException.
				if (alarmAction.getVersion().intValue() == reqAlarmAction.getVersion().intValue()) {
					// Only the action type, actOnClear and recipient are copied, along with a new
					// updatedAt. The alarm and isActive are compared but not copied.
					alarmAction.setAlarmActionTypeId(reqAlarmAction.getAlarmActionTypeId());
					alarmAction.setActOnClear(reqAlarmAction.getActOnClear());
					alarmAction.setRecipient(reqAlarmAction.getRecipient());
					alarmAction.setUpdatedAt(DateTimeHelper.getUnixTime());	
					try {
						// A concurrent change found at merge or commit surfaces as Hibernate's
						// StaleObjectStateException and is rethrown as the stale exception with
						// this id.
						alarmAction = (AlarmActions)session.merge(alarmAction);
						transaction.commit();
					} catch(StaleObjectStateException sose) {
						try {
							if (transaction != null && transaction.isActive()) {
								transaction.rollback();
							}
						} catch (Exception t) {
							
						}
						throw new HOBOStaleObjectStateException("AlarmActions",alarmAction.getId(), null);
					} catch(Exception e) {
						try {
							if (transaction != null && transaction.isActive()) {
								transaction.rollback();
							}
						} catch (Exception t) {
							
						}
						throw new HOBOSQLException("DB-002","Database Error: " + e.getMessage());
					}
				} else {
					// db version differs from the requested version
					try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch (Exception t) {
						
					}
					throw new HOBOStaleObjectStateException("AlarmActions",alarmAction.getId(), null);
				}
			}
		} else { //new alarm action
			// A new row is built from the request fields only. isActive is forced to 1, and both
			// timestamps come from DateTimeHelper.getUnixTime.
			alarmAction = new AlarmActions();
			alarmAction.setActOnClear(reqAlarmAction.getActOnClear());
			alarmAction.setAlarmActionTypeId(reqAlarmAction.getAlarmActionTypeId());
			alarmAction.setAlarmId(reqAlarmAction.getAlarmId());
			alarmAction.setRecipient(reqAlarmAction.getRecipient());
			alarmAction.setIsActive(1);	
			alarmAction.setCreatedAt(DateTimeHelper.getUnixTime());
			alarmAction.setUpdatedAt(DateTimeHelper.getUnixTime());	
			try {
				
				// merge returns the persistent copy; its generated id is what saveAlarmAction uses
				// to re-read the row.
				alarmAction = (AlarmActions)session.merge(alarmAction);
				transaction.commit();
			} catch(Exception e) {
				try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch (Exception t) {
					
				}
				throw new HOBOSQLException("DB-002","Database Error: " + e.getMessage());
			}
		}
		return alarmAction;
	}
	
	/**
	 * Compares the alarm action objects to determine the change
	 * 
	 * @param alarmAction
	 * @param reqAlarmAction
	 * @return boolean
	 */
	private boolean alarmActionEquals(AlarmActions alarmAction, AlarmActions reqAlarmAction) {
		// Any exception counts as "not equal", so processAlarmAction goes on to the version check
		// and may update.
		try {
			if (!attributesEqual(alarmAction.getId(), reqAlarmAction.getId())) {
				return false;
			}
			if (!attributesEqual(alarmAction.getVersion(), reqAlarmAction.getVersion())) {
				return false;
			}
			// Related alarms and action types are compared by their ids, null-safe, not by entity
			// equality.
			Integer alarmId = alarmAction.getAlarmId() == null ? null : alarmAction.getAlarmId().getId();
			Integer reqAlarmId = reqAlarmAction.getAlarmId() == null ? null : reqAlarmAction.getAlarmId().getId();
			if (!attributesEqual(alarmId, reqAlarmId)) {
				return false;
			}
			Integer alarmActionTypeId = alarmAction.getAlarmActionTypeId() == null ? null : alarmAction.getAlarmActionTypeId().getId();
			Integer reqAlarmActionTypeId = reqAlarmAction.getAlarmActionTypeId() == null ? null : reqAlarmAction.getAlarmActionTypeId().getId();
			if (!attributesEqual(alarmActionTypeId, reqAlarmActionTypeId)) {
				return false;
			}			
			if (!attributesEqual(alarmAction.getRecipient(), reqAlarmAction.getRecipient())) {
				return false;
			}			
			if (!attributesEqual(alarmAction.getActOnClear(), reqAlarmAction.getActOnClear())) {
				return false;
			}	
			if (!attributesEqual(alarmAction.getIsActive(), reqAlarmAction.getIsActive())) {
				return false;
			}
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Compares two attributes for equality
	 * 
	 * @param object
	 * @param reqObject
	 * @return true if both are null or equal
	 */
	private boolean attributesEqual(Object object, Object reqObject) {
		// Both values null counts as equal. Otherwise equals decides, so for example Integer 5 and
		// Long 5 count as different.
		if (object == null) {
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
