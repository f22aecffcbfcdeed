package com.quanora.cosmos.persistence;

import java.io.File;

import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import junit.framework.Assert;

import org.hibernate.Session;

/**
 * Gives each test class (one JVM each) a store of its own in a new folder under target/stores.
 */
public class TestStore {

	/** Points this JVM's store at an emptied folder; call before the first facade call. */
	public static File fresh(String name) {
		File dir = new File("target/stores/" + name).getAbsoluteFile();
		delete(dir);
		System.setProperty("junitDatabaseLocation", dir.getPath());
		return dir;
	}

	public static Session open() {
		return SessionFactoryHelper.getInstance().getSessionFactory().openSession();
	}

	/** The single value of a native query, in a session of its own. */
	public static Object value(String sql) {
		Session session = open();
		try {
			return session.createSQLQuery(sql).uniqueResult();
		} finally {
			session.close();
		}
	}

	/** A single whole-number value of a native query, such as a count. */
	public static int intValue(String sql) {
		return ((Number) value(sql)).intValue();
	}

	public static void execute(String... statements) {
		Session session = open();
		try {
			session.beginTransaction();
			for (String sql : statements) {
				session.createSQLQuery(sql).executeUpdate();
			}
			session.getTransaction().commit();
		} finally {
			session.close();
		}
	}

	/**
	 * What a call throws while the store check fails before any session is opened, as it does when
	 * the db.password setting cannot be decrypted; null if it throws nothing.
	 */
	public static RuntimeException thrownWhileTheStoreCheckFails(Runnable call) {
		SessionFactoryHelper.getInstance();
		String password = System.getProperty("db.password");
		System.setProperty("db.password", "unreadable");
		DatabaseStatus.getInstance().setTablesExist(false);
		try {
			call.run();
			return null;
		} catch (RuntimeException e) {
			return e;
		} finally {
			System.setProperty("db.password", password);
		}
	}

	/** Each call, made while the store check fails, throws HOBOSQLException DB-002. */
	public static void assertDB002WhileTheStoreCheckFails(Runnable... calls) {
		for (Runnable call : calls) {
			RuntimeException e = thrownWhileTheStoreCheckFails(call);
			Assert.assertTrue(String.valueOf(e), e instanceof HOBOSQLException);
			Assert.assertEquals("DB-002", ((HOBOSQLException) e).getCode());
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
