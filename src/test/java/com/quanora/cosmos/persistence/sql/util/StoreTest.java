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
		GetCapabilitiesResponse response = new SqlGetCapabilitiesFacade().getCapabilities();
		assertNull(response.getErrorMessage());
	}

	private static int count(String table) {
		return ((Number) TestStore.value("select count(*) from " + table)).intValue();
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
		assertTrue(count("alarms") >= 3);
		assertEquals("true", TestStore.value(
				"values SYSCS_UTIL.SYSCS_GET_DATABASE_PROPERTY('derby.connection.requireAuthentication')"));
	}
}
