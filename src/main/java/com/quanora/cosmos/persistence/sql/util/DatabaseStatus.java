package com.quanora.cosmos.persistence.sql.util;

/**
 * This class is a singleton and is used to set up a common indicator as to whether or not  
 * the database tables exist.
 */
public class DatabaseStatus {
	private static DatabaseStatus instance = null;
	/**
	 * Null means not yet determined, which is distinct from false.
	 */
	private Boolean tablesExist;

	private DatabaseStatus() {
	}

	public static synchronized DatabaseStatus getInstance() {
		if (instance == null) {
			instance = new DatabaseStatus();
		}
		return instance;
	}

	/**
	 * Fetches state of tablesExist.
	 */
	public Boolean getTablesExist() {
		// Reads and writes lock the same instance, so a value set on one thread is seen by the
		// others.
		synchronized (this) {
			return tablesExist;
		}
	}

	/**
	 *  Updates state of tablesExist
	 */
	public void setTablesExist(Boolean newValue) {
		synchronized (this) {
			tablesExist = newValue;
		}
	}

	/**
	 * {@inheritDoc}
	 * @see Object#clone()
	 * @throws CloneNotSupportedException always
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
