/*
 * Exercises the SQL lookup facades for products, preferences, taggings and firmware against one
 * test store shared by all the tests in this class. Each test builds its facade directly, calls
 * its queries and saves, and checks the results against seeded rows or against counts read
 * straight from the store through TestStore. Error paths catch HOBOSQLException and compare its
 * code. The last test hands a set of reads and a delete to TestStore, which runs them while the
 * store check fails and expects DB-002 from each.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.PersistenceFactory;
import com.quanora.cosmos.persistence.TestStore;
import com.quanora.cosmos.persistence.pojos.DeviceType;
import com.quanora.cosmos.persistence.pojos.Firmware;
import com.quanora.cosmos.persistence.pojos.Preferences;
import com.quanora.cosmos.persistence.pojos.Products;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest;
import com.quanora.cosmos.persistence.pojos.SensorType;
import com.quanora.cosmos.persistence.pojos.Taggings;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;

import java.util.List;

import junit.framework.TestCase;

public class LookupFacadesTest extends TestCase {

	static {
		// Runs once, when the class loads, so every test method works on the same store; the
		// taggings and firmware tests write to it.
		TestStore.fresh("LookupFacadesTest");
	}

	public void testProducts() {
		SqlProductsFacade products = new SqlProductsFacade();
		// The filters are matched by description, and the loop checks the sensor family and sensor
		// type of every returned row.
		List<Products> internal = products.getProducts("Smoke Signals", "Internal", "Analog");
		assertFalse(internal.isEmpty());
		for (Products p : internal) {
			assertEquals("Internal", p.getSensorFamilyId().getDescription());
			assertEquals("Analog", p.getSensorTypeId().getDescription());
		}
		// With all filters null, the size must equal the number of product rows with no device
		// family, counted in SQL, so the facade is compared with the store rather than with a
		// fixed number.
		assertEquals(TestStore.intValue("select count(*) from products where device_family_id is null"), products.getProducts(null, null, null).size());
		try {
			// An unknown family is an error with code DB-036, whereas an unknown product code on
			// the last line of this test gives an empty list.
			products.getProducts("No such family", null, null);
			fail();
		} catch (HOBOSQLException e) {
			assertEquals("DB-036", e.getCode());
		}

		// Model number "5" with the receiver device type resolves to ZW-RCVR; the same number with
		// a null type gives null rather than a product.
		Products receiver = products.getDeviceProductByModelNumber("5", new DeviceType(DeviceType.DEVICE_TYPE.RECEIVER));
		assertEquals("ZW-RCVR", receiver.getProductCode());
		assertNull(products.getDeviceProductByModelNumber("5", null));
		assertEquals("TMCX-HX", products.getSensorProductByModelNumber("149", new SensorType(SensorType.SENSOR_TYPE.ANALOG)).getProductCode());
		// Two seeded products share the code ZW-005, which is why this lookup returns a list.
		assertEquals(2, products.getProductByCode("ZW-005").size());
		assertTrue(products.getProductByCode("nothing").isEmpty());
	}

	public void testPreferences() {
		SqlPreferencesFacade preferences = new SqlPreferencesFacade();
		// The count is taken before any save, so the later counts can show that saving an existing
		// code updates in place (count unchanged) while a new code inserts a row (count plus one)
		// that gets an id.
		int rows = preferences.getAllPreferences().size();
		assertEquals("60", preferences.getPreferenceByCode("defaultLoggingInterval").getValue());
		// The object has no id, only a code and a value, yet saving it changes the existing row
		// rather than adding one, so save matches by code.
		Preferences changed = new Preferences();
		changed.setCode("defaultLoggingInterval");
		changed.setValue("120");
		preferences.save(changed);
		assertEquals("120", preferences.getPreferenceByCode("defaultLoggingInterval").getValue());
		assertEquals(rows, preferences.getAllPreferences().size());
		Preferences added = new Preferences();
		added.setCode("newPreference");
		added.setValue("x");
		assertNotNull(preferences.save(added).getId());
		assertEquals(rows + 1, preferences.getAllPreferences().size());
		assertNull(preferences.getPreferenceByCode("nothing"));
	}

	public void testTaggings() {
		RegisterDeploymentRequest req = new RegisterDeploymentRequest();
		// Registering the sample deployment creates its two sensor tags, Tag A and Tag B, which
		// are the taggings listed below; a null error message means the registration succeeded.
		req.setDeployment(Sample.deployment("Tagged", 1000L, "T"));
		assertNull(PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL).registerDeployment().registerDeployment(req).getErrorMessage());
		SqlTaggingsFacade taggings = new SqlTaggingsFacade();
		List<Taggings> all = taggings.getTaggingsOrderName();
		assertEquals(2, all.size());
		assertEquals("Tag A", all.get(0).getName());
		assertEquals("Tag B", all.get(1).getName());
		// Deleting Tag A also removes its group_tags link: each sample sensor had one, so one of
		// each is left.
		taggings.deleteTaggings(all.get(0));
		assertEquals(1, taggings.getTaggingsOrderName().size());
		assertEquals(1, TestStore.intValue("select count(*) from group_tags"));
		Taggings unknown = new Taggings();
		// An id of -1 matches no row, and the delete reports DB-002.
		unknown.setId(-1);
		try {
			taggings.deleteTaggings(unknown);
			fail();
		} catch (HOBOSQLException e) {
			assertEquals("DB-002", e.getCode());
		}
	}

	public void testFirmware() {
		SqlFirmwareFacade firmwares = new SqlFirmwareFacade();
		// Model number "6" with a null type resolves to the endpoint product, whose code ZW-005 is
		// used in the firmware lookups below.
		Products endpoint = new SqlProductsFacade().getDeviceProductByModelNumber("6", null);
		Firmware first = new Firmware();
		first.setProductId(endpoint);
		first.setFirmwareVersion("1.0");
		first.setFilePath("/fw/1.0.bin");
		firmwares.save(first);
		Firmware second = new Firmware();
		second.setProductId(endpoint);
		second.setFirmwareVersion("1.1");
		second.setFilePath("/fw/1.1.bin");
		firmwares.save(second);
		// Saving the first firmware again after changing its path updates the same row, as the
		// count of two and the file_path query show.
		first.setFilePath("/fw/1.0b.bin");
		firmwares.save(first);

		assertEquals(2, firmwares.getAllFirmwares().size());
		assertEquals(2, firmwares.getFirmwareByProductCode("ZW-005").size());
		assertTrue(firmwares.getFirmwareByProductCode("ZW-RCVR").isEmpty());
		// Of versions 1.0 and 1.1 the maximum is 1.1; a product with no firmware gives null rather
		// than an object.
		assertEquals("1.1", firmwares.getMaxFirmwareByProductCode("ZW-005").getFirmwareVersion());
		assertNull(firmwares.getMaxFirmwareByProductCode("ZW-RCVR"));
		assertEquals("/fw/1.0b.bin", TestStore.value("select file_path from firmware where firmware_version = '1.0'"));
	}

	public void testAFailingStoreCheckComesBackAsDB002() {
		SqlProductsFacade products = new SqlProductsFacade();
		SqlTaggingsFacade taggings = new SqlTaggingsFacade();
		// Each lambda is one facade call that must come back with DB-002 while the store check
		// fails; the delete is given an empty Taggings.
		TestStore.assertDB002WhileTheStoreCheckFails(() -> products.getProducts(null, null, null),
				() -> products.getDeviceProductByModelNumber("5", null), () -> products.getSensorProductByModelNumber("149", null),
				() -> products.getProductByCode("ZW-005"), taggings::getTaggingsOrderName, () -> taggings.deleteTaggings(new Taggings()));
	}
}
