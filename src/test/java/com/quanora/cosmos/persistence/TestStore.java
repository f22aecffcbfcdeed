package com.quanora.cosmos.persistence;

import java.io.File;

import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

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
