package com.quanora.cosmos.persistence.sql.util;

import java.sql.CallableStatement;
import java.sql.Connection;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * This class contains method(s) that support the backing up of a COSMOS database (Java DB).
 */
public class DatabaseBackup {
	protected static SessionFactory factory;
	protected static Configuration config;
	protected static DatabaseStatus databaseStatus;
	private static Logger logger = Logger.getLogger(DatabaseBackup.class);

	/**
	 * Method backupDatabase
	 * 
	 * @param backupDirectory full path to a backup directory (required)
	 * @throws RuntimeException if the backup fails
	 */
	public static void backupDatabase(String backupDirectory) {
		// Stays null until openSession succeeds, so the finally block only closes a session that
		// was actually opened.
		Session session = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		factory = sessionHelper.getSessionFactory();

		// DatabaseStatus is a singleton that records whether the database tables exist;
		// only fetch it if it has not been set already

		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}

		// Only the Derby dialect triggers a backup; for any other dialect the method returns
		// without backing up and without throwing.
		String dialect = sessionHelper.getConfig().getProperty("hibernate.dialect");
		logger.debug("Dialect Name:" + dialect);

		// backup is only supported for Derby (Java DB)
		if (dialect.equalsIgnoreCase("org.hibernate.dialect.DerbyDialect")) {

			logger.debug("Executing the callable for database backup...");

			try {
				SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);

				session = factory.openSession();

				Connection conn = session.connection();

				// Derby's built-in system procedure, which copies the open database into the
				// directory bound to the single parameter.
				CallableStatement cs = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");

				cs.setString(1, backupDirectory);

				cs.execute();
				cs.close();
				session.flush();
			} catch (Exception e) {
				// Every failure leaves as a RuntimeException carrying only the cause's text; the
				// finally block still closes the session.
				throw new RuntimeException(
						"Database Error: " + e);
			} finally {
				if (session != null) {
					session.close();
				}
			}
		}
	}
}
