package com.quanora.cosmos.persistence.sql.util;
import com.quanora.cosmos.persistence.pojos.Preferences;
import com.quanora.cosmos.persistence.sql.SqlMetaDataFacade;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

public class SchemaHelper
{
	private static Logger logger = Logger.getLogger(SchemaHelper.class);
	
	// Remember to update this with the current schema version.
	private static final Integer DATABASE_VERSION = 8;

	
	/**
	 * Determines the registered database version and applies the schema updates needed to reach DATABASE_VERSION.
	 */
	private static void checkForDatabaseUpdates(SessionFactory factory)
	{
		Map sqlVersions = new HashMap();
		// Every version from 2 to DATABASE_VERSION needs an entry in both maps, or the update
		// loops unbox or iterate a null.
		Map methodVersions = new HashMap();
		List<String> sqlStatements = new ArrayList<String>();
		// With no databaseVersion row the database is treated as version 1, so every update from 2
		// onwards runs.
		Integer currentDatabaseVersion = 1;
		Preferences preference = null;
		
		
		// Version 2 of the database
		sqlStatements.add("alter table devices add column firmware_version varchar(50)");
		sqlVersions.put(2, sqlStatements);
		// true means a static versionN method is invoked for this version after all SQL has run.
		methodVersions.put(2, new Boolean(false));
		
		// Version 3 of the database
		sqlStatements = new ArrayList<String>();		
		sqlStatements.add("alter table devices alter parent_serial_number set data type varchar(255)");
		sqlVersions.put(3, sqlStatements);
		methodVersions.put(3, new Boolean(false));
		
		// Version 4 of the database
		sqlStatements = new ArrayList<String>();
		// Left empty because this version's changes are made only by its hibernate method.
		sqlVersions.put(4, sqlStatements);
		methodVersions.put(4, new Boolean(true));
		
		// Version 5 of the database
		sqlStatements = new ArrayList<String>();
		sqlStatements.add("create table firmware(id int not null generated always as identity constraint firmware_pk primary key, version bigint, product_id int not null constraint product_id_fk references products(id), firmware_version varchar(16), file_path varchar(512), commentary varchar(1024), signature varchar(1024), created_at bigint, updated_at bigint)");
		sqlVersions.put(5, sqlStatements);
		methodVersions.put(5, new Boolean(false));

		// Version 6 of the database
		sqlStatements = new ArrayList<String>();
		sqlVersions.put(6, sqlStatements);
		methodVersions.put(6, new Boolean(true));
		
		// Version 7 of the database
		sqlStatements = new ArrayList<String>();
		sqlVersions.put(7, sqlStatements);
		methodVersions.put(7, new Boolean(true));
		
		// Version 8 of the database
		sqlStatements = new ArrayList<String>();
		sqlVersions.put(8, sqlStatements);
		methodVersions.put(8, new Boolean(false));

		
		// Apply the sql statements and hibernate methods of each version newer than the current database version.


		Session session = null;
		Transaction transaction = null;
		
		try
		{
			session = factory.openSession();
			transaction = session.beginTransaction();
			
			Query q = session.createQuery("from Preferences as p where p.code = :code");
			q.setParameter("code", "databaseVersion");
			
			List preferences = q.list();
			
			if ((preferences != null) && (preferences.size() > 0))
			{
				preference = (Preferences)preferences.get(0);				
				// A non-numeric stored value throws here, which rolls back and rethrows below.
				currentDatabaseVersion = new Integer(preference.getValue());
			}

			logger.debug("Current database version: " + currentDatabaseVersion);
			
			// Refuse to run an older application against a newer database.
			if (currentDatabaseVersion > DATABASE_VERSION)	throw new RuntimeException("Application/Database mismatch.  The database is newer than the application.");
			
			// Compares the int values, because == on two Integer objects compares references.
			if (currentDatabaseVersion.intValue() != DATABASE_VERSION.intValue())
			{
				logger.debug("Database versions don't match......");
				
				// A recorded 3 may understate the real version, so each probe below can raise it.
				// Keep the probes in ascending order, because the last one that matches wins.
				if (currentDatabaseVersion == 3)
				{
					logger.debug("The user went back to version 3.0.  Verifying what version the database is.....");
					
					// If the firmware table exists, the database is at least version 5.
					if (getTables().contains("FIRMWARE")) currentDatabaseVersion = 5;
					
					q = session.createQuery("from MeasurementTypes as m where m.measurementType = :measurementType");
					q.setParameter("measurementType", "light_intensity");
					List measurementTypes = q.list();
					
					if ((measurementTypes != null) && (measurementTypes.size() > 0)) currentDatabaseVersion = 6;
										
					q = session.createSQLQuery("select id from sensor_type where description = :description");
					q.setString("description", "Analog");
					List sensorTypes = q.list();
					Integer analogSensorType = null;
					
					if ((sensorTypes != null) && (sensorTypes.size() > 0))
					{
						analogSensorType = (Integer)sensorTypes.get(0);
					}
					
					// If the analog T-CDI-5200-10S product exists, the database is at least version 7.
					q = session.createSQLQuery("select id from products where product_code = :productCode and sensor_type_id = :sensorTypeId and working_range_hi = :workingRangeHi");
					q.setParameter("productCode", "T-CDI-5200-10S");
					q.setParameter("sensorTypeId", analogSensorType.intValue());
					q.setParameter("workingRangeHi", "200");
					
					List products = q.list();
					
					if ((products != null) && (products.size() > 0)) currentDatabaseVersion = 7;
					
					// If the observation table no longer exists, the database is at version 8.
					SqlMetaDataFacade mFacade = new SqlMetaDataFacade();
					boolean observationExists = mFacade.isTableInDb("observation", session);
					
					if (!observationExists) currentDatabaseVersion = 8;
					
					logger.debug("The true database version is: " + currentDatabaseVersion);
				}

				logger.debug("Running the update sql statements....");
				
				// All SQL statements for every pending version run before any versionN method, so
				// a method never sees its own version's schema ahead of later versions' DDL. From
				// version 3 this runs SQL for 4 through 8, then version4, version6 and version7.
				for (int i = currentDatabaseVersion + 1; i <= DATABASE_VERSION; i++)
				{
					List<String> currentSqlStatements = (ArrayList)sqlVersions.get(i);
					
					for (String currentSqlStatement : currentSqlStatements)
					{
						logger.debug("Current update sql statement: " + currentSqlStatement);
						
						SQLQuery sq = session.createSQLQuery(currentSqlStatement);
						
						sq.executeUpdate();
					}
				}
				
				logger.debug("Running the update hibernate methods....");
				
				for (int i = currentDatabaseVersion + 1; i <= DATABASE_VERSION; i++)
				{
					Boolean runFlag = (Boolean)methodVersions.get(i);
					
					if (runFlag)
					{
						// The lookup uses the literal class name, so moving or renaming this class
						// breaks every flagged version.
						Class<?> thisClass = Class.forName("com.quanora.cosmos.persistence.sql.util.SchemaHelper");
						// versionN must be a public static method taking a Session, since it is
						// looked up with getMethod and invoked with a null target.
						Method method = thisClass.getMethod("version" + i, Session.class);
						method.invoke(null, session);
					}
				}				

				logger.debug("Inserting/Updating database version preference......");
				
				if (preference == null)
				{
					preference = new Preferences();
					preference.setCode("databaseVersion");
					preference.setValue(String.valueOf(DATABASE_VERSION));
					preference.setCreatedAt(DateTimeHelper.getUnixTime());
					preference.setUpdatedAt(DateTimeHelper.getUnixTime());

					// merge returns the managed instance, so the result replaces the detached
					// object.
					preference = (Preferences)session.merge(preference);
				}
				else
				{
					preference.setValue(String.valueOf(DATABASE_VERSION));
					preference.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					preference = (Preferences)session.merge(preference);
				}
			}
			
			// Updates and the version preference commit together, so a failure leaves the
			// preference at its old value.
			transaction.commit();
			
		}
		catch (Exception e)
		{
			try
			{
				// A failed rollback is ignored so that the original exception is the one reported.
				if ((transaction != null) && (transaction.isActive())) transaction.rollback();
			}
			catch (Exception t)
			{}
			
			throw new RuntimeException(e.getMessage());
		}
		finally
		{
			session.close();
		}
	}

}
