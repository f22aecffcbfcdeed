package com.quanora.cosmos.persistence.sql.migration;

import java.util.Arrays;
import java.util.List;

import com.quanora.cosmos.persistence.TestStore;
import com.quanora.cosmos.persistence.pojos.GetObservationRequest;
import com.quanora.cosmos.persistence.pojos.GetObservationResponse;
import com.quanora.cosmos.persistence.pojos.Observation;
import com.quanora.cosmos.persistence.sql.SqlGetCapabilitiesFacade;
import com.quanora.cosmos.persistence.sql.SqlGetObservationFacade;

import junit.framework.Assert;

/** A legacy store for the migration tests: the store opened, plus the single observation table of version 7. */
public class LegacyStore {

	public static final String A = "9800001:9800002-1", B = "9800001:9800003-2";

	/** A store of version 7 keeps its readings in one table: make it with plain SQL, two sensors. */
	public static void make() {
		Assert.assertNull(new SqlGetCapabilitiesFacade().getCapabilities().getErrorMessage());
		if (new SqlMigrationFacade().getTableList().contains("OBSERVATION")) {
			TestStore.execute("drop table hoboware.observation");
		}
		TestStore.execute("create table hoboware.observation (id bigint not null generated always as identity,"
				+ " version bigint not null default 0, deployment_device_sensor_id varchar(255), timestamp bigint,"
				+ " value varchar(255), raw_value varchar(255), measurement_type varchar(100),"
				+ " unit_of_measurement varchar(50), created_at bigint, updated_at bigint, primary key(id))");
		String insert = "insert into hoboware.observation (deployment_device_sensor_id, timestamp, value, raw_value,"
				+ " measurement_type, unit_of_measurement, created_at, updated_at) values ";
		TestStore.execute(insert + "('" + A + "', 1000, '21.5', '2150', 'temperature', 'C', 1, 1)",
				insert + "('" + B + "', 1000, '55', '550', 'rh', '%', 2, 2)",
				insert + "('" + A + "', 2000, '22.5', '2250', 'temperature', 'C', 3, 3)",
				insert + "('" + B + "', 2000, '56', '560', 'rh', '%', 4, 4)",
				insert + "('" + A + "', 3000, '3.1', '31', 'battery', 'V', 5, 5)");
	}

	/** The rows that SqlGetObservationFacade reads back for one sensor, in order of time. */
	public static List<Observation> read(String sensor) {
		GetObservationRequest request = new GetObservationRequest();
		request.setDeploymentDeviceSensorIds(Arrays.asList(sensor));
		GetObservationResponse response = new SqlGetObservationFacade().getObservation(request);
		Assert.assertNull(response.getErrorMessage());
		return response.getObservations();
	}

}
