/*
 * Tests the alarms facade on a store of its own. It covers full saves, updates, stale-copy
 * refusals and cascading deletes of a sensor alarm, the latest system alarm of each type and their
 * re-creation, and the trip-only and clear-only saves of sensor, missed-connection, heartbeat and
 * low-battery alarms. Its static helpers register a one-sensor deployment, build an unsaved sensor
 * alarm and pick lookup rows by key, and the alarm parts test uses them too. Every registerSensor
 * call registers a new deployment of the same serials, and the trip test relies on a newer one
 * expiring the older.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.PersistenceFactory;
import com.quanora.cosmos.persistence.TestStore;
import com.quanora.cosmos.persistence.pojos.*;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOStaleObjectStateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import junit.framework.TestCase;

public class AlarmsFacadeTest extends TestCase {

	static {
		// Runs at class load, before any facade is made, so this class's store lives in its own
		// emptied folder.
		TestStore.fresh("AlarmsFacadeTest");
	}

	private final SqlAlarmsFacade facade = new SqlAlarmsFacade();

	/** Registers a deployment of one endpoint with one temperature sensor and returns the sensor. */
	static DeploymentDeviceSensors registerSensor() {
		Deployments deployment = new Deployments();
		deployment.setDescription("Alarm test");
		deployment.setActivateAt(System.currentTimeMillis());
		Products product = new Products();
		product.setProductCode("ZW-005");
		product.setDeviceTypeId(new DeviceType(DeviceType.DEVICE_TYPE.ENDPOINT));
		product.setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));
		Element endpoint = new Element();
		endpoint.setSerialNumber("45454545");
		endpoint.setBatteryPercentage(98f);
		endpoint.setSignalStrength(2);
		endpoint.setProductId(product);
		endpoint.setStatusId(new Status(Status.STATUS.ACTIVE));
		DeploymentDevices device = new DeploymentDevices();
		device.setDeploymentId(deployment);
		device.setDeviceId(endpoint);
		device.setIsActive(1);
		Products sensorProduct = new Products();
		sensorProduct.setProductCode("ZW-INT-TMP1");
		sensorProduct.setSensorTypeId(new SensorType(SensorType.SENSOR_TYPE.ANALOG));
		sensorProduct.setSensorFamilyId(new SensorFamily(SensorFamily.SENSOR_FAMILY.INTERNAL));
		sensorProduct.setDefaultMeasurementTypeId(new MeasurementTypes("temperature", "temp"));
		Element sensor = new Element();
		// The endpoint and its sensor share serial 45454545; sub serial 1 marks the sensor.
		sensor.setSerialNumber("45454545");
		sensor.setSubSerialNumber("1");
		sensor.setBatteryPercentage(98f);
		sensor.setProductId(sensorProduct);
		sensor.setStatusId(new Status(Status.STATUS.ACTIVE));
		DeploymentDeviceSensors dds = new DeploymentDeviceSensors();
		dds.setDeploymentDeviceId(device);
		dds.setSensorId(sensor);
		dds.setIsActive(1);
		device.setDeploymentDeviceSensors(new ArrayList<DeploymentDeviceSensors>(Arrays.asList(dds)));
		deployment.setDeploymentDevices(new ArrayList<DeploymentDevices>(Arrays.asList(device)));

		RegisterDeploymentRequest req = new RegisterDeploymentRequest();
		req.setDeployment(deployment);
		RegisterDeploymentResponse response = PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL)
				.registerDeployment().registerDeployment(req);
		// Passes when the response has no error; otherwise the error's message text becomes the
		// failure detail.
		assertNull(response.getErrorMessage() == null ? null : response.getErrorMessage().getMessage());
		// Reads the device and sensor back from the response, not from the request objects, so the
		// returned sensor carries the stored ids.
		device = (DeploymentDevices) response.getDeployment().getDeploymentDevices().get(0);
		return (DeploymentDeviceSensors) device.getDeploymentDeviceSensors().get(0);
	}

	/** The key of an alarm type, action type or condition modifier. */
	static String key(Object row) {
		// Any row that is neither an alarm type nor an action type is cast to a condition
		// modifier, so a row of any other class raises a ClassCastException.
		return row instanceof AlarmTypes ? ((AlarmTypes) row).getAlarmType()
				: row instanceof AlarmActionTypes ? ((AlarmActionTypes) row).getAlarmActionType()
				: ((AlarmConditionModifiers) row).getAlarmConditionModifier();
	}

	/**
	 * Returns the first row whose key matches, and fails the test with an AssertionError when none
	 * does.
	 */
	static Object pick(List rows, String key) {
		for (Object row : rows) {
			if (key.equals(key(row))) {
				return row;
			}
		}
		throw new AssertionError("no " + key);
	}

	/** A new sensor_value alarm on the sensor's device, above 30, that e-mails on trip. */
	static Alarms newSensorAlarm(DeploymentDeviceSensors sensor) {
		// Nothing here is saved; saveAlarm is expected to store the condition and the action
		// together with the alarm.
		Alarms alarm = new Alarms();
		alarm.setAlarmTypeId((AlarmTypes) pick(new SqlAlarmTypesFacade().getAlarmTypesOrderSort(), "sensor_value"));
		alarm.setDeploymentDeviceId(sensor.getDeploymentDeviceId());
		alarm.setDescription("Too warm");
		alarm.setIsActive(1);
		alarm.setIsTripped(0);
		AlarmConditions condition = new AlarmConditions();
		condition.setAlarmConditionModifierId((AlarmConditionModifiers) pick(
				new SqlAlarmConditionModifiersFacade().getAlarmConditionModifiersOrderSort(), "above"));
		condition.setDeploymentDeviceSensorId(sensor);
		condition.setHighLimit(30f);
		condition.setIsActive(1);
		AlarmActions action = new AlarmActions();
		action.setAlarmActionTypeId((AlarmActionTypes) pick(
				new SqlAlarmActionTypesFacade().getAlarmActionTypesOrderSort(), "email"));
		action.setRecipient("ops@example.com");
		action.setIsActive(1);
		alarm.setAlarmConditions(new ArrayList(Arrays.asList(condition)));
		alarm.setAlarmActions(new ArrayList(Arrays.asList(action)));
		return alarm;
	}

	/**
	 * Registers a sensor of its own rather than reusing one, so the alarm here has fresh rows.
	 */
	public void testSaveUpdateAndDeleteAlarmOnSensor() {
		DeploymentDeviceSensors sensor = registerSensor();
		Alarms saved = facade.saveAlarm(newSensorAlarm(sensor));
		assertEquals("Too warm", facade.getAlarmById(saved.getId()).getDescription());
		// getAlarmCondition gives the alarm's condition, here the single above-30 one.
		assertEquals(30f, saved.getAlarmCondition().getHighLimit());
		assertEquals(sensor.getId(), saved.getAlarmCondition().getDeploymentDeviceSensorId().getId());
		AlarmActions action = (AlarmActions) saved.getAlarmActions().get(0);
		assertEquals("ops@example.com", action.getRecipient());

		// Update on the current version; the condition's limit changes with it.
		saved.setDescription("Far too warm");
		saved.getAlarmCondition().setHighLimit(35f);
		Alarms updated = facade.saveAlarm(saved);
		assertEquals("Far too warm", updated.getDescription());
		assertEquals(35f, updated.getAlarmCondition().getHighLimit());

		// The old copy is stale: the error carries the stored alarm.
		saved.setDescription("Lost update");
		try {
			facade.saveAlarm(saved);
			fail("stale alarm saved");
		} catch (HOBOStaleObjectStateException e) {
			assertEquals(updated.getId(), e.getIdentifier());
			assertEquals("Far too warm", ((Alarms) e.getRefreshedObject()).getDescription());
		}

		// Delete takes the alarm's conditions, actions and logs with it.
		AlarmLogs log = new AlarmLogs();
		log.setAlarmId(updated);
		// Keeps the returned log so that its stored id can be checked after the cascade.
		log = new SqlAlarmLogsFacade().saveAlarmLog(log);
		facade.deleteAlarm(updated);
		assertNull(facade.getAlarmById(updated.getId()));
		assertNull(new SqlAlarmConditionsFacade().getAlarmConditionById(updated.getAlarmCondition().getId()));
		assertNull(new SqlAlarmActionsFacade().getAlarmActionById(action.getId()));
		assertNull(new SqlAlarmLogsFacade().getAlarmLogById(log.getId()));
	}

	/** The highest id among the alarms of one type. */
	private static Integer maxId(List alarms, String type) {
		// Stays null when no alarm of the type is in the list.
		Integer max = null;
		for (Object o : alarms) {
			Alarms a = (Alarms) o;
			// Both ids are unboxed for the comparison; max is read only after the null check.
			if (type.equals(a.getAlarmTypeId().getAlarmType()) && (max == null || a.getId() > max)) {
				max = a.getId();
			}
		}
		return max;
	}

	public void testSystemAlarmsLatestAndCreate() {
		List all = facade.getAllSystemAlarms();
		// On this store both lists are expected to be the same size; they differ once a deployment
		// is expired, as the trip test shows.
		assertEquals(all.size(), facade.getSystemAlarms().size());
		// Kept so the re-created missed-connection alarm can be shown to get a higher id.
		Integer missing = facade.getMaxMissingAlarm().getId();
		assertEquals(maxId(all, "missed_connection"), missing);
		assertEquals(maxId(all, "battery_low"), facade.getMaxLowBatteryAlarm().getId());
		assertEquals(maxId(all, "heartbeat"), facade.getMaxHeartbeatAlarm().getId());

		// With every system alarm deleted there is no latest one of any type.
		for (Object o : all) {
			facade.deleteAlarm((Alarms) o);
		}
		assertNull(facade.getMaxMissingAlarm());
		assertNull(facade.getMaxLowBatteryAlarm());
		assertNull(facade.getMaxHeartbeatAlarm());

		// Re-creates the system alarms. The checks below expect a heartbeat alarm with an upper
		// limit of 43200000 and the above modifier, and an inactive low-battery alarm with a lower
		// limit of 20 and the below modifier.
		facade.createSystemAlarms();
		List after = facade.getAllSystemAlarms();
		assertTrue(maxId(after, "missed_connection") > missing);
		Alarms heartbeat = facade.getMaxHeartbeatAlarm();
		assertEquals(maxId(after, "heartbeat"), heartbeat.getId());
		assertEquals(43200000f, heartbeat.getAlarmCondition().getHighLimit());
		assertEquals("above", key(heartbeat.getAlarmCondition().getAlarmConditionModifierId()));
		Alarms battery = facade.getMaxLowBatteryAlarm();
		assertEquals(0, battery.getIsActive().intValue());
		assertEquals(20f, battery.getAlarmCondition().getLowLimit());
		assertEquals("below", key(battery.getAlarmCondition().getAlarmConditionModifierId()));
	}

	public void testTripAndClearSaves() {
		DeploymentDeviceSensors sensor = registerSensor();
		DeploymentDevices device = sensor.getDeploymentDeviceId();
		Alarms alarm = facade.saveAlarm(newSensorAlarm(sensor));
		// The trip fields are set on the alarm and its condition before the trip-only save; the
		// stored copy must show the tripped value and the hysteresis count.
		alarm.setIsTripped(1);
		alarm.setTrippedAt(1000L);
		alarm.getAlarmCondition().setTrippedValue(31.5f);
		alarm.getAlarmCondition().setHysteresisCount(2);
		// Reassigned because the save returns the new version, which the clear save below needs in
		// order to pass the version check.
		alarm = facade.saveSensorAlarmForTripOnly(alarm);
		Alarms stored = facade.getAlarmById(alarm.getId());
		assertEquals(31.5f, stored.getAlarmCondition().getTrippedValue());
		assertEquals(2, stored.getAlarmCondition().getHysteresisCount().intValue());
		alarm.setIsTripped(0);
		alarm.setClearedAt(2000L);
		alarm.getAlarmCondition().setTrippedValue(29f);
		// The clear save stores the cleared time and the new tripped value of 29, and keeps
		// trippedAt at 1000.
		facade.saveSensorAlarmForClearOnly(alarm);
		stored = facade.getAlarmById(alarm.getId());
		assertEquals(0, stored.getIsTripped().intValue());
		assertEquals(2000L, stored.getClearedAt().longValue());
		assertEquals(1000L, stored.getTrippedAt().longValue());
		assertEquals(29f, stored.getAlarmCondition().getTrippedValue());

		// A missed connection trips onto the device and clears.
		Alarms missing = facade.getMaxMissingAlarm();
		// The missed-connection alarm is moved onto the registered device as part of the trip.
		missing.setDeploymentDeviceId(device);
		missing.setIsTripped(1);
		missing.setTrippedAt(3000L);
		missing.getAlarmCondition().setTrippedValue(1f);
		missing = facade.saveMissingAlarmForTripOnly(missing);
		stored = facade.getAlarmById(missing.getId());
		assertEquals(device.getId(), stored.getDeploymentDeviceId().getId());
		assertEquals(1f, stored.getAlarmCondition().getTrippedValue());
		missing.setIsTripped(0);
		missing.setClearedAt(4000L);
		facade.saveMissingAlarmForClearOnly(missing);
		assertEquals(4000L, facade.getAlarmById(missing.getId()).getClearedAt().longValue());
		// Once a newer deployment expires this one, the alarm on its device is no longer listed.
		assertEquals(missing.getId(), maxId(facade.getSystemAlarms(), "missed_connection"));
		// Registers a new deployment of the same serials, which expires the one holding device.
		registerSensor();
		assertFalse(missing.getId().equals(maxId(facade.getSystemAlarms(), "missed_connection")));
		// getAllSystemAlarms still lists the alarm, unlike getSystemAlarms.
		assertEquals(missing.getId(), maxId(facade.getAllSystemAlarms(), "missed_connection"));

		Alarms heartbeat = facade.getMaxHeartbeatAlarm();
		heartbeat.setDeploymentDeviceId(device);
		// The heartbeat trip sets no isTripped flag or tripped value; only the time and the device
		// are checked.
		heartbeat.setTrippedAt(5000L);
		facade.saveHeartbeatAlarmForTripOnly(heartbeat);
		stored = facade.getAlarmById(heartbeat.getId());
		assertEquals(5000L, stored.getTrippedAt().longValue());
		assertEquals(device.getId(), stored.getDeploymentDeviceId().getId());

		Alarms battery = facade.getMaxLowBatteryAlarm();
		battery.setIsTripped(1);
		battery.setTrippedAt(6000L);
		battery.getAlarmCondition().setTrippedValue(15f);
		battery = facade.saveLowBatteryAlarmForTripOnly(battery);
		assertEquals(15f, facade.getAlarmById(battery.getId()).getAlarmCondition().getTrippedValue());
		battery.setIsTripped(0);
		battery.setClearedAt(7000L);
		facade.saveLowBatteryAlarmForClearOnly(battery);
		stored = facade.getAlarmById(battery.getId());
		assertEquals(7000L, stored.getClearedAt().longValue());
		// As with the sensor alarm, the clear save leaves the trip time at 6000.
		assertEquals(6000L, stored.getTrippedAt().longValue());
	}

	/** Every trip and clear save refuses an old version with the alarm's id, and an unknown id with none. */
	public void testTripAndClearSavesRefuseStaleAndMissingAlarms() {
		Alarms alarm = facade.saveAlarm(newSensorAlarm(registerSensor()));
		List<UnaryOperator<Alarms>> saves = Arrays.asList(facade::saveSensorAlarmForTripOnly,
				facade::saveSensorAlarmForClearOnly, facade::saveMissingAlarmForTripOnly,
				facade::saveMissingAlarmForClearOnly, facade::saveHeartbeatAlarmForTripOnly,
				facade::saveLowBatteryAlarmForTripOnly, facade::saveLowBatteryAlarmForClearOnly);
		Long version = alarm.getVersion();
		Integer id = alarm.getId();
		// One version behind the stored alarm, so each save sees a stale copy.
		alarm.setVersion(version - 1);
		// Tried first with the real id, then with -1, an id expected to match no alarm; that
		// second case must throw with a null identifier.
		for (Integer tried : Arrays.asList(id, -1)) {
			alarm.setId(tried);
			for (UnaryOperator<Alarms> save : saves) {
				try {
					save.apply(alarm);
					fail("saved " + tried);
				} catch (HOBOStaleObjectStateException e) {
					assertEquals(tried.equals(id) ? id : null, e.getIdentifier());
				}
			}
		}
		// After fourteen refused saves the stored version is unchanged, so none of them wrote.
		assertEquals(version, facade.getAlarmById(id).getVersion());
	}

	public void testAFailingStoreCheckComesBackAsDB002() {
		Alarms alarm = new Alarms();
		// Each call, the seven trip and clear saves and createSystemAlarms among them, must throw
		// DB-002 rather than return.
		TestStore.assertDB002WhileTheStoreCheckFails(facade::getSystemAlarms, facade::getAllSystemAlarms,
				() -> facade.deleteAlarm(alarm), () -> facade.saveSensorAlarmForTripOnly(alarm),
				() -> facade.saveSensorAlarmForClearOnly(alarm), () -> facade.saveMissingAlarmForTripOnly(alarm),
				() -> facade.saveMissingAlarmForClearOnly(alarm), () -> facade.saveHeartbeatAlarmForTripOnly(alarm),
				() -> facade.saveLowBatteryAlarmForTripOnly(alarm), () -> facade.saveLowBatteryAlarmForClearOnly(alarm),
				facade::createSystemAlarms);
	}
}
