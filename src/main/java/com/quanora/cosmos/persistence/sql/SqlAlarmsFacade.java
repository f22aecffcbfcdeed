/*
 * Reads, creates, updates and deletes alarms and their conditions, actions and logs through
 * Hibernate sessions taken from the shared SessionFactoryHelper. Every public method follows the
 * same path: it fetches the session factory, lazily obtains the DatabaseStatus, runs
 * SchemaHelper.checkTableExistence, opens its own session and closes it in a finally block.
 * Failures are logged and rethrown as HOBOSQLException with code DB-002, after rolling back any
 * active transaction. saveAlarm delegates to the private processAlarm, processAlarmAction and
 * processAlarmCondition helpers, which share one session and use the alarmEquals family to decide
 * whether a write is needed. The trip and clear methods each update a fixed subset of fields on an
 * existing alarm, after checking its version against the request.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.AlarmActions;
import com.quanora.cosmos.persistence.pojos.AlarmConditionModifiers;
import com.quanora.cosmos.persistence.pojos.AlarmConditions;
import com.quanora.cosmos.persistence.pojos.AlarmLogs;
import com.quanora.cosmos.persistence.pojos.AlarmTypes;
import com.quanora.cosmos.persistence.pojos.Alarms;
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
 * <p>
 * <CODE>SqlAlarmsFacade</CODE> implements all of the database methods required
 * to retrieve, create, update and delete Alarm
 * information.
 * </p>
 */
public class SqlAlarmsFacade
{
	/**
	 * Shared by every instance because it is static. Each public method reassigns it from
	 * SessionFactoryHelper before use, so it always holds the helper's current factory.
	 */
	protected static SessionFactory factory;
	
	protected static Configuration config;
	
	/**
	 * Filled on the first call that finds it null and kept afterwards. It is passed to
	 * SchemaHelper.checkTableExistence together with the factory and the helper's configuration.
	 */
	protected static DatabaseStatus databaseStatus;

	private static Logger log = Logger.getLogger (SqlAlarmsFacade.class);
	
	/**
	 * Return the system alarms that are not attached to an expired deployment.
	 * 
	 * @return List<Alarms> containing the system alarms.
	 * 
	 */
	public List getSystemAlarms ()
	{
		// Loads every alarm whose type has sensorLevel 0, then filters the list in memory. Both
		// lists start empty, so the method returns an empty list rather than null when nothing
		// matches.
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		List alarms = new ArrayList();
		List finalAlarms = new ArrayList();
		
		// Reassigned on each call, so a factory replaced inside SessionFactoryHelper is picked up
		// here without restarting.
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null)
		{
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {
			// Runs inside the try, so a schema-check failure reaches the catch below while
			// transaction is still null; the rollback guard then skips the rollback and only the
			// HOBOSQLException is thrown.
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			transaction = session.beginTransaction();
	    	
	    	// The filter walks from the alarm to its AlarmTypes row; only types with sensorLevel
	    	// equal to 0 qualify.
	    	Query q = session.createQuery ("from Alarms as a where a.alarmTypeId.sensorLevel = 0");
	    	alarms = q.list();
	    	
	    	// The transaction only wraps a read; committing it here ends it before the session is
	    	// closed in finally.
	    	transaction.commit();
		} catch (Exception e) {
			log.error("Database Error: " + e.getMessage());

			try {
				// The isActive check keeps rollback from running on a transaction that was never
				// begun or has already ended; any error from rollback itself is swallowed so the
				// original failure is the one reported.
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			// Callers receive the fixed code DB-002 and the original message text; the same code
			// is used for every database failure in this class.
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		
		
		// Logs the unfiltered count, so it can be larger than the size of the list returned.
		log.debug("Alarms Size: " + alarms.size());
		
		//keep alarms without a device or on a deployment that has not expired
		if (alarms != null && alarms.size() > 0) {
			for (int i = 0; i < alarms.size(); i++) {
				Alarms alarm = (Alarms) alarms.get(i);

				if (alarm.getDeploymentDeviceId() == null) {
					finalAlarms.add(alarm);
				} else {
					// Only a null expireAt counts as not expired; any non-null value removes the
					// alarm, whatever time it holds.
					if (alarm.getDeploymentDeviceId().getDeploymentId().getExpireAt() == null) {
						finalAlarms.add(alarm);
					}
				}
			}
		}
        	return finalAlarms;
	}	
	
	/**
	 * Return all system alarms.
	 * 
	 * @return List<Alarms> containing all system alarms.
	 * 
	 */
	public List getAllSystemAlarms()
	{
		// Runs the same sensorLevel 0 query as getSystemAlarms but returns the rows without the
		// deployment-expiry filter, so its result always contains everything getSystemAlarms
		// returns.
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		List alarms = new ArrayList();
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null)
		{
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			transaction = session.beginTransaction();
	    	
	    	Query q = session.createQuery ("from Alarms as a where a.alarmTypeId.sensorLevel = 0");
	    	// The list from the query replaces the empty list created above; on failure the method
	    	// throws before reaching the return.
	    	alarms = q.list();
	    	
	    	transaction.commit();
		} catch (Exception e) {
			log.error("Database Error: " + e.getMessage());

			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
	
		log.debug("Alarms Size: " + alarms.size());
		
        	return alarms;
	}	
	
	/**
	 * Return an alarm by id
	 * 
	 * @param id the alarm id
	 * @return Alarms with the given id, or null if none exists.
	 * 
	 */
	public Alarms getAlarmById (Integer id)
	{
		// Looks up a single alarm by primary key with an HQL query and returns the first row, or
		// null when no row has that id.
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Alarms alarm = null;
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null)
		{
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {	
			// The schema check has its own try because no session or transaction exists yet, so
			// there is nothing to roll back when it fails.
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		} catch(Exception e) {
			log.error("Database Error: " + e.getMessage());
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}
		
		try {
			session = factory.openSession();
			transaction = session.beginTransaction();
	    	
	    	Query q = session.createQuery ("from Alarms as a "
	    			+ "where a.id = :id ");
	    	// A null id binds as null; the comparison then matches no row and the method returns
	    	// null.
	    	q.setParameter("id", id);
	    	List alarms = q.list();
	    	
	    	transaction.commit();
	    	
	    	// Ids are unique, so at most one row is expected; taking the first row turns an empty
	    	// result into a null return.
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
		} catch(Exception e) {
			log.error("Database Error: " + e.getMessage());

			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			try {
				// Wrapped in its own try so that a failing close, or a null session when
				// openSession threw, cannot hide the exception raised above.
				session.close();
			} catch(Exception e) {
				
			}
		}
	    	
		// The ternary keeps the debug line from throwing when no alarm was found.
		log.debug("Alarm Id: " + (alarm == null ? null : alarm.getId()));
		
        	return alarm;
	}	
	
	/**
	 * Return the most recent missed connection alarm.
	 * 
	 * @return Alarms with the highest id of the missed connection type, or null if no id was found.
	 * 
	 */
	public Alarms getMaxMissingAlarm ()
	{
		// Finds the highest alarm id whose type is named missed_connection, then loads that alarm
		// by id in the same session.
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Alarms alarm = null;
		Integer alarmId = null;
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null)
		{
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {	
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		} catch(Exception e) {
			log.error("Database Error: " + e.getMessage());
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}
		
		try {
			session = factory.openSession();
			transaction = session.beginTransaction();
	    	
	    	// The aggregate returns one row even when nothing matches, which is why the null check
	    	// below looks at the row's value and not only at the list size.
	    	Query q = session.createQuery ("select max(a.id) from Alarms as a "
	    			+ "where a.alarmTypeId.alarmType = :alarmType");
	    	q.setParameter("alarmType", "missed_connection");
	    	List alarmIds = q.list();
	    	
	    	// max() gives one row holding null when there is no such alarm; null is returned then.
	    	if (alarmIds == null || alarmIds.size() <= 0 || alarmIds.get(0) == null) {
	    		// Returning from inside the try still runs the finally block, so the session is
	    		// closed on this path too.
	    		return null;
	    	}
	    	
	    	// The cast assumes the id property is mapped as Integer; another numeric mapping would
	    	// raise ClassCastException, which the catch turns into HOBOSQLException.
	    	alarmId = (Integer) alarmIds.get(0);
		
	    	q = session.createQuery ("from Alarms as a where a.id = :id ");
	    	q.setParameter("id", alarmId);
	    	
	    	// The commit comes before the second query runs; the query executes afterwards on the
	    	// still-open session.
	    	transaction.commit();
	    	
	    	List alarms = q.list();
	    	
	    	if (alarms != null && alarms.size() > 0) {
	    		// A null result here means the row with the maximum id vanished between the two
	    		// queries.
	    		alarm = (Alarms) alarms.get(0);
	    	}
		} catch(Exception e) {
			log.error("Database Error: " + e.getMessage());

			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			try {
				session.close();
			} catch(Exception e) {
				
			}
		}
	    	
        	return alarm;
	}	
	
	/**
	 * Return the most recent heartbeat alarm.
	 * 
	 * @return Alarms with the highest id of the heartbeat type, or null if no id was found.
	 * 
	 */
	public Alarms getMaxHeartbeatAlarm ()
	{
		// Same two-step lookup as getMaxMissingAlarm, with the alarm type name set to heartbeat.
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Alarms alarm = null;
		Integer alarmId = null;
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null)
		{
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {	
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		} catch(Exception e) {
			log.error("Database Error: " + e.getMessage());
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}
		
		try {
			session = factory.openSession();
			transaction = session.beginTransaction();
	    	
	    	Query q = session.createQuery ("select max(a.id) from Alarms as a "
	    			+ "where a.alarmTypeId.alarmType = :alarmType");
	    	// Only the type name differs from the other getMax methods; the rest of the flow is
	    	// identical.
	    	q.setParameter("alarmType", "heartbeat");
	    	List alarmIds = q.list();
	    	
	    	// max() gives one row holding null when there is no such alarm; null is returned then.
	    	if (alarmIds == null || alarmIds.size() <= 0 || alarmIds.get(0) == null) {
	    		return null;
	    	}
	    	
	    	alarmId = (Integer) alarmIds.get(0);
		
	    	q = session.createQuery ("from Alarms as a where a.id = :id ");
	    	q.setParameter("id", alarmId);
	    	
	    	transaction.commit();
	    	
	    	List alarms = q.list();
	    	
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
		} catch(Exception e) {
			log.error("Database Error: " + e.getMessage());

			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			try {
				session.close();
			} catch(Exception e) {
				
			}
		}
	    	
        	return alarm;
	}	
	
	/**
	 * Return the most recent low battery alarm.
	 * 
	 * @return Alarms with the highest id of the low battery type, or null if no id was found.
	 * 
	 */
	public Alarms getMaxLowBatteryAlarm()
	{
		// Same two-step lookup as getMaxMissingAlarm, with the alarm type name set to battery_low.
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Alarms alarm = null;
		Integer alarmId = null;
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null)
		{
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {	
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		} catch(Exception e) {
			log.error("Database Error: " + e.getMessage());
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}
		
		try {
			session = factory.openSession();
			transaction = session.beginTransaction();
	    	
	    	Query q = session.createQuery ("select max(a.id) from Alarms as a "
	    			+ "where a.alarmTypeId.alarmType = :alarmType");
	    	// Only the type name differs from the other getMax methods; the rest of the flow is
	    	// identical.
	    	q.setParameter("alarmType", "battery_low");
	    	List alarmIds = q.list();
	    	
	    	// max() gives one row holding null when there is no such alarm; null is returned then.
	    	if (alarmIds == null || alarmIds.size() <= 0 || alarmIds.get(0) == null) {
	    		return null;
	    	}
	    	
	    	alarmId = (Integer) alarmIds.get(0);
		
	    	q = session.createQuery ("from Alarms as a where a.id = :id ");
	    	q.setParameter("id", alarmId);
	    	
	    	transaction.commit();
	    	
	    	List alarms = q.list();
	    	
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
		} catch(Exception e) {
			log.error("Database Error: " + e.getMessage());

			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			try {
				session.close();
			} catch(Exception e) {
				
			}
		}
	    	
        	return alarm;
	}	
	
	/**
	 * Save an alarm
	 * 
	 * @return Alarms containing the created or updated alarm
	 * 
	 */
	public Alarms saveAlarm (Alarms reqAlarm)
	{
		// Saves an alarm and its nested actions and conditions, then returns a freshly loaded copy
		// of the alarm. Each helper commits its own transaction, so if a later action or condition
		// fails, the alarm and the earlier children stay saved.
		Session session = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Alarms alarm = null;
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		} catch(Exception e) {
			log.error("Database Error: " + e.getMessage());
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}
		
		try {
			// One session is shared by processAlarm and every child call; each helper begins its
			// own transaction on it.
			session = factory.openSession();
			
			//create or update Alarms object
			alarm = processAlarm(reqAlarm, session);
			
			//create or update AlarmActions objects
			if (reqAlarm.getAlarmActions() != null && reqAlarm.getAlarmActions().size() > 0) 
			{
				// Actions are processed before conditions, and each one is linked to the alarm
				// returned by processAlarm, which may be a new row whose id was just assigned.
				List<AlarmActions> reqAlarmActions = reqAlarm.getAlarmActions();
				
				for (AlarmActions reqAlarmAction : reqAlarmActions)
				{
					processAlarmAction (reqAlarmAction, alarm, session);
				}
			}
			
			//create or update AlarmConditions objects
			if (reqAlarm.getAlarmConditions() != null && reqAlarm.getAlarmConditions().size() > 0) 
			{
				List<AlarmConditions> reqAlarmConditions = reqAlarm.getAlarmConditions();
				
				for (AlarmConditions reqAlarmCondition : reqAlarmConditions)
				{
					// New conditions are attached to the persisted alarm passed here, not to
					// whatever alarm the request object references.
					processAlarmCondition(reqAlarmCondition, alarm, session);
				}
			}
		} catch (HOBOStaleObjectStateException hsose) {
			
			try {
				// The session is closed before the reload below, because getAlarmById opens its
				// own session. A second close in the finally block has its error swallowed.
				session.close();
			} catch(Exception e) {
				
			}
			
			try {
				if (reqAlarm.getId() != null) {
	    			// The exception carries the current database state of the alarm, so a caller
	    			// holding an old version can see what changed. This is skipped for new alarms,
	    			// whose id is null.
	    			hsose.setRefreshedObject(getAlarmById(reqAlarm.getId()));
	    		}
			} catch (HOBOSQLException hse) {
				log.error(hse.getMessage());
				
				// A failure while reloading replaces the stale exception, so the caller sees the
				// database error instead.
				throw (hse);
			}
			
			throw(hsose);
		} catch (HOBOSQLException hse) {
			// Rethrown unchanged so the generic Exception handler below does not wrap it a second
			// time.
			throw (hse);
			
		} catch(Exception e) {
			log.error("Database Error: " + e.getMessage());
			
			// Any other failure, including a NullPointerException from a request with missing
			// fields, reaches the caller as DB-002.
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			try {
				session.close();
			} catch(Exception e) {
				
			}
		}
	    	
		// Runs after the session is closed, through getAlarmById, so the returned object comes
		// from a new session and reflects every committed child.
		alarm = getAlarmById (alarm.getId());
		
        	return alarm;
	}	
	
	/**
	 * Delete a alarm
	 * 
	 */
	public void deleteAlarm (Alarms reqAlarm)
	{
		// Deletes an alarm and everything attached to it in one transaction: conditions first,
		// then actions, then logs, and finally the alarm row. If any step fails, the whole
		// deletion is rolled back.
		Session session = null;
    	SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
    	Transaction transaction = null;
    	Alarms alarm = null;
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try 
		{
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			// A single transaction covers every delete below; nothing is committed until the alarm
			// row itself is removed.
			session = factory.openSession();
	    	transaction = session.beginTransaction();
	    	
	    	//delete Conditions
	    	Query q = session.createQuery ("from Alarms as a where a.id = :id ");
	    	// Only the id of the request object is used; its other fields and collections are
	    	// ignored. If no alarm has that id, alarm stays null and the next line throws, which
	    	// the catch reports as DB-002.
	    	q.setParameter("id", reqAlarm.getId());
	    	List alarms = q.list();
	    	
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
	    	
	    	// The loop removes each condition from the alarm's own collection, so it iterates over
	    	// a copy to avoid a ConcurrentModificationException from the live list.
	    	List<AlarmConditions> alarmConditions = new ArrayList(alarm.getAlarmConditions());
	    	
	    	for (AlarmConditions alarmCondition : alarmConditions)
	    	{
	    		// Each condition is removed from every in-memory collection that refers to it
	    		// before session.delete, so the loaded parents no longer hold a deleted object.
	    		if (alarmCondition.getAlarmConditionModifierId() != null &&
	    				alarmCondition.getAlarmConditionModifierId().getAlarmConditions() != null) {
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
	    	
	    		// Each delete is queued in the session and is executed on flush or commit.
	    		session.delete(alarmCondition);
	    	}
	    	
	    	//delete alarm Actions
	    	alarms = q.list();
	    	
	    	// The same query is run again before each stage, so the alarm and its collections are
	    	// re-read from the session after the previous stage's changes.
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
	    	
	    	// Copied for the same reason as the conditions: the loop removes entries from the
	    	// alarm's live actions list.
	    	List<AlarmActions> alarmActions = new ArrayList(alarm.getAlarmActions());
	    	
	    	for (AlarmActions alarmAction : alarmActions)
	    	{
	    		// Unlinks the action from its alarm and from its action type before it is deleted.
	    		if (alarmAction.getAlarmId() != null &&
	    				alarmAction.getAlarmId().getAlarmActions() != null) {
	    			alarmAction.getAlarmId().getAlarmActions().remove(alarmAction);
	    		}
	    	
	    		if (alarmAction.getAlarmActionTypeId() != null &&
	    				alarmAction.getAlarmActionTypeId().getAlarmActions() != null) {
	    			alarmAction.getAlarmActionTypeId().getAlarmActions().remove(alarmAction);
	    		}
	    	
	    		session.delete(alarmAction);
	    	}
	    	
	    	//delete alarm logs
	    	alarms = q.list();
	    	
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
	    	
	    	// Logs are copied and unlinked from both the alarm and their deployment device,
	    	// because each log can appear in both collections.
	    	List<AlarmLogs> alarmLogs = new ArrayList(alarm.getAlarmLogs());
	    	
	    	for (AlarmLogs alarmLog : alarmLogs)
	    	{
	    		if (alarmLog.getAlarmId() != null &&
	    				alarmLog.getAlarmId().getAlarmLogs() != null) {
	    			alarmLog.getAlarmId().getAlarmLogs().remove(alarmLog);
	    		}
	    	
	    		if (alarmLog.getDeploymentDeviceId() != null &&
	    				alarmLog.getDeploymentDeviceId().getAlarmLogs() != null) {
	    			alarmLog.getDeploymentDeviceId().getAlarmLogs().remove(alarmLog);
	    		}
	    	
	    		session.delete(alarmLog);
	    	}
	    	
	    	//delete the alarm
	    	alarms = q.list();
	    	
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
	    	
	    	// Assumes the alarm has a type; a null type throws here, and the whole deletion is
	    	// rolled back by the catch.
	    	alarm.getAlarmTypeId().getAlarms().remove(alarm);
	    	
	    	// The deployment device is optional, as with system alarms, so it is unlinked only
	    	// when present.
	    	if (alarm.getDeploymentDeviceId() != null) {
	    		alarm.getDeploymentDeviceId().getAlarms().remove(alarm);
	    	}
	    	
	    	session.delete(alarm);
	    	
	    	// This single commit makes the condition, action, log and alarm deletions take effect
	    	// together.
	    	transaction.commit();
		
		} catch(Exception e) {
			// Unlike the read methods, this rolls back before logging; the order has no effect on
			// what the caller receives.
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			log.error("Database Error: " + e.getMessage());
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}
	
	/**
	 * Creates the alarm when the request has no id. Otherwise it loads the stored row and either
	 * leaves it alone, when alarmEquals finds no difference, or copies the request's fields onto
	 * it after the version check. The caller's session is used and not closed here.
	 */
	private Alarms processAlarm (Alarms reqAlarm, Session session)
	{
		Alarms alarm = null;
		
		// The transaction is begun on the caller's session; each exit path below either commits it
		// or rolls it back before throwing, except when no change is needed.
		Transaction transaction = session.beginTransaction();
		
		//check if we are updating or creating
		if (reqAlarm.getId() != null)
		{
			List alarms = null;
			
			try {
		    	Query q = session.createQuery ("from Alarms as a "
		    			+ "where a.id = :id ");
		    	// The id comes from the request; a row deleted since the client read it produces
		    	// an empty list.
		    	q.setParameter("id", reqAlarm.getId());
		    	
		    	alarms = q.list();
			} catch (Exception e) {
				try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
				
				throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
			}
	    	
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
	    	
	    	// A missing row is reported as a stale object with a null id, which tells saveAlarm's
	    	// handler it has nothing to refresh from this exception.
	    	if (alarm == null)
	    	{
				try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
	    		
	    		throw new HOBOStaleObjectStateException("Alarms", null, null);
	    	} else if (!alarmEquals(alarm, reqAlarm)) {
	    		
	    		// alarmEquals also compares versions, so a version mismatch always lands here and
	    		// is rejected. Example: stored version 3 and request version 2 give alarmEquals
	    		// false, then 3 != 2 throws. With equal versions, the fields are copied. A null
	    		// request version throws NullPointerException here, which is not caught inside
	    		// processAlarm.
	    		if (alarm.getVersion().intValue() != reqAlarm.getVersion().intValue()) {
					try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
		    		
		    		throw new HOBOStaleObjectStateException ("Alarms", alarm.getId(), null);
		    	}
	    		
	    		// Copies only these editable fields; id, version and createdAt remain as loaded,
	    		// so Hibernate's version check still compares against the stored row.
	    		alarm.setAlarmTypeId(reqAlarm.getAlarmTypeId());
	    		alarm.setClearedAt(reqAlarm.getClearedAt());
	    		alarm.setDeploymentDeviceId(reqAlarm.getDeploymentDeviceId());
	    		alarm.setDescription(reqAlarm.getDescription());
	    		alarm.setIsActive(reqAlarm.getIsActive());
	    		alarm.setIsTripped(reqAlarm.getIsTripped());
	    		alarm.setTrippedAt(reqAlarm.getTrippedAt());

	    		// updatedAt is set from DateTimeHelper.getUnixTime on every real change, but not
	    		// when alarmEquals finds no difference.
	    		alarm.setUpdatedAt(DateTimeHelper.getUnixTime());
	    		
	    		try 
	    		{
	    			// merge returns the managed instance, so later code must use the returned
	    			// object. A concurrent update shows up as StaleObjectStateException from merge
	    			// or commit and is caught below.
	    			alarm = (Alarms) session.merge(alarm);
	    			transaction.commit();
	    		} catch (StaleObjectStateException sose) {
					try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
					
	    			// Hibernate's exception is turned into the project's own type, carrying the
	    			// entity name and id so callers can handle it the same way as the manual
	    			// version check.
	    			throw new HOBOStaleObjectStateException("Alarms", alarm.getId(), null);
	    		} catch (Exception e) {
					try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
					
	    			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    		}
	    	}
		}
		else {
			// A new object is built rather than merging the request itself, so only the fields
			// listed below are taken from the request.
			alarm = new Alarms();
			alarm.setAlarmTypeId(reqAlarm.getAlarmTypeId());
    		alarm.setClearedAt(reqAlarm.getClearedAt());
    		alarm.setDeploymentDeviceId(reqAlarm.getDeploymentDeviceId());
    		alarm.setDescription(reqAlarm.getDescription());
    		alarm.setIsActive(reqAlarm.getIsActive());
    		alarm.setIsTripped(reqAlarm.getIsTripped());
    		alarm.setTrippedAt(reqAlarm.getTrippedAt());
    		// Empty child lists are set up front so that later code which adds to or iterates
    		// these collections does not meet null.
    		alarm.setAlarmActions(new ArrayList());
    		alarm.setAlarmConditions(new ArrayList());
    		alarm.setAlarmLogs(new ArrayList());

    		// Each timestamp calls getUnixTime separately, so createdAt and updatedAt can differ
    		// slightly if the clock ticks between the two calls.
    		alarm.setCreatedAt(DateTimeHelper.getUnixTime());
    		alarm.setUpdatedAt(DateTimeHelper.getUnixTime());
    		
    		try {
    			// merge on a new object inserts it and returns the persistent copy, whose
    			// generated id saveAlarm uses for the children and for the final reload.
    			alarm = (Alarms) session.merge(alarm);
    			transaction.commit();
    		} catch (Exception e) {
				try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
    			
    			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
    		}
		}
	
		return (alarm);
	}
	
	/**
	 * Same create-or-update flow as processAlarm, applied to one AlarmConditions row. Newly
	 * created conditions are linked to the alarm argument.
	 */
	private AlarmConditions processAlarmCondition (AlarmConditions reqAlarmCondition, 
			Alarms alarm, Session session)
	{
		AlarmConditions alarmCondition = null;
		
		Transaction transaction = session.beginTransaction();
		
		//check if we are updating or creating
		if (reqAlarmCondition.getId() != null)
		{
			List alarmConditions = null;
			
			try {
		    	Query q = session.createQuery ("from AlarmConditions as a "
		    			+ "where a.id = :id ");
		    	q.setParameter("id", reqAlarmCondition.getId());
		    	
		    	// The lookup is by the condition's own id; nothing here checks that the stored
		    	// condition belongs to the alarm being saved.
		    	alarmConditions = q.list();
			} catch (Exception e) {
				try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
				
				throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
			}
	    	
	    	if (alarmConditions != null && alarmConditions.size() > 0) {
	    		alarmCondition = (AlarmConditions) alarmConditions.get(0);
	    	}
	    	
	    	if (alarmCondition == null)
	    	{
				try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
	    		
	    		throw new HOBOStaleObjectStateException("AlarmConditions", null, null);
	    	} else if (!alarmConditionEquals(alarmCondition, reqAlarmCondition)) {
	    		
	    		// Reached only when alarmConditionEquals found a difference; a version difference
	    		// alone is enough to throw. Example: stored version 5 and request version 5 with a
	    		// new highLimit passes this check and updates the row.
	    		if (alarmCondition.getVersion().intValue() != reqAlarmCondition.getVersion().intValue()) {
					try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
		    		
		    		throw new HOBOStaleObjectStateException ("AlarmConditions", alarmCondition.getId(), null);
		    	}
	    		
	    		// The condition's alarm link is not copied on update, so a request cannot move an
	    		// existing condition to another alarm through this path.
	    		alarmCondition.setAlarmConditionModifierId(reqAlarmCondition.getAlarmConditionModifierId());
	    		alarmCondition.setDeploymentDeviceSensorId(reqAlarmCondition.getDeploymentDeviceSensorId());
	    		alarmCondition.setHighLimit(reqAlarmCondition.getHighLimit());
	    		alarmCondition.setHysteresisCount(reqAlarmCondition.getHysteresisCount());
	    		alarmCondition.setIsActive(reqAlarmCondition.getIsActive());
	    		alarmCondition.setLowLimit(reqAlarmCondition.getLowLimit());
	    		alarmCondition.setSampleCount(reqAlarmCondition.getSampleCount());
	    		alarmCondition.setTrippedValue(reqAlarmCondition.getTrippedValue());
	    		alarmCondition.setUnitOfMeasurement(reqAlarmCondition.getUnitOfMeasurement());

	    		alarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());
	    		
	    		try 
	    		{
	    			alarmCondition = (AlarmConditions) session.merge(alarmCondition);
	    			transaction.commit();
	    		} catch (StaleObjectStateException sose) {
					try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
					
	    			throw new HOBOStaleObjectStateException("AlarmConditions", alarmCondition.getId(), null);
	    		} catch (Exception e) {
					try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
					
	    			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    		}
	    	}
		}
		else {
			alarmCondition = new AlarmConditions();
			alarmCondition.setAlarmConditionModifierId(reqAlarmCondition.getAlarmConditionModifierId());
    		// The parent comes from the alarm argument, which saveAlarm has already persisted, so
    		// the new condition always points at a saved alarm.
    		alarmCondition.setAlarmId(alarm);
    		alarmCondition.setDeploymentDeviceSensorId(reqAlarmCondition.getDeploymentDeviceSensorId());
	    	alarmCondition.setHighLimit(reqAlarmCondition.getHighLimit());
	    	alarmCondition.setHysteresisCount(reqAlarmCondition.getHysteresisCount());
	    	alarmCondition.setIsActive(reqAlarmCondition.getIsActive());
	    	alarmCondition.setLowLimit(reqAlarmCondition.getLowLimit());
	    	alarmCondition.setSampleCount(reqAlarmCondition.getSampleCount());
	    	alarmCondition.setTrippedValue(reqAlarmCondition.getTrippedValue());
	    	alarmCondition.setUnitOfMeasurement(reqAlarmCondition.getUnitOfMeasurement());

    		alarmCondition.setCreatedAt(DateTimeHelper.getUnixTime());
    		alarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());
    		
    		try {
    			// merge inserts the new condition and commits at once; conditions processed later
    			// get their own transactions.
    			alarmCondition = (AlarmConditions) session.merge(alarmCondition);
    			transaction.commit();
    		} catch (Exception e) {
				try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
    			
    			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
    		}
		}
	
		return (alarmCondition);
	}
	
	/**
	 * Same create-or-update flow as processAlarm, applied to one AlarmActions row, with new
	 * actions linked to the alarm argument.
	 */
	private AlarmActions processAlarmAction (AlarmActions reqAlarmAction, 
			Alarms alarm, Session session)
	{
		AlarmActions alarmAction = null;
		
		Transaction transaction = session.beginTransaction();
		
		//check if we are updating or creating
		if (reqAlarmAction.getId() != null)
		{
			List alarmActions = null;
			
			try {
		    	Query q = session.createQuery ("from AlarmActions as a "
		    			+ "where a.id = :id ");
		    	q.setParameter("id", reqAlarmAction.getId());
		    	
		    	alarmActions = q.list();
			} catch (Exception e) {
				try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
				
				throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
			}
	    	
	    	if (alarmActions != null && alarmActions.size() > 0) {
	    		alarmAction = (AlarmActions) alarmActions.get(0);
	    	}
	    	
	    	if (alarmAction == null)
	    	{
				try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
	    		
	    		throw new HOBOStaleObjectStateException("AlarmActions", null, null);
	    	} else if (!alarmActionEquals(alarmAction, reqAlarmAction)) {
	    		
	    		// Reached only when alarmActionEquals reported a difference, so a version mismatch
	    		// is always rejected before any field is changed.
	    		if (alarmAction.getVersion().intValue() != reqAlarmAction.getVersion().intValue()) {
					try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
		    		
		    		throw new HOBOStaleObjectStateException ("AlarmActions", alarmAction.getId(), null);
		    	}
	    		
	    		// The update path copies the type, actOnClear and recipient; isActive is set only
	    		// when an action is created.
	    		alarmAction.setAlarmActionTypeId(reqAlarmAction.getAlarmActionTypeId());
	    		alarmAction.setActOnClear(reqAlarmAction.getActOnClear());
	    		alarmAction.setRecipient(reqAlarmAction.getRecipient());

	    		alarmAction.setUpdatedAt(DateTimeHelper.getUnixTime());
	    		
	    		try 
	    		{
	    			alarmAction = (AlarmActions) session.merge(alarmAction);
	    			transaction.commit();
	    		} catch (StaleObjectStateException sose) {
					try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
					
	    			throw new HOBOStaleObjectStateException("AlarmActions", alarmAction.getId(), null);
	    		} catch (Exception e) {
					try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
					
	    			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    		}
	    	}
		}
		else {
			alarmAction = new AlarmActions();
			alarmAction.setActOnClear(reqAlarmAction.getActOnClear());
	    	alarmAction.setAlarmActionTypeId(reqAlarmAction.getAlarmActionTypeId());
	    	// The new action's parent is the persisted alarm from saveAlarm, not the alarm
	    	// referenced by the request.
	    	alarmAction.setAlarmId(alarm);
	    	alarmAction.setRecipient(reqAlarmAction.getRecipient());
	    	alarmAction.setIsActive(reqAlarmAction.getIsActive());

    		alarmAction.setCreatedAt(DateTimeHelper.getUnixTime());
    		alarmAction.setUpdatedAt(DateTimeHelper.getUnixTime());
    		
    		try {
    			alarmAction = (AlarmActions) session.merge(alarmAction);
    			transaction.commit();
    		} catch (Exception e) {
				try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
    			
    			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
    		}
		}
	
		return (alarmAction);
	}
	
	/**
	 * Marks an existing alarm tripped: loads it by id, rejects it when the version differs, then
	 * copies isTripped, trippedAt and the tripped value and hysteresis count of its condition.
	 * Unlike saveAlarm, it always writes, even when nothing changed.
	 */
	public Alarms saveSensorAlarmForTripOnly (Alarms reqAlarm)
	{
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Alarms alarm = null;
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			// All reads and the write share one transaction, which is committed only after merge
			// succeeds.
			transaction = session.beginTransaction();
	    	
			//get alarm to make sure it exists
			Query q = session.createQuery ("from Alarms as a "
	    			+ "where a.id = :id ");
	    	// A null id matches no row and leads to the not-found branch below.
	    	q.setParameter("id", reqAlarm.getId());
	    	
	    	List alarms = q.list();
	    	
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
	    	
	    	// A missing alarm is rejected the same way as in processAlarm, with a null id in the
	    	// exception.
	    	if (alarm == null)
	    	{
	    		try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
	    		
	            throw new HOBOStaleObjectStateException("Alarms", null, null);
	    	} else 
	    	{
	    		// Strict version match with no field comparison first. Example: stored 7, request
	    		// 6 means reject. Stored 7, request 7 means the update proceeds and Hibernate
	    		// increments the version on commit.
	    		if (alarm.getVersion().intValue() != reqAlarm.getVersion().intValue()) {
	    			try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
	    			
		    		throw new HOBOStaleObjectStateException ("Alarms", alarm.getId(), null);
		    	}
	    		
	    		alarm.setIsTripped(reqAlarm.getIsTripped());
	    		alarm.setTrippedAt(reqAlarm.getTrippedAt());
	    		// Both the stored and the request alarm must return a condition from
	    		// getAlarmCondition; a null on either side throws NullPointerException, which
	    		// reaches the caller as DB-002.
	    		alarm.getAlarmCondition().setTrippedValue(reqAlarm.getAlarmCondition().getTrippedValue());
	    		alarm.getAlarmCondition().setHysteresisCount(reqAlarm.getAlarmCondition().getHysteresisCount());
	    		alarm.setUpdatedAt(DateTimeHelper.getUnixTime());

    			// Hibernate's optimistic check can still fail here if another writer committed
    			// after the load; that case is handled by the StaleObjectStateException catch
    			// below.
    			alarm = (Alarms) session.merge(alarm);
    			transaction.commit();
	    	}
		} catch (StaleObjectStateException sose) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			// alarm holds whatever was loaded before the failure, or null if no alarm has the id.
			throw new HOBOStaleObjectStateException("Alarms", alarm == null ? null : alarm.getId(), null);
		} catch(Exception e) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		
		return (alarm);
	}
	
	/**
	 * Same flow as the sensor trip method, but it sets clearedAt instead of trippedAt while still
	 * copying isTripped, the tripped value and the hysteresis count.
	 */
	public Alarms saveSensorAlarmForClearOnly (Alarms reqAlarm)
	{
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Alarms alarm = null;
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			transaction = session.beginTransaction();
	    	
			//get alarm to make sure it exists
			Query q = session.createQuery ("from Alarms as a "
	    			+ "where a.id = :id ");
	    	q.setParameter("id", reqAlarm.getId());
	    	
	    	List alarms = q.list();
	    	
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
	    	
	    	if (alarm == null)
	    	{
	    		try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
	    		
	            throw new HOBOStaleObjectStateException("Alarms", null, null);
	    	} else 
	    	{
	    		if (alarm.getVersion().intValue() != reqAlarm.getVersion().intValue()) {
	    			try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
		    		throw new HOBOStaleObjectStateException ("Alarms", alarm.getId(), null);
		    	}
	    		
	    		// isTripped is taken from the request as given; the method does not force it to
	    		// any value when clearing.
	    		alarm.setIsTripped(reqAlarm.getIsTripped());
	    		alarm.setClearedAt(reqAlarm.getClearedAt());
	    		alarm.getAlarmCondition().setTrippedValue(reqAlarm.getAlarmCondition().getTrippedValue());
	    		alarm.getAlarmCondition().setHysteresisCount(reqAlarm.getAlarmCondition().getHysteresisCount());
	    		alarm.setUpdatedAt(DateTimeHelper.getUnixTime());

    			alarm = (Alarms) session.merge(alarm);
    			transaction.commit();
	    	}
		} catch (StaleObjectStateException sose) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOStaleObjectStateException("Alarms", alarm == null ? null : alarm.getId(), null);
		} catch(Exception e) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		
		return (alarm);
	}
	
	/**
	 * Trip update for missed-connection alarms: besides the trip fields, it also copies the
	 * deployment device from the request, so the alarm records which device triggered it. The
	 * hysteresis count is not touched.
	 */
	public Alarms saveMissingAlarmForTripOnly (Alarms reqAlarm)
	{
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Alarms alarm = null;
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			transaction = session.beginTransaction();
	    	
			//get alarm to make sure it exists
			Query q = session.createQuery ("from Alarms as a "
	    			+ "where a.id = :id ");
	    	q.setParameter("id", reqAlarm.getId());
	    	
	    	List alarms = q.list();
	    	
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
	    	
	    	if (alarm == null)
	    	{
	    		try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
	    		
	            throw new HOBOStaleObjectStateException("Alarms", null, null);
	    	} else 
	    	{
	    		if (alarm.getVersion().intValue() != reqAlarm.getVersion().intValue()) {
	    			try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
		    		throw new HOBOStaleObjectStateException ("Alarms", alarm.getId(), null);
		    	}
	    		
	    		// The device comes from the request and may be null, which detaches the alarm from
	    		// any device.
	    		alarm.setDeploymentDeviceId(reqAlarm.getDeploymentDeviceId());
	    		alarm.setIsTripped(reqAlarm.getIsTripped());
	    		alarm.setTrippedAt(reqAlarm.getTrippedAt());
	    		alarm.getAlarmCondition().setTrippedValue(reqAlarm.getAlarmCondition().getTrippedValue());
	    		alarm.setUpdatedAt(DateTimeHelper.getUnixTime());

    			alarm = (Alarms) session.merge(alarm);
    			transaction.commit();
	    	}
		} catch (StaleObjectStateException sose) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOStaleObjectStateException("Alarms", alarm == null ? null : alarm.getId(), null);
		} catch(Exception e) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		
		return (alarm);
	}
	
	/**
	 * Clear update for missed-connection alarms: copies the device, isTripped, clearedAt and the
	 * condition's tripped value, after the same existence and version checks.
	 */
	public Alarms saveMissingAlarmForClearOnly (Alarms reqAlarm)
	{
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Alarms alarm = null;
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			transaction = session.beginTransaction();
	    	
			//get alarm to make sure it exists
			Query q = session.createQuery ("from Alarms as a "
	    			+ "where a.id = :id ");
	    	q.setParameter("id", reqAlarm.getId());
	    	
	    	List alarms = q.list();
	    	
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
	    	
	    	if (alarm == null)
	    	{
	    		try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
	    		
	            throw new HOBOStaleObjectStateException("Alarms", null, null);
	    	} else 
	    	{
	    		if (alarm.getVersion().intValue() != reqAlarm.getVersion().intValue()) {
	    			try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
		    		throw new HOBOStaleObjectStateException ("Alarms", alarm.getId(), null);
		    	}
	    		
	    		// The device is replaced on clear as well as on trip, so the stored device always
	    		// matches the most recent request.
	    		alarm.setDeploymentDeviceId(reqAlarm.getDeploymentDeviceId());
	    		
	    		alarm.setIsTripped(reqAlarm.getIsTripped());
	    		alarm.setClearedAt(reqAlarm.getClearedAt());
	    		alarm.getAlarmCondition().setTrippedValue(reqAlarm.getAlarmCondition().getTrippedValue());
	    		alarm.setUpdatedAt(DateTimeHelper.getUnixTime());

    			alarm = (Alarms) session.merge(alarm);
    			transaction.commit();
	    	}
		} catch (StaleObjectStateException sose) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOStaleObjectStateException("Alarms", alarm == null ? null : alarm.getId(), null);
		} catch(Exception e) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		
		return (alarm);
	}
	
	/**
	 * Trip update for heartbeat alarms; only the device, trippedAt and updatedAt change. isTripped
	 * and the condition are left as stored.
	 */
	public Alarms saveHeartbeatAlarmForTripOnly (Alarms reqAlarm)
	{
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Alarms alarm = null;
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			transaction = session.beginTransaction();
	    	
			//get alarm to make sure it exists
			Query q = session.createQuery ("from Alarms as a "
	    			+ "where a.id = :id ");
	    	q.setParameter("id", reqAlarm.getId());
	    	
	    	List alarms = q.list();
	    	
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
	    	
	    	if (alarm == null)
	    	{
	    		try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
	    		
	            throw new HOBOStaleObjectStateException("Alarms", null, null);
	    	} else 
	    	{
	    		if (alarm.getVersion().intValue() != reqAlarm.getVersion().intValue()) {
	    			try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
	    			
		    		throw new HOBOStaleObjectStateException ("Alarms", alarm.getId(), null);
		    	}
	    		
	    		// No getAlarmCondition access on this path, so a request without a condition is
	    		// accepted here.
	    		alarm.setDeploymentDeviceId(reqAlarm.getDeploymentDeviceId());
	    		alarm.setTrippedAt(reqAlarm.getTrippedAt());
	    		alarm.setUpdatedAt(DateTimeHelper.getUnixTime());

    			alarm = (Alarms) session.merge(alarm);
    			transaction.commit();
	    	}
		} catch (StaleObjectStateException sose) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOStaleObjectStateException("Alarms", alarm == null ? null : alarm.getId(), null);
		} catch(Exception e) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		
		return (alarm);
	}
	
	/**
	 * Trip update for low-battery alarms: copies isTripped, trippedAt and the condition's tripped
	 * value, and leaves the device and hysteresis count unchanged.
	 */
	public Alarms saveLowBatteryAlarmForTripOnly (Alarms reqAlarm)
	{
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Alarms alarm = null;
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			transaction = session.beginTransaction();
	    	
			//get alarm to make sure it exists
			Query q = session.createQuery ("from Alarms as a "
	    			+ "where a.id = :id ");
	    	q.setParameter("id", reqAlarm.getId());
	    	
	    	List alarms = q.list();
	    	
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
	    	
	    	if (alarm == null)
	    	{
	    		try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
	    		
	            throw new HOBOStaleObjectStateException("Alarms", null, null);
	    	} else 
	    	{
	    		if (alarm.getVersion().intValue() != reqAlarm.getVersion().intValue()) {
	    			try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
	    			
		    		throw new HOBOStaleObjectStateException ("Alarms", alarm.getId(), null);
		    	}
	    		
	    		alarm.setIsTripped(reqAlarm.getIsTripped());
	    		alarm.setTrippedAt(reqAlarm.getTrippedAt());
	    		// The stored alarm must have a condition; otherwise the NullPointerException
	    		// becomes DB-002.
	    		alarm.getAlarmCondition().setTrippedValue(reqAlarm.getAlarmCondition().getTrippedValue());
	    		alarm.setUpdatedAt(DateTimeHelper.getUnixTime());

    			alarm = (Alarms) session.merge(alarm);
    			transaction.commit();
	    	}
		} catch (StaleObjectStateException sose) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOStaleObjectStateException("Alarms", alarm == null ? null : alarm.getId(), null);
		} catch(Exception e) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		
		return (alarm);
	}
	
	/**
	 * Clear update for low-battery alarms, with clearedAt in place of trippedAt; the version check
	 * and single commit match the trip variant.
	 */
	public Alarms saveLowBatteryAlarmForClearOnly (Alarms reqAlarm)
	{
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		Alarms alarm = null;
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			transaction = session.beginTransaction();
	    	
			//get alarm to make sure it exists
			Query q = session.createQuery ("from Alarms as a "
	    			+ "where a.id = :id ");
	    	q.setParameter("id", reqAlarm.getId());
	    	
	    	List alarms = q.list();
	    	
	    	if (alarms != null && alarms.size() > 0) {
	    		alarm = (Alarms) alarms.get(0);
	    	}
	    	
	    	if (alarm == null)
	    	{
	    		try {
					if (transaction != null && transaction.isActive()) {
						transaction.rollback();
					}
				} catch(Exception t) {
					
				}
	    		
	            throw new HOBOStaleObjectStateException("Alarms", null, null);
	    	} else 
	    	{
	    		if (alarm.getVersion().intValue() != reqAlarm.getVersion().intValue()) {
	    			try {
						if (transaction != null && transaction.isActive()) {
							transaction.rollback();
						}
					} catch(Exception t) {
						
					}
		    		throw new HOBOStaleObjectStateException ("Alarms", alarm.getId(), null);
		    	}
	    		
	    		alarm.setIsTripped(reqAlarm.getIsTripped());
	    		alarm.setClearedAt(reqAlarm.getClearedAt());
	    		alarm.getAlarmCondition().setTrippedValue(reqAlarm.getAlarmCondition().getTrippedValue());
	    		alarm.setUpdatedAt(DateTimeHelper.getUnixTime());

    			alarm = (Alarms) session.merge(alarm);
    			transaction.commit();
	    	}
		} catch (StaleObjectStateException sose) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOStaleObjectStateException("Alarms", alarm == null ? null : alarm.getId(), null);
		} catch(Exception e) {
			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		
		return (alarm);
	}
	
	/**
	 * Inserts three alarms, for missed_connection, heartbeat and battery_low, each with one
	 * condition, all in one transaction. Nothing here checks for existing rows, so each call
	 * inserts another full set.
	 */
	public void createSystemAlarms () 
	{
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
	
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			// Lookups and inserts share this transaction, so if any merge fails, none of the six
			// rows are kept.
			transaction = session.beginTransaction();
	    	
			//get alarm types
			Query q = session.createQuery ("from AlarmTypes as a "
	    			+ "where a.alarmType = :alarmType and a.isActive = 1");
	    	// Only alarm types marked active are considered; the first match is used when several
	    	// rows share a name.
	    	q.setParameter("alarmType", "missed_connection");
	    	
	    	List missingAlarmTypes = q.list();
	    	
	    	AlarmTypes missingAlarmType = null;
	    	
	    	// If no active type matches, the variable stays null and the alarm below is still
	    	// created, with a null type.
	    	if (missingAlarmTypes != null && missingAlarmTypes.size() > 0) {
	    		missingAlarmType = (AlarmTypes) missingAlarmTypes.get(0);
	    	}
	    	
	    	q = session.createQuery ("from AlarmTypes as a "
	    			+ "where a.alarmType = :alarmType and a.isActive = 1");
	    	q.setParameter("alarmType", "heartbeat");
	    	
	    	List heartbeatAlarmTypes = q.list();
	    	
	    	AlarmTypes heartbeatAlarmType = null;
	    	
	    	if (heartbeatAlarmTypes != null && heartbeatAlarmTypes.size() > 0) {
	    		heartbeatAlarmType = (AlarmTypes) heartbeatAlarmTypes.get(0);
	    	}
	    	
	    	q = session.createQuery ("from AlarmTypes as a "
	    			+ "where a.alarmType = :alarmType and a.isActive = 1");
	    	q.setParameter("alarmType", "battery_low");
	    	
	    	List batteryAlarmTypes = q.list();
	    	
	    	AlarmTypes batteryAlarmType = null;
	    	
	    	if (batteryAlarmTypes != null && batteryAlarmTypes.size() > 0) {
	    		batteryAlarmType = (AlarmTypes) batteryAlarmTypes.get(0);
	    	}
	    	
	    	//get conditionModifiers
	    	q = session.createQuery ("from AlarmConditionModifiers as a "
	    			+ "where a.alarmConditionModifier = :alarmConditionModifier and a.isActive = 1");
	    	// The modifiers are looked up by name in the same way; above is used for two
	    	// conditions and below for one.
	    	q.setParameter("alarmConditionModifier", "above");
	    	
	    	List aboveAlarmConditionModifiers = q.list();
	    	
	    	AlarmConditionModifiers aboveAlarmConditionModifier = null;
	    	
	    	if (aboveAlarmConditionModifiers != null && aboveAlarmConditionModifiers.size() > 0) {
	    		aboveAlarmConditionModifier = (AlarmConditionModifiers) aboveAlarmConditionModifiers.get(0);
	    	}
	    	
	    	//get conditionModifiers
	    	q = session.createQuery ("from AlarmConditionModifiers as a "
	    			+ "where a.alarmConditionModifier = :alarmConditionModifier and a.isActive = 1");
	    	q.setParameter("alarmConditionModifier", "below");
	    	
	    	List belowAlarmConditionModifiers = q.list();
	    	
	    	AlarmConditionModifiers belowAlarmConditionModifier = null;
	    	
	    	if (belowAlarmConditionModifiers != null && belowAlarmConditionModifiers.size() > 0) {
	    		belowAlarmConditionModifier = (AlarmConditionModifiers) belowAlarmConditionModifiers.get(0);
	    	}

	    	//create alarms
	    	Alarms alarm = new Alarms();
	    	// Every system alarm starts untripped and inactive, with no deployment device and no
	    	// description.
	    	alarm.setAlarmTypeId(missingAlarmType);
	    	alarm.setIsTripped(0);
	    	alarm.setIsActive(0);
	    	alarm.setCreatedAt(DateTimeHelper.getUnixTime());
	    	alarm.setUpdatedAt(DateTimeHelper.getUnixTime());
	    	// The managed copy returned by merge is kept so the conditions below refer to the
	    	// persisted alarm rather than the transient object.
	    	Alarms missedConnAlarm = (Alarms) session.merge(alarm);
	    	
	    	alarm = new Alarms();
	    	alarm.setAlarmTypeId(heartbeatAlarmType);
	    	alarm.setIsTripped(0);
	    	alarm.setIsActive(0);
	    	alarm.setCreatedAt(DateTimeHelper.getUnixTime());
	    	alarm.setUpdatedAt(DateTimeHelper.getUnixTime());
	    	Alarms heartbeatAlarm = (Alarms) session.merge(alarm);
	    	
	    	alarm = new Alarms();
	    	alarm.setAlarmTypeId(batteryAlarmType);
	    	alarm.setIsTripped(0);
	    	alarm.setIsActive(0);
	    	alarm.setCreatedAt(DateTimeHelper.getUnixTime());
	    	alarm.setUpdatedAt(DateTimeHelper.getUnixTime());
	    	Alarms batteryLowAlarm = (Alarms) session.merge(alarm);
	    	
	    	//create alarm conditions
	    	AlarmConditions alarmCondition = new AlarmConditions();
	    	// The missed-connection condition uses the above modifier with no limits set, and is
	    	// active.
	    	alarmCondition.setAlarmId(missedConnAlarm);
	    	alarmCondition.setAlarmConditionModifierId(aboveAlarmConditionModifier);
	    	alarmCondition.setIsActive(1);
	    	alarmCondition.setCreatedAt(DateTimeHelper.getUnixTime());
	    	alarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());
	    	alarmCondition = (AlarmConditions) session.merge(alarmCondition);
	    	
	    	alarmCondition = new AlarmConditions();
	    	alarmCondition.setAlarmId(heartbeatAlarm);
	    	alarmCondition.setAlarmConditionModifierId(aboveAlarmConditionModifier);
	    	// The heartbeat condition's only threshold is this high limit, with the above
	    	// modifier; the condition is active.
	    	alarmCondition.setHighLimit (new Float(43200000));
	    	alarmCondition.setIsActive(1);
	    	alarmCondition.setCreatedAt(DateTimeHelper.getUnixTime());
	    	alarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());
	    	alarmCondition = (AlarmConditions) session.merge(alarmCondition);
	    	
	    	alarmCondition = new AlarmConditions();
	    	alarmCondition.setAlarmId(batteryLowAlarm);
	    	alarmCondition.setAlarmConditionModifierId(belowAlarmConditionModifier);
	    	// The battery condition uses the below modifier with this low limit, and unlike the
	    	// other two it starts inactive.
	    	alarmCondition.setLowLimit (new Float(20));
	    	alarmCondition.setIsActive(0);
	    	alarmCondition.setCreatedAt(DateTimeHelper.getUnixTime());
	    	alarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());
	    	alarmCondition = (AlarmConditions) session.merge(alarmCondition);
	    	
	    	// The single commit writes all three alarms and conditions together.
	    	transaction.commit();
		} catch(Exception e) {
			log.error("Database Error: " + e.getMessage());

			try {
				if (transaction != null && transaction.isActive()) {
					transaction.rollback();
				}
			} catch(Exception t) {
				
			}
			
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}
	
	/**
	 * Decides whether the request differs from the stored alarm. Comparison stops at the first
	 * difference, starting with id and version, and then covers type, clearedAt, device,
	 * description, tripped state, trippedAt and isActive.
	 */
	private boolean alarmEquals (Alarms alarm, Alarms reqAlarm) 
    {
		boolean returnVal = true;
    	
    	try {
    		// A different id or version ends the comparison at once, so processAlarm then applies
    		// its version check.
    		if (!attributesEqual(alarm.getId(), reqAlarm.getId())) {
    			returnVal = false;
    		} else if (!attributesEqual(alarm.getVersion(), reqAlarm.getVersion())) {
    			returnVal = false;
    		} else {
    			// Related entities are compared by id, because the stored and request objects are
    			// different instances and their own equals cannot be relied on to match. A null
    			// relation compares as a null id.
    			Integer alarmTypeId = alarm.getAlarmTypeId() == null ? null : alarm.getAlarmTypeId().getId();
    			Integer reqAlarmTypeId = reqAlarm.getAlarmTypeId() == null ? null : reqAlarm.getAlarmTypeId().getId();
    			
    			if (!attributesEqual(alarmTypeId, reqAlarmTypeId)) {
    				returnVal = false;
    			} else if (!attributesEqual(alarm.getClearedAt(), reqAlarm.getClearedAt())) {
    				returnVal = false;
    			} else {
    				Integer deploymentDeviceId = alarm.getDeploymentDeviceId() == null ? null : alarm.getDeploymentDeviceId().getId();
        			Integer reqDeploymentDeviceId = reqAlarm.getDeploymentDeviceId() == null ? null : reqAlarm.getDeploymentDeviceId().getId();
        			
    				if (!attributesEqual(deploymentDeviceId, reqDeploymentDeviceId)) {
    					returnVal = false;
    				} else if (!attributesEqual(alarm.getDescription(), reqAlarm.getDescription())) {
    					returnVal = false;
    				} else if (!attributesEqual(alarm.getIsTripped(), reqAlarm.getIsTripped())) {
    					returnVal = false;
    				} else if (!attributesEqual(alarm.getTrippedAt(), reqAlarm.getTrippedAt())) {
    					returnVal = false;
    				} else if (!attributesEqual(alarm.getIsActive(), reqAlarm.getIsActive())) {
    					returnVal = false;
    				}
    			}
    		}
    	} catch(Exception e) {
    		// Any exception while reading the fields counts as a difference, so processAlarm falls
    		// through to its version check and update instead of skipping the write.
    		returnVal = false;
    	}
    	
    	return returnVal;
    }
	
	/**
	 * Condition counterpart of alarmEquals: id, version, modifier, alarm and sensor compared by
	 * id, then the limits, counts, tripped value and unit compared with equals.
	 */
	private boolean alarmConditionEquals (AlarmConditions alarmCondition, AlarmConditions reqAlarmCondition) 
    {
		boolean returnVal = true;
    	
    	try {
    		if (!attributesEqual(alarmCondition.getId(), reqAlarmCondition.getId())) {
    			returnVal = false;
    		} else if (!attributesEqual(alarmCondition.getVersion(), reqAlarmCondition.getVersion())) {
    			returnVal = false;
    		} else {
    			Integer alarmConditionModifierId = alarmCondition.getAlarmConditionModifierId() == null ? null : alarmCondition.getAlarmConditionModifierId().getId();
    			Integer reqAlarmConditionModifierId = reqAlarmCondition.getAlarmConditionModifierId() == null ? null : reqAlarmCondition.getAlarmConditionModifierId().getId();
    			
    			if (!attributesEqual(alarmConditionModifierId, reqAlarmConditionModifierId)) {
    				returnVal = false;
    			} else {
    				Integer alarmId = alarmCondition.getAlarmId() == null ? null : alarmCondition.getAlarmId().getId();
        			Integer reqAlarmId = reqAlarmCondition.getAlarmId() == null ? null : reqAlarmCondition.getAlarmId().getId();
        			
    				if (!attributesEqual(alarmId, reqAlarmId)) {
    					returnVal = false;
    				} else {
    					Integer deploymentDeviceSensorId = alarmCondition.getDeploymentDeviceSensorId() == null ? null : alarmCondition.getDeploymentDeviceSensorId().getId();
            			Integer reqDeploymentDeviceSensorId = reqAlarmCondition.getDeploymentDeviceSensorId() == null ? null : reqAlarmCondition.getDeploymentDeviceSensorId().getId();
            			
        				if (!attributesEqual(deploymentDeviceSensorId, reqDeploymentDeviceSensorId)) {
        					returnVal = false;
        				} else if (!attributesEqual(alarmCondition.getHighLimit(), reqAlarmCondition.getHighLimit())) {
        					returnVal = false;
        				} else if (!attributesEqual(alarmCondition.getHysteresisCount(), reqAlarmCondition.getHysteresisCount())) {
        					returnVal = false;
        				} else if (!attributesEqual(alarmCondition.getIsActive(), reqAlarmCondition.getIsActive())) {
        					returnVal = false;
        				} else if (!attributesEqual(alarmCondition.getLowLimit(), reqAlarmCondition.getLowLimit())) {
        					returnVal = false;
        				} else if (!attributesEqual(alarmCondition.getSampleCount(), reqAlarmCondition.getSampleCount())) {
    						returnVal = false;
    					} else if (!attributesEqual(alarmCondition.getTrippedValue(), reqAlarmCondition.getTrippedValue())) {
    						returnVal = false;
    					} else if (!attributesEqual(alarmCondition.getUnitOfMeasurement(), reqAlarmCondition.getUnitOfMeasurement())) {
    						returnVal = false;
    					}
        			}
    			}
    		}
    	} catch(Exception e) {
    		// An exception is treated as a difference, sending processAlarmCondition into its
    		// version check.
    		returnVal = false;
    	}
    	
    	return returnVal;
    }
	
	/**
	 * Action counterpart of alarmEquals: id, version, parent alarm and action type by id, then
	 * recipient, actOnClear and isActive.
	 */
	private boolean alarmActionEquals (AlarmActions alarmAction, AlarmActions reqAlarmAction) 
    {
		boolean returnVal = true;
    	
    	try {
    		if (!attributesEqual(alarmAction.getId(), reqAlarmAction.getId())) {
    			returnVal = false;
    		} else if (!attributesEqual(alarmAction.getVersion(), reqAlarmAction.getVersion())) {
    			returnVal = false;
    		} else {
    			Integer alarmId = alarmAction.getAlarmId() == null ? null : alarmAction.getAlarmId().getId();
    			Integer reqAlarmId = reqAlarmAction.getAlarmId() == null ? null : reqAlarmAction.getAlarmId().getId();
    			
    			if (!attributesEqual(alarmId, reqAlarmId)) {
    				returnVal = false;
    			} else {
    				Integer alarmActionTypeId = alarmAction.getAlarmActionTypeId() == null ? null : alarmAction.getAlarmActionTypeId().getId();
        			Integer reqAlarmActionTypeId = reqAlarmAction.getAlarmActionTypeId() == null ? null : reqAlarmAction.getAlarmActionTypeId().getId();
        			
    				if (!attributesEqual(alarmActionTypeId, reqAlarmActionTypeId)) {
    					returnVal = false;
    				} else if (!attributesEqual(alarmAction.getRecipient(), reqAlarmAction.getRecipient())) {
    					returnVal = false;
    				} else if (!attributesEqual(alarmAction.getActOnClear(), reqAlarmAction.getActOnClear())) {
    					returnVal = false;
    				} else if (!attributesEqual(alarmAction.getIsActive(), reqAlarmAction.getIsActive())) {
    					returnVal = false;
    				}
    			}
    		}
    	} catch(Exception e) {
    		// As in the other comparisons, any exception counts as not equal.
    		returnVal = false;
    	}
    	
    	return returnVal;
    }
	
	/**
	 * Null-safe equality: two nulls are equal, and one null against a value is not. Examples:
	 * (null, null) gives true, (null, 5) gives false, (5, null) gives false through
	 * Integer.equals, and (5, 5) gives true.
	 */
	private boolean attributesEqual(Object object, Object reqObject)
    {
    	boolean returnVal = true;
	
    	//check attributes
    	if (object == null) {
    		if (reqObject != null) {
    			returnVal = false;
    		}
    	} else if (!object.equals(reqObject)) {
    		returnVal = false;
    	}
    	
    	return returnVal;
    }
}
