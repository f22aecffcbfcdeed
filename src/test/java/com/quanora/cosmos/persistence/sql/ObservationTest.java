/*
 * Tests writing and reading observations through the SQL persistence factory, together with the
 * metadata facade that creates observation tables. Helpers build observations, wrap them in insert
 * and get requests, and turn a response into either a space-separated string of values or an error
 * code. Tests insert readings for two sensors of one endpoint and read them back in last-record,
 * per-sensor, time-filtered, value-filtered and count modes. Other tests check the codes of bad
 * inserts and reads and the creation of per-sensor and max tables, and busyConnections reads the
 * c3p0 pools to show that a read gives its connections back.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.PersistenceFactory;
import com.quanora.cosmos.persistence.TestStore;
import com.quanora.cosmos.persistence.pojos.ComparisonFilter;
import com.quanora.cosmos.persistence.pojos.ErrorMessage;
import com.quanora.cosmos.persistence.pojos.GetObservationRequest;
import com.quanora.cosmos.persistence.pojos.GetObservationResponse;
import com.quanora.cosmos.persistence.pojos.InsertObservationRequest;
import com.quanora.cosmos.persistence.pojos.Observation;
import com.quanora.cosmos.persistence.pojos.TemporalFilter;
import com.quanora.cosmos.persistence.pojos.TimePeriod;

import com.mchange.v2.c3p0.C3P0Registry;
import com.mchange.v2.c3p0.PooledDataSource;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

public class ObservationTest extends TestCase {

	static {
		TestStore.fresh("ObservationTest");
	}

	/**
	 * Ids are written as "serial:serial-sub"; a read gives them back with ":" and "-" turned into
	 * underscores, for example E300_E300_2 for RH.
	 */
	private static final String TEMP = "E300:E300-1";
	private static final String RH = "E300:E300-2";

	private final PersistenceFactory factory = PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL);

	/** A temperature reading in C for TEMP, an rh reading in % for any other id. */
	private static Observation observation(String id, long time, String value) {
		Observation o = new Observation();
		o.setDeploymentDeviceSensorId(id);
		o.setTimestamp(time);
		o.setValue(value);
		// The raw value equals the value, so tests can check either field.
		o.setRawValue(value);
		o.setMeasurementType(id.equals(TEMP) ? "temperature" : "rh");
		o.setUnitOfMeasurement(id.equals(TEMP) ? "C" : "%");
		return o;
	}

	private String insert(Observation... observations) {
		InsertObservationRequest req = new InsertObservationRequest();
		req.setObservations(Arrays.asList(observations));
		ErrorMessage error = factory.insertObservation().insertObservation(req).getErrorMessage();
		// Null means the insert succeeded; otherwise the error code, such as DB-005.
		return error == null ? null : error.getCode();
	}

	private GetObservationResponse get(String operator, Long start, Long end, ComparisonFilter filter, String... ids) {
		GetObservationRequest req = new GetObservationRequest();
		req.setDeploymentDeviceSensorIds(Arrays.asList(ids));
		// Without an operator no temporal filter is set at all, so start and end are ignored; with
		// one, either bound may be null, which the error test uses to get DB-006 to DB-008.
		if (operator != null) {
			req.setTimePeriod(new TemporalFilter());
			req.getTimePeriod().setOperator(operator);
			req.getTimePeriod().setTime(new TimePeriod(start == null ? null : new Date(start), end == null ? null : new Date(end)));
		}
		req.setFilter(filter);
		return factory.getObservation().getObservation(req);
	}

	private static String values(GetObservationResponse response) {
		// Asserting no error first makes a failed read fail the test instead of giving an empty
		// string.
		assertNull(response.getErrorMessage());
		StringBuilder sb = new StringBuilder();
		for (Observation o : response.getObservations()) {
			sb.append(o.getValue()).append(' ');
		}
		// Trimming drops the trailing space; an empty list gives "", which the empty-store test
		// expects.
		return sb.toString().trim();
	}

	private static String code(GetObservationResponse response) {
		return response.getErrorMessage() == null ? null : response.getErrorMessage().getCode();
	}

	public void testInsertAndReadInEachMode() throws Exception {
		// Five readings that alternate between the sensors: TEMP at 1000, 2000 and 3000, RH at
		// 1500 and 2500.
		assertNull(insert(observation(TEMP, 1000, "20.5"), observation(RH, 1500, "40"), observation(TEMP, 2000, "21.0"),
				observation(RH, 2500, "41"), observation(TEMP, 3000, "22.5")));

		GetObservationRequest req = new GetObservationRequest();
		// One latest row per sensor: TEMP at 3000 with 22.5 comes first, then RH at 2500 with 41.
		req.setLastRecordOnlyGroup(true);
		List<Observation> latest = factory.getObservation().getObservation(req).getObservations();
		assertEquals(2, latest.size());
		Observation newest = latest.get(0);
		assertEquals(TEMP, newest.getDeploymentDeviceSensorId());
		assertEquals("22.5", newest.getRawValue());
		assertEquals("temperature", newest.getMeasurementType());
		assertEquals("C", newest.getUnitOfMeasurement());
		assertEquals(Long.valueOf(3000), newest.getTimestamp());
		assertNotNull(newest.getObservationId());
		assertNotNull(newest.getCreatedAt());
		assertEquals("41", latest.get(1).getValue());

		req = new GetObservationRequest();
		// Without grouping, only a single latest row comes back across all sensors.
		req.setLastRecordOnly(true);
		assertEquals(1, factory.getObservation().getObservation(req).getObservations().size());

		// The busy count is taken before the two-sensor read, so equality afterwards shows that
		// the read returned its connections.
		int busy = busyConnections();
		GetObservationResponse both = get(null, null, null, null, TEMP, RH);
		// Rows come back sensor by sensor, in the order of the ids given and each in time order:
		// TEMP's three, then RH's two.
		assertEquals("20.5 21.0 22.5 40 41", values(both));
		// Each sensor's session is closed.
		assertEquals(busy, busyConnections());
		assertEquals("E300_E300_2", both.getObservations().get(4).getDeploymentDeviceSensorId());
		assertEquals("%", both.getObservations().get(4).getUnitOfMeasurement());
		// DURING 1500 to 2500 keeps only the reading at 2000. AFTER 2000 keeps only 3000 and
		// BEFORE 2000 keeps only 1000, so both bounds exclude the reading at 2000 itself.
		assertEquals("21.0", values(get(TemporalFilter.DURING, 1500L, 2500L, null, TEMP)));
		assertEquals("22.5", values(get(TemporalFilter.AFTER, 2000L, null, null, TEMP)));
		assertEquals("20.5", values(get(TemporalFilter.BEFORE, null, 2000L, null, TEMP)));

		ComparisonFilter filter = new ComparisonFilter();
		filter.setOperator(ComparisonFilter.GREATER_THAN);
		filter.setMeasurementType("temperature");
		filter.setValue("20.9");
		// Greater than 20.9 drops 20.5; adding BEFORE 3000 below also drops 22.5.
		assertEquals("21.0 22.5", values(get(null, null, null, filter, TEMP)));
		assertEquals("21.0", values(get(TemporalFilter.BEFORE, null, 3000L, filter, TEMP)));

		req = new GetObservationRequest();
		req.setDeploymentDeviceSensorIds(Arrays.asList(TEMP));
		req.setCountOnly(true);
		// In count mode the count field carries the 3 readings of TEMP.
		assertEquals(Integer.valueOf(3), factory.getObservation().getObservation(req).getObservationCount());
	}

	public void testBadIdRollsBackTheWholeInsert() {
		// The second id has a space where the colon belongs, so the request fails with DB-005 and
		// the valid first reading is not kept either; reading that sensor gives null observations
		// rather than an empty list.
		assertEquals("DB-005", insert(observation("E301:E301-1", 1000, "1"), observation("E301 E301-2", 1000, "2")));
		assertNull(get(null, null, null, null, "E301:E301-1").getObservations());
	}

	public void testBadReadsComeBackWithTheirCodes() {
		// No ids gives DB-003, an empty comparison filter DB-004, an id without a colon DB-005,
		// DURING without an end DB-006, AFTER with only an end DB-007, and BEFORE with only a
		// start DB-008.
		assertEquals("DB-003", code(get(null, null, null, null)));
		assertEquals("DB-004", code(get(null, null, null, new ComparisonFilter(), TEMP, RH)));
		assertEquals("DB-005", code(get(null, null, null, null, "E300")));
		assertEquals("DB-006", code(get(TemporalFilter.DURING, 1000L, null, null, TEMP)));
		assertEquals("DB-007", code(get(TemporalFilter.AFTER, null, 1000L, null, TEMP)));
		assertEquals("DB-008", code(get(TemporalFilter.BEFORE, 1000L, null, null, TEMP)));
	}

	/** The connections the pool has handed out, once two reads 100 ms apart agree (c3p0 checks them in asynchronously). */
	private static int busyConnections() throws Exception {
		int busy = -1;
		// At most 50 tries 100 ms apart, about five seconds; if no two sums in a row agree, the
		// last sum is returned anyway.
		for (int tries = 0; tries < 50; tries++) {
			int now = 0;
			// Busy connections are summed over every pool registered with c3p0.
			for (Object pool : C3P0Registry.getPooledDataSources()) {
				now += ((PooledDataSource) pool).getNumBusyConnectionsDefaultUser();
			}
			if (now == busy) {
				break;
			}
			busy = now;
			Thread.sleep(100);
		}
		return busy;
	}

	public void testLastRecordOfAnEmptyStoreIsNone() {
		try {
			// createMaxTable throws if an earlier insert in this store already made the table, so
			// the exception is ignored; the table is then emptied, so the last-record read has
			// nothing to return.
			new SqlMetaDataFacade().createMaxTable();
		} catch (RuntimeException createdByAnInsertBefore) {
		}
		TestStore.execute("delete from observation_max");
		GetObservationRequest req = new GetObservationRequest();
		req.setLastRecordOnly(true);
		assertEquals("", values(factory.getObservation().getObservation(req)));
	}

	public void testMetaDataTables() {
		SqlMetaDataFacade meta = new SqlMetaDataFacade();
		// A second createNewTable with the same name must throw, and createMaxTable is again
		// allowed to fail when an earlier test made the table.
		assertFalse(meta.isTableInDb("observation_meta_1"));
		meta.createNewTable("observation_meta_1");
		assertTrue(meta.isTableInDb("observation_meta_1"));
		assertEquals(0, TestStore.intValue("select count(*) from observation_meta_1"));
		try {
			meta.createNewTable("observation_meta_1");
			fail("a second create must fail");
		} catch (RuntimeException expected) {
		}
		try {
			meta.createMaxTable();
		} catch (RuntimeException createdByAnInsertBefore) {
		}
		assertTrue(meta.isTableInDb("observation_max"));
	}
}
