/*
 * Builds one Hibernate SessionFactory per process the first time getInstance is called, from a
 * properties file whose location depends on whether the "jnlp" system property is set, the
 * operating system and dev mode. processConfiguration reads the database user, the encrypted
 * password, the port and the vendor, and creates the directory returned by determineDbLocation.
 * For Derby it also starts a local network server and waits for it to answer a ping before
 * building the connection URL. Both vendors share the c3p0 pool settings and the same list of
 * mapping resources. Results are kept in static fields that the instance getters read back.
 */
package com.quanora.cosmos.persistence.sql.util;

import com.quanora.cosmos.persistence.pojos.OWinFolders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class SessionFactoryHelper {

	/**
	 * Name of the properties file outside JNLP mode; on non-Windows systems it is resolved against
	 * the working directory.
	 */
	private static String PROPERTIES_FILENAME = "hoboware.properties";
	private static Logger logger = Logger.getLogger(SessionFactoryHelper.class);
	/**
	 * Stays null until buildSessionFactory returns without throwing, which is what lets a later
	 * call retry.
	 */
	private static SessionFactoryHelper instance = null;
	private static SessionFactory sessionFactory;
	private static Properties properties;
	/**
	 * Handle to the Derby network server, assigned only on the Derby path; nothing in this class
	 * stops it.
	 */
	private static NetworkServerControl server;
	private static Configuration config;

	private SessionFactoryHelper() {

	}

	/**
	 * Synchronized so that two threads making the first call cannot build two factories or start
	 * the server twice.
	 */
	public static synchronized SessionFactoryHelper getInstance() {
		if (instance == null) {
			// The instance is set only once the factory is built, so a failed setup is retried.
			sessionFactory = processConfiguration().buildSessionFactory();
			instance = new SessionFactoryHelper();
		}
		return instance;
	}

	/**
	 * Assembles the Hibernate Configuration and leaves properties, config and, for Derby, server
	 * in the static fields. Any failure reaches the caller as a RuntimeException that carries only
	 * the original message.
	 */
	@SuppressWarnings("unchecked")
	private static Configuration processConfiguration() {

		Properties hibernateProperties = new Properties();

		// get common product properties
		properties = new Properties();

		// JNLP
		if ((System.getProperty("jnlp") != null) && (System.getProperty("jnlp").length() > 0)) {

			try {
				properties.load(SessionFactoryHelper.class.getClassLoader().getResourceAsStream("com/quanora/cosmos/persistence/resources/hoboware.properties"));
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e.getMessage());
			} catch (IOException e) {
				throw new RuntimeException(e.getMessage());
			}
		} else {
			try {
				// Windows is matched by a substring of os.name, unlike the exact names in
				// determineDbLocation. Dev mode reads from the common application data folder
				// itself, and otherwise from two fixed subfolders beneath it.
				if (System.getProperty("os.name").indexOf("Windows") != -1) {
					String pathToProperties;
					if (("true").equals(System.getProperty("hoboware.devmode"))) {
						pathToProperties = OWinFolders.getCommonAppDataFolder();
					} else {
						pathToProperties = OWinFolders.getCommonAppDataFolder() + File.separator + "Onset Computer Corporation" + File.separator + "HOBOware";
					}
					properties.load(new FileInputStream(pathToProperties + File.separator + PROPERTIES_FILENAME));
				} else {
					properties.load(new FileInputStream(PROPERTIES_FILENAME));
				}

			} catch (FileNotFoundException e) {
				throw new RuntimeException(e.getMessage());
			} catch (IOException e) {
				throw new RuntimeException(e.getMessage());
			}
		}

		// get Database User and Password
		String dbUser = "";
		String dbPassword = "";
		String decryptedPassword = "";

		// An empty db.user is treated like a missing one and leaves the empty string in place.
		if ((properties.getProperty("db.user") != null) && (properties.getProperty("db.user").length() > 0)) {
			dbUser = properties.getProperty("db.user");
		}
		// The stored password is encrypted and is decrypted with the DES scheme. decryptedPassword
		// stays empty when db.password is absent or empty, so the Derby URL then carries an empty
		// password.
		if ((properties.getProperty("db.password") != null) && (properties.getProperty("db.password").length() > 0)) {
			dbPassword = properties.getProperty("db.password");
			
			// decrypt the stored password
			String key = "DES_KEY_PLACEHOLDER_0000000000";
			String scheme = "DES";
			try {
				StringEncrypter encrypt = new StringEncrypter(scheme, key);
				decryptedPassword = encrypt.decrypt(dbPassword);
			} catch (StringEncrypter.EncryptionException ee) {	
				throw new RuntimeException(ee.getMessage());
			}
		}



		//TODO:  This is a problem.  db.user and db.password will remain in the system environment hash after decrypt.
		System.setProperty("db.user",dbUser);
		// This receives the value as stored in the file, not the decrypted one.
		System.setProperty("db.password", dbPassword);

		String databaseLocation = determineDbLocation();

		// Read as a string and used only by Derby, where new Integer turns a missing or
		// non-numeric port into an exception that is rewrapped below.
		String databasePort = properties.getProperty("db.port");

		File filePath = new File(databaseLocation);
		// mkdirs creates the whole chain, so the SQLite file or Derby database can be created
		// under a fresh home directory.
		if (!filePath.exists()) {
			try {
				filePath.mkdirs();
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage());
			}
		}

		// The vendor is compared case-insensitively. Any other vendor sets no dialect, driver or
		// URL, and only the pool settings follow.
		if (properties.getProperty("db.vendor").equalsIgnoreCase("SQLite")) {
			hibernateProperties.setProperty("hibernate.dialect", "org.hibernate.dialect.SQLiteDialect");
			hibernateProperties.setProperty("hibernate.connection.driver_class", "org.sqlite.JDBC");
			// With junitDatabaseLocation=/tmp/db this gives jdbc:sqlite:/tmp/db/cosmosSQLite.db.
			hibernateProperties.setProperty("hibernate.connection.url", "jdbc:sqlite:" + databaseLocation+ "/cosmosSQLite.db");
			hibernateProperties.setProperty("hibernate.connection.release_mode", "on_close");
		} else if (properties.getProperty("db.vendor").equalsIgnoreCase("Derby")) {
			
			// If the log location cannot be determined, the stack trace is printed and setup
			// continues with logFilePath still null.
			String logFilePath = null;
			try {
				File dir = new File(DatabaseLogging.determineLogFileLocation());

				// creates the directories if they don't exist
				boolean dirExists = dir.exists();
				if (!dirExists) {
					dir.mkdirs();
				}
				logFilePath = dir.getPath() + File.separator + "derby_log.txt";
	
			} catch (Exception e) {
				e.printStackTrace();
			}

			//Append to derby log
			System.setProperty("derby.infolog.append","true");
			System.setProperty("derby.stream.error.file", logFilePath);

			try {
				// The server listens on localhost at db.port, and passing null to start disables
				// its console output.
				server = new NetworkServerControl(java.net.InetAddress.getByName("localhost"),new Integer(databasePort));
				server.start(null);
				// wait for server start, with retry
				int i = 1;
				// Each pass sleeps one second and then pings, for at most 60 attempts (about a
				// minute). If the ping first succeeds on the third pass, the loop exits after
				// roughly three seconds. The throw on the 60th failure is caught by the outer
				// handler and rewrapped with its message.
				while (i <= 60 ){
					try {
						Thread.sleep(1000);
						server.ping();
						break;
					} catch (Exception e) {
						if( i == 60 ) throw new RuntimeException("Unable to verify database server start.");
						i++;
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage());
			}


			hibernateProperties.setProperty("hibernate.dialect", "org.hibernate.dialect.DerbyDialect");
			hibernateProperties.setProperty("hibernate.connection.driver_class", "org.apache.derby.jdbc.ClientDriver");
			hibernateProperties.setProperty("hibernate.connection.url", "jdbc:derby://localhost:" +
					databasePort + "/" + databaseLocation + "/cosmosDerby;create=true" +
					";user=" + dbUser + ";password=" + decryptedPassword);

			hibernateProperties.setProperty("hibernate.connection.release_mode", "on_close");		}

		// Connection pool properties
		System.setProperty("c3p0.testConnectionOnCheckout","true");
		hibernateProperties.setProperty("hibernate.connection.provider_class", "org.hibernate.connection.C3P0ConnectionProvider");
		// The pool holds 3 to 15 connections and grows 3 at a time. Idle connections expire after
		// 5000 seconds and are tested every 300 seconds, and a max_statements of 0 turns statement
		// caching off.
		hibernateProperties.setProperty("hibernate.c3p0.max_size", "15");
		hibernateProperties.setProperty("hibernate.c3p0.min_size", "3");
		hibernateProperties.setProperty("hibernate.c3p0.timeout", "5000");
		hibernateProperties.setProperty("hibernate.c3p0.max_statements", "0");
		hibernateProperties.setProperty("hibernate.c3p0.idle_test_period", "300"); // 5 minutes
		hibernateProperties.setProperty("hibernate.c3p0.acquire_increment", "3");


		// A new Configuration replaces the previous one on each call. A new entity needs its
		// mapping resource added to this list.
		config = new Configuration();
		// add entities here
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/IntervalType.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/DeploymentDeviceSensors.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/DeploymentIntervals.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/DeploymentDevices.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/Deployments.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/DeviceModules.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/Devices.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/GroupTags.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/MeasurementTypes.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/ModuleTypes.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/Modules.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/Positions.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/Products.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/Sensors.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/DeviceType.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/DeviceFamily.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/Status.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/SensorType.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/SensorFamily.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/Taggings.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/Preferences.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/ScaledSeries.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/AbstractSensorSuite.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/AlarmActionTypes.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/AlarmTypes.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/AlarmConditionModifiers.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/Alarms.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/AlarmActions.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/AlarmConditions.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/AlarmLogs.hbm.xml");		
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/DeviceIntervals.hbm.xml");
		config.addResource("com/quanora/cosmos/persistence/sql/mappings/Firmware.hbm.xml");
		config.setProperties(hibernateProperties);

		return config;
	}

	/**
	 * Reachable only through an instance, which getInstance creates after the factory is built.
	 */
	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/**
	 * Returns the Configuration from the last processConfiguration run, which is the one used to
	 * build the factory.
	 */
	public Configuration getConfig() {
		return config;
	}

	public static String determineDbLocation() {
		
		logger.debug("Operating System: " + System.getProperty("os.name"));
		String onsetOSPath = "Application Data" + File.separator + "OnsetComputerCorporation";
		if(System.getProperty("os.name").equals("Mac OS X")){
			onsetOSPath = "Documents"+File.separator+"OnsetComputerCorporation";
		}
		if(System.getProperty("os.name").equals("Windows Vista") || System.getProperty("os.name").equals("Windows 7")){
			onsetOSPath = "AppData"+File.separator+"Local"+File.separator+"OnsetComputerCorporation";	
		}
		if (System.getProperty("os.name").equals("Linux")) {
			onsetOSPath = ".onset_computer_corporation";
		}
		
		String databaseLocation = System.getProperty("user.home") + File.separator + onsetOSPath + File.separator + "cosmos" + File.separator + "db";

		// Allow db location property to be passed in, used for junits
		if(System.getProperty("junitDatabaseLocation") != null && System.getProperty("junitDatabaseLocation").length() > 0 ){
			databaseLocation = System.getProperty("junitDatabaseLocation");
		}

		logger.debug("Database Location: " + databaseLocation);
		
		return databaseLocation;
	}//end determineDbLocation()

}
