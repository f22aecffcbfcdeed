/*
 * Tests that opening the store through SqlGetCapabilitiesFacade creates and seeds a new database
 * and brings an older one up to version 8. The static block makes one fresh store when the class
 * loads, so both tests share it. The upgrade test first opens the store, rewrites it into a
 * version 1 shape, resets the DatabaseStatus tables flag and opens it again.
 */
package com.quanora.cosmos.persistence.sql.util;

import com.quanora.cosmos.persistence.TestStore;
import com.quanora.cosmos.persistence.pojos.GetCapabilitiesResponse;
import com.quanora.cosmos.persistence.sql.SqlGetCapabilitiesFacade;

import junit.framework.TestCase;

public class StoreTest extends TestCase {

	static {
		TestStore.fresh("StoreTest");
	}

	private static void openStore() {
		// A null error message is the only sign used here that the open succeeded.
		GetCapabilitiesResponse response = new SqlGetCapabilitiesFacade().getCapabilities();
		assertNull(response.getErrorMessage());
	}

	/**
	 * The name is pasted into the query as is, so it may carry a where clause, as the
	 * firmware_version check does.
	 */
	private static int count(String table) {
		return TestStore.intValue("select count(*) from " + table);
	}

	public void testFirstCallCreatesAndSeedsTheStore() {
		openStore();
		assertEquals("8", TestStore.value("select value from preferences where code = 'databaseVersion'"));
		assertEquals(3, count("device_type"));
		assertEquals(5, count("status"));
		assertEquals(28, count("measurement_types"));
		assertEquals(56, count("products"));
		assertEquals(50, count("abstract_sensor_suite"));
		assertEquals(6, count("alarm_types"));
		// Checked as a lower bound rather than an exact count.
		assertTrue(count("alarms") >= 3);
		// Checks that the created database requires authentication for connections.
		assertEquals("true", TestStore.value(
				"values SYSCS_UTIL.SYSCS_GET_DATABASE_PROPERTY('derby.connection.requireAuthentication')"));
	}

	public void testOlderDatabaseIsBroughtUpToVersion8() {
		openStore();
		// Give the store the shape of a version 1 database.
		TestStore.execute("drop table firmware",
				"alter table devices drop column firmware_version",
				"update products set working_range_hi = '100' where product_code = 'T-CDI-5200-10S' and sensor_type_id = (select id from sensor_type where description = 'Analog')",
				"update preferences set value = '1' where code = 'databaseVersion'");
		// Resets the flag left set by the first open, so the second open does not take the store
		// as already checked.
		DatabaseStatus.getInstance().setTablesExist(false);

		openStore();
		assertEquals("8", TestStore.value("select value from preferences where code = 'databaseVersion'"));
		assertEquals(0, count("firmware"));
		assertEquals(0, count("devices where firmware_version is not null"));
		// The upgrade has to turn the 100 written above back into 200.
		assertEquals("200", TestStore.value(
				"select working_range_hi from products where product_code = 'T-CDI-5200-10S' and sensor_type_id = (select id from sensor_type where description = 'Analog')"));
	}
}
