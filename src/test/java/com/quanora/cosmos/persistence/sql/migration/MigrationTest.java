/*
 * Tests SqlMigrationFacade moving a legacy single observation table into per-sensor tables plus
 * observation_max. The migrate helper exports the legacy table, splits the export line by line
 * into one file per sensor in the sensor temp folder, creates the max table, then creates and
 * imports a table for each file. The main test checks the max observation before migrating, the
 * rows read back afterwards, the max table, a second run and the dropping of the legacy table; the
 * other checks an empty legacy table.
 */
package com.quanora.cosmos.persistence.sql.migration;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import com.quanora.cosmos.persistence.TestStore;
import com.quanora.cosmos.persistence.pojos.Observation;
import com.quanora.cosmos.persistence.sql.migration.util.FileUtils;

import junit.framework.TestCase;

import static com.quanora.cosmos.persistence.sql.migration.LegacyStore.A;
import static com.quanora.cosmos.persistence.sql.migration.LegacyStore.B;

public class MigrationTest extends TestCase {

	static {
		TestStore.fresh("MigrationTest");
	}

	/** Export, one file per sensor as the progress panel writes them, then create and import each. */
	private static void migrate(SqlMigrationFacade facade) throws Exception {
		File dir = FileUtils.determineMigrationSensorTempLocation();
		// Deleting the parent folder first clears files from an earlier run, which matters because
		// the sensor files are opened for appending; mkdirs must then succeed.
		FileUtils.deleteDir(dir.getParentFile());
		assertTrue(dir.mkdirs());
		File export = new File(dir.getParentFile(), "observations.txt");
		facade.exportObservationTable(export.getPath());
		List<String> lines = Files.readAllLines(export.toPath());
		assertEquals(5, lines.size());
		// Export fields: id, version, quoted sensor id, timestamp, quoted value and raw value,
		// quoted type and unit, created and updated times.
		assertEquals("1,0,\"" + A + "\",1000,\"21.5\",\"2150\",\"temperature\",\"C\",1,1", lines.get(0));
		for (String line : lines) {
			// The third field keeps its quotes, and quotes, colons and dashes all become
			// underscores: "9800001:9800002-1" gives _9800001_9800002_1_, so the file is
			// observation_9800001_9800002_1_.txt.
			String sensor = line.split(",")[2].replaceAll("[\":-]", "_");
			try (FileWriter out = new FileWriter(new File(dir, "observation" + sensor + ".txt"), true)) {
				out.write(line + "\n");
			}
		}
		// The max table is created once, before the loop, and each file name is then passed to
		// createNewTable and importObservationTable in that order.
		facade.createMaxTable();
		for (String file : dir.list()) {
			facade.createNewTable(file);
			facade.importObservationTable(file);
		}
	}

	public void testFacadeMigratesTheLegacyTable() throws Exception {
		LegacyStore.make();
		SqlMigrationFacade facade = new SqlMigrationFacade();
		// The max observation is the row with the highest id, 5: the battery reading at 3000.
		Observation max = facade.getMaxObservation();
		assertEquals(Long.valueOf(5), max.getId());
		assertEquals("battery", max.getMeasurementType());
		assertEquals(Long.valueOf(3000), max.getTimestamp());

		migrate(facade);
		List<String> tables = facade.getTableList();
		assertTrue(tables.containsAll(Arrays.asList("OBSERVATION_9800001_9800002_1", "OBSERVATION_9800001_9800003_2",
				"OBSERVATION_MAX", "OBSERVATION")));
		List<Observation> a = LegacyStore.read(A);
		// A has three rows in time order: temperature at 1000 and 2000, battery at 3000.
		assertEquals(3, a.size());
		assertEquals("22.5", a.get(1).getValue());
		assertEquals("2250", a.get(1).getRawValue());
		assertEquals(Long.valueOf(2000), a.get(1).getTimestamp());
		assertEquals("V", a.get(2).getUnitOfMeasurement());
		assertEquals(2, LegacyStore.read(B).size());
		// one latest row per sensor, type and unit, under the sensor id of the legacy rows
		assertEquals(3, TestStore.intValue("select count(*) from observation_max"));
		assertEquals("22.5", TestStore.value("select value from observation_max where deployment_device_sensor_id = '"
				+ A + "' and measurement_type = 'temperature'"));
		// B's max row keeps the created_at of its reading at 2000, which is 4.
		assertEquals(4, TestStore.intValue("select created_at from observation_max"
				+ " where deployment_device_sensor_id = '" + B + "'"));

		// a second run replaces the tables instead of adding to them
		migrate(facade);
		assertEquals(3, LegacyStore.read(A).size());
		assertEquals(3, TestStore.intValue("select count(*) from observation_max"));

		// After the legacy table is dropped, A still reads three rows, so reads come from the
		// per-sensor table; a second drop throws with the "Database Error: " prefix.
		facade.dropObservationTable();
		assertFalse(facade.getTableList().contains("OBSERVATION"));
		assertEquals(3, LegacyStore.read(A).size());
		try {
			facade.dropObservationTable();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("Database Error: "));
		}
		FileUtils.deleteDir(FileUtils.determineMigrationTempLocation());
	}

	public void testEmptyLegacyTableHasNoMaxObservation() {
		LegacyStore.make();
		TestStore.execute("delete from hoboware.observation");
		// An empty legacy table has no max observation, so null comes back.
		assertNull(new SqlMigrationFacade().getMaxObservation());
	}
}
