/*
 * Drives IntroductionPanel and ProgressPanel in a test. Events records the maps the panels send to
 * their observers. find walks the component tree for a component by type and button text, onEdt
 * runs a read on the Swing event thread and returns its value, and awaitEnd polls until a
 * background migration ends. Tests check the introduction's notifications, a full migration with
 * its progress log, an empty and then a missing legacy table, and the sorting worker run directly
 * on the test thread.
 */
package com.quanora.cosmos.persistence.sql.migration.ui;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.quanora.cosmos.persistence.TestStore;
import com.quanora.cosmos.persistence.sql.migration.LegacyStore;
import com.quanora.cosmos.persistence.sql.migration.SqlMigrationFacade;
import com.quanora.cosmos.persistence.sql.migration.util.FileUtils;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import junit.framework.TestCase;

/** The two panels as a host program uses them: built without a display, buttons clicked with doClick. */
public class PanelsTest extends TestCase {

	static {
		TestStore.fresh("PanelsTest");
	}

	/** Observes a panel as a host program does and keeps every payload. */
	static class Events implements Observer {
		/**
		 * update and last are synchronized, so payloads added from another thread are seen by the
		 * test thread.
		 */
		final List<Map<?, ?>> payloads = new ArrayList<Map<?, ?>>();

		Events(Observable observable) {
			observable.addObserver(this);
		}

		public synchronized void update(Observable o, Object payload) {
			// Every payload is cast to a Map.
			payloads.add((Map<?, ?>) payload);
		}

		synchronized Map<?, ?> last() {
			return payloads.isEmpty() ? null : payloads.get(payloads.size() - 1);
		}
	}

	static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			// The text check casts to AbstractButton, so a text is given only when searching for
			// buttons; with a null text the first component of the type, depth first, is returned.
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		// invokeAndWait runs the task on the event thread and blocks until it ends; get then
		// returns its result or rethrows its failure wrapped in an ExecutionException.
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Waits (at most two minutes) until the panel's migration button is enabled again or an error came. */
	static void awaitEnd(final AbstractButton button, Events events) throws Exception {
		// 1200 tries of 100 ms is two minutes; the loop stops early when any payload has been
		// recorded, which the caller treats as an error, and it returns silently on timeout.
		for (int i = 0; i < 1200 && events.last() == null; i++) {
			if (onEdt(() -> button.isEnabled())) {
				return;
			}
			Thread.sleep(100);
		}
	}

	public void testIntroductionShowsItsTextAndNotifiesObservers() {
		IntroductionPanel panel = new IntroductionPanel();
		assertTrue(find(panel, JEditorPane.class, null).getText().contains("one table for each sensor"));
		assertEquals(SessionFactoryHelper.determineDbLocation(), find(panel, JTextField.class, null).getText());
		assertTrue(panel.getPreferredSize().height > 80);
		Events events = new Events(panel.getObservable());
		for (String button : new String[] { "Continue", "Cancel", "Help" }) {
			find(panel, AbstractButton.class, button).doClick();
			// Each button sends a one-entry map keyed introductionClick with its text in lower
			// case, for example "Continue" gives {introductionClick=continue}.
			assertEquals("{introductionClick=" + button.toLowerCase() + "}", events.last().toString());
		}
	}

	public void testMigrateRunsTheChainAndDoneDropsTheOldTable() throws Exception {
		LegacyStore.make();
		final ProgressPanel panel = new ProgressPanel();
		Events events = new Events(panel.getObservable());
		final JProgressBar bar = find(panel, JProgressBar.class, null);
		final List<Integer> shown = new ArrayList<Integer>();
		// The listener records every value the bar takes, so the intermediate bands 10, 30 and 60
		// can be checked even though the bar ends at 100.
		bar.addChangeListener(e -> shown.add(bar.getValue()));
		AbstractButton migrate = find(panel, AbstractButton.class, "Migrate");
		migrate.doClick();
		// doClick runs on the test thread, and the button is already disabled when it returns,
		// before the background work ends.
		assertFalse(migrate.isEnabled());
		awaitEnd(migrate, events);

		// No payload means the run reported no error.
		assertNull(events.last());
		assertEquals("Done", onEdt(() -> migrate.getText()));
		assertEquals(100, (int) onEdt(() -> bar.getValue()));
		for (int band : new int[] { 10, 30, 60 }) {
			assertTrue(shown + "", shown.contains(band));
		}
		assertEquals("Determining the number of readings to migrate...\nReadings to migrate: 5\nExporting readings..."
				+ "\nSorting readings by sensor...\nImporting readings...\nThe migration is complete. Click Done to finish.",
				onEdt(() -> find(panel, JTextArea.class, null).getText()));
		assertFalse(FileUtils.determineMigrationTempLocation().exists());
		assertEquals(3, LegacyStore.read(LegacyStore.A).size());
		assertEquals("56", LegacyStore.read(LegacyStore.B).get(1).getValue());
		assertEquals(3, TestStore.intValue("select count(*) from observation_max"));

		// The button now reads Done; clicking it notifies migrationComplete with a null value and
		// drops the legacy table.
		migrate.doClick();
		assertEquals("{migrationComplete=null}", events.last().toString());
		assertFalse(new SqlMigrationFacade().getTableList().contains("OBSERVATION"));
	}

	public void testEmptyOrMissingTableAndTheOtherButtons() throws Exception {
		LegacyStore.make();
		TestStore.execute("delete from hoboware.observation");
		ProgressPanel panel = new ProgressPanel();
		Events events = new Events(panel.getObservable());
		AbstractButton migrate = find(panel, AbstractButton.class, "Migrate");
		migrate.doClick();
		awaitEnd(migrate, events);
		assertEquals("Done", onEdt(() -> migrate.getText()));
		// Zero readings still lead to Done.
		assertTrue(onEdt(() -> find(panel, JTextArea.class, null).getText()).contains("\nReadings to migrate: 0\n"));
		migrate.doClick();
		assertEquals("{migrationComplete=null}", events.last().toString());

		// the old table is gone now: the first stage fails and the observers hear of it
		ProgressPanel again = new ProgressPanel();
		Events errors = new Events(again.getObservable());
		// Cancel and Help notify under the key migrationClick.
		find(again, AbstractButton.class, "Cancel").doClick();
		assertEquals("{migrationClick=cancel}", errors.last().toString());
		find(again, AbstractButton.class, "Help").doClick();
		assertEquals("{migrationClick=help}", errors.last().toString());
		// Clearing the click payloads keeps awaitEnd from stopping at once and leaves only the
		// error to be read.
		errors.payloads.clear();
		AbstractButton button = find(again, AbstractButton.class, "Migrate");
		button.doClick();
		awaitEnd(button, errors);
		assertTrue(errors.last().get("error").toString().contains("Database Error: "));
		// After the failure the migrate button stays disabled.
		assertFalse(onEdt(() -> button.isEnabled()));
	}

	/** The sorting stage, started over a sensor folder left from an earlier run, keeps the export. */
	public void testSortingReplacesAnOldSensorFolder() throws Exception {
		File sensors = FileUtils.determineMigrationSensorTempLocation();
		FileUtils.deleteDir(sensors.getParentFile());
		assertTrue(sensors.mkdirs());
		// A file left in the sensor folder must not survive the sorting stage.
		assertTrue(new File(sensors, "observation_OLD_.txt").createNewFile());
		try (FileWriter out = new FileWriter(new File(sensors.getParentFile(), "observations.txt"))) {
			// Three export lines with ids 7, 8 and 9; sensor S:1-2 appears twice.
			out.write("7,0,\"S:1-2\",10,\"1\",\"1\",\"t\",\"C\",1,1\n8,0,\"S:1-3\",10,\"2\",\"2\",\"t\",\"C\",1,1\n"
					+ "9,1,\"S:1-2\",20,\"3\",\"3\",\"t\",\"C\",2,2\n");
		}
		ProgressPanel panel = new ProgressPanel();
		ProgressPanel.ObservationBucketsWorker worker = panel.getObservationBucketsWorker();
		// Setting the percent value to the worker's upper bound before calling doInBackground
		// directly runs the stage on the test thread, without an executor.
		worker.setPercentValue(worker.getPercentValueHi());
		worker.doInBackground();
		assertNull(panel.getPendingException());
		String[] files = sensors.list();
		Arrays.sort(files);
		assertEquals("[observation_S_1_2_.txt, observation_S_1_3_.txt]", Arrays.toString(files));
		// The two S:1-2 rows carry ids 1 and 2 in the sensor file instead of the export ids 7 and
		// 9, with every other field unchanged.
		assertEquals(Arrays.asList("1,0,\"S:1-2\",10,\"1\",\"1\",\"t\",\"C\",1,1", "2,1,\"S:1-2\",20,\"3\",\"3\",\"t\",\"C\",2,2"),
				Files.readAllLines(new File(sensors, files[0]).toPath()));
		FileUtils.deleteDir(sensors.getParentFile());
	}
}
