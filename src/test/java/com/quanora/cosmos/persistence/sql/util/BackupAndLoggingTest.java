/*
 * Exercises the database backup and the logging setup against a fresh store made for this class.
 * The backup test copies the store, opens the copy with a rewritten connection URL to read its
 * version, then checks that a backup whose target lies below a regular file fails with a runtime
 * exception. The logging test checks that three logger hierarchies each get level ERROR, a console
 * appender and a rolling file appender, and that only entries at or above that level reach the
 * file.
 */
package com.quanora.cosmos.persistence.sql.util;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import com.quanora.cosmos.persistence.TestStore;
import com.quanora.cosmos.persistence.sql.migration.util.FileUtils;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

import junit.framework.TestCase;

public class BackupAndLoggingTest extends TestCase {

	/**
	 * Made once when the class loads; the backup directory is placed beside it in the same parent.
	 */
	static final File STORE = TestStore.fresh("BackupAndLoggingTest");

	/** The first call of this JVM: the store is created, then copied, and the copy opens. */
	public void testBackupAsTheFirstCallWritesACopyThatOpens() throws Exception {
		File backup = new File(STORE.getParentFile(), "BackupAndLoggingTest-backup");
		// Removes a copy left by an earlier run, so the file check below only passes if this
		// backup wrote it.
		FileUtils.deleteDir(backup);
		DatabaseBackup.backupDatabase(backup.getPath());
		assertTrue(new File(backup, "cosmosDerby/service.properties").isFile());

		// Swaps the store path plus "/cosmosDerby;create=true" for the backup path, dropping
		// create=true so the connection has to find an existing copy.
		String url = SessionFactoryHelper.getInstance().getConfig().getProperty("hibernate.connection.url")
				.replace(STORE.getPath() + "/cosmosDerby;create=true", backup.getPath() + "/cosmosDerby");
		try (Connection copy = DriverManager.getConnection(url)) {
			ResultSet rs = copy.createStatement().executeQuery(
					"select value from preferences where code = 'databaseVersion'");
			assertTrue(rs.next());
			assertEquals("8", rs.getString(1));
		}

		try {
			// The target path runs through service.properties, which is a file, so no directory
			// can be made there and the backup has to fail.
			DatabaseBackup.backupDatabase(new File(backup, "cosmosDerby/service.properties/below-a-file").getPath());
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("Database Error: "));
		}
	}

	public void testLoggingTakesItsLevelsFromThePropertiesAndWritesItsFile() throws Exception {
		DatabaseLogging.getInstance();
		DatabaseLogging.getInstance();
		File file = new File(DatabaseLogging.determineLogFileLocation(), "HOBOware30_log.txt");
		for (String name : new String[] { "com.mchange.v2", "org.hibernate", "com.quanora.cosmos.persistence.sql" }) {
			Logger logger = Logger.getLogger(name);
			assertEquals(Level.ERROR, logger.getLevel()); // level 1 in hoboware.properties
			List<?> appenders = Collections.list(logger.getAllAppenders()); // once, though called twice
			assertEquals(2, appenders.size());
			assertTrue(appenders.get(0) instanceof ConsoleAppender);
			// The second appender writes to the same file the test reads below, so the later
			// search sees what these loggers wrote.
			assertEquals(file.getPath(), ((RollingFileAppender) appenders.get(1)).getFile());
		}

		// A random marker keeps lines left in the file by earlier runs from satisfying the search.
		String marker = UUID.randomUUID().toString();
		Logger.getLogger("com.quanora.cosmos.persistence.sql.Test").error(marker);
		// Info is below ERROR on org.hibernate, so this line has to stay out of the file.
		Logger.getLogger("org.hibernate.Test").info("below the level " + marker);
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Matches the file layout: level, thread in brackets, source file and line in parentheses,
		// then the message.
		assertTrue(Pattern.compile(" ERROR \\[main\\] \\(BackupAndLoggingTest.java:\\d+\\) - " + marker).matcher(text).find());
		assertFalse(text.contains("below the level " + marker));
	}
}
