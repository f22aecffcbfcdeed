/*
 * Creates, seeds and upgrades the application's embedded database at startup, and applies a
 * pending request to start a new deployment. checkTableExistence is the entry point. Under a
 * class-wide lock it scans the existing base tables into the shared tables field. If tables exist,
 * it runs checkForDatabaseUpdates, checkForNewDeployment and removeRecordsFromFirmware in that
 * order; if none exist, it builds the schema with Hibernate's SchemaExport and seeds reference
 * rows. checkForDatabaseUpdates reads the stored databaseVersion preference, runs each newer
 * version's SQL and then its public static versionN method by reflection, all in one transaction.
 * The DatabaseStatus singleton's tablesExist flag tells later calls that the work is done.
 */
package com.quanora.cosmos.persistence.sql.util;

import com.quanora.cosmos.persistence.PersistenceFactory;
import com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade;
import com.quanora.cosmos.persistence.pojos.AbstractSensorSuite;
import com.quanora.cosmos.persistence.pojos.AlarmActionTypes;
import com.quanora.cosmos.persistence.pojos.AlarmActions;
import com.quanora.cosmos.persistence.pojos.AlarmConditionModifiers;
import com.quanora.cosmos.persistence.pojos.AlarmConditions;
import com.quanora.cosmos.persistence.pojos.AlarmTypes;
import com.quanora.cosmos.persistence.pojos.Alarms;
import com.quanora.cosmos.persistence.pojos.DeploymentDeviceSensors;
import com.quanora.cosmos.persistence.pojos.DeploymentDevices;
import com.quanora.cosmos.persistence.pojos.Deployments;
import com.quanora.cosmos.persistence.pojos.DeviceFamily;
import com.quanora.cosmos.persistence.pojos.DeviceType;
import com.quanora.cosmos.persistence.pojos.IntervalType;
import com.quanora.cosmos.persistence.pojos.MeasurementTypes;
import com.quanora.cosmos.persistence.pojos.ModuleTypes;
import com.quanora.cosmos.persistence.pojos.Modules;
import com.quanora.cosmos.persistence.pojos.Preferences;
import com.quanora.cosmos.persistence.pojos.Products;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentResponse;
import com.quanora.cosmos.persistence.pojos.SensorFamily;
import com.quanora.cosmos.persistence.pojos.SensorType;
import com.quanora.cosmos.persistence.pojos.Status;
import com.quanora.cosmos.persistence.sql.SqlAlarmsFacade;
import com.quanora.cosmos.persistence.sql.SqlMetaDataFacade;
import com.quanora.cosmos.persistence.sql.SqlPreferencesFacade;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.util.beans.MultiLanguageAlarmActionTypeUpdate;
import com.quanora.cosmos.persistence.sql.util.beans.MultiLanguageAlarmConditionModifierUpdate;
import com.quanora.cosmos.persistence.sql.util.beans.MultiLanguageAlarmTypeUpdate;
import com.quanora.cosmos.persistence.sql.util.beans.MultiLanguageMeasurementUpdate;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaExport;

/**
 * This class handles database creation.
 * <p>
 * Turns the deployment preferences into an actual new deployment. Everything here is static and
 * shares one log4j logger.
 * <p>
 * Static data upgrades for numbered schema versions, applied through a Hibernate session the
 * caller supplies. Every change goes through merge, and nothing here flushes or commits, so the
 * caller's transaction decides when the changes reach the database.
 */
public class SchemaHelper {
	/**
	 * Shared by every static method here. Debug lines trace each startup stage, and error lines
	 * come just before each facade failure is rethrown as a RuntimeException.
	 */
	private static Logger logger = Logger.getLogger(SchemaHelper.class);
	// This is the database version number.
	// Remember to update this with the current schema version.
	private static final Integer DATABASE_VERSION = 8;
	/**
	 * Base table names from the most recent metadata scan in checkTableExistence, stored exactly
	 * as the JDBC driver reports them. checkForDatabaseUpdates reads the list through getTables to
	 * look for the firmware table, so the scan must run before that method is called.
	 */
	private static List tables;
	
    /**
     * This method checks for the existence of the database tables and creates and seeds
     * them if necessary.
     * 
     * @param config Hibernate Configuration object
     * @param factory Hibernate SessionFactory object
     */
	public static void checkTableExistence(Configuration config, SessionFactory factory, DatabaseStatus databaseStatus) {
		// Double-checked read of the shared flag. A null or false value means no call has yet
		// confirmed the tables. The unlocked read lets callers skip the lock once the flag is
		// true. The second read inside the lock stops a thread that was waiting from repeating
		// work that another thread has just finished.
		if (DatabaseStatus.getInstance().getTablesExist() == null || DatabaseStatus.getInstance().getTablesExist() == false) {
			// Locking on the class object runs the whole check, create and seed sequence for one
			// thread at a time, because the tables field and the database itself are shared by
			// every caller.
			synchronized(SchemaHelper.class) {
				// Repeats the test after the lock is taken. The flag may have changed while this
				// thread waited, for example when another thread finished seeding and set it to
				// true.
				if (DatabaseStatus.getInstance().getTablesExist() == null || DatabaseStatus.getInstance().getTablesExist() == false) {	
					// The dialect decides everything below. Only the SQLite and Derby dialects
					// enter the work. Any other value falls through with the flag left unset, so
					// every later call reads it again. The property must be present, because
					// equalsIgnoreCase is called on it.
					String dialect = config.getProperty("hibernate.dialect");
					logger.debug("Hibernate dialect: " + dialect);
					
					// Each phase below opens its own session in this variable and closes it in a
					// finally block before the next phase opens another.
					Session session = null;
					// Used only by the seeding phase. It is declared out here so the catch block
					// at the end can roll back whatever transaction was open when a seed record
					// failed.
					Transaction transaction = null;
	
					// SQLite and Derby take the same path of table scan, then update or seed. Only
					// Derby runs the authentication step first.
					if (dialect.equalsIgnoreCase("org.hibernate.dialect.SQLiteDialect") || 
						dialect.equalsIgnoreCase("org.hibernate.dialect.DerbyDialect")) {
						// For Derby, built-in user authentication is configured on every pass
						// through this branch, before the tables are listed. It uses the
						// credentials given as the db.user and db.password system properties.
						if (dialect.equalsIgnoreCase("org.hibernate.dialect.DerbyDialect")) {
							// Each credential keeps its initial value when its system property is
							// missing or has zero length. The decrypted password is therefore
							// written even when no db.password was supplied.
							String dbUser = "";
							String dbPassword = "";
							String decryptedPassword = "";
							
							// The property is read twice, once for the test and once for the
							// value. Setting it between the two reads is the caller's concern.
							if (System.getProperty("db.user") != null && System.getProperty("db.user").length() > 0) {
								dbUser = System.getProperty("db.user");
							}
							
							// db.password holds an encrypted value. Only the decrypted form ever
							// reaches the database property written below.
							if (System.getProperty("db.password") != null && System.getProperty("db.password").length() > 0) {
								dbPassword = System.getProperty("db.password");
								
								String key = "DES_KEY_PLACEHOLDER_0000000000";
								String scheme = "DES";
								try {
									// A new StringEncrypter is built from the scheme and key
									// above. Its EncryptionException is rethrown unchecked with
									// the message only, which ends checkTableExistence before any
									// table is read.
									StringEncrypter encrypt = new StringEncrypter(scheme, key);
									decryptedPassword = encrypt.decrypt(dbPassword);
								} catch (StringEncrypter.EncryptionException ee) {
									throw new RuntimeException(ee.getMessage());
								}
							}
								
							// These property calls run on every startup that reaches this branch,
							// so the stored user and password are rewritten from the system
							// properties each time.
							logger.debug("Setting up authentication on the database...");
							Statement s = null;
							try {
								// A short-lived Hibernate session is opened only to reach its JDBC
								// connection. The Derby system procedures are plain SQL calls, not
								// mapped operations.
								session = factory.openSession();
								Connection conn = session.connection();
								s = conn.createStatement();
								// Requiring authentication and choosing the BUILTIN provider makes
								// Derby check later connections against the derby.user properties,
								// one of which is written just below.
								s.executeUpdate("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.connection.requireAuthentication', 'true')");
								s.executeUpdate("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.authentication.provider', 'BUILTIN')");
								// User name and password are bound as parameters rather than spliced into the SQL
								PreparedStatement userStatement = conn.prepareStatement("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?, ?)");
								try {
									// The property name is derby.user followed by the user name.
									// For example, a db.user of admin gives derby.user.admin,
									// whose value is the decrypted password.
									userStatement.setString(1, "derby.user." + dbUser);
									userStatement.setString(2, decryptedPassword);
									// A single executeUpdate stores the user entry. Failures fall
									// to the outer catch after the finally block below closes the
									// statement.
									userStatement.executeUpdate();
								} finally {
									// The prepared statement is closed in its own finally block,
									// so it is released even when the call fails.
									userStatement.close();
								}
								// Setting propertiesOnly to true makes Derby use the
								// database-level properties written here and ignore system-wide
								// ones. This is why it is written last, after the user entry
								// exists.
								s.executeUpdate("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.database.propertiesOnly', 'true')");
		
								// The property calls were issued on the raw connection, outside
								// any Hibernate transaction. They are committed here, before the
								// finally block closes the session.
								conn.commit();
							} catch (Exception e) {
								// Any SQL or session failure is rethrown unchecked, carrying only
								// its message. The cause is not chained, so the stack trace of the
								// original failure is lost. The same pattern is repeated
								// throughout this class.
								throw new RuntimeException(e.getMessage());
							} finally {
								// Close failures are swallowed. This includes the case where no
								// statement was ever created because openSession or
								// createStatement threw first, which leaves s null.
								try { s.close(); } catch (Exception e) { }
								if (session != null) {
									session.close();
								}
							}
						}							
						
						// A fresh list is created on every pass through this branch, so names from
						// an earlier failed call do not linger into this one.
						tables = new ArrayList();
						DatabaseMetaData md = null;
						ResultSet rs = null;
						try {
							// The scan needs its own session, because the authentication session
							// above was already closed.
							session = factory.openSession();
							md = session.connection().getMetaData();
							// Passing null for catalog, schema pattern, name pattern and types
							// asks the driver for every table it knows. That includes views and
							// system tables, which the TABLE_TYPE test below filters out.
							rs = md.getTables(null, null, null, null);
							while (rs.next()) {
								String tableName = rs.getString("TABLE_NAME");
								// Only rows whose type is TABLE are kept, compared without regard
								// to case, so views and system catalogs do not count as an
								// existing schema.
								if (rs.getString("TABLE_TYPE").equalsIgnoreCase("TABLE")) {
									// Names are stored as the driver reports them. Derby reports
									// unquoted identifiers in upper case, which is why the version
									// check later looks for FIRMWARE in capitals.
									getTables().add(tableName);
								}
							}
						} catch (Exception e) {
							// A metadata failure stops the whole method before either the update
							// path or the seed path is chosen.
							throw new RuntimeException(e.getMessage());
						} finally {
							if (session != null) {
								session.close();
							}
						}
	
						// Zero base tables means a new, empty database, so execution falls through
						// to schema creation and seeding. A single base table is enough to take
						// the update path.
						logger.debug("Table size: " + tables.size());
						
						if (tables.size() > 0) {
							// The flag is set before the update steps run, since the new-deployment
							// step calls back into this method. A failed update clears it, so the
							// next call tries the updates again; after a failure of the later steps
							// the flag stays true and later calls skip this method's work.
							DatabaseStatus.getInstance().setTablesExist(true);
							
							// The three steps that follow are strictly ordered. Each runs only if
							// the one before it returned normally.
							logger.debug("Checking for database updates.....");
							try {
								// Must come first: the next two steps read and delete rows in
								// tables that an upgrade may add, such as the firmware table
								// created by the version 5 SQL.
								checkForDatabaseUpdates(factory);
							} catch (Exception e) {
								// Clearing the flag here, but not after the later steps fail,
								// means only a failed upgrade is retried in full on the next call.
								DatabaseStatus.getInstance().setTablesExist(false);
								throw new RuntimeException(e.getMessage());
							}
							
							logger.debug("Checking the new deployment flag.....");
							try {
								// Works through SqlPreferencesFacade and the SQL persistence
								// factory instead of the factory passed in, so its reads and
								// writes are not part of any session opened by this method.
								checkForNewDeployment();
							} catch (Exception e) {
								throw new RuntimeException(e.getMessage());
							}
					
							logger.debug("Removing existing records from the firmware table.....");
							try {
								// Runs on every call that finds existing tables. The firmware
								// table is therefore emptied, and its identity restarted, at each
								// such startup.
								removeRecordsFromFirmware(factory);
							} catch (Exception e) {
								throw new RuntimeException(e.getMessage());
							}
	
							// The early return keeps an existing database away from SchemaExport
							// and the seed records below.
							return;
						}
						
						logger.debug("Building the database tables....");
						// SchemaExport generates the DDL from the Hibernate mappings held by
						// config. A new database therefore matches the mapped entities directly,
						// not the version SQL in checkForDatabaseUpdates.
						SchemaExport schema = new SchemaExport(config);
						try {
							// The arguments mean: no script echoed, DDL run against the database,
							// not drop-only, and create-only. With create-only set, no drop
							// statements are issued before the tables are created.
							schema.execute(false, true, false, true);
						} catch (Exception e) {
							// A DDL failure ends the call here, before any seed row is written.
							// The flag stays unset, so the next call scans again.
							throw new RuntimeException(e.getMessage());
						}
						
						// The scan is repeated after creation so tables holds the new names. The
						// list was empty when creation began, because a non-empty one would have
						// returned above.
						try {
							// A separate session is used for the second scan. The seeding session
							// is opened later, inside the try block whose catch can drop the
							// tables.
							session = factory.openSession();
							md = session.connection().getMetaData();
							rs = md.getTables(null, null, null, null);
							while (rs.next()) {
								String tableName = rs.getString("TABLE_NAME");
								if (rs.getString("TABLE_TYPE").equalsIgnoreCase("TABLE")) {
									getTables().add(tableName);
								}
							}
						} catch (Exception e) {
							throw new RuntimeException(e.getMessage());
						} finally {
							if (session != null) {
								session.close();
							}
						}
						
						try {
						// Seeding uses one session with a separate transaction per record, so each
						// row is committed as soon as it is merged. If a later record fails, the
						// current transaction is rolled back and the new tables are dropped again.
						session = factory.openSession();
	
						// Add preferences seed records
						logger.debug("Adding prefereneces seed records...");

						// Flags that are set for the first launch after a new database is created.
						Preferences preference = new Preferences();
						// Preferences are rows keyed by code that store every value as a string,
						// including booleans and numbers. Readers parse them back, for example
						// with Boolean.parseBoolean or new Integer.
						preference.setCode("launchNewAuto");
						preference.setValue("true");
						preference.setCreatedAt(DateTimeHelper.getUnixTime());
						preference.setUpdatedAt(DateTimeHelper.getUnixTime());
						// Each merge gets its own beginTransaction and commit, so every seed row
						// is a separate unit of work on the one session.
						transaction = session.beginTransaction();
						// Hibernate's merge returns the persistent instance that carries the
						// generated identity and leaves its argument detached. That is why the
						// result is assigned back, and why rows referenced later are held in their
						// own variables.
						preference = (Preferences)session.merge(preference);
						transaction.commit();

						preference = new Preferences();
						preference.setCode("openHNMOnNew");
						preference.setValue("true");
						preference.setCreatedAt(DateTimeHelper.getUnixTime());
						preference.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						preference = (Preferences)session.merge(preference);
						transaction.commit();

						preference = new Preferences();
						// The two interval defaults are stored as the strings 60 and 600. Nothing
						// in this class reads them back.
						preference.setCode("defaultLoggingInterval");
						preference.setValue("60");
						preference.setCreatedAt(DateTimeHelper.getUnixTime());
						preference.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						preference = (Preferences)session.merge(preference);
						transaction.commit();

						preference = new Preferences();
						preference.setCode("defaultConnectionInterval");
						preference.setValue("600");
						preference.setCreatedAt(DateTimeHelper.getUnixTime());
						preference.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						preference = (Preferences)session.merge(preference);
						transaction.commit();

						preference = new Preferences();
						preference.setCode("databaseVersion");
						// The version row is written with the current DATABASE_VERSION, for
						// example the string 8. A newly built database then matches in
						// checkForDatabaseUpdates, and none of the upgrade SQL or versionN methods
						// run against it.
						preference.setValue(String.valueOf(DATABASE_VERSION.intValue()));
						preference.setCreatedAt(DateTimeHelper.getUnixTime());
						preference.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						preference = (Preferences)session.merge(preference);
						transaction.commit();
						
						// Add Interval Type records
						logger.debug("Adding interval type seed records...");
						// Interval types are lookup rows only. No seed row refers back to them, so
						// the variable is simply overwritten.
						IntervalType intervalType = new IntervalType();
						intervalType.setDescription("Connection");
						intervalType.setCreatedAt(DateTimeHelper.getUnixTime());
						intervalType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						intervalType = (IntervalType)session.merge(intervalType);
						transaction.commit();
						
						intervalType = new IntervalType();
						intervalType.setDescription("Logging");
						intervalType.setCreatedAt(DateTimeHelper.getUnixTime());
						intervalType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						intervalType = (IntervalType)session.merge(intervalType);
						transaction.commit();
						
						// Add Device Type records
						logger.debug("Adding device type seed records...");
						// Device types are held as receiver, repeater and endpoint variables,
						// because every device product seeded below points at one of them.
						DeviceType deviceType = new DeviceType();
						deviceType.setDescription("Receiver");
						deviceType.setCreatedAt(DateTimeHelper.getUnixTime());
						deviceType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						// Keeping the merged instance rather than deviceType is what lets the
						// products below store a reference that has an id.
						DeviceType receiverDeviceType = (DeviceType)session.merge(deviceType);
						transaction.commit();
						
						deviceType = new DeviceType();
						deviceType.setDescription("Repeater");
						deviceType.setCreatedAt(DateTimeHelper.getUnixTime());
						deviceType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						DeviceType repeaterDeviceType = (DeviceType)session.merge(deviceType);
						transaction.commit();
						
						deviceType = new DeviceType();
						deviceType.setDescription("Endpoint");
						deviceType.setCreatedAt(DateTimeHelper.getUnixTime());
						deviceType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						DeviceType endpointDeviceType = (DeviceType)session.merge(deviceType);
						transaction.commit();
						
						// Add Device Family records
						logger.debug("Adding device family seed records...");
						// Both device families are kept, because every product, whether device or
						// sensor, names its family.
						DeviceFamily deviceFamily = new DeviceFamily();
						deviceFamily.setDescription("Smoke Signals");
						deviceFamily.setCreatedAt(DateTimeHelper.getUnixTime());
						deviceFamily.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						DeviceFamily smokeSignalsDeviceFamily = (DeviceFamily)session.merge(deviceFamily);
						transaction.commit();
						
						deviceFamily = new DeviceFamily();
						deviceFamily.setDescription("Simplenet");
						deviceFamily.setCreatedAt(DateTimeHelper.getUnixTime());
						deviceFamily.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						DeviceFamily simplenetDeviceFamily = (DeviceFamily)session.merge(deviceFamily);
						transaction.commit();
						
						// Add Sensor Type records
						logger.debug("Adding sensor type seed records...");
						// Pulse and analog are kept because sensor products below use them. The
						// third type is merged and then overwritten, since no seed row points to
						// it.
						SensorType sensorType = new SensorType();
						sensorType.setDescription("Pulse");
						sensorType.setCreatedAt(DateTimeHelper.getUnixTime());
						sensorType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						SensorType pulseSensorType = (SensorType)session.merge(sensorType);
						transaction.commit();
						
						sensorType = new SensorType();
						sensorType.setDescription("Analog");
						sensorType.setCreatedAt(DateTimeHelper.getUnixTime());
						sensorType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						SensorType analogSensorType = (SensorType)session.merge(sensorType);
						transaction.commit();
						
						// The Analog description seeded above is also the key that version7 and
						// the version 3 probe use to find this type by description.
						sensorType = new SensorType();
						sensorType.setDescription("Smart Sensor");
						sensorType.setCreatedAt(DateTimeHelper.getUnixTime());
						sensorType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						sensorType = (SensorType)session.merge(sensorType);
						transaction.commit();
						
						// Add Sensor Family records
						logger.debug("Adding sensor family seed records...");
						// The internal and external sensor families are both referenced by the
						// sensor products seeded later, so both merged instances are kept.
						SensorFamily sensorFamily = new SensorFamily();
						sensorFamily.setDescription("Internal");
						sensorFamily.setCreatedAt(DateTimeHelper.getUnixTime());
						sensorFamily.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						SensorFamily internalSensorFamily = (SensorFamily)session.merge(sensorFamily);
						transaction.commit();
						
						sensorFamily = new SensorFamily();
						sensorFamily.setDescription("External");
						sensorFamily.setCreatedAt(DateTimeHelper.getUnixTime());
						sensorFamily.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						SensorFamily externalSensorFamily = (SensorFamily)session.merge(sensorFamily);
						transaction.commit();
						
						// Add Status records
						logger.debug("Adding status seed records...");
						// Status rows are lookup values only. None is referenced by another seed
						// row, so each merge result is overwritten.
						Status status = new Status();
						status.setDescription("Active");
						status.setCreatedAt(DateTimeHelper.getUnixTime());
						status.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						status = (Status)session.merge(status);
						transaction.commit();
						
						status = new Status();
						status.setDescription("Delayed");
						status.setCreatedAt(DateTimeHelper.getUnixTime());
						status.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						status = (Status)session.merge(status);
						transaction.commit();
						
						status = new Status();
						status.setDescription("Lost");
						status.setCreatedAt(DateTimeHelper.getUnixTime());
						status.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						status = (Status)session.merge(status);
						transaction.commit();

						status = new Status();
						status.setDescription("Removed");
						status.setCreatedAt(DateTimeHelper.getUnixTime());
						status.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						status = (Status)session.merge(status);
						transaction.commit();

						status = new Status();
						status.setDescription("Missing");
						status.setCreatedAt(DateTimeHelper.getUnixTime());
						status.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						status = (Status)session.merge(status);
						transaction.commit();
						
						// Add Module Type records
						logger.debug("Adding module type seed records...");
						// The communications module type has to be merged first, because the two
						// module rows after it take it as their module type.
						ModuleTypes moduleType = new ModuleTypes();
						moduleType.setModuleType("Communications");
						moduleType.setIsActive(1);
						moduleType.setCreatedAt(DateTimeHelper.getUnixTime());
						moduleType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						moduleType = (ModuleTypes)session.merge(moduleType);
						transaction.commit();
						
						// Add Module records
						Modules module = new Modules();
						// At this point moduleType still holds the merged communications type. It
						// is reassigned only after both modules are saved.
						module.setModuleTypeId(moduleType);
						module.setModuleCode("Wireless");
						module.setModuleDescription("Wireless");
						module.setIsActive(1);
						module.setCreatedAt(DateTimeHelper.getUnixTime());
						module.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						module = (Modules)session.merge(module);
						transaction.commit();
						
						module = new Modules();
						module.setModuleTypeId(moduleType);
						module.setModuleCode("Wired");
						module.setModuleDescription("Wired");
						module.setIsActive(1);
						module.setCreatedAt(DateTimeHelper.getUnixTime());
						module.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						module = (Modules)session.merge(module);
						transaction.commit();
						
						// The peripheral module type is added after the modules, and no module row
						// refers to it.
						moduleType = new ModuleTypes();
						moduleType.setModuleType("Peripheral");
						moduleType.setIsActive(1);
						moduleType.setCreatedAt(DateTimeHelper.getUnixTime());
						moduleType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						moduleType = (ModuleTypes)session.merge(moduleType);
						transaction.commit();
						
						// Add Measurement Type records
						logger.debug("Adding measurement type seed records...");
						// Measurement type values are lower-case keys, each with a short form and
						// a unit string. version6 rewrites the older English or French literals
						// into these same keys, so new and upgraded databases end up with the same
						// values.
						MeasurementTypes measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("temperature");
						measurementType.setMeasurementTypeShort("temp");
						measurementType.setSiUnits("°C");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						// Measurement types that a sensor product below uses as its default
						// measurement are kept in named variables. The others are merged and
						// overwritten.
						MeasurementTypes tempMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("rh");
						measurementType.setMeasurementTypeShort("rh");
						measurementType.setSiUnits("%");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes rhMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						// The light_intensity key is also what the version 3 probe in
						// checkForDatabaseUpdates looks for as evidence of version 6.
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("light_intensity");
						measurementType.setMeasurementTypeShort("li");
						measurementType.setSiUnits("Lux");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						measurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						// Current is the default measurement of the split-core current sensors and
						// of the 4-20 mA cable below.
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("current");
						measurementType.setMeasurementTypeShort("current");
						measurementType.setSiUnits("Amps");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes currentMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("voltage");
						measurementType.setMeasurementTypeShort("voltage");
						measurementType.setSiUnits("V");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes voltageMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("battery");
						measurementType.setMeasurementTypeShort("batt");
						measurementType.setSiUnits("V");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						measurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("pressure");
						measurementType.setMeasurementTypeShort("pressure");
						measurementType.setSiUnits("mbar");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						measurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						// CO2 is kept for the single CO2 sensor product seeded further down.
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("co2");
						measurementType.setMeasurementTypeShort("co2");
						measurementType.setSiUnits("ppm");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes co2MeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("dew_point");
						measurementType.setMeasurementTypeShort("dewpt");
						measurementType.setSiUnits("°C");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						measurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("wind_speed");
						measurementType.setMeasurementTypeShort("wind_speed");
						measurementType.setSiUnits("m/s");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						measurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("wind_direction");
						measurementType.setMeasurementTypeShort("wind_dir");
						measurementType.setSiUnits("°");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						measurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("gust_speed");
						measurementType.setMeasurementTypeShort("gust_speed");
						measurementType.setSiUnits("m/s");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						measurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("solar_radiation");
						measurementType.setMeasurementTypeShort("solar_rad");
						measurementType.setSiUnits("W/m²");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						measurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("rain");
						measurementType.setMeasurementTypeShort("rain");
						measurementType.setSiUnits("mm");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						measurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("par");
						measurementType.setMeasurementTypeShort("par");	
						measurementType.setSiUnits("uE");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						measurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("water_content");
						measurementType.setMeasurementTypeShort("water_cont");
						measurementType.setSiUnits("m³/m³");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes wcMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("wetness");
						measurementType.setMeasurementTypeShort("wetness");
						measurementType.setSiUnits("%");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						measurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						// Counts is the default measurement of the pulse input cable.
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("counts");
						measurementType.setMeasurementTypeShort("counts");
						measurementType.setSiUnits("#");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes countsMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("water_column");
						measurementType.setMeasurementTypeShort("wc");
						measurementType.setSiUnits("WC");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						measurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();
						
						// Unknown is the default measurement of the two generic external sensor
						// products seeded last among the products.
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("unknown");
						measurementType.setMeasurementTypeShort("unknown");
						measurementType.setSiUnits("Unknown");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes unknownMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();

						// The air velocity type is kept for the four air velocity sensor rows
						// below.
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("air_velocity");
						measurementType.setMeasurementTypeShort("av");
						measurementType.setSiUnits("m/s");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes avMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();

						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("compressed_air_flow");
						measurementType.setMeasurementTypeShort("compressed_air_flow");
						measurementType.setSiUnits("SCFM");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes compressedAirMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();

						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("energy");
						measurementType.setMeasurementTypeShort("energy");
						measurementType.setSiUnits("kWh");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes energyMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();

						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("power");
						measurementType.setMeasurementTypeShort("power");
						measurementType.setSiUnits("kW");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes powerMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();

						// Water flow is kept for the pulse water flow sensor product below.
						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("water_flow");
						measurementType.setMeasurementTypeShort("water_flow");
						measurementType.setSiUnits("gal");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes waterFlowMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();

						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("gauge_pressure");
						measurementType.setMeasurementTypeShort("gauge_pressure");
						measurementType.setSiUnits("psig");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes gaugePressureMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();

						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("differential_pressure");
						measurementType.setMeasurementTypeShort("differential_pressure");
						measurementType.setSiUnits("WC");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes differentialPressureMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();

						measurementType = new MeasurementTypes();
						measurementType.setMeasurementType("volatile_organic_compound");
						measurementType.setMeasurementTypeShort("voc");
						measurementType.setSiUnits("ppm");
						measurementType.setIsActive(1);
						measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						MeasurementTypes vocMeasurementType = (MeasurementTypes)session.merge(measurementType);
						transaction.commit();

						// Add Product records
						logger.debug("Adding products seed records...");
						// Device products carry a device type and a device family but no sensor
						// fields. The sensor products further down instead carry a sensor type,
						// sensor family and default measurement type, and leave the device type
						// unset.
						Products product = new Products();
						product.setProduct("Smoke Signals Receiver");
						product.setProductCode("ZW-RCVR");
						product.setModelNumber("5");
						product.setManufacturer("Example Logger Company");
						// Model numbers are stored as strings, just like the codes. The first
						// receiver gets 5 and the endpoint rows take other small numbers.
						product.setDeviceTypeId(receiverDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						// Endpoint products get named variables because the abstract sensor suite
						// rows below attach sensors to them by jack name.
						product = new Products();
						product.setProduct("Smoke Signals Int. Temp Only");
						product.setProductCode("ZW-ROUTER");
						product.setModelNumber("4");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(endpointDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zwRouterProduct = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Smoke Signals Int. Temp Only");
						product.setProductCode("ZW-001");
						product.setModelNumber("8");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(endpointDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zw001Product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Smoke Signals Ext. Temp, Ext. RH, Ext. 3, Pulse 4");
						product.setProductCode("ZW-005");
						product.setModelNumber("6");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(endpointDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zw005Product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Smoke Signals Ext. 1, Ext. 2, Ext. 3, Ext. 4");
						product.setProductCode("ZW-006");
						product.setModelNumber("3");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(endpointDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zw006Product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Smoke Signals Ext. Temp, Ext. RH, Ext. 3, Ext. 4");
						product.setProductCode("ZW-007");
						product.setModelNumber("2");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(endpointDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zw007Product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Smoke Signals Int. Temp, Int. RH, Ext. 3, Ext. 4");
						product.setProductCode("ZW-013");
						product.setModelNumber("1");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(endpointDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zw013Product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Smoke Signals Int. Temp, Int. RH");
						product.setProductCode("ZW-003");
						product.setModelNumber("9");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(endpointDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zw003Product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Smoke Signals Ext. 1, Ext. 2, Pulse 3, Pulse 4");
						product.setProductCode("ZW-008");
						product.setModelNumber("7");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(endpointDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zw008Product = (Products)session.merge(product);
						transaction.commit();

						// The same codes and model numbers are merged again here with the repeater
						// device type. Each code therefore has one endpoint row and one repeater
						// row, and the repeater rows get their own sensor suites under the
						// Repeaters heading.
						product = new Products();
						product.setProduct("Smoke Signals Int. Temp Only");
						product.setProductCode("ZW-ROUTER");
						product.setModelNumber("4");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(repeaterDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zwRouterRepeaterProduct = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Smoke Signals Int. Temp Only");
						product.setProductCode("ZW-001");
						product.setModelNumber("8");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(repeaterDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zw001RepeaterProduct = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Smoke Signals Ext. Temp, Ext. RH, Ext. 3, Pulse 4");
						product.setProductCode("ZW-005");
						product.setModelNumber("6");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(repeaterDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zw005RepeaterProduct = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Smoke Signals Ext. 1, Ext. 2, Ext. 3, Ext. 4");
						product.setProductCode("ZW-006");
						product.setModelNumber("3");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(repeaterDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zw006RepeaterProduct = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Smoke Signals Ext. Temp, Ext. RH, Ext. 3, Ext. 4");
						product.setProductCode("ZW-007");
						product.setModelNumber("2");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(repeaterDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zw007RepeaterProduct = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Smoke Signals Int. Temp, Int. RH, Ext. 3, Ext. 4");
						product.setProductCode("ZW-013");
						product.setModelNumber("1");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(repeaterDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zw013RepeaterProduct = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Smoke Signals Int. Temp, Int. RH");
						product.setProductCode("ZW-003");
						product.setModelNumber("9");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(repeaterDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zw003RepeaterProduct = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Smoke Signals Ext. 1, Ext. 2, Pulse 3, Pulse 4");
						product.setProductCode("ZW-008");
						product.setModelNumber("7");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(repeaterDeviceType);
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products zw008RepeaterProduct = (Products)session.merge(product);
						transaction.commit();

						// The second family's receiver and repeater are not referenced again. Its
						// two endpoint products are kept for their single-jack sensor suites.
						product = new Products();
						product.setProduct("Simplenet Receiver");
						product.setProductCode("W-RCVR-USB");
						product.setModelNumber("4097");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(receiverDeviceType);
						product.setDeviceFamilyId(simplenetDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Simplenet Repeater");
						product.setProductCode("W-REPEATER");
						product.setModelNumber("4112");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(repeaterDeviceType);
						product.setDeviceFamilyId(simplenetDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						// The temperature endpoint of the second family is kept as wtmbProduct for
						// its T1 jack.
						product = new Products();
						product.setProduct("Simplenet Temp Sensor");
						product.setProductCode("W-TMB");
						product.setModelNumber("4144");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(endpointDeviceType);
						product.setDeviceFamilyId(simplenetDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products wtmbProduct = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Simplenet Soil Moisture Sensor");
						product.setProductCode("W-SMC");
						product.setModelNumber("4145");
						product.setManufacturer("Example Logger Company");
						product.setDeviceTypeId(endpointDeviceType);
						product.setDeviceFamilyId(simplenetDeviceFamily);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products wsmcProduct = (Products)session.merge(product);
						transaction.commit();
						
						// The first sensor product. Sensor products set sensor type, sensor family
						// and default measurement, and leave the device type empty.
						product = new Products();
						product.setProduct("Air/Water/Soil Temp Sensor");
						product.setProductCode("TMCX-HX");
						product.setModelNumber("149");
						product.setManufacturer("Example Logger Company");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(tempMeasurementType);
						// isScalable is 0 for most fixed sensors. The cable products further down
						// use 1.
						product.setIsScalable(0);
						// Working range limits are kept as decimal strings, here -40 to 100.
						// version7 later compares and rewrites some of them as strings too.
						product.setWorkingRangeLo("-40");
						product.setWorkingRangeHi("100");
						// Channel types are stored as the bare numbers given, and several products
						// share one. For example, all five current sensors that follow use 26.
						product.setChannelType(1);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products tmcxhdProduct = (Products)session.merge(product);
						transaction.commit();
						
						// The five current sensors differ only in code, model number and the upper
						// end of the working range: 20, 50, 100, 200 and 600.
						product = new Products();
						product.setProduct("0 - 20 Amp split-core AC current sensor");
						product.setProductCode("CTV-A");
						product.setModelNumber("138");
						product.setManufacturer("Example Logger Company");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(currentMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("20");
						product.setChannelType(26);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();
						
						product = new Products();
						product.setProduct("0 - 50 Amp split-core AC current sensor");
						product.setProductCode("CTV-B");
						product.setModelNumber("139");
						product.setManufacturer("Example Logger Company");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(currentMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("50");
						product.setChannelType(26);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();
						
						product = new Products();
						product.setProduct("0 - 100 Amp split-core AC current sensor");
						product.setProductCode("CTV-C");
						product.setModelNumber("140");
						product.setManufacturer("Example Logger Company");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(currentMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("100");
						product.setChannelType(26);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();
						
						product = new Products();
						product.setProduct("0 - 200 Amp split-core AC current sensor");
						product.setProductCode("CTV-D");
						product.setModelNumber("141");
						product.setManufacturer("Example Logger Company");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(currentMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("200");
						product.setChannelType(26);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();
						
						product = new Products();
						product.setProduct("0 - 600 Amp split-core AC current sensor");
						product.setProductCode("CTV-E");
						product.setModelNumber("142");
						product.setManufacturer("Example Logger Company");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(currentMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("600");
						product.setChannelType(26);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();
						
						// The internal sensors leave the working range unset, unlike the external
						// ones above.
						product = new Products();
						product.setProduct("Internal Temp Sensor");
						product.setProductCode("ZW-INT-TMP1");
						product.setManufacturer("Example Logger Company");
						product.setModelNumber("1");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(internalSensorFamily);
						product.setDefaultMeasurementTypeId(tempMeasurementType);
						product.setIsScalable(0);
						product.setChannelType(1);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products intTmpProduct = (Products)session.merge(product);
						transaction.commit();
						
						// The low variant differs from the plain internal temperature sensor only
						// in name, code and model number. The suites attach it only to the router
						// products; the other endpoints get the plain one.
						product = new Products();
						product.setProduct("Internal Temp Sensor Low");
						product.setProductCode("ZW-INT-TMP1-LOW");
						product.setManufacturer("Example Logger Company");
						product.setModelNumber("3");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(internalSensorFamily);
						product.setDefaultMeasurementTypeId(tempMeasurementType);
						product.setIsScalable(0);
						product.setChannelType(1);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products intTmpProductLow = (Products)session.merge(product);
						transaction.commit();
						
						// The internal RH sensor goes on the RH jack of two endpoint products and
						// their repeater counterparts.
						product = new Products();
						product.setProduct("Internal RH Sensor");
						product.setProductCode("ZW-INT-RH1");
						product.setManufacturer("Example Logger Company");
						product.setModelNumber("2");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(internalSensorFamily);
						product.setDefaultMeasurementTypeId(rhMeasurementType);
						product.setIsScalable(0);
						product.setChannelType(2);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products intRhProduct = (Products)session.merge(product);
						transaction.commit();
						
						// The cable products below set isScalable to 1, unlike the fixed sensors
						// above.
						product = new Products();
						product.setProduct("4-20 mA cable");
						product.setProductCode("CABLE-4-20mA");
						product.setManufacturer("Example Logger Company");
						product.setModelNumber("143");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(currentMeasurementType);
						product.setIsScalable(1);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("20");
						product.setChannelType(23);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();
						
						// The two voltage divider cables differ only in code, model number and
						// upper range, 5 against 10.
						product = new Products();
						product.setProduct("Voltage Divider Cable");
						product.setProductCode("CABLE-ADAP5");
						product.setManufacturer("Example Logger Company");
						product.setModelNumber("133");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(voltageMeasurementType);
						product.setIsScalable(1);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("5");
						product.setChannelType(24);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();
						
						product = new Products();
						product.setProduct("Voltage Divider Cable");
						product.setProductCode("CABLE-ADAP10");
						product.setManufacturer("Example Logger Company");
						product.setModelNumber("134");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(voltageMeasurementType);
						product.setIsScalable(1);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("10");
						product.setChannelType(24);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();
						
						// The pulse input cable and the voltage input cable share one product
						// code. They differ in model number, sensor type and default measurement.
						product = new Products();
						product.setProduct("Pulse Input Cable");
						product.setProductCode("CABLE-2.5-STEREO");
						product.setManufacturer("Example Logger Company");
						product.setModelNumber("132");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(pulseSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(countsMeasurementType);
						product.setIsScalable(1);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("2.5");
						product.setChannelType(15);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();
						
						product = new Products();
						product.setProduct("Voltage Input Cable");
						product.setProductCode("CABLE-2.5-STEREO");
						product.setManufacturer("Example Logger Company");
						product.setModelNumber("135");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(voltageMeasurementType);
						product.setIsScalable(1);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("2.5");
						product.setChannelType(24);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();
						
						// The two transmitters start their working ranges above zero: 90 to 150
						// and 180 to 300.
						product = new Products();
						product.setProduct("ConLab 0-150 Volt AC Transmitter");
						product.setProductCode("T-CON-ACT-150");
						product.setManufacturer("Control Laboratories Ltd.");
						product.setModelNumber("144");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(voltageMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("90");
						product.setWorkingRangeHi("150");
						product.setChannelType(40);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();
						
						product = new Products();
						product.setProduct("ConLab 0-300 Volt AC Transmitter");
						product.setProductCode("T-CON-ACT-300");
						product.setManufacturer("Control Laboratories Ltd.");
						product.setModelNumber("145");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(voltageMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("180");
						product.setWorkingRangeHi("300");
						product.setChannelType(40);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						// The four air velocity rows pair lower limit 0.15 with an upper limit of
						// 5 or 10, and all share channel type 41.
						product = new Products();
						product.setProduct("Air Velocity Sensor");
						product.setProductCode("T-DCI-F900-S-O");
						product.setManufacturer("Degree Controls Inc.");
						product.setModelNumber("155");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(avMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0.15");
						product.setWorkingRangeHi("5");
						product.setChannelType(41);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Air Velocity Sensor");
						product.setProductCode("T-DCI-F900-S-P");
						product.setManufacturer("Degree Controls Inc.");
						product.setModelNumber("156");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(avMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0.15");
						product.setWorkingRangeHi("10");
						product.setChannelType(41);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Air Velocity Sensor");
						product.setProductCode("T-DCI-F900-L-O");
						product.setManufacturer("Degree Controls Inc.");
						product.setModelNumber("157");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(avMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0.15");
						product.setWorkingRangeHi("5");
						product.setChannelType(41);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Air Velocity Sensor");
						product.setProductCode("T-DCI-F900-L-P");
						product.setManufacturer("Degree Controls Inc.");
						product.setModelNumber("158");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(avMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0.15");
						product.setWorkingRangeHi("10");
						product.setChannelType(41);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						// The CO2 sensor has a working range of 0 to 4000 and channel type 27.
						product = new Products();
						product.setProduct("Telaire 7001 CO2 Sensor");
						product.setProductCode("TEL-7001");
						product.setModelNumber("194");
						product.setManufacturer("General Electric Sensing");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(co2MeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("4000");
						product.setChannelType(27);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						// A pulse-type sensor whose default measurement is water flow, with range
						// 0 to 22.
						product = new Products();
						product.setProduct("Water Flow Sensor");
						product.setProductCode("T-MINOL-130");
						product.setManufacturer("Cross Instruments");
						product.setModelNumber("170");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(pulseSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(waterFlowMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("22");
						product.setChannelType(43);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						// Each compressed air flow code is seeded twice: these pulse rows first,
						// then analog rows further down. version7 and the version 3 probe select
						// by code together with the analog sensor type, so they only ever touch
						// the analog pair.
						product = new Products();
						product.setProduct("Compressed Air Flow Sensor");
						product.setProductCode("T-CDI-5200-10S");
						product.setManufacturer("CDI Meters");
						product.setModelNumber("135");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(pulseSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(compressedAirMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("1");
						product.setWorkingRangeHi("80");
						product.setChannelType(42);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Compressed Air Flow Sensor");
						product.setProductCode("T-CDI-5400-20S");
						product.setManufacturer("CDI Meters");
						product.setModelNumber("135");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(pulseSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(compressedAirMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("3");
						product.setWorkingRangeHi("350");
						product.setChannelType(42);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Veris 480 V, 100 Amp Kilowatt Transducer");
						product.setProductCode("T-VER-8044-100");
						product.setManufacturer("Veris Industries");
						product.setModelNumber("208");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(powerMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("83.14");
						product.setChannelType(28);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Ashcroft Gauge Pressure Sensor 100 psig");
						product.setProductCode("T-ASH-G2-100");
						product.setManufacturer("Ashcroft Inc.");
						product.setModelNumber("176");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(gaugePressureMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("100");
						product.setChannelType(7);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Ashcroft Gauge Pressure Sensor 200 psig");
						product.setProductCode("T-ASH-G2-200");
						product.setManufacturer("Ashcroft Inc.");
						product.setModelNumber("177");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(gaugePressureMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("200");
						product.setChannelType(7);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						product = new Products();
						product.setProduct("Ashcroft Gauge Pressure Sensor 500 psig");
						product.setProductCode("T-ASH-G2-500");
						product.setManufacturer("Ashcroft Inc.");
						product.setModelNumber("178");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(gaugePressureMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("500");
						product.setChannelType(7);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						// This analog row has an upper range of 200. The version 3 probe looks for
						// exactly that to recognise version 7, and version7 gives older databases
						// the same 0 to 200 range.
						product = new Products();
						product.setProduct("Compressed Air Flow Sensor");
						product.setProductCode("T-CDI-5200-10S");
						product.setManufacturer("CDI Meters");
						product.setModelNumber("162");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(compressedAirMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("200");
						product.setChannelType(42);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();

						// The analog counterpart of the second code, with range 0 to 600. version7
						// writes the same range into databases created before it.
						product = new Products();
						product.setProduct("Compressed Air Flow Sensor");
						product.setProductCode("T-CDI-5400-20S");
						product.setManufacturer("CDI Meters");
						product.setModelNumber("161");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(compressedAirMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("600");
						product.setChannelType(42);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						product = (Products)session.merge(product);
						transaction.commit();
						
						// The paired cable temperature and RH sensors are kept as
						// u23002ProductTemp and u23002ProductRh. They fill the T and RH jacks of
						// two endpoint products and their repeater counterparts.
						product = new Products();
						product.setProduct("Temperature Sensor");
						product.setProductCode("CABLE-TEMP/RH (Temp)");
						product.setManufacturer("Example Logger Company");
						product.setModelNumber("187");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(internalSensorFamily);
						product.setDefaultMeasurementTypeId(tempMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("-40");
						product.setWorkingRangeHi("70");
						product.setChannelType(1);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products u23002ProductTemp = (Products)session.merge(product);
						transaction.commit();
						
						// version4 finds this row by its product code and sets channel type 2, the
						// value a new database already gets here.
						product = new Products();
						product.setProduct("Relative Humidity Sensor");
						product.setProductCode("CABLE-TEMP/RH (RH)");
						product.setManufacturer("Example Logger Company");
						product.setModelNumber("188");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(internalSensorFamily);
						product.setDefaultMeasurementTypeId(rhMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("100");
						product.setChannelType(2);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products u23002ProductRh = (Products)session.merge(product);
						transaction.commit();
						
						// The soil moisture sensor belongs to the second device family. It sits on
						// jack S1 of that family's soil moisture endpoint.
						product = new Products();
						product.setProduct("SMC Soil Moisture Sensor");
						product.setProductCode("20-Soil-5");
						product.setManufacturer("Decagon Devices Inc.");
						product.setModelNumber("189");
						product.setDeviceFamilyId(simplenetDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(wcMeasurementType);
						product.setIsScalable(0);
						product.setWorkingRangeLo("0");
						product.setWorkingRangeHi("0.550");
						product.setChannelType(18);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products soil5Product = (Products)session.merge(product);
						transaction.commit();
						
						// The two generic external sensors share model number 254 and differ in
						// sensor type. The suites put the analog one on numbered or A-prefixed
						// jacks and the pulse one on P-prefixed jacks.
						product = new Products();
						product.setProduct("External Analog Sensor");
						product.setProductCode("SS-EXT-ANALOG");
						product.setModelNumber("254");
						product.setManufacturer("Example Logger Company");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(analogSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(unknownMeasurementType);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Products extAnlgProduct = (Products)session.merge(product);
						transaction.commit();
						
						// Kept as extPlsProduct, which fills every P jack in the suites below.
						product = new Products();
						product.setProduct("External Pulse Sensor");
						product.setProductCode("SS-EXT-PULSE");
						product.setModelNumber("254");
						product.setManufacturer("Example Logger Company");
						product.setDeviceFamilyId(smokeSignalsDeviceFamily);
						product.setSensorTypeId(pulseSensorType);
						product.setSensorFamilyId(externalSensorFamily);
						product.setDefaultMeasurementTypeId(unknownMeasurementType);
						product.setIsActive(1);
						product.setCreatedAt(DateTimeHelper.getUnixTime());
						product.setUpdatedAt(DateTimeHelper.getUnixTime());
						product.setVersion(new Long(0));
						transaction = session.beginTransaction();
						Products extPlsProduct = (Products)session.merge(product);
						transaction.commit();

						// Add abstract sensor seed records
						logger.debug("Adding abstract sensor seed records...");
						// Each suite row ties a device product to the sensor product plugged into
						// one of its jacks. There is one row per jack, so a four-jack product gets
						// four rows.
						AbstractSensorSuite abstractSensor = new AbstractSensorSuite();
						// The device product must be the merged endpoint or repeater instance kept
						// above, so that the stored reference carries a generated id.
						abstractSensor.setDeviceProductId(zwRouterProduct);
						abstractSensor.setSensorProductId(intTmpProductLow);
						abstractSensor.setJackName("T");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw001Product);
						abstractSensor.setSensorProductId(intTmpProduct);
						abstractSensor.setJackName("T");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						// zw005Product gets four jacks: T and RH from the cable sensors, A1 from
						// the generic analog sensor and P1 from the generic pulse sensor.
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw005Product);
						abstractSensor.setSensorProductId(u23002ProductTemp);
						abstractSensor.setJackName("T");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw005Product);
						abstractSensor.setSensorProductId(u23002ProductRh);
						abstractSensor.setJackName("RH");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw005Product);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("A1");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw005Product);
						abstractSensor.setSensorProductId(extPlsProduct); 
						abstractSensor.setJackName("P1");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						// All four jacks of zw006Product, named 1 to 4, carry the generic analog
						// sensor.
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw006Product);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("1");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw006Product);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("2");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw006Product);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("3");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw006Product);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("4");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw007Product);
						abstractSensor.setSensorProductId(u23002ProductTemp);
						abstractSensor.setJackName("T");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw007Product);
						abstractSensor.setSensorProductId(u23002ProductRh);
						abstractSensor.setJackName("RH");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw007Product);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("3");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw007Product);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("4");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						// zw013Product and zw003Product use the internal temperature and RH
						// sensors on T and RH instead of the cable ones. Only zw013Product adds
						// analog jacks 3 and 4.
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw013Product);
						abstractSensor.setSensorProductId(intTmpProduct);
						abstractSensor.setJackName("T");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw013Product);
						abstractSensor.setSensorProductId(intRhProduct);
						abstractSensor.setJackName("RH");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();

						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw013Product);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("3");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw013Product);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("4");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw003Product);
						abstractSensor.setSensorProductId(intTmpProduct);
						abstractSensor.setJackName("T");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw003Product);
						abstractSensor.setSensorProductId(intRhProduct);
						abstractSensor.setJackName("RH");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						// zw008Product has two analog jacks, A1 and A2, and two pulse jacks, P1
						// and P2.
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw008Product);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("A1");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw008Product);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("A2");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw008Product);
						abstractSensor.setSensorProductId(extPlsProduct); 
						abstractSensor.setJackName("P1");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw008Product);
						abstractSensor.setSensorProductId(extPlsProduct); 
						abstractSensor.setJackName("P2");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();

						
						// Repeaters
						abstractSensor = new AbstractSensorSuite();
						// The repeater rows repeat the endpoint jack layout above one for one,
						// each pointing at the repeater product of the same code.
						abstractSensor.setDeviceProductId(zwRouterRepeaterProduct);
						abstractSensor.setSensorProductId(intTmpProductLow);
						abstractSensor.setJackName("T");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw001RepeaterProduct);
						abstractSensor.setSensorProductId(intTmpProduct);
						abstractSensor.setJackName("T");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw005RepeaterProduct);
						abstractSensor.setSensorProductId(u23002ProductTemp);
						abstractSensor.setJackName("T");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw005RepeaterProduct);
						abstractSensor.setSensorProductId(u23002ProductRh);
						abstractSensor.setJackName("RH");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw005RepeaterProduct);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("A1");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw005RepeaterProduct);
						abstractSensor.setSensorProductId(extPlsProduct); 
						abstractSensor.setJackName("P1");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw006RepeaterProduct);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("1");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw006RepeaterProduct);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("2");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw006RepeaterProduct);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("3");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw006RepeaterProduct);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("4");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw007RepeaterProduct);
						abstractSensor.setSensorProductId(u23002ProductTemp);
						abstractSensor.setJackName("T");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw007RepeaterProduct);
						abstractSensor.setSensorProductId(u23002ProductRh);
						abstractSensor.setJackName("RH");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw007RepeaterProduct);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("3");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw007RepeaterProduct);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("4");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw013RepeaterProduct);
						abstractSensor.setSensorProductId(intTmpProduct);
						abstractSensor.setJackName("T");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw013RepeaterProduct);
						abstractSensor.setSensorProductId(intRhProduct);
						abstractSensor.setJackName("RH");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();

						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw013RepeaterProduct);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("3");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw013RepeaterProduct);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("4");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw003RepeaterProduct);
						abstractSensor.setSensorProductId(intTmpProduct);
						abstractSensor.setJackName("T");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw003RepeaterProduct);
						abstractSensor.setSensorProductId(intRhProduct);
						abstractSensor.setJackName("RH");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw008RepeaterProduct);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("A1");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw008RepeaterProduct);
						abstractSensor.setSensorProductId(extAnlgProduct);
						abstractSensor.setJackName("A2");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw008RepeaterProduct);
						abstractSensor.setSensorProductId(extPlsProduct); 
						abstractSensor.setJackName("P1");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(zw008RepeaterProduct);
						abstractSensor.setSensorProductId(extPlsProduct); 
						abstractSensor.setJackName("P2");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						// The two second-family endpoints get one jack each: T1 with the air,
						// water and soil temperature sensor, and S1 with the soil moisture sensor.
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(wtmbProduct);
						abstractSensor.setSensorProductId(tmcxhdProduct);
						abstractSensor.setJackName("T1");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();
						
						abstractSensor = new AbstractSensorSuite();
						abstractSensor.setDeviceProductId(wsmcProduct);
						abstractSensor.setSensorProductId(soil5Product);
						abstractSensor.setJackName("S1");
						abstractSensor.setIsActive(1);
						abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
						abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
						transaction.commit();

						// Add Alarm Action Type seed records
						logger.debug("Adding alarm action type seed records...");
						// Action types carry display and behaviour flags as 0 or 1. Email is the
						// only one marked as default. Only email and text_message are marked as
						// message, multiple and system.
						AlarmActionTypes alarmActionTypes = new AlarmActionTypes();
						alarmActionTypes.setAlarmActionType("email");
						alarmActionTypes.setSortOrder(1);
						alarmActionTypes.setIsVisible(1);
						alarmActionTypes.setIsMessage(1);
						alarmActionTypes.setIsMultiple(1);
						alarmActionTypes.setIsDefault(1);
						alarmActionTypes.setIsSystem(1);
						alarmActionTypes.setIsActive(1);
						alarmActionTypes.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmActionTypes.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmActionTypes = (AlarmActionTypes)session.merge(alarmActionTypes);
						transaction.commit();

						alarmActionTypes = new AlarmActionTypes();
						alarmActionTypes.setAlarmActionType("text_message");
						alarmActionTypes.setSortOrder(2);
						alarmActionTypes.setIsVisible(1);
						alarmActionTypes.setIsMessage(1);
						alarmActionTypes.setIsMultiple(1);
						alarmActionTypes.setIsDefault(0);
						alarmActionTypes.setIsSystem(1);
						alarmActionTypes.setIsActive(1);
						alarmActionTypes.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmActionTypes.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmActionTypes = (AlarmActionTypes)session.merge(alarmActionTypes);
						transaction.commit();

						// The relay and flag actions are seeded inactive. Activate, deactivate and
						// pulse relay stay visible, while contact_host, set_flag and clear_flag
						// are hidden.
						alarmActionTypes = new AlarmActionTypes();
						alarmActionTypes.setAlarmActionType("activate_relay");
						alarmActionTypes.setSortOrder(3);
						alarmActionTypes.setIsVisible(1);
						alarmActionTypes.setIsMessage(0);
						alarmActionTypes.setIsMultiple(0);
						alarmActionTypes.setIsDefault(0);
						alarmActionTypes.setIsSystem(0);
						alarmActionTypes.setIsActive(0);
						alarmActionTypes.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmActionTypes.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmActionTypes = (AlarmActionTypes)session.merge(alarmActionTypes);
						transaction.commit();

						alarmActionTypes = new AlarmActionTypes();
						alarmActionTypes.setAlarmActionType("deactivate_relay");
						alarmActionTypes.setSortOrder(4);
						alarmActionTypes.setIsVisible(1);
						alarmActionTypes.setIsMessage(0);
						alarmActionTypes.setIsMultiple(0);
						alarmActionTypes.setIsDefault(0);
						alarmActionTypes.setIsSystem(0);
						alarmActionTypes.setIsActive(0);
						alarmActionTypes.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmActionTypes.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmActionTypes = (AlarmActionTypes)session.merge(alarmActionTypes);
						transaction.commit();

						alarmActionTypes = new AlarmActionTypes();
						alarmActionTypes.setAlarmActionType("contact_host");
						alarmActionTypes.setSortOrder(5);
						alarmActionTypes.setIsVisible(0);
						alarmActionTypes.setIsMessage(0);
						alarmActionTypes.setIsMultiple(0);
						alarmActionTypes.setIsDefault(0);
						alarmActionTypes.setIsSystem(0);
						alarmActionTypes.setIsActive(0);
						alarmActionTypes.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmActionTypes.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmActionTypes = (AlarmActionTypes)session.merge(alarmActionTypes);
						transaction.commit();

						alarmActionTypes = new AlarmActionTypes();
						alarmActionTypes.setAlarmActionType("set_flag");
						alarmActionTypes.setSortOrder(6);
						alarmActionTypes.setIsVisible(0);
						alarmActionTypes.setIsMessage(0);
						alarmActionTypes.setIsMultiple(0);
						alarmActionTypes.setIsDefault(0);
						alarmActionTypes.setIsSystem(0);
						alarmActionTypes.setIsActive(0);
						alarmActionTypes.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmActionTypes.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmActionTypes = (AlarmActionTypes)session.merge(alarmActionTypes);
						transaction.commit();

						alarmActionTypes = new AlarmActionTypes();
						alarmActionTypes.setAlarmActionType("clear_flag");
						alarmActionTypes.setSortOrder(7);
						alarmActionTypes.setIsVisible(0);
						alarmActionTypes.setIsMessage(0);
						alarmActionTypes.setIsMultiple(0);
						alarmActionTypes.setIsDefault(0);
						alarmActionTypes.setIsSystem(0);
						alarmActionTypes.setIsActive(0);
						alarmActionTypes.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmActionTypes.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmActionTypes = (AlarmActionTypes)session.merge(alarmActionTypes);
						transaction.commit();

						alarmActionTypes = new AlarmActionTypes();
						alarmActionTypes.setAlarmActionType("pulse_relay");
						alarmActionTypes.setSortOrder(8);
						alarmActionTypes.setIsVisible(1);
						alarmActionTypes.setIsMessage(0);
						alarmActionTypes.setIsMultiple(0);
						alarmActionTypes.setIsDefault(0);
						alarmActionTypes.setIsSystem(0);
						alarmActionTypes.setIsActive(0);
						alarmActionTypes.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmActionTypes.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmActionTypes = (AlarmActionTypes)session.merge(alarmActionTypes);
						transaction.commit();

						// Visible and audible close the list as active, visible, non-message
						// actions with sort orders 9 and 10.
						alarmActionTypes = new AlarmActionTypes();
						alarmActionTypes.setAlarmActionType("visible");
						alarmActionTypes.setSortOrder(9);
						alarmActionTypes.setIsVisible(1);
						alarmActionTypes.setIsMessage(0);
						alarmActionTypes.setIsMultiple(0);
						alarmActionTypes.setIsDefault(0);
						alarmActionTypes.setIsSystem(0);
						alarmActionTypes.setIsActive(1);
						alarmActionTypes.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmActionTypes.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmActionTypes = (AlarmActionTypes)session.merge(alarmActionTypes);
						transaction.commit();

						alarmActionTypes = new AlarmActionTypes();
						alarmActionTypes.setAlarmActionType("audible");
						alarmActionTypes.setSortOrder(10);
						alarmActionTypes.setIsVisible(1);
						alarmActionTypes.setIsMessage(0);
						alarmActionTypes.setIsMultiple(0);
						alarmActionTypes.setIsDefault(0);
						alarmActionTypes.setIsSystem(0);
						alarmActionTypes.setIsActive(1);
						alarmActionTypes.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmActionTypes.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmActionTypes = (AlarmActionTypes)session.merge(alarmActionTypes);
						transaction.commit();

						// Add Alarm Types seed records
						logger.debug("Adding alarm type seed records...");
						// Alarm types are inserted out of sort order. Their sortOrder values are
						// 1, 5, 3, 6, 4 and 7, and none takes 2. Only sensor_value is
						// sensor-level, and only it has a null description.
						AlarmTypes alarmType = new AlarmTypes();
						alarmType.setAlarmType("sensor_value");
						alarmType.setDescription(null);
						alarmType.setSortOrder(1);
						alarmType.setSensorLevel(1);
						alarmType.setDeviceLevel(1);
						alarmType.setHasValue(1);
						alarmType.setIsDefault(1);
						alarmType.setIsActive(1);
						alarmType.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmType = (AlarmTypes)session.merge(alarmType);
						transaction.commit();

						// Descriptions here are resource-style keys such as memory_low_desc, the
						// same form version6 writes into older databases.
						alarmType = new AlarmTypes();
						alarmType.setAlarmType("memory_low");
						alarmType.setDescription("memory_low_desc");
						alarmType.setSortOrder(5);
						alarmType.setSensorLevel(0);
						alarmType.setDeviceLevel(1);
						alarmType.setHasValue(0);
						alarmType.setIsDefault(0);
						alarmType.setIsActive(1);
						alarmType.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmType = (AlarmTypes)session.merge(alarmType);
						transaction.commit();

						// missed_connection is the only type with deviceLevel 0. It is kept for
						// the global alarm seeded below, as are battery_low and heartbeat.
						alarmType = new AlarmTypes();
						alarmType.setAlarmType("missed_connection");
						alarmType.setDescription("missed_connection_desc");
						alarmType.setSortOrder(3);
						alarmType.setSensorLevel(0);
						alarmType.setDeviceLevel(0);
						alarmType.setHasValue(1);
						alarmType.setIsDefault(0);
						alarmType.setIsActive(1);
						alarmType.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						AlarmTypes missedConnAlarmType = (AlarmTypes)session.merge(alarmType);
						transaction.commit();

						alarmType = new AlarmTypes();
						alarmType.setAlarmType("sensor_failure");
						alarmType.setDescription("sensor_failure_desc");
						alarmType.setSortOrder(6);
						alarmType.setSensorLevel(0);
						alarmType.setDeviceLevel(1);
						alarmType.setHasValue(0);
						alarmType.setIsDefault(0);
						alarmType.setIsActive(1);
						alarmType.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmType = (AlarmTypes)session.merge(alarmType);
						transaction.commit();

						// battery_low is seeded with hasValue 1, the same setting version4 and
						// version6 give the type in older databases.
						alarmType = new AlarmTypes();
						alarmType.setAlarmType("battery_low");
						alarmType.setDescription("battery_low_desc");
						alarmType.setSortOrder(4);
						alarmType.setSensorLevel(0);
						alarmType.setDeviceLevel(1);
						alarmType.setHasValue(1);
						alarmType.setIsDefault(0);
						alarmType.setIsActive(1);
						alarmType.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						AlarmTypes batteryLowAlarmType = (AlarmTypes)session.merge(alarmType);
						transaction.commit();

						alarmType = new AlarmTypes();
						alarmType.setAlarmType("heartbeat");
						alarmType.setDescription("heartbeat_desc");
						alarmType.setSortOrder(7);
						alarmType.setSensorLevel(0);
						alarmType.setDeviceLevel(1);
						alarmType.setHasValue(1);
						alarmType.setIsDefault(0);
						alarmType.setIsActive(1);
						alarmType.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmType.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						AlarmTypes heartbeatAlarmType = (AlarmTypes)session.merge(alarmType);
						transaction.commit();

						// Add Alarm Condition Modifiers seed records
						logger.debug("Adding alarm condition modifier seed records...");
						// Above and below are picked by the seed conditions further down. Above is
						// the only modifier marked as default.
						AlarmConditionModifiers alarmConditionModifier = new AlarmConditionModifiers();
						alarmConditionModifier.setAlarmConditionModifier("above");
						alarmConditionModifier.setIsDefault(1);
						alarmConditionModifier.setIsActive(1);
						alarmConditionModifier.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmConditionModifier.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						AlarmConditionModifiers aboveAlarmConditionModifier = (AlarmConditionModifiers)session.merge(alarmConditionModifier);
						transaction.commit();

						alarmConditionModifier = new AlarmConditionModifiers();
						alarmConditionModifier.setAlarmConditionModifier("below");
						alarmConditionModifier.setIsDefault(0);
						alarmConditionModifier.setIsActive(1);
						alarmConditionModifier.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmConditionModifier.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						AlarmConditionModifiers belowAlarmConditionModifier = (AlarmConditionModifiers)session.merge(alarmConditionModifier);
						transaction.commit();

						// The third modifier uses the key outside_range. version6 maps the older
						// literal with a space onto this key.
						alarmConditionModifier = new AlarmConditionModifiers();
						alarmConditionModifier.setAlarmConditionModifier("outside_range");
						alarmConditionModifier.setIsDefault(0);
						alarmConditionModifier.setIsActive(1);
						alarmConditionModifier.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmConditionModifier.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						AlarmConditionModifiers outsideAlarmConditionModifier = (AlarmConditionModifiers)session.merge(alarmConditionModifier);
						transaction.commit();

						// Add Alarms
						logger.debug("Adding alarms seed records...");
						// These three alarms get no deployment device, and all start inactive and
						// untripped. Each merged instance is kept so that its condition below can
						// point at it.
						Alarms alarm = new Alarms();
						alarm.setAlarmTypeId(missedConnAlarmType);
						alarm.setIsTripped(0);
						alarm.setIsActive(0);
						alarm.setCreatedAt(DateTimeHelper.getUnixTime());
						alarm.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Alarms missedConnAlarm = (Alarms)session.merge(alarm);
						transaction.commit();

						alarm = new Alarms();
						alarm.setAlarmTypeId(heartbeatAlarmType);
						alarm.setIsTripped(0);
						alarm.setIsActive(0);
						alarm.setCreatedAt(DateTimeHelper.getUnixTime());
						alarm.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Alarms heartbeatAlarm = (Alarms)session.merge(alarm);
						transaction.commit();

						alarm = new Alarms();
						alarm.setAlarmTypeId(batteryLowAlarmType);
						alarm.setIsTripped(0);
						alarm.setIsActive(0);
						alarm.setCreatedAt(DateTimeHelper.getUnixTime());
						alarm.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						Alarms batteryLowAlarm = (Alarms)session.merge(alarm);
						transaction.commit();

						// Add Alarm Conditions
						AlarmConditions alarmCondition = new AlarmConditions();
						// The missed connection condition uses the above modifier and sets no
						// limit.
						alarmCondition.setAlarmId(missedConnAlarm);
						alarmCondition.setAlarmConditionModifierId(aboveAlarmConditionModifier);
						alarmCondition.setIsActive(1);
						alarmCondition.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmCondition = (AlarmConditions)session.merge(alarmCondition);
						transaction.commit();

						alarmCondition = new AlarmConditions();
						alarmCondition.setAlarmId(heartbeatAlarm);
						alarmCondition.setAlarmConditionModifierId(aboveAlarmConditionModifier);
						// The heartbeat condition's high limit is 43200000.0, stored as a Float.
						// It is the only seed condition with a high limit.
						alarmCondition.setHighLimit(new Float(43200000.0));
						alarmCondition.setIsActive(1);
						alarmCondition.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmCondition = (AlarmConditions)session.merge(alarmCondition);
						transaction.commit();

						alarmCondition = new AlarmConditions();
						alarmCondition.setAlarmId(batteryLowAlarm);
						alarmCondition.setAlarmConditionModifierId(belowAlarmConditionModifier);
						// The low battery condition uses below with a low limit of 20.0 and is
						// itself inactive, unlike the other two. version4 and version6 create the
						// same alarm and condition for older databases.
						alarmCondition.setLowLimit(new Float(20.0));
						alarmCondition.setIsActive(0);
						alarmCondition.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());
						transaction = session.beginTransaction();
						alarmCondition = (AlarmConditions)session.merge(alarmCondition);
						transaction.commit();
						
						// The flag is set only after every seed record has committed. If any seed
						// step throws, this line is skipped, the tables are dropped, and the next
						// call creates and seeds them from the start.
						DatabaseStatus.getInstance().setTablesExist(true);
						} catch (Exception e) {
							try {
								if (transaction != null) {
									// The isActive guard covers failures that happen after a
									// commit or between transactions. A rollback failure is
									// ignored so that the drop below still runs.
									if (transaction.isActive()) transaction.rollback();
								}
							} catch (Exception t) {
							}
							// A half-seeded database would be taken for a complete one by the
							// next call.
							try {
								// drop(false, true) runs the drop DDL against the database without
								// echoing a script. A failed drop is ignored, so the seed error is
								// the one that is rethrown.
								schema.drop(false, true);
							} catch (Exception d) {
							}
							// The flag was never set on this path, so the next call finds no
							// tables and starts over from creation.
							throw new RuntimeException(e.getMessage());
						} finally {
							if (session != null) {
								session.close();
							}
						}
					}
				} else {
					// Reached by a thread that waited on the lock while another thread finished.
					// The thread name is logged to show which caller skipped the work.
					logger.debug("The database tables already exist... Thread: " + Thread.currentThread().getName());
				}
			}
		} else {
			// The fast path once the flag is true. No lock is taken, and neither the update nor
			// the firmware steps run again.
			logger.debug("The database tables already exist...Thread: " + Thread.currentThread().getName());
		}
    }

	/**
	 * Determines the registered database version and applies the schema updates needed to reach DATABASE_VERSION.
	 */
	private static void checkForDatabaseUpdates(SessionFactory factory)
	{
		// Maps each version number to the native SQL that moves a database to it from the previous
		// version. Both maps need an entry for every number from 2 up to DATABASE_VERSION, because
		// the loops below read each one without a null check.
		Map sqlVersions = new HashMap();
		// Maps each version to whether a Java step named version plus that number must also run.
		// Raising DATABASE_VERSION means adding entries to both maps and, when the flag is true,
		// writing the matching public static method.
		Map methodVersions = new HashMap();
		// The list variable is replaced with a new ArrayList before each version. Reusing one list
		// would give every version the statements of all the others.
		List<String> sqlStatements = new ArrayList<String>();
		// Starts at 1, so a database without a databaseVersion preference receives every update
		// from 2 upward.
		Integer currentDatabaseVersion = 1;
		// Holds the loaded version row, if there is one, so the end of the method updates that row
		// instead of inserting a second one.
		Preferences preference = null;
		
		
		// Version 2 of the database
		sqlStatements.add("alter table devices add column firmware_version varchar(50)");
		sqlVersions.put(2, sqlStatements);
		methodVersions.put(2, new Boolean(false));
		
		// Version 3 of the database
		sqlStatements = new ArrayList<String>();		
		// Widens the column to varchar(255) using the ALTER ... SET DATA TYPE form.
		sqlStatements.add("alter table devices alter parent_serial_number set data type varchar(255)");
		sqlVersions.put(3, sqlStatements);
		methodVersions.put(3, new Boolean(false));
		
		// Version 4 of the database
		sqlStatements = new ArrayList<String>();
		// Versions 4, 6 and 7 have no SQL; their changes are data updates made by version4,
		// version6 and version7. The empty list still has to be present for the SQL loop.
		sqlVersions.put(4, sqlStatements);
		methodVersions.put(4, new Boolean(true));
		
		// Version 5 of the database
		sqlStatements = new ArrayList<String>();
		// Version 5 creates the firmware table with an identity primary key and a foreign key to
		// products. removeRecordsFromFirmware later restarts this identity at 1.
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
		// Version 8 has neither SQL nor a method, so moving to 8 only rewrites the version
		// preference. The version 3 probe recognises an 8 database by the absence of the
		// observation table.
		sqlVersions.put(8, sqlStatements);
		methodVersions.put(8, new Boolean(false));

		
		// Apply the sql statements and hibernate methods of each version newer than the current database version.


		Session session = null;
		// Kept outside the try so that the catch can roll back whatever this transaction has done
		// so far.
		Transaction transaction = null;
		
		try
		{
			// One session and one transaction cover reading the version, every pending statement,
			// every versionN method and the preference write. They commit or roll back together.
			session = factory.openSession();
			transaction = session.beginTransaction();
			
			// HQL against the mapped Preferences entity. The value is a string, parsed as an
			// integer below, so a non-numeric value fails the whole update through the catch.
			Query q = session.createQuery("from Preferences as p where p.code = :code");
			q.setParameter("code", "databaseVersion");
			
			List preferences = q.list();
			
			// No matching row leaves the starting value of 1 in place, and preference stays null
			// so a row is inserted at the end.
			if ((preferences != null) && (preferences.size() > 0))
			{
				// When several rows share the code, the first one returned is used.
				preference = (Preferences)preferences.get(0);				
				currentDatabaseVersion = new Integer(preference.getValue());
			}

			logger.debug("Current database version: " + currentDatabaseVersion);
			
			// Refuse to run an older application against a newer database.
			if (currentDatabaseVersion > DATABASE_VERSION)	throw new RuntimeException("Application/Database mismatch.  The database is newer than the application.");
			
			// intValue on both sides compares the numbers. With == on two Integer objects, values
			// outside the small cached range would be compared by reference.
			if (currentDatabaseVersion.intValue() != DATABASE_VERSION.intValue())
			{
				logger.debug("Database versions don't match......");
				
				// A stored value of 3 is not taken at face value. The checks below test the schema
				// and data for signs of later versions, and each later match overwrites an earlier
				// one, so the result is the highest version that matched.
				if (currentDatabaseVersion == 3)
				{
					logger.debug("The user went back to version 3.0.  Verifying what version the database is.....");
					
					// If the firmware table exists, the database is at least version 5.
					if (getTables().contains("FIRMWARE")) currentDatabaseVersion = 5;
					
					// light_intensity is the key form that version6 and a fresh seed both write.
					// Finding it raises the version to 6.
					q = session.createQuery("from MeasurementTypes as m where m.measurementType = :measurementType");
					q.setParameter("measurementType", "light_intensity");
					List measurementTypes = q.list();
					
					// An empty result leaves whatever the firmware test decided, either 3 or 5.
					if ((measurementTypes != null) && (measurementTypes.size() > 0)) currentDatabaseVersion = 6;
										
					// Native SQL returns the raw id column, which is cast to Integer below and
					// used in the product test.
					q = session.createSQLQuery("select id from sensor_type where description = :description");
					q.setString("description", "Analog");
					List sensorTypes = q.list();
					Integer analogSensorType = null;
					
					if ((sensorTypes != null) && (sensorTypes.size() > 0))
					{
						// Only the first Analog row is used. If there is none, analogSensorType
						// stays null, and the intValue call below throws into the catch.
						analogSensorType = (Integer)sensorTypes.get(0);
					}
					
					// If the analog T-CDI-5200-10S product exists, the database is at least version 7.
					q = session.createSQLQuery("select id from products where product_code = :productCode and sensor_type_id = :sensorTypeId and working_range_hi = :workingRangeHi");
					// The product test uses native column names, so it depends on the table layout
					// and not on the mapping.
					q.setParameter("productCode", "T-CDI-5200-10S");
					q.setParameter("sensorTypeId", analogSensorType.intValue());
					// working_range_hi is matched against the string 200, because the range
					// columns hold text.
					q.setParameter("workingRangeHi", "200");
					
					List products = q.list();
					
					// Finding the analog row with an upper range of 200, the value version7
					// writes, raises the version to 7.
					if ((products != null) && (products.size() > 0)) currentDatabaseVersion = 7;
					
					// If the observation table no longer exists, the database is at version 8.
					SqlMetaDataFacade mFacade = new SqlMetaDataFacade();
					// isTableInDb gets the open session. A false result sets 8 no matter what the
					// earlier checks found.
					boolean observationExists = mFacade.isTableInDb("observation", session);
					
					if (!observationExists) currentDatabaseVersion = 8;
					
					logger.debug("The true database version is: " + currentDatabaseVersion);
				}

				logger.debug("Running the update sql statements....");
				
				// Runs the SQL of every version above the current one, in ascending order.
				// Example: a stored 3 with a firmware table, light_intensity, no analog 200 row
				// and an observation table resolves to 6, so i takes 7 and 8, whose lists are
				// empty.
				for (int i = currentDatabaseVersion + 1; i <= DATABASE_VERSION; i++)
				{
					// The cast assumes the map holds an ArrayList for every version, which the
					// entries built above provide.
					List<String> currentSqlStatements = (ArrayList)sqlVersions.get(i);
					
					for (String currentSqlStatement : currentSqlStatements)
					{
						logger.debug("Current update sql statement: " + currentSqlStatement);
						
						// Each statement runs through the same session, so it belongs to the
						// transaction opened above.
						SQLQuery sq = session.createSQLQuery(currentSqlStatement);
						
						// Nothing checks whether a column or table already exists. A statement's
						// change must not already be present, or the statement fails and the whole
						// update rolls back.
						sq.executeUpdate();
					}
				}
				
				logger.debug("Running the update hibernate methods....");
				
				// The version methods run in a second pass, after the SQL of every pending
				// version. From 1, for example, the SQL for 2, 3 and 5 runs first, then version4,
				// version6 and version7.
				for (int i = currentDatabaseVersion + 1; i <= DATABASE_VERSION; i++)
				{
					// runFlag is unboxed in the test below, so a version with no entry in
					// methodVersions stops the loop with an exception that the catch turns into a
					// rollback.
					Boolean runFlag = (Boolean)methodVersions.get(i);
					
					if (runFlag)
					{
						// The method is found by name at run time. It must stay public, static,
						// named version plus the number, and take exactly one Session. A rename is
						// not caught by the compiler and shows up as a failed update.
						Class<?> thisClass = Class.forName("com.quanora.cosmos.persistence.sql.util.SchemaHelper");
						Method method = thisClass.getMethod("version" + i, Session.class);
						// The target is null because the method is static. The session passed in
						// holds the open transaction, so the method's merges commit or roll back
						// with everything else.
						method.invoke(null, session);
					}
				}				

				logger.debug("Inserting/Updating database version preference......");
				
				// No version row was found, so one is created. A database that started at the
				// default of 1 gets a new row with the value 8.
				if (preference == null)
				{
					preference = new Preferences();
					preference.setCode("databaseVersion");
					// String.valueOf on the Integer gives its decimal text, for example 8, which
					// is the form the query above parses back.
					preference.setValue(String.valueOf(DATABASE_VERSION));
					preference.setCreatedAt(DateTimeHelper.getUnixTime());
					preference.setUpdatedAt(DateTimeHelper.getUnixTime());

					preference = (Preferences)session.merge(preference);
				}
				else
				{
					// The loaded row is updated in place. merge on an instance this session loaded
					// returns that same instance.
					preference.setValue(String.valueOf(DATABASE_VERSION));
					preference.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					preference = (Preferences)session.merge(preference);
				}
			}
			
			// Also reached when the versions already match. The transaction then contains only the
			// version query.
			transaction.commit();
			
		}
		catch (Exception e)
		{
			try
			{
				// The rollback undoes whatever the transaction can undo. A failure during rollback
				// is ignored, so the original message is the one rethrown.
				if ((transaction != null) && (transaction.isActive())) transaction.rollback();
			}
			catch (Exception t)
			{}
			
			// Exceptions from versionN arrive wrapped by the reflective call, so the message
			// rethrown is the wrapper's.
			throw new RuntimeException(e.getMessage());
		}
		finally
		{
			// The session is closed in every case, after either a commit or a rollback.
			if (session != null) session.close();
		}
	}

    /**
     * Checks the preferences and, if creating a deployment was requested,
     * creates a new deployment. If copying was requested, the new deployment
     * is a copy of the current one and its alarms are copied along.
     */
    private static void checkForNewDeployment() {
        // createNewDeployment, copyOldDeployment and newDeploymentName are separate preference
        // rows. Only createNewDeployment decides whether anything happens, and the copy preference
        // chooses between copying and starting fresh.
        Preferences createPreference = null;
        Preferences copyPreference = null;
        Preferences namePreference = null;
        // The preference facade and the deployment facade do their own database work. Nothing here
        // shares a session with the other methods of this class.
        SqlPreferencesFacade pf = new SqlPreferencesFacade();
        RegisterDeploymentRequest rdReq = new RegisterDeploymentRequest();
        // The SQL persistence factory supplies the facade that is used both to fetch the current
        // deployment and to register new ones.
        PersistenceFactory persistenceFactory = PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL);
        RegisterDeploymentFacade rdFacade = persistenceFactory.registerDeployment();
        RegisterDeploymentResponse rdResponse = null;

        try {
            // A lookup failure is logged and rethrown, ending startup work at
            // checkTableExistence's catch.
            createPreference = pf.getPreferenceByCode("createNewDeployment");
        }
        catch (HOBOSQLException hse) {
            logger.error("Database Error: " + hse.getMessage());
            throw new RuntimeException(hse.getMessage());
        }

        // Boolean.parseBoolean accepts true in any letter case and returns false for null or any
        // other text, so a missing value counts as not requested.
        if (createPreference != null && Boolean.parseBoolean(createPreference.getValue())) // Preference Found and User Asked to Create a New Deployment
        {
            try {
                copyPreference = pf.getPreferenceByCode("copyOldDeployment");
            }
            catch (HOBOSQLException hse) {
                logger.error("Database Error: " + hse.getMessage());
                throw new RuntimeException(hse.getMessage());
            }

            try {
                // Both branches below call getValue on this preference without a null check, so a
                // newDeploymentName row must exist whenever creation is requested.
                namePreference = pf.getPreferenceByCode("newDeploymentName");
            }
            catch (HOBOSQLException hse) {
                logger.error("Database Error: " + hse.getMessage());
                throw new RuntimeException(hse.getMessage());
            }

            // There are three outcomes. If copy is true, the deployment is copied; if the copy row
            // holds anything else, a fresh deployment is made. If there is no copy row at all,
            // neither branch runs and createNewDeployment stays true, so the request is seen again
            // on the next run.
            if (copyPreference != null && Boolean.parseBoolean(copyPreference.getValue())) // Copy was Found and it was True
            {
                // Get the old deployment first
                rdReq.setCurrentOnly(true);
                // The response is checked for an error message before its deployment is used as
                // the copy source.
                rdResponse = rdFacade.registerDeployment(rdReq);

                // Only a response that carries an error message is treated as failure. The
                // deployment is read from it right afterwards.
                if(rdResponse != null && rdResponse.getErrorMessage() != null) {
                    logger.error("Database Error: " + rdResponse.getErrorMessage().getMessage());
                    throw new RuntimeException(rdResponse.getErrorMessage().getMessage());
                }
                Deployments currentDeployment = rdResponse.getDeployment();

                // Copied Deployment Info
                Deployments copiedDeployment = DeepCopy.copy(currentDeployment);
                // One timestamp serves as the activation time of the new deployment.
                Long currentTime = DateTimeHelper.getUnixTime();

                // Modify Properties on the new copied deployment
                copiedDeployment.setId(null);
                // The copy's description comes from newDeploymentName. With the id cleared just
                // above, registering it stores a new deployment instead of updating the current
                // one.
                copiedDeployment.setDescription(namePreference.getValue());
                copiedDeployment.setActivateAt(currentTime);

                // Save the new copied deployment to the Database
                rdReq = new RegisterDeploymentRequest();
                rdReq.setDeployment(copiedDeployment);
                // The second register call saves the copy. Its response must again be checked
                // before the returned deployment is used.
                rdResponse = rdFacade.registerDeployment(rdReq);
                if(rdResponse != null && rdResponse.getErrorMessage() != null) {
                    logger.error("Database Error: " + rdResponse.getErrorMessage().getMessage());
                    currentDeployment = null;
                    copiedDeployment = null;
                    throw new RuntimeException(rdResponse.getErrorMessage().getMessage());
                }
                logger.debug("Finished saving the copied deployment...");
                // The registered copy replaces the local one, so the device and sensor lists read
                // below are those the facade returned after saving.
                copiedDeployment = rdResponse.getDeployment();

                // Get the deployment's devices
                logger.debug("Copying the alarms...");
                // Devices of the old and new deployments are paired by list position. The copy
                // must list its devices in the same order and have at least as many, because index
                // i of one is taken as the counterpart of index i of the other.
                List deploymentDevices = currentDeployment.getDeploymentDevices();
                logger.debug("Old Deployment Devices # " + deploymentDevices.size());
                List copiedDeploymentDevices = copiedDeployment.getDeploymentDevices();
                logger.debug("Copied Deployment Devices # " + copiedDeploymentDevices.size());
                DeploymentDevices deploymentDevice = null;
                DeploymentDevices copiedDeploymentDevice = null;
                List<Alarms> alarms = null;
                List<AlarmActions> alarmActions = null;
                List<AlarmConditions> alarmConditions = null;
                // A deployment with no devices skips the whole alarm copy and goes straight to
                // resetting the preferences.
                if (deploymentDevices != null && deploymentDevices.size() > 0) {
                    // One alarms facade is reused for every alarm saved in the loop.
                    SqlAlarmsFacade af = new SqlAlarmsFacade();
                    for (int i = 0; i < deploymentDevices.size(); i++) {
                        deploymentDevice = (DeploymentDevices) deploymentDevices.get(i);
                        copiedDeploymentDevice = (DeploymentDevices) copiedDeploymentDevices.get(i);
                        // Each device's alarms are copied into a new list before the loop iterates
                        // over them.
                        alarms = new ArrayList<Alarms>(deploymentDevice.getAlarms());
                        if (alarms != null && alarms.size() > 0)
                        {
                            Alarms newAlarm = null;
                            Alarms alarm = null;
                            AlarmActions alarmAction = null;
                            AlarmActions newAlarmAction = null;
                            AlarmConditions alarmCondition = null;
                            AlarmConditions newAlarmCondition = null;
                            List<DeploymentDeviceSensors> deploymentDeviceSensors = null;
                            List<DeploymentDeviceSensors> copiedDeploymentDeviceSensors = null;
                            for (Iterator alarmIt = alarms.iterator(); alarmIt.hasNext(); )
                            {
                                alarm = (Alarms)alarmIt.next();

                                // Skip inactive sensor-level alarms
                                if(alarm.getIsActive().intValue() == 0 && alarm.getAlarmTypeId().getSensorLevel().intValue() == 1) { continue; }

                                // Example of the filter above: an inactive alarm whose type has
                                // sensorLevel 1 is skipped, while an inactive device-level alarm
                                // or any active alarm is rebuilt here. The new object is built
                                // field by field, so it gets no id and has action, condition and
                                // log lists of its own.
                                newAlarm = new Alarms();
                                newAlarm.setAlarmActions(new ArrayList<AlarmActions>());
                                newAlarm.setAlarmConditions(new ArrayList<AlarmConditions>());
                                newAlarm.setAlarmLogs(new ArrayList<>());
                                // The alarm type, tripped state and timestamps are taken as they
                                // are. Only created and updated get the current time.
                                newAlarm.setAlarmTypeId(alarm.getAlarmTypeId());
                                newAlarm.setChecked(alarm.isChecked());
                                newAlarm.setClearedAt(alarm.getClearedAt());
                                newAlarm.setCreatedAt(DateTimeHelper.getUnixTime());
                                // The new alarm hangs off the copied device at the same list
                                // position as the original.
                                newAlarm.setDeploymentDeviceId(copiedDeploymentDevice);
                                newAlarm.setDescription(alarm.getDescription());
                                newAlarm.setIsActive(alarm.getIsActive());
                                newAlarm.setIsTripped(alarm.getIsTripped());
                                newAlarm.setTrippedAt(alarm.getTrippedAt());
                                newAlarm.setUpdatedAt(DateTimeHelper.getUnixTime());

                                // Build alarm actions
                                alarmActions = new ArrayList<AlarmActions>(alarm.getAlarmActions());
                                if (alarmActions != null && alarmActions.size() > 0)
                                {
                                    for (Iterator alarmActionIt = alarmActions.iterator(); alarmActionIt.hasNext(); )
                                    {
                                        alarmAction = (AlarmActions)alarmActionIt.next();
                                        // Each action is rebuilt, pointed at newAlarm and added to
                                        // its list before the single saveAlarm call below.
                                        newAlarmAction = new AlarmActions();
                                        newAlarmAction.setActOnClear(alarmAction.getActOnClear());
                                        newAlarmAction.setAlarmActionTypeId(alarmAction.getAlarmActionTypeId());
                                        newAlarmAction.setAlarmId(newAlarm);
                                        newAlarmAction.setCreatedAt(DateTimeHelper.getUnixTime());
                                        newAlarmAction.setIsActive(alarmAction.getIsActive());
                                        newAlarmAction.setRecipient(alarmAction.getRecipient());
                                        newAlarmAction.setUpdatedAt(DateTimeHelper.getUnixTime());
                                        newAlarm.getAlarmActions().add(newAlarmAction);
                                    }
                                }

                                // Build alarm conditions
                                alarmConditions = new ArrayList<AlarmConditions>(alarm.getAlarmConditions());
                                if (alarmConditions != null && alarmConditions.size() > 0)
                                {
                                    for (Iterator alarmConditionIt = alarmConditions.iterator(); alarmConditionIt.hasNext(); )
                                    {
                                        alarmCondition = (AlarmConditions)alarmConditionIt.next();
                                        // Conditions keep the original modifier, limits and
                                        // counts. Only the sensor reference needs translating,
                                        // because it names a sensor row of the old deployment.
                                        newAlarmCondition = new AlarmConditions();
                                        newAlarmCondition.setAlarmConditionModifierId(alarmCondition.getAlarmConditionModifierId());
                                        newAlarmCondition.setAlarmId(newAlarm);
                                        newAlarmCondition.setBatteryAlarmNodesOnly(alarmCondition.isBatteryAlarmNodesOnly());
                                        newAlarmCondition.setCreatedAt(DateTimeHelper.getUnixTime());

                                        // Point the condition at the copied sensor matching the original one
                                        if (alarmCondition.getDeploymentDeviceSensorId() != null)
                                        {
                                            // The sensor lists are rebuilt for each condition that
                                            // names a sensor. A condition without one keeps a null
                                            // sensor.
                                            deploymentDeviceSensors = new ArrayList<DeploymentDeviceSensors>(deploymentDevice.getDeploymentDeviceSensors());
                                            logger.debug("Old Deployment Device Sensors # " + deploymentDeviceSensors.size());
                                            copiedDeploymentDeviceSensors = new ArrayList<DeploymentDeviceSensors>(copiedDeploymentDevice.getDeploymentDeviceSensors());
                                            logger.debug("Copied Deployment Device Sensors # " + copiedDeploymentDeviceSensors.size());
                                            // If either device has no sensors, the search is
                                            // skipped and the condition's sensor stays unset.
                                            if (deploymentDeviceSensors != null && deploymentDeviceSensors.size() > 0 && copiedDeploymentDeviceSensors != null && copiedDeploymentDeviceSensors.size() > 0)
                                            {
                                                for (Iterator deploymentDeviceSensorIterator = deploymentDeviceSensors.iterator(); deploymentDeviceSensorIterator.hasNext();)
                                                {
                                                    DeploymentDeviceSensors deploymentDeviceSensor = (DeploymentDeviceSensors)deploymentDeviceSensorIterator.next();
                                                    logger.debug("Deployment Device Sensor Id: " + deploymentDeviceSensor.getId().intValue());
                                                    logger.debug("Alarm Condition Deployment Device Sensor Id: " + alarmCondition.getDeploymentDeviceSensorId().getId().intValue());
                                                    // Ids are compared as int values. The search first
                                                    // finds the old device's sensor row that this
                                                    // condition points at, then the copied device's row
                                                    // for the same underlying sensor. Example: a
                                                    // condition on old row 12 whose sensor id is 5 gets
                                                    // the copied row whose sensor id is also 5.
                                                    if (deploymentDeviceSensor.getId().intValue() == alarmCondition.getDeploymentDeviceSensorId().getId().intValue()) {
                                                        for (Iterator copiedDeploymentDeviceSensorIterator = copiedDeploymentDeviceSensors.iterator(); copiedDeploymentDeviceSensorIterator.hasNext();)
                                                        {
                                                            DeploymentDeviceSensors copiedDeploymentDeviceSensor = (DeploymentDeviceSensors)copiedDeploymentDeviceSensorIterator.next();
                                                            logger.debug("Copied Sensor Id: " + copiedDeploymentDeviceSensor.getSensorId().getId().intValue());
                                                            logger.debug("Sensor Id: " + deploymentDeviceSensor.getSensorId().getId().intValue());
                                                            if (copiedDeploymentDeviceSensor.getSensorId().getId().intValue() == deploymentDeviceSensor.getSensorId().getId().intValue())
                                                            {
                                                                newAlarmCondition.setDeploymentDeviceSensorId(copiedDeploymentDeviceSensor);
                                                                // Stops at the first copied row for that sensor.
                                                                // When none matches, the new condition's sensor
                                                                // stays unset.
                                                                break;
                                                            }
                                                        }
                                                        // The old row has been found, so the outer search
                                                        // ends whether or not a copied match existed.
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        // The remaining fields are copied after the sensor
                                        // mapping. Only the timestamps get fresh values.
                                        newAlarmCondition.setHighLimit(alarmCondition.getHighLimit());
                                        newAlarmCondition.setHysteresisCount(alarmCondition.getHysteresisCount());
                                        newAlarmCondition.setIsActive(alarmCondition.getIsActive());
                                        newAlarmCondition.setLowLimit(alarmCondition.getLowLimit());
                                        newAlarmCondition.setSampleCount(alarmCondition.getSampleCount());
                                        newAlarmCondition.setTrippedValue(alarmCondition.getTrippedValue());
                                        newAlarmCondition.setUnitOfMeasurement(alarmCondition.getUnitOfMeasurement());
                                        newAlarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());
                                        newAlarm.getAlarmConditions().add(newAlarmCondition);
                                    }
                                }

                                try {
                                    // Alarms are saved one at a time through the alarms facade. A
                                    // failure stops the loop before the preferences are reset, so
                                    // the request stays pending.
                                    af.saveAlarm(newAlarm);
                                }
                                catch (HOBOSQLException hse) {
                                    logger.error("Database Error: " + hse.getMessage());
                                    currentDeployment = null;
                                    copiedDeployment = null;
                                    throw new RuntimeException(hse.getMessage());
                                }
                            }
                        }
                    }
                }

                currentDeployment = null;
                copiedDeployment = null;

                // Update the preferences to false
                createPreference.setValue("false");
                // The flags are cleared only after every alarm has been copied. The name
                // preference is left as it is.
                createPreference.setUpdatedAt(DateTimeHelper.getUnixTime());
                copyPreference.setValue("false");
                copyPreference.setUpdatedAt(DateTimeHelper.getUnixTime());

                try {
                    // Writing both flags back as false ends the request, so the next startup does
                    // not create another deployment.
                    pf.save(createPreference);
                    pf.save(copyPreference);
                }
                catch (HOBOSQLException hse) {
                    logger.error("Database Error: " + hse.getMessage());
                    throw new RuntimeException(hse.getMessage());
                }
            }
            else if (copyPreference != null) // Copy preference exists, but doesn't have a value of TRUE
            {
                SqlAlarmsFacade af = new SqlAlarmsFacade();
                // The fresh deployment has an empty device list and a fixed notes text, is named
                // from newDeploymentName, and is activated now.
                Deployments deployment = new Deployments();
                Long currentTime = DateTimeHelper.getUnixTime();
                deployment.setDescription(namePreference.getValue());
                deployment.setActivateAt(currentTime);
                deployment.setNotes("Some deployment notes.");
                deployment.setDeploymentDevices(new ArrayList<DeploymentDevices>());

                // Save the new deployment to the Database
                rdReq = new RegisterDeploymentRequest();
                rdReq.setDeployment(deployment);
                // A response error ends the method before any alarm is reset, so the request stays
                // set.
                rdResponse = rdFacade.registerDeployment(rdReq);

                if(rdResponse != null && rdResponse.getErrorMessage() != null) {
                    logger.error("Database Error: " + rdResponse.getErrorMessage().getMessage());
                    throw new RuntimeException(rdResponse.getErrorMessage().getMessage());
                }

                // Reset the global alarms
                Alarms maxMissingAlarm = null;
                try {
                    // Each of the three lookups must return an alarm. The id is logged, and the
                    // device test below calls methods on the result without a null check.
                    maxMissingAlarm = af.getMaxMissingAlarm();
                }
                catch (HOBOSQLException hse) {
                    logger.error("Database Error: " + hse.getMessage());
                    throw new RuntimeException(hse.getMessage());
                }
                logger.debug("Max Missing Alarm Id: " + maxMissingAlarm.getId());
                Alarms maxLowBatteryAlarm = null;
                try {
                    maxLowBatteryAlarm = af.getMaxLowBatteryAlarm();
                }
                catch (HOBOSQLException hse) {
                    logger.error("Database Error: " + hse.getMessage());
                    throw new RuntimeException(hse.getMessage());
                }
                logger.debug("Max Low Battery Alarm Id: " + maxLowBatteryAlarm.getId());
                Alarms maxHeartbeatAlarm = null;
                try {
                    maxHeartbeatAlarm = af.getMaxHeartbeatAlarm();
                }
                catch (HOBOSQLException hse) {
                    logger.error("Database Error: " + hse.getMessage());
                    throw new RuntimeException(hse.getMessage());
                }

                // Missing alarm
                if (maxMissingAlarm.getDeploymentDeviceId() != null) // Attached to a deployment device: save a copy as a new global alarm
                {
                    // When the fetched alarm is tied to a device, the same object is turned into a
                    // new global alarm. Its id and device are cleared, it becomes inactive and
                    // untripped, and it gets fresh timestamps.
                    maxMissingAlarm.setId(null); // New alarm needs to be saved
                    maxMissingAlarm.setDeploymentDeviceId(null); // Not assigned to a device yet
                    maxMissingAlarm.setIsActive(0);
                    maxMissingAlarm.setIsTripped(0);
                    maxMissingAlarm.setCreatedAt(DateTimeHelper.getUnixTime());
                    maxMissingAlarm.setUpdatedAt(DateTimeHelper.getUnixTime());
                    maxMissingAlarm.setVersion(null);
                    // Conditions and actions are copied into new lists so that their ids can be
                    // cleared while iterating, without touching the alarm's own collections.
                    List<AlarmConditions> alarmConditions = new ArrayList<AlarmConditions>(maxMissingAlarm.getAlarmConditions());
                    List<AlarmConditions> newAlarmConditions = new ArrayList<AlarmConditions>();
                    AlarmConditions alarmCondition = null;
                    for (Iterator alarmConditionIt = alarmConditions.iterator(); alarmConditionIt.hasNext(); )
                    {
                        alarmCondition = (AlarmConditions)alarmConditionIt.next();
                        logger.debug("Alarm Condition Id To Be Copied: " + alarmCondition.getId());
                        // Each condition keeps its object and data but loses its id before it goes
                        // into the list set on the alarm below.
                        alarmCondition.setId(null);
                        newAlarmConditions.add(alarmCondition);
                    }
                    List<AlarmActions> alarmActions = new ArrayList<AlarmActions>(maxMissingAlarm.getAlarmActions());
                    List<AlarmActions> newAlarmActions = new ArrayList<AlarmActions>();
                    AlarmActions alarmAction = null;
                    for (Iterator alarmActionIt = alarmActions.iterator(); alarmActionIt.hasNext(); )
                    {
                        alarmAction = (AlarmActions)alarmActionIt.next();
                        logger.debug("Alarm Action Id To Be Copied: " + alarmAction.getId());
                        alarmAction.setId(null);
                        newAlarmActions.add(alarmAction);
                    }
                    // The alarm's collections are replaced with the id-cleared lists just built.
                    maxMissingAlarm.setAlarmConditions(newAlarmConditions);
                    maxMissingAlarm.setAlarmActions(newAlarmActions);
                    // Logs are not carried over; the copy starts with an empty log list.
                    maxMissingAlarm.setAlarmLogs(new ArrayList<>());
                    try {
                        af.saveAlarm(maxMissingAlarm);
                    }
                    catch (HOBOSQLException hse) {
                        logger.error("Database Error: " + hse.getMessage());
                        throw new RuntimeException(hse.getMessage());
                    }
                }
                else // Already a global alarm
                {
                    // An alarm that is already global is reset in place. It keeps its id and
                    // becomes inactive and untripped.
                    maxMissingAlarm.setIsActive(0);
                    maxMissingAlarm.setIsTripped(0);
                    maxMissingAlarm.setUpdatedAt(DateTimeHelper.getUnixTime());

                    try {
                        af.saveAlarm(maxMissingAlarm); // This is the global alarm
                    }
                    catch (HOBOSQLException hse) {
                        logger.error("Database Error: " + hse.getMessage());
                        throw new RuntimeException(hse.getMessage());
                    }
                }

                // Heartbeat alarm
                if (maxHeartbeatAlarm.getDeploymentDeviceId() != null) // Attached to a deployment device: save a copy as a new global alarm
                {
                    // The heartbeat alarm gets the same two cases: a device-bound alarm becomes a
                    // new global copy, and a global one is reset in place.
                    maxHeartbeatAlarm.setId(null); // New alarm needs to be saved
                    maxHeartbeatAlarm.setDeploymentDeviceId(null); // Not assigned to a device yet
                    maxHeartbeatAlarm.setIsActive(0);
                    maxHeartbeatAlarm.setIsTripped(0);
                    maxHeartbeatAlarm.setCreatedAt(DateTimeHelper.getUnixTime());
                    maxHeartbeatAlarm.setUpdatedAt(DateTimeHelper.getUnixTime());
                    List<AlarmConditions> alarmConditions = new ArrayList<AlarmConditions>(maxHeartbeatAlarm.getAlarmConditions());
                    List<AlarmConditions> newAlarmConditions = new ArrayList<AlarmConditions>();
                    AlarmConditions alarmCondition = null;
                    for (Iterator alarmConditionIt = alarmConditions.iterator(); alarmConditionIt.hasNext(); )
                    {
                        alarmCondition = (AlarmConditions)alarmConditionIt.next();
                        logger.debug("Alarm Condition Id To Be Copied: " + alarmCondition.getId());
                        alarmCondition.setId(null);
                        newAlarmConditions.add(alarmCondition);
                    }
                    List<AlarmActions> alarmActions = new ArrayList<AlarmActions>(maxHeartbeatAlarm.getAlarmActions());
                    List<AlarmActions> newAlarmActions = new ArrayList<AlarmActions>();
                    AlarmActions alarmAction = null;
                    for (Iterator alarmActionIt = alarmActions.iterator(); alarmActionIt.hasNext(); )
                    {
                        alarmAction = (AlarmActions)alarmActionIt.next();
                        logger.debug("Alarm Action Id To Be Copied: " + alarmAction.getId());
                        alarmAction.setId(null);
                        newAlarmActions.add(alarmAction);
                    }
                    maxHeartbeatAlarm.setAlarmConditions(newAlarmConditions);
                    maxHeartbeatAlarm.setAlarmActions(newAlarmActions);
                    maxHeartbeatAlarm.setAlarmLogs(new ArrayList<>());
                    try {
                        af.saveAlarm(maxHeartbeatAlarm);
                    }
                    catch (HOBOSQLException hse) {
                        logger.error("Database Error: " + hse.getMessage());
                        throw new RuntimeException(hse.getMessage());
                    }
                }
                else // Already a global alarm
                {
                    maxHeartbeatAlarm.setIsActive(0);
                    maxHeartbeatAlarm.setIsTripped(0);
                    maxHeartbeatAlarm.setUpdatedAt(DateTimeHelper.getUnixTime());

                    try {
                        af.saveAlarm(maxHeartbeatAlarm); // This is the global alarm
                    }
                    catch (HOBOSQLException hse) {
                        logger.error("Database Error: " + hse.getMessage());
                        throw new RuntimeException(hse.getMessage());
                    }
                }

                // Low battery alarm
                if (maxLowBatteryAlarm.getDeploymentDeviceId() != null) // Attached to a deployment device: save a copy as a new global alarm
                {
                    // The low battery alarm follows the same two cases as the missing and
                    // heartbeat alarms above.
                    maxLowBatteryAlarm.setId(null); // New alarm needs to be saved
                    maxLowBatteryAlarm.setDeploymentDeviceId(null); // Not assigned to a device yet
                    maxLowBatteryAlarm.setIsActive(0);
                    maxLowBatteryAlarm.setIsTripped(0);
                    maxLowBatteryAlarm.setCreatedAt(DateTimeHelper.getUnixTime());
                    maxLowBatteryAlarm.setUpdatedAt(DateTimeHelper.getUnixTime());
                    List<AlarmConditions> alarmConditions = new ArrayList<AlarmConditions>(maxLowBatteryAlarm.getAlarmConditions());
                    List<AlarmConditions> newAlarmConditions = new ArrayList<AlarmConditions>();
                    AlarmConditions alarmCondition = null;
                    for (Iterator alarmConditionIt = alarmConditions.iterator(); alarmConditionIt.hasNext(); )
                    {
                        alarmCondition = (AlarmConditions)alarmConditionIt.next();
                        logger.debug("Alarm Condition Id To Be Copied: " + alarmCondition.getId());
                        alarmCondition.setId(null);
                        newAlarmConditions.add(alarmCondition);
                    }
                    List<AlarmActions> alarmActions = new ArrayList<AlarmActions>(maxLowBatteryAlarm.getAlarmActions());
                    List<AlarmActions> newAlarmActions = new ArrayList<AlarmActions>();
                    AlarmActions alarmAction = null;
                    for (Iterator alarmActionIt = alarmActions.iterator(); alarmActionIt.hasNext(); )
                    {
                        alarmAction = (AlarmActions)alarmActionIt.next();
                        logger.debug("Alarm Action Id To Be Copied: " + alarmAction.getId());
                        alarmAction.setId(null);
                        newAlarmActions.add(alarmAction);
                    }
                    maxLowBatteryAlarm.setAlarmConditions(newAlarmConditions);
                    maxLowBatteryAlarm.setAlarmActions(newAlarmActions);
                    maxLowBatteryAlarm.setAlarmLogs(new ArrayList<>());
                    try {
                        af.saveAlarm(maxLowBatteryAlarm);
                    }
                    catch (HOBOSQLException hse) {
                        logger.error("Database Error: " + hse.getMessage());
                        throw new RuntimeException(hse.getMessage());
                    }
                }
                else // Already a global alarm
                {
                    maxLowBatteryAlarm.setIsActive(0);
                    maxLowBatteryAlarm.setIsTripped(0);
                    maxLowBatteryAlarm.setUpdatedAt(DateTimeHelper.getUnixTime());

                    try {
                        af.saveAlarm(maxLowBatteryAlarm); // This is the global alarm
                    }
                    catch (HOBOSQLException hse) {
                        logger.error("Database Error: " + hse.getMessage());
                        throw new RuntimeException(hse.getMessage());
                    }
                }

                // Update the preferences to false
                createPreference.setValue("false");
                createPreference.setUpdatedAt(DateTimeHelper.getUnixTime());
                copyPreference.setValue("false");
                copyPreference.setUpdatedAt(DateTimeHelper.getUnixTime());

                try {
                    // As in the copy branch, both flags are written back as false once all three
                    // alarms have been handled.
                    pf.save(createPreference);
                    pf.save(copyPreference);
                }
                catch (HOBOSQLException hse) {
                    logger.error("Database Error: " + hse.getMessage());
                    throw new RuntimeException(hse.getMessage());
                }
            }
        }
    }

    /**
     * Empties the firmware table and restarts its identity at 1 in one transaction, so the next
     * firmware row gets id 1 again. Any failure rolls the transaction back and is rethrown
     * unchecked.
     */
    private static void removeRecordsFromFirmware(SessionFactory factory) {
        Session session = null;
        Transaction transaction = null;
        try {
            session = factory.openSession();
            transaction = session.beginTransaction();
            // An HQL bulk delete runs directly in the database, without loading the Firmware
            // entities into the session.
            Query query = session.createQuery("delete from Firmware");
            query.executeUpdate();
            // reset the id sequence as well
            query = session.createSQLQuery("alter table firmware alter column id restart with 1");
            // The identity restart uses native SQL because HQL has no such statement. It targets
            // the column created by the version 5 SQL.
            query.executeUpdate();
            transaction.commit();
        } catch (Exception e) {
            try {
                // The guard skips the rollback when the transaction never started or has already
                // ended.
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception e1) {
            }
            throw new RuntimeException(e.getMessage());
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /*
     * This is to handle small schema changes related to Version 4.
     * 
     */
    public static void version4(Session session) {
        // Data changes for version 4, made on the caller's session and committed with it. The RH
        // cable product gets channel type 2, the battery low type gets a description and hasValue
        // 1, and a global low battery alarm with a below condition is added.
        List products = new ArrayList();
        List alarmTypes = new ArrayList();
        List alarmConditionModifiers = new ArrayList();
        try {
            // Only the first product with this code is changed. If there is none, this step is
            // skipped.
            Query q = session.createQuery("from Products as p where p.productCode = :productCode");
            q.setParameter("productCode", "CABLE-TEMP/RH (RH)");
            products = q.list();
            if (products != null && products.size() > 0) {
                logger.debug("Product Id: " + ((Products) products.get(0)).getId());
                Products product = (Products) products.get(0);
                product.setChannelType(2);
                product.setUpdatedAt(DateTimeHelper.getUnixTime());
                session.merge(product);
            }

            q = session.createQuery("from AlarmTypes as a where a.alarmType = :alarmType");
            // The battery_low key is resolved through the Persistence bundle for the default
            // locale, and the row is found by the text that comes back. A missing key throws
            // MissingResourceException, which the catch wraps.
            q.setParameter("alarmType", ResourceBundle
                    .getBundle("com/quanora/cosmos/persistence/Persistence").getString(
                            "battery_low"));
            alarmTypes = q.list();
            // With no matching alarm type, neither the alarm nor its condition is created.
            if (alarmTypes != null && alarmTypes.size() > 0) {
                logger.debug("Alarm Type Id: " + ((AlarmTypes) alarmTypes.get(0)).getId());
                AlarmTypes alarmType = (AlarmTypes) alarmTypes.get(0);
                // The description is also taken from the bundle, so the stored text depends on the
                // bundle and locale in use.
                alarmType.setDescription(ResourceBundle
                        .getBundle("com/quanora/cosmos/persistence/Persistence").getString(
                                "battery_low_desc"));
                alarmType.setHasValue(1);
                alarmType.setUpdatedAt(DateTimeHelper.getUnixTime());
                // The merged type is kept so that the new alarm refers to the persistent instance.
                alarmType = (AlarmTypes) session.merge(alarmType);
                // The alarm has no deployment device and starts inactive and untripped, like the
                // global low battery alarm that a new database gets.
                Alarms alarm = new Alarms();
                alarm.setAlarmTypeId(alarmType);
                alarm.setIsTripped(0);
                alarm.setIsActive(0);
                alarm.setCreatedAt(DateTimeHelper.getUnixTime());
                alarm.setUpdatedAt(DateTimeHelper.getUnixTime());
                alarm = (Alarms) session.merge(alarm);

                // The below modifier is also found by bundle text. If it is missing, the alarm
                // stays without a condition.
                q = session.createQuery("from AlarmConditionModifiers as a where a.alarmConditionModifier = :alarmConditionModifier");
                q.setParameter("alarmConditionModifier", ResourceBundle
                        .getBundle("com/quanora/cosmos/persistence/Persistence").getString(
                                "below"));
                alarmConditionModifiers = q.list();
                if (alarmConditionModifiers != null
                        && alarmConditionModifiers.size() > 0) {
                    logger.debug("Alarm Condition Modifier Id: "
                            + ((AlarmConditionModifiers) alarmConditionModifiers.get(0)).getId());
                    AlarmConditionModifiers alarmConditionModifier = (AlarmConditionModifiers) alarmConditionModifiers.get(0);
                    AlarmConditions alarmCondition = new AlarmConditions();
                    alarmCondition.setAlarmId(alarm);
                    alarmCondition.setAlarmConditionModifierId(alarmConditionModifier);
                    // Low limit 20.0 and inactive, the same values the fresh seed gives the low
                    // battery condition.
                    alarmCondition.setLowLimit(new Float(20.0f));
                    alarmCondition.setIsActive(0);
                    alarmCondition.setCreatedAt(DateTimeHelper.getUnixTime());
                    alarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());
                    alarmCondition = (AlarmConditions) session
                            .merge(alarmCondition);
                }
            }
        } catch (Exception e) {
            // Any failure is rethrown as a RuntimeException. The reflective caller in
            // checkForDatabaseUpdates catches it and rolls back the shared transaction.
            throw new RuntimeException(e.getMessage());
        }
    }

	/********************************************************************************
	 * 
	 * version6 method is here to update the database to version 6
	 * 
	 *******************************************************************************/
	public static void version6(Session session) {
		// The first step adds the low battery alarm only when no alarm uses the bundle's battery
		// low type yet, so a database that got it from version4 does not get a second one.
		try {
			// **************************************************************************************************
			// If the resource bundle version of the "battery low" alarm type exists but no alarm uses it yet,
			// add the low battery alarm together with its "below" condition
			
			logger.debug("Searching for the resource bundle version of the battery low alarm type...");

			Query q = session.createQuery("from AlarmTypes as a where a.alarmType = :alarmType");
			// As in version4, the type is found by the text the Persistence bundle gives for
			// battery_low in the default locale.
			q.setParameter("alarmType", ResourceBundle.getBundle("com/quanora/cosmos/persistence/Persistence").getString("battery_low"));

			List<AlarmTypes> alarmTypes = (List<AlarmTypes>)q.list();
			if (alarmTypes != null && alarmTypes.size() > 0) {
				logger.debug("Resource version of the low battery alarm type found...");
				
				AlarmTypes alarmType = alarmTypes.get(0);
				
				// The type instance itself is bound as the parameter, so the count compares alarm
				// type references.
				q = session.createQuery("select count(a) from Alarms as a where a.alarmTypeId = :alarmTypeId");
				q.setParameter("alarmTypeId", alarmType);
				
				// A count query returns one Long. Zero means no alarm of this type exists, whether
				// global or on any device.
				Long alarmCount = (Long)q.uniqueResult();
				
				if (alarmCount.longValue() == 0) {
					logger.debug("The low battery alarm wasn't found...");
					
					// The type's description and hasValue are updated before the alarm is created,
					// matching what version4 does.
					alarmType.setDescription(ResourceBundle.getBundle("com/quanora/cosmos/persistence/Persistence").getString("battery_low_desc"));
					alarmType.setHasValue(1);
					alarmType.setUpdatedAt(DateTimeHelper.getUnixTime());
					alarmType = (AlarmTypes)session.merge(alarmType);
					
					logger.debug("Modified the alarm type...");
					
					// The new alarm is global, inactive and untripped, just like the seeded one.
					Alarms alarm = new Alarms();
					alarm.setAlarmTypeId(alarmType);
					alarm.setIsTripped(0);
					alarm.setIsActive(0);
					alarm.setCreatedAt(DateTimeHelper.getUnixTime());
					alarm.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					alarm = (Alarms)session.merge(alarm);
					
					logger.debug("Added the low battery alarm...");
					
					// If the below modifier is not found, the alarm is still added but without a
					// condition.
					q = session.createQuery("from AlarmConditionModifiers as a where a.alarmConditionModifier = :alarmConditionModifier");
					q.setParameter("alarmConditionModifier", ResourceBundle.getBundle("com/quanora/cosmos/persistence/Persistence").getString("below"));
					
					List<AlarmConditionModifiers> alarmConditionModifiers = (List<AlarmConditionModifiers>)q.list();
					if (alarmConditionModifiers != null && alarmConditionModifiers.size() > 0) {
						
						logger.debug("Alarm Condition Modifier Id: " + alarmConditionModifiers.get(0).getId());
						
						AlarmConditionModifiers alarmConditionModifier = alarmConditionModifiers.get(0);
						AlarmConditions alarmCondition = new AlarmConditions();
						alarmCondition.setAlarmId(alarm);
						alarmCondition.setAlarmConditionModifierId(alarmConditionModifier);
						// The same 20.0 low limit and inactive state as the seed and version4.
						alarmCondition.setLowLimit(new Float(20.0F));
						alarmCondition.setIsActive(0);
						alarmCondition.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						alarmCondition = (AlarmConditions)session.merge(alarmCondition);
						
						logger.debug("Added the alarm condition for the low battery alarm...");
					}						
				}		
				
			}
		} catch (Exception e) {
			// This first try block ends the method on failure, so the renaming below is skipped
			// when the alarm step fails.
			throw new RuntimeException(e.getMessage());
		}
		// **************************************************************************************************
		// Replace English or French literal values in the type tables with their resource keys
		// **************************************************************************************************
		logger.debug("Running hibernate update method.....");

		// The second step uses four lists that pair English and French literals, which older
		// databases may hold, with the key values a new database is seeded with. Each entry is
		// searched by its English text first and then by its French text.
		List<MultiLanguageMeasurementUpdate> measUpdates = new ArrayList<MultiLanguageMeasurementUpdate>();
		List<MultiLanguageAlarmActionTypeUpdate> aatUpdates = new ArrayList<MultiLanguageAlarmActionTypeUpdate>();
		List<MultiLanguageAlarmTypeUpdate> atUpdates = new ArrayList<MultiLanguageAlarmTypeUpdate>();
		List<MultiLanguageAlarmConditionModifierUpdate> acmUpdates = new ArrayList<MultiLanguageAlarmConditionModifierUpdate>();
		
		// For example, the first entry pairs Temperature and Température with temperature and
		// temp, the same measurement type and short form the fresh seed writes.
		measUpdates.add(new MultiLanguageMeasurementUpdate("Temperature", "Température", "temperature", "temp"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("RH", "RH", "rh", "rh"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Light intensity", "Intensité lumineuse", "light_intensity", "li"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Current", "Intensité", "current", "current"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Voltage", "Tension", "voltage", "voltage"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Battery", "Pile", "battery", "batt"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Pressure", "Pression", "pressure", "pressure"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("CO2", "CO2", "co2", "co2"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Dew Point", "Point de rosée", "dew_point", "dewpt"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Wind Speed", "Vitesse du vent", "wind_speed", "wind_speed"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Wind Direction", "Direction du vent", "wind_direction", "wind_dir"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Gust Speed", "Vitesse de rafale", "gust_speed", "gust_speed"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Solar Radiation", "Rayonnement solaire", "solar_radiation", "solar_rad"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Rain", "Pluie", "rain", "rain"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("PAR", "PAR", "par", "par"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Water Content", "Teneur en eau", "water_content", "water_cont"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Wetness", "Humectation", "wetness", "wetness"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Counts", "Comptes", "counts", "counts"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Water Column", "Colonne d'eau", "water_column", "wc"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Unknown", "Inconnu", "unknown", "unknown"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Air Velocity", "Vitesse de l'air", "air_velocity", "av"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Compressed Air Flow", "Débit d'air comprimé", "compressed_air_flow", "compressed_air_flow"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Energy", "énergie", "energy", "energy"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Power", "Alimentation", "power", "power"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Water Flow", "Débit d'eau", "water_flow", "water_flow"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Gauge Pressure", "Pression manométrique", "gauge_pressure", "gauge_pressure"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Differential Pressure", "Pression différentielle", "differential_pressure", "differential_pressure"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Volatile Organic Compound", "Composé organique volatil", "volatile_organic_compound", "voc"));
		
		// Action type entries carry no short form, only the key that replaces the literal.
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Email", "Courriel", "email"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Text Message", "SMS", "text_message"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Activate Relay", "Activer relais", "activate_relay"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Deactivate Relay", "Désactiver relais", "deactivate_relay"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Contact host", "Contacter hôte", "contact_host"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Set flag", "Définir indicateur", "set_flag"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Clear Flag", "Effacer indicateur", "clear_flag"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Pulse Relay", "Relais d'impulsion", "pulse_relay"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Visible", "Visible", "visible"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Audible", "Audible", "audible"));
		
		// Alarm type entries also carry a description key, which is null for sensor_value as in
		// the fresh seed.
		atUpdates.add(new MultiLanguageAlarmTypeUpdate("Sensor Value", "Valeur de capteur", "sensor_value", null));
		atUpdates.add(new MultiLanguageAlarmTypeUpdate("Memory Low", "Mémoire quasi saturée", "memory_low", "memory_low_desc"));
		atUpdates.add(new MultiLanguageAlarmTypeUpdate("Missed Connection", "Connexion ratée", "missed_connection", "missed_connection_desc"));
		atUpdates.add(new MultiLanguageAlarmTypeUpdate("Sensor Failure", "Panne de capteur", "sensor_failure", "sensor_failure_desc"));
		atUpdates.add(new MultiLanguageAlarmTypeUpdate("Battery Low", "Batterie faible", "battery_low", "battery_low_desc"));
		atUpdates.add(new MultiLanguageAlarmTypeUpdate("Heartbeat", "Battement cardiaque", "heartbeat", "heartbeat_desc"));
		
		acmUpdates.add(new MultiLanguageAlarmConditionModifierUpdate("above", "au-dessus", "above"));
		acmUpdates.add(new MultiLanguageAlarmConditionModifierUpdate("below", "en dessous", "below"));
		// The third modifier maps outside range, written with a space, to the outside_range key.
		acmUpdates.add(new MultiLanguageAlarmConditionModifierUpdate("outside range", "en dehors de la plage", "outside_range"));
		
		try {
			// For each entry, the English literal is tried, and the French one only if no row
			// matches. At most one row per entry is changed, the first one returned, and an entry
			// that matches neither literal changes nothing.
			for (MultiLanguageMeasurementUpdate measUpdate : measUpdates) {
				logger.debug("Searching for the english measurement string...");

				List<MeasurementTypes> measurementTypes = new ArrayList<MeasurementTypes>();
				
				Query q = session.createQuery("from MeasurementTypes as m where m.measurementType = :measurementType");
				q.setParameter("measurementType", measUpdate.getEnglishWhereString());

				measurementTypes = (List<MeasurementTypes>)q.list();
				
				if (measurementTypes != null && measurementTypes.size() > 0) {
					
					MeasurementTypes measurementType = measurementTypes.get(0);
					// Both the long and short measurement values are replaced, so the short form
					// is reset too when the long literal matched.
					measurementType.setMeasurementType(measUpdate.getMeasurementTypeResourceString());
					measurementType.setMeasurementTypeShort(measUpdate.getMeasurementTypeShortResourceString());
					measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					logger.debug("Updating measurement type id: " + measurementType.getId());

					// merge on the row this session just loaded. The change reaches the database
					// when the caller's transaction commits.
					session.merge(measurementType);
				} else {
					
					logger.debug("Searching for the french measurement string...");

					measurementTypes = new ArrayList<MeasurementTypes>();
					
					q = session.createQuery("from MeasurementTypes as m where m.measurementType = :measurementType");
					// The French search uses the same query text with the other literal, and falls
					// back to no change when it also finds nothing.
					q.setParameter("measurementType", measUpdate.getFrenchWhereString());

					measurementTypes = (List<MeasurementTypes>)q.list();
					
					if (measurementTypes != null && measurementTypes.size() > 0) {
						
						MeasurementTypes measurementType = measurementTypes.get(0);
						measurementType.setMeasurementType(measUpdate.getMeasurementTypeResourceString());
						measurementType.setMeasurementTypeShort(measUpdate.getMeasurementTypeShortResourceString());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						logger.debug("Updating measurement type id: " + measurementType.getId());

						session.merge(measurementType);
					}
				}
			}
			
			// Action types use the same English-then-French search and change only the action type
			// value.
			for (MultiLanguageAlarmActionTypeUpdate aatUpdate : aatUpdates) {
				logger.debug("Searching for the english alarm action type string....");

				List<AlarmActionTypes> alarmActionTypes = new ArrayList<AlarmActionTypes>();
				
				Query q = session.createQuery("from AlarmActionTypes as a where a.alarmActionType = :alarmActionType");
				q.setParameter("alarmActionType", aatUpdate.getEnglishWhereString());

				alarmActionTypes = (List<AlarmActionTypes>)q.list();
				
				if (alarmActionTypes != null && alarmActionTypes.size() > 0) {
					
					AlarmActionTypes alarmActionType = alarmActionTypes.get(0);
					alarmActionType.setAlarmActionType(aatUpdate.getAlarmActionTypeResourceString());
					alarmActionType.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					logger.debug("Updating alarm action type id: " + alarmActionType.getId());

					session.merge(alarmActionType);
				} else {
					
					logger.debug("Searching for the french alarm action type string....");

					alarmActionTypes = new ArrayList<AlarmActionTypes>();
					
					q = session.createQuery("from AlarmActionTypes as a where a.alarmActionType = :alarmActionType");
					q.setParameter("alarmActionType", aatUpdate.getFrenchWhereString());

					alarmActionTypes = (List<AlarmActionTypes>)q.list();
					
					if (alarmActionTypes != null && alarmActionTypes.size() > 0) {
						
						AlarmActionTypes alarmActionType = alarmActionTypes.get(0);
						alarmActionType.setAlarmActionType(aatUpdate.getAlarmActionTypeResourceString());
						alarmActionType.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						logger.debug("Updating alarm action type id: " + alarmActionType.getId());

						session.merge(alarmActionType);
					}
				}
			}
			
			// Alarm types take both the type key and the description key from the entry.
			for (MultiLanguageAlarmTypeUpdate atUpdate : atUpdates) {
				logger.debug("Searching for the english alarm type string.....");

				List<AlarmTypes> alarmTypes = new ArrayList<AlarmTypes>();
				
				Query q = session.createQuery("from AlarmTypes as a where a.alarmType = :alarmType");
				q.setParameter("alarmType", atUpdate.getEnglishWhereString());

				alarmTypes = (List<AlarmTypes>)q.list();
				
				if (alarmTypes != null && alarmTypes.size() > 0) {
					
					AlarmTypes alarmType = alarmTypes.get(0);
					alarmType.setAlarmType(atUpdate.getAlarmTypeResourceString());
					// The description is overwritten whatever it held before, including with null
					// for sensor_value.
					alarmType.setDescription(atUpdate.getDescriptionResourceString());
					alarmType.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					logger.debug("Updating alarm type id: " + alarmType.getId());

					session.merge(alarmType);					
				} else {
					
					logger.debug("Searching for the french alarm type string....");

					alarmTypes = new ArrayList<AlarmTypes>();
					
					q = session.createQuery("from AlarmTypes as a where a.alarmType = :alarmType");
					q.setParameter("alarmType", atUpdate.getFrenchWhereString());

					alarmTypes = (List<AlarmTypes>)q.list();
					
					if (alarmTypes != null && alarmTypes.size() > 0) {
						
						AlarmTypes alarmType = alarmTypes.get(0);
						alarmType.setAlarmType(atUpdate.getAlarmTypeResourceString());
						alarmType.setDescription(atUpdate.getDescriptionResourceString());
						alarmType.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						logger.debug("Updating alarm type id: " + alarmType.getId());

						session.merge(alarmType);					
					}
				}
					
			}

			// Condition modifiers follow the same pattern. For above and below the English literal
			// is already the key, so those rows are matched and rewritten with the same value.
			for (MultiLanguageAlarmConditionModifierUpdate acmUpdate : acmUpdates) {
				logger.debug("Searching for the english alarm condition modifier string....");

				List<AlarmConditionModifiers> alarmConditionModifiers = new ArrayList<AlarmConditionModifiers>();
				
				Query q = session.createQuery("from AlarmConditionModifiers as a where a.alarmConditionModifier = :alarmConditionModifier");
				q.setParameter("alarmConditionModifier", acmUpdate.getEnglishWhereString());

				alarmConditionModifiers = (List<AlarmConditionModifiers>)q.list();
				
				if (alarmConditionModifiers != null && alarmConditionModifiers.size() > 0) {
					
					AlarmConditionModifiers alarmConditionModifier = alarmConditionModifiers.get(0);
					alarmConditionModifier.setAlarmConditionModifier(acmUpdate.getAlarmConditionModifierResourceString());
					alarmConditionModifier.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					logger.debug("Updating alarm condition modifier id: " + alarmConditionModifier.getId());

					session.merge(alarmConditionModifier);					
				} else {
					
					logger.debug("Searching for the french alarm condition modifier string....");

					alarmConditionModifiers = new ArrayList<AlarmConditionModifiers>();
					
					q = session.createQuery("from AlarmConditionModifiers as a where a.alarmConditionModifier = :alarmConditionModifier");
					q.setParameter("alarmConditionModifier", acmUpdate.getFrenchWhereString());

					alarmConditionModifiers = (List<AlarmConditionModifiers>)q.list();
					
					if (alarmConditionModifiers != null && alarmConditionModifiers.size() > 0) {
						
						AlarmConditionModifiers alarmConditionModifier = alarmConditionModifiers.get(0);
						alarmConditionModifier.setAlarmConditionModifier(acmUpdate.getAlarmConditionModifierResourceString());
						alarmConditionModifier.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						logger.debug("Updating alarm condition modifier id: " + alarmConditionModifier.getId());

						session.merge(alarmConditionModifier);					
					}
				}
			}
			
		} catch (Exception e) {
			// A failure in any of the four loops is rethrown. Merges already made are undone by
			// the caller's rollback.
			throw new RuntimeException(e.getMessage());
		}
	}

	/********************************************************************************
	 * 
	 * version7 method is here to update the database to version 7
	 * 
	 *******************************************************************************/
	@SuppressWarnings("unchecked")
	public static void version7(Session session) {

		// Data changes for version 7. The analog rows of the two compressed air flow sensors get
		// working ranges of 0 to 200 and 0 to 600, matching what a new database is seeded with.
		// The pulse rows with the same codes are left as they are.
		List<Products> products = new ArrayList<Products>();
		List<SensorType> sensorTypes = new ArrayList<SensorType>();
		// Stays null if no Analog row exists, in which case the product queries below have a null
		// type to compare against.
		SensorType analogSensorType = null;
		
		try {
			
			// The Analog sensor type is looked up by description, and the first match is used.
			Query q = session.createQuery("from SensorType as s where s.description = :description");
			q.setParameter("description", "Analog");
			
			sensorTypes = (List<SensorType>)q.list();
			
			if (sensorTypes != null && sensorTypes.size() > 0) {
				analogSensorType = sensorTypes.get(0);
			}
			
			// Products are matched by code and sensor type together, because each code also exists
			// as a pulse product with a different range, for example 1 to 80 for the first one.
			q = session.createQuery("from Products as p where p.productCode = :productCode and p.sensorTypeId = :sensorType");
			q.setParameter("productCode", "T-CDI-5200-10S");
			q.setParameter("sensorType", analogSensorType);
			
			products = (List<Products>)q.list();
			
			// If no analog row exists for the code, this update is skipped.
			if (products != null && products.size() > 0) {
				logger.debug("Product Id: " + products.get(0).getId());
				
				Products product = products.get(0);
				// Limits are written as strings, just as the seed stores them. The version 3 probe
				// later tests for the text 200.
				product.setWorkingRangeLo("0");
				product.setWorkingRangeHi("200");
				product.setUpdatedAt(DateTimeHelper.getUnixTime());
				
				session.merge(product);
			}

			// The second code is handled the same way, again limited to its analog row.
			q = session.createQuery("from Products as p where p.productCode = :productCode and p.sensorTypeId = :sensorType");
			q.setParameter("productCode", "T-CDI-5400-20S");
			q.setParameter("sensorType", analogSensorType);
			
			products = (List<Products>)q.list();
			
			if (products != null && products.size() > 0) {
				logger.debug("Product Id: " + products.get(0).getId());
				
				Products product = products.get(0);
				// The second analog row gets 0 to 600. A database without that row is left
				// unchanged by this step.
				product.setWorkingRangeLo("0");
				product.setWorkingRangeHi("600");
				product.setUpdatedAt(DateTimeHelper.getUnixTime());
				
				session.merge(product);
			}

		} catch (Exception e) {
			// Failures are rethrown for checkForDatabaseUpdates to roll back along with everything
			// else.
			throw new RuntimeException(e.getMessage());
		}
	}
	
	// *****************************************************************************
	// getters setters for private class variables
	// *****************************************************************************
	private static List getTables() {
		
		// Returns the shared list itself, not a copy. Names added through it, as
		// checkTableExistence does, are what checkForDatabaseUpdates sees.
		return tables;
	}

	/**
	 * Replaces the shared list of table names with the one given.
	 */
	private static void setTables(List aTables) {
		tables = aTables;
	}
}
