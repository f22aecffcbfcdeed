/*
 * Tests the facades for an alarm's conditions, actions and logs, and the three ordered lookup
 * lists of alarm types, action types and condition modifiers, all against one sensor alarm. Each
 * part is saved, read back, updated, saved again from an old copy to get the stale-object error,
 * and then deleted. The same alarm and sensor serve every test method, so counts taken here
 * include the rows the alarm was saved with.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.TestStore;
import com.quanora.cosmos.persistence.pojos.*;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOStaleObjectStateException;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/** Conditions, actions, logs and the three lookup lists, on a sensor alarm of a registered deployment. */
public class AlarmPartsFacadesTest extends TestCase {

	static {
		// Runs once when the class loads, so the store points at its emptied folder before setUp
		// makes the first facade call.
		TestStore.fresh("AlarmPartsFacadesTest");
	}

	/**
	 * Static because JUnit 3 builds a new instance for each test method; the null check in setUp
	 * then registers the sensor and saves the alarm only once per class.
	 */
	private static DeploymentDeviceSensors sensor;
	private static Alarms alarm;

	@Override
	protected void setUp() {
		if (alarm == null) {
			sensor = AlarmsFacadeTest.registerSensor();
			alarm = new SqlAlarmsFacade().saveAlarm(AlarmsFacadeTest.newSensorAlarm(sensor));
		}
	}

	private static String keys(List rows) {
		List<String> keys = new ArrayList<String>();
		for (Object row : rows) {
			keys.add(AlarmsFacadeTest.key(row));
		}
		return keys.toString();
	}

	public void testLookupListsComeInOrder() {
		// Each list is expected in this fixed order, compared by the keys that the alarm test's
		// key method reads.
		assertEquals("[sensor_value, missed_connection, battery_low, memory_low, sensor_failure, heartbeat]",
				keys(new SqlAlarmTypesFacade().getAlarmTypesOrderSort()));
		assertEquals("[email, text_message, visible, audible]",
				keys(new SqlAlarmActionTypesFacade().getAlarmActionTypesOrderSort()));
		assertEquals("[above, below, outside_range]",
				keys(new SqlAlarmConditionModifiersFacade().getAlarmConditionModifiersOrderSort()));
	}

	public void testConditions() {
		SqlAlarmConditionsFacade facade = new SqlAlarmConditionsFacade();
		// Three system conditions exist before the test, and saving a condition on the alarm's
		// sensor below must not change that count.
		assertEquals(3, facade.getSystemAlarmConditions().size());

		AlarmConditions condition = new AlarmConditions();
		condition.setAlarmId(alarm);
		condition.setAlarmConditionModifierId((AlarmConditionModifiers) AlarmsFacadeTest.pick(
				new SqlAlarmConditionModifiersFacade().getAlarmConditionModifiersOrderSort(), "below"));
		condition.setDeploymentDeviceSensorId(sensor);
		condition.setLowLimit(5f);
		condition.setUnitOfMeasurement("C");
		AlarmConditions saved = facade.saveAlarmCondition(condition);
		// isActive was never set on the new condition; the save is expected to set it to 1.
		assertEquals(1, saved.getIsActive().intValue());
		assertEquals("C", facade.getAlarmConditionById(saved.getId()).getUnitOfMeasurement());
		// Two conditions: the above-30 one the alarm was saved with, plus this one.
		assertEquals(2, new SqlAlarmsFacade().getAlarmById(alarm.getId()).getAlarmConditions().size());
		assertEquals(3, facade.getSystemAlarmConditions().size());

		saved.setLowLimit(4f);
		AlarmConditions updated = facade.saveAlarmCondition(saved);
		assertEquals(4f, facade.getAlarmConditionById(saved.getId()).getLowLimit());
		saved.setLowLimit(3f);
		// saved is now older than updated, so saving it again must throw; the error carries its id
		// and the stored copy with the limit of 4.
		try {
			facade.saveAlarmCondition(saved);
			fail("stale condition saved");
		} catch (HOBOStaleObjectStateException e) {
			assertEquals(saved.getId(), e.getIdentifier());
			assertEquals(4f, ((AlarmConditions) e.getRefreshedObject()).getLowLimit());
		}

		facade.deleteAlarmCondition(updated);
		assertNull(facade.getAlarmConditionById(saved.getId()));
		// After the delete, saving the same condition throws with neither an id nor a stored copy,
		// since no row is left.
		try {
			facade.saveAlarmCondition(updated);
			fail("deleted condition saved");
		} catch (HOBOStaleObjectStateException e) {
			assertNull(e.getIdentifier());
			assertNull(e.getRefreshedObject());
		}
	}

	public void testActions() {
		SqlAlarmActionsFacade facade = new SqlAlarmActionsFacade();
		AlarmActions action = new AlarmActions();
		action.setAlarmId(alarm);
		action.setAlarmActionTypeId((AlarmActionTypes) AlarmsFacadeTest.pick(
				new SqlAlarmActionTypesFacade().getAlarmActionTypesOrderSort(), "text_message"));
		action.setRecipient("555-0100");
		action.setActOnClear(1);
		AlarmActions saved = facade.saveAlarmAction(action);
		// The flag follows the chosen text_message action type.
		assertTrue(saved.isTextMessage());
		assertEquals("555-0100", facade.getAlarmActionById(saved.getId()).getRecipient());

		saved.setRecipient("555-0199");
		AlarmActions updated = facade.saveAlarmAction(saved);
		assertEquals("555-0199", facade.getAlarmActionById(saved.getId()).getRecipient());
		saved.setRecipient("555-0000");
		try {
			facade.saveAlarmAction(saved);
			fail("stale action saved");
		} catch (HOBOStaleObjectStateException e) {
			assertEquals(saved.getId(), e.getIdentifier());
			assertEquals("555-0199", ((AlarmActions) e.getRefreshedObject()).getRecipient());
		}

		facade.deleteAlarmAction(updated);
		assertNull(facade.getAlarmActionById(saved.getId()));
	}

	public void testLogs() {
		SqlAlarmLogsFacade facade = new SqlAlarmLogsFacade();
		// The logs are saved out of time order, and only the third log (150) gets a device. The
		// system logs are therefore the first two, expected sorted by alarm time as 100 then 200.
		Long[] at = { 200L, 100L, 150L };
		AlarmLogs last = null;
		for (int i = 0; i < at.length; i++) {
			AlarmLogs log = new AlarmLogs();
			log.setAlarmId(alarm);
			log.setDeploymentDeviceId(i == 2 ? sensor.getDeploymentDeviceId() : null);
			log.setAlarmReason("reason " + i);
			log.setAlarmAt(at[i]);
			last = facade.saveAlarmLog(log);
		}
		List system = facade.getSystemAlarmLogs();
		assertEquals(2, system.size());
		assertEquals(100L, ((AlarmLogs) system.get(0)).getAlarmAt().longValue());
		assertEquals(200L, ((AlarmLogs) system.get(1)).getAlarmAt().longValue());
		assertEquals(1, last.getIsActive().intValue());
		assertEquals("reason 2", facade.getAlarmLogById(last.getId()).getAlarmReason());

		last.setIsAcknowledged(1);
		AlarmLogs updated = facade.saveAlarmLog(last);
		assertEquals(1, facade.getAlarmLogById(last.getId()).getIsAcknowledged().intValue());
		last.setIsFalse(1);
		try {
			facade.saveAlarmLog(last);
			fail("stale log saved");
		} catch (HOBOStaleObjectStateException e) {
			assertEquals(last.getId(), e.getIdentifier());
			// The refreshed log is the stored one, where the isFalse change never landed.
			assertNull(((AlarmLogs) e.getRefreshedObject()).getIsFalse());
		}

		facade.deleteAlarmLog(updated);
		assertNull(facade.getAlarmLogById(last.getId()));
	}

	/** Deleting a row that is not there ends in the facades' DB-002. */
	public void testDeletingMissingRowsGivesDB002() {
		// None of these objects has been saved, so each delete aims at a row that does not exist.
		AlarmConditions condition = new AlarmConditions();
		AlarmActions action = new AlarmActions();
		AlarmLogs log = new AlarmLogs();
		Alarms none = new Alarms();
		for (Runnable delete : new Runnable[] { () -> new SqlAlarmConditionsFacade().deleteAlarmCondition(condition),
				() -> new SqlAlarmActionsFacade().deleteAlarmAction(action),
				() -> new SqlAlarmLogsFacade().deleteAlarmLog(log), () -> new SqlAlarmsFacade().deleteAlarm(none) }) {
			try {
				delete.run();
				fail("missing row deleted");
			} catch (HOBOSQLException e) {
				assertEquals("DB-002", e.getCode());
			}
		}
	}

	public void testAFailingStoreCheckComesBackAsDB002() {
		SqlAlarmLogsFacade logs = new SqlAlarmLogsFacade();
		// Covers a lookup list, a list query and a delete of the logs facade.
		TestStore.assertDB002WhileTheStoreCheckFails(new SqlAlarmTypesFacade()::getAlarmTypesOrderSort,
				logs::getSystemAlarmLogs, () -> logs.deleteAlarmLog(new AlarmLogs()));
	}
}
