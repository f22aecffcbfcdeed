package com.quanora.cosmos.persistence.sql.migration.ui;

import com.quanora.cosmos.persistence.PersistenceFactory;
import com.quanora.cosmos.persistence.pojos.Observation;
import com.quanora.cosmos.persistence.sql.migration.SqlMigrationFacade;
import com.quanora.cosmos.persistence.sql.migration.util.BigFile;
import com.quanora.cosmos.persistence.sql.migration.util.FileUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 *
 * Main migration process panel.
 *  
 */
public class ProgressPanel extends javax.swing.JPanel {
	private static Logger log = Logger.getLogger(ProgressPanel.class);
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.quanora.cosmos.persistence.ProgressPanel");
	private javax.swing.JPanel panel8;
	private javax.swing.JLabel progressDescription;
	private javax.swing.JPanel panel1;
	private javax.swing.JPanel panel4;
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton migrationButton;
	private javax.swing.JPanel panel2;
	private javax.swing.JProgressBar progressBar;
	private javax.swing.JPanel panel3;
	private javax.swing.JScrollPane scrollPane1;
	private javax.swing.JTextArea progressTextArea;
	private javax.swing.JPanel panel5;
	private javax.swing.JPanel panel6;
	private javax.swing.JButton helpButton;
	private static final int PROGRESS_MIN = 0;
	private static final int PROGRESS_MAX = 100;
	private MaxObservationWorker maxObservationWorker;
	private ExportObservationTableWorker exportObservationTableWorker;
	private ObservationBucketsWorker observationBucketsWorker;
	private ImportObservationTableWorker importObservationTableWorker;
	private ProcessMonitorWorker processMonitorWorker;

	/**
	 * Initializes the progress panel.
	 */
	public ProgressPanel() {

		// Initialize the GUI components
		initComponents();
		// Runs after initComponents because it changes components created there.
		customInitComponents();

		// Set the min and max values for the progress bar
		progressBar.setMinimum(PROGRESS_MIN);
		// The bar runs from 0 to 100. Each stage owns a band: 0-25, 26-50, 51-75 and 76-100.
		progressBar.setMaximum(PROGRESS_MAX);

		// Initialize the migrated records with zero
		this.setMigrationRecords(new Long(0));

		// Instantiate the swing worker threads
		this.maxObservationWorker = new MaxObservationWorker();
		// A SwingWorker runs only once, so each of these instances can start its stage a single
		// time for the life of this panel.
		this.exportObservationTableWorker = new ExportObservationTableWorker();
		this.observationBucketsWorker = new ObservationBucketsWorker();
		this.importObservationTableWorker = new ImportObservationTableWorker();
		this.processMonitorWorker = new ProcessMonitorWorker();

		// Initialize the errors
		this.pendingException = null;
		// Both values are read in done() methods to decide whether the chain continues.
		this.noRecordsToProcess = false;

		// Instantiate the observable and the log observer
		observable = new ProgressPanelObservable();
		logObserver = new LogNotificationObserver();
		this.getObservable().addObserver(logObserver);
	}

	/**
	 * Row 0 holds the description across two columns. Row 1 holds the buttons and the progress
	 * bar, row 2 the log text area, and row 3 the help button. All texts come from the panel's
	 * bundle.
	 */
	private void initComponents() {
		java.util.ResourceBundle bundle = java.util.ResourceBundle
				.getBundle("com.quanora.cosmos.persistence.ProgressPanel");
		panel8 = new javax.swing.JPanel();
		progressDescription = new javax.swing.JLabel();
		panel1 = new javax.swing.JPanel();
		panel4 = new javax.swing.JPanel();
		cancelButton = new javax.swing.JButton();
		migrationButton = new javax.swing.JButton();
		panel2 = new javax.swing.JPanel();
		progressBar = new javax.swing.JProgressBar();
		panel3 = new javax.swing.JPanel();
		scrollPane1 = new javax.swing.JScrollPane();
		progressTextArea = new javax.swing.JTextArea();
		panel5 = new javax.swing.JPanel();
		panel6 = new javax.swing.JPanel();
		helpButton = new javax.swing.JButton();

		setPreferredSize(new java.awt.Dimension(450, 235));
		setMinimumSize(new java.awt.Dimension(0, 0));
		setLayout(new java.awt.GridBagLayout());

		((java.awt.GridBagLayout) getLayout()).columnWidths = new int[] { 0, 0,
				0 };
		((java.awt.GridBagLayout) getLayout()).rowHeights = new int[] { 0, 0, 0,
				0, 0 };
		((java.awt.GridBagLayout) getLayout()).columnWeights = new double[] {
				0.0, 1.0, 0.0001 };
		((java.awt.GridBagLayout) getLayout()).rowWeights = new double[] { 1.0,
				1.0, 1.0, 1.0, 0.0001 };

		panel8.setLayout(new java.awt.GridLayout());

		progressDescription.setText(bundle.getString("progressDescription.text"));
		panel8.add(progressDescription);

		add(panel8, new java.awt.GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.CENTER,
				java.awt.GridBagConstraints.BOTH, new java.awt.Insets(6,
						6, 0, 6), 0, 0));

		panel1.setLayout(new java.awt.FlowLayout());

		panel4.setLayout(new java.awt.GridLayout());

		cancelButton.setText(bundle.getString("cancelButton.text"));
		cancelButton.setFocusPainted(false);
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				cancelButtonActionPerformed(e);
			}
		});
		panel4.add(cancelButton);

		migrationButton.setText(bundle.getString("migrationButton.text"));
		migrationButton.setFocusPainted(false);
		migrationButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				migrationButtonActionPerformed(e);
			}
		});
		panel4.add(migrationButton);

		panel1.add(panel4);

		add(panel1, new java.awt.GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.NORTHWEST,
				java.awt.GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0,
						0), 0, 0));

		panel2.setPreferredSize(new java.awt.Dimension(146, 20));
		panel2.setBorder(new javax.swing.border.EmptyBorder(0, 0, 0, 6));
		panel2.setLayout(new java.awt.GridLayout());

		progressBar.setMinimumSize(new java.awt.Dimension(0, 20));
		panel2.add(progressBar);

		add(panel2, new java.awt.GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.CENTER,
				java.awt.GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0,
						0), 0, 0));

		panel3.setPreferredSize(new java.awt.Dimension(4, 125));
		panel3.setMinimumSize(new java.awt.Dimension(23, 125));
		panel3.setLayout(new java.awt.GridLayout());

		scrollPane1.setBackground(new java.awt.Color(238, 238, 238));
		progressTextArea.setEditable(false);
		scrollPane1.setViewportView(progressTextArea);
		panel3.add(scrollPane1);

		add(panel3, new java.awt.GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.CENTER,
				java.awt.GridBagConstraints.BOTH, new java.awt.Insets(0,
						6, 0, 6), 0, 0));

		panel5.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.LEFT));

		panel6.setLayout(new java.awt.GridLayout());

		helpButton.setText(bundle.getString("helpButton.text"));
		helpButton.setFocusPainted(false);
		helpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				helpButtonActionPerformed(e);
			}
		});
		panel6.add(helpButton);

		panel5.add(panel6);

		add(panel5, new java.awt.GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.CENTER,
				java.awt.GridBagConstraints.BOTH, new java.awt.Insets(0,
						0, 0, 0), 0, 0));

	}

	private static Logger logger = Logger.getLogger(ProgressPanel.class);
	private Exception pendingException;
	private Boolean noRecordsToProcess;
	private ProgressPanelObservable observable;
	private LogNotificationObserver logObserver;
	private Long migrationRecords;

	/**
	 * The same button starts the migration and later confirms it. Which action runs depends on
	 * comparing its text with two bundle strings, so "migrationButton.text" and
	 * "migrationButton.done.text" must stay different.
	 */
	private void migrationButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// If the button is on "Migrate"
		if (migrationButton.getText().equals(
				resourceBundle.getString("migrationButton.text"))) {
			// Start the migration
			this.getMaxObservationWorker().execute();
			// The monitor runs beside the stage chain, polling whichever stage is current until
			// the import worker reports complete. Only the first stage is started here; each
			// stage's done() starts the next.
			this.getProcessMonitorWorker().execute();

			// Enabled the progress text
			progressBar.setStringPainted(true);

			// Disable the button
			migrationButton.setEnabled(false);
			// Both buttons stay disabled while the chain runs. Only a successful monitor done()
			// re-enables the migration button. After an error they stay disabled and the error
			// goes to the observers instead.
			cancelButton.setEnabled(false);
		} else if (migrationButton.getText().equals(
				resourceBundle.getString("migrationButton.done.text"))) { // If
																			// the
																			// button
																			// is
																			// on
																			// "Done"
			// Get the stored procedure to drop the observation table
			SqlMigrationFacade smf = new SqlMigrationFacade();
			try {
				// The observation table is dropped only on the "Done" click, which appears only
				// after a successful migration.
				smf.dropObservationTable();
			} catch (Exception e) {
				log.error(e);
				// A failed drop is reported to observers, but completion is still announced after
				// it.
				observable.error(e);
			}

			// Notify observers of migration complete
			observable.migrationComplete();
		}

	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent e) {
		observable.migrationCancel();
	}

	private void helpButtonActionPerformed(java.awt.event.ActionEvent e) {
		observable.migrationHelp();
	}

	private void customInitComponents() {
		Font font = new Font("Lucinda Grande", Font.PLAIN, 13);
		progressTextArea.setFont(font);

		// System specific icons
		if (System.getProperty("os.name").equals("Mac OS X")) {
			helpButton.setText("");
			helpButton.setPreferredSize(new Dimension(30, 30));
			helpButton
					.setIcon(new ImageIcon(
							getToolkit()
									.getImage(
											ClassLoader
													.getSystemResource("com/quanora/cosmos/persistence/sql/migration/ui/icons/help.png"))
									.getScaledInstance(22, 22, Image.SCALE_SMOOTH)));
			helpButton
					.setRolloverIcon(new ImageIcon(
							getToolkit()
									.getImage(
											ClassLoader
													.getSystemResource("com/quanora/cosmos/persistence/sql/migration/ui/icons/help-hover.png"))
									.getScaledInstance(22, 22, Image.SCALE_SMOOTH)));
			helpButton
					.setPressedIcon(new ImageIcon(
							getToolkit()
									.getImage(
											ClassLoader
													.getSystemResource("com/quanora/cosmos/persistence/sql/migration/ui/icons/help-pressed.png"))
									.getScaledInstance(22, 22, Image.SCALE_SMOOTH)));
			helpButton.setBorderPainted(false);
		}

		// Set the focus on the migrate button
		migrationButton.requestFocusInWindow();
	}

	public MaxObservationWorker getMaxObservationWorker() {
		return maxObservationWorker;
	}

	public void setMaxObservationWorker(
			MaxObservationWorker maxObservationWorker) {
		this.maxObservationWorker = maxObservationWorker;
	}

	public ExportObservationTableWorker getExportObservationTableWorker() {
		return exportObservationTableWorker;
	}

	public void setExportObservationTableWorker(
			ExportObservationTableWorker exportObservationTableWorker) {
		this.exportObservationTableWorker = exportObservationTableWorker;
	}

	public ObservationBucketsWorker getObservationBucketsWorker() {
		return observationBucketsWorker;
	}

	public void setObservationBucketsWorker(
			ObservationBucketsWorker observationBucketsWorker) {
		this.observationBucketsWorker = observationBucketsWorker;
	}

	public ImportObservationTableWorker getImportObservationTableWorker() {
		return importObservationTableWorker;
	}

	public void setImportObservationTableWorker(
			ImportObservationTableWorker importObservationTableWorker) {
		this.importObservationTableWorker = importObservationTableWorker;
	}

	public ProcessMonitorWorker getProcessMonitorWorker() {
		return processMonitorWorker;
	}

	public void setProcessMonitorWorker(
			ProcessMonitorWorker processMonitorWorker) {
		this.processMonitorWorker = processMonitorWorker;
	}

	public Exception getPendingException() {
		return pendingException;
	}

	public void setPendingException(Exception pendingException) {
		this.pendingException = pendingException;
	}

	/**
	 * An exception that escaped a stage's doInBackground stops the chain like a caught one: it
	 * becomes the pending exception, and the import worker is marked complete so the monitor stops.
	 */
	private void keepEscapedException(SwingWorker<Integer, Integer> stage) {
		try {
			stage.get();
		} catch (Exception e) {
			setPendingException(new Exception(e));
			getImportObservationTableWorker().setProcessComplete(true);
		}
	}

	public ProgressPanelObservable getObservable() {
		return observable;
	}

	public Long getMigrationRecords() {
		return migrationRecords;
	}

	public void setMigrationRecords(Long migrationRecords) {
		this.migrationRecords = migrationRecords;
	}

	public Boolean getNoRecordsToProcess() {
		return noRecordsToProcess;
	}

	public void setNoRecordsToProcess(Boolean noRecordsToProcess) {
		this.noRecordsToProcess = noRecordsToProcess;
	}

	/**
	 * First stage: recreates the temp folder empty and reads the number of readings to migrate.
	 * Every stage handles a failure the same way: it stores a pending exception and marks the
	 * import worker complete so the monitor stops.
	 */
	class MaxObservationWorker extends SwingWorker<Integer, Integer> {
		/**
		 * Start the migration processes.
		 */
		private boolean processComplete = false;
		private int percentValueLo = 0;
		private int percentValueHi = 25;
		private int percentValue = percentValueLo;
		/**
		 * A fixed 35000 ms estimate drives time-based progress for the count query.
		 */
		private long estimatedTime = 35000;
		private boolean calculatePercentValue = false;
		private Calendar startTime = null;
		private Long readingsToMigrate = null;

		@Override
		protected Integer doInBackground() throws Exception {

			// Set the time for this process
			this.setStartTime(Calendar.getInstance());

			// Set a file object for the migration location
			File filePath = FileUtils.determineMigrationTempLocation();

			// Make the temp folder to hold the "buckets"
			log.debug("Creating the temp folder to hold 'bucket' files.");
			// The temp folder is always recreated empty, so files from an earlier run cannot mix
			// into the buckets.
			if (!filePath.exists()) {
				try {
					filePath.mkdirs();
				} catch (Exception e) {
					setPendingException(new Exception(e));
					// Marking the import worker complete is what ends the monitor loop. The
					// monitor's done() then sees the pending exception and reports it. This
					// stage's own done() does not start the next stage.
					getImportObservationTableWorker().setProcessComplete(true);
					return null;
				}
			} else {
				// Delete the existing directory
				FileUtils.deleteDir(FileUtils.determineMigrationTempLocation());

				// Make the directory again
				try {
					filePath.mkdirs();
				} catch (Exception e) {
					setPendingException(new Exception(e));
					getImportObservationTableWorker().setProcessComplete(true);
					return null;
				}
			}

			// Instantiate the persistence factory
			PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL);

			// Instantiate the Cosmos persistence facade
			SqlMigrationFacade mFacade = new SqlMigrationFacade();

			// Instantiate the observation object
			Observation maxObservation = null;

			// Set the GUI text
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressTextArea.setText(resourceBundle
							.getString("determine.readings.to.migrate"));
				}
			});

			// Call the stored procedure to get the observation table record
			// count
			try {
				// Switching to time-based progress lets the monitor show movement during the
				// blocking count query.
				this.setCalculatePercentValue(true);
				log.debug("Getting the number of observations from the database.");
				maxObservation = mFacade.getMaxObservation();
			} catch (Exception e) {
				setPendingException(new Exception(e));
				getImportObservationTableWorker().setProcessComplete(true);
				return null;
			}

			// If there are records to process
			if (maxObservation != null) {
				// Set the max record count
				this.setReadingsToMigrate(maxObservation.getId());

				// If there are no records to process
				if (maxObservation.getId().intValue() == 0) {
					// With nothing to migrate, done() does not start the export. The monitor's
					// done() prints a zero count instead.
					setNoRecordsToProcess(true);

					// Set the last thing to complete to 100%
					getImportObservationTableWorker().setProcessComplete(true);

					// No reason to watch this thread
					return null;
				} else {
					// Set the percentage manually to the high value for this
					// process
					this.setCalculatePercentValue(false);
					// Steps the bar one percent per second up to this stage's high value, so it
					// does not jump. The steps hold up the chain: if the query returned at 10%,
					// the next stage starts about 15 seconds later.
					if (this.getPercentValue() < this.getPercentValueHi()) {
						for (int i = this.getPercentValue(); i < this
								.getPercentValueHi(); i++) {
							try {
								Thread.sleep(1 * 1000);
							} catch (InterruptedException e) {
							}

							this.setPercentValue(i);
						}
					}

					this.setPercentValue(this.getPercentValueHi());

					// Update the GUI text
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							DecimalFormat df = new DecimalFormat();
							DecimalFormatSymbols dfs = new DecimalFormatSymbols();
							dfs.setGroupingSeparator(',');
							df.setDecimalFormatSymbols(dfs);

							// Set the number of the migration records
							setMigrationRecords(getReadingsToMigrate());

							progressTextArea.setText(progressTextArea.getText()
									+ resourceBundle
											.getString("readings.to.migrate")
									+ " "
									+ df.format(getReadingsToMigrate()));
						}
					});

					return null;
				}
			} else {
				setNoRecordsToProcess(true);

				// Set the last thing to complete to 100%
				getImportObservationTableWorker().setProcessComplete(true);

				// No reason to watch this thread
				return null;
			}
		}

		@Override
		protected void done() {
			// Get the stored procedure to execute the thread for exporting the
			// observation table (only if no exceptions were caught)
			log.debug("Max observation worker complete.");
			keepEscapedException(this);
			// noRecordsToProcess is unboxed here, so it must not be null. The constructor sets it
			// to false.
			if (getPendingException() == null && !getNoRecordsToProcess()) {
				// The monitor moves on to the next stage's percent only once this flag is set,
				// which happens only on success.
				this.setProcessComplete(true);
				getExportObservationTableWorker().execute();
			}
		}

		public Calendar getStartTime() {
			return startTime;
		}

		public void setStartTime(Calendar startTime) {
			this.startTime = startTime;
		}

		public boolean isProcessComplete() {
			return processComplete;
		}

		public void setProcessComplete(boolean processComplete) {
			this.processComplete = processComplete;
		}

		/**
		 * While the blocking call runs, progress follows elapsed time against the estimate. With
		 * 35000 ms estimated and 7000 ms elapsed it shows 25 * 0.2 = 5. Once the estimate has
		 * passed, the last computed value is kept.
		 */
		public int getPercentValue() {
			if (this.isCalculatePercentValue()) {
				// Get the current calendar value
				Calendar currentTime = Calendar.getInstance();

				// If the estimated time hasn't elapsed yet
				if (currentTime.getTimeInMillis()
						- this.startTime.getTimeInMillis() < this
							.getEstimatedTime()) {
					// Figure out how much time has elapsed since the start
					long elapsedTime = currentTime.getTimeInMillis()
							- this.startTime.getTimeInMillis();

					// Get the percentage of how much time has elapsed
					float percentThrough = (float) elapsedTime
							/ this.getEstimatedTime();

					// Scale the percent value by the elapsed share of the
					// estimated time
					this.percentValue = (int) (this.getPercentValueHi() * percentThrough);
				}
			}

			return percentValue;
		}

		public void setPercentValue(int percentValue) {
			this.percentValue = percentValue;
		}

		public int getPercentValueLo() {
			return percentValueLo;
		}

		public void setPercentValueLo(int percentValueLo) {
			this.percentValueLo = percentValueLo;
		}

		public int getPercentValueHi() {
			return percentValueHi;
		}

		public void setPercentValueHi(int percentValueHi) {
			this.percentValueHi = percentValueHi;
		}

		public long getEstimatedTime() {
			return estimatedTime;
		}

		public void setEstimatedTime(long estimatedTime) {
			this.estimatedTime = estimatedTime;
		}

		public boolean isCalculatePercentValue() {
			return calculatePercentValue;
		}

		public void setCalculatePercentValue(boolean calculatePercentValue) {
			this.calculatePercentValue = calculatePercentValue;
		}

		public Long getReadingsToMigrate() {
			return readingsToMigrate;
		}

		public void setReadingsToMigrate(Long readingsToMigrate) {
			this.readingsToMigrate = readingsToMigrate;
		}
	}

	/**
	 * Second stage: exports the observation table to observations.txt in the temp folder, within
	 * the 26-50 band.
	 */
	class ExportObservationTableWorker extends SwingWorker<Integer, Integer> {
		private boolean processComplete = false;
		private int percentValue = 26;
		private boolean calculatePercentValue = false;
		private int percentValueLo = percentValue;
		private int percentValueHi = 50;
		private long estimatedTime = 0;
		private Calendar startTime = null;

		@Override
		protected Integer doInBackground() throws Exception {

			// Calculate the estimated time
			// 55 μs = .000055 secs * #recs = ### secs * 1000 = # ms
			this.setEstimatedTime((new Double(
					getMigrationRecords() * .000055).longValue()) * 1000);

			// Set the time for this process
			this.setStartTime(Calendar.getInstance());

			// Set a file object for the migration location
			File filePath = FileUtils.determineMigrationTempLocation();

			// Set the GUI text
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressTextArea.setText(progressTextArea.getText()
							+ resourceBundle.getString("exporting.readings"));
				}
			});

			// Instantiate the Cosmos persistence facade
			SqlMigrationFacade mFacade = new SqlMigrationFacade();

			// Call the stored procedure to export the migration table
			log.debug("Running the export stored procedure on the database.");
			try {
				this.setCalculatePercentValue(true);
				// The bucket stage reads this same file name, so the two must stay in step.
				mFacade.exportObservationTable(filePath.getAbsolutePath()
						+ File.separator + "observations.txt");
			} catch (Exception e) {
				setPendingException(new Exception(e));
				getImportObservationTableWorker().setProcessComplete(true);
				return null;
			}

			// Set the percentage manually to the high value for this process
			this.setCalculatePercentValue(false);
			if (this.getPercentValue() < this.getPercentValueHi()) {
				for (int i = this.getPercentValue(); i < this
						.getPercentValueHi(); i++) {
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
					}

					this.setPercentValue(i);
				}
			}

			this.setPercentValue(this.getPercentValueHi());

			return null;
		}

		@Override
		protected void done() {
			// Notify the next worker as long as there are no exceptions
			// caught
			log.debug("Export worker done.");
			keepEscapedException(this);
			// The bucket stage starts only if no earlier stage left an exception.
			if (getPendingException() == null) {
				this.setProcessComplete(true);
				getObservationBucketsWorker().execute();
			}
		}

		public boolean isProcessComplete() {
			return processComplete;
		}

		public void setProcessComplete(boolean processComplete) {
			this.processComplete = processComplete;
		}

		/**
		 * Time-based progress for this stage is capped at the stage's high value. Once the
		 * estimate has passed, the last computed value is kept.
		 */
		public int getPercentValue() {
			if (this.isCalculatePercentValue()) {
				// Get the current calendar value
				Calendar currentTime = Calendar.getInstance();

				// If the estimated time hasn't elapsed yet
				if (currentTime.getTimeInMillis()
						- this.startTime.getTimeInMillis() < this
							.getEstimatedTime()) {
					// Figure out how much time has elapsed since the start
					long elapsedTime = currentTime.getTimeInMillis()
							- this.startTime.getTimeInMillis();

					// Get the percentage of how much time has elapsed
					float percentThrough = (float) elapsedTime
							/ this.getEstimatedTime();

					// Scale the percent value by the elapsed share of the
					// estimated time
					if (percentValue <= this.getPercentValueHi()) {
						this.percentValue = this.getPercentValueLo()
								+ (int) ((this.getPercentValueHi() - this
										.getPercentValueLo()) * percentThrough);

						// Ensure the value doesn't go above the high
						if (percentValue > this.getPercentValueHi()) {
							percentValue = this.getPercentValueHi();
						}
					}
				}
			}

			return percentValue;
		}

		public Calendar getStartTime() {
			return startTime;
		}

		public void setStartTime(Calendar startTime) {
			this.startTime = startTime;
		}

		public long getEstimatedTime() {
			return estimatedTime;
		}

		public void setEstimatedTime(long estimatedTime) {
			this.estimatedTime = estimatedTime;
		}

		public void setPercentValue(int percentValue) {
			this.percentValue = percentValue;
		}

		public int getPercentValueLo() {
			return percentValueLo;
		}

		public void setPercentValueLo(int percentValueLo) {
			this.percentValueLo = percentValueLo;
		}

		public int getPercentValueHi() {
			return percentValueHi;
		}

		public void setPercentValueHi(int percentValueHi) {
			this.percentValueHi = percentValueHi;
		}

		public boolean isCalculatePercentValue() {
			return calculatePercentValue;
		}

		public void setCalculatePercentValue(boolean calculatePercentValue) {
			this.calculatePercentValue = calculatePercentValue;
		}

	}

	/**
	 * Third stage: splits the export into one file per sensor and renumbers each sensor's rows
	 * from 1, within the 51-75 band.
	 */
	class ObservationBucketsWorker extends SwingWorker<Integer, Integer> {
		private boolean processComplete = false;
		private int percentValue = 51;
		private boolean calculatePercentValue = false;
		private int percentValueLo = percentValue;
		private int percentValueHi = 75;
		private long estimatedTime = 0;
		private Calendar startTime = null;

		private final static String delimiter = ",";
		/**
		 * One open writer per distinct sensor, so the number of open file handles grows with the
		 * number of sensors.
		 */
		private Map<String, BufferedWriter> openFiles = new HashMap<String, BufferedWriter>();
		private Map<String, Integer> autoincrement = new HashMap<String, Integer>();

		@Override
		protected Integer doInBackground() throws Exception {
			try {

				// Calculate the estimated time
				// 35 μs = .000035 secs * #recs = ### secs * 1000 = # ms
				this.setEstimatedTime((new Double(
						getMigrationRecords() * .000035).longValue()) * 1000);

				// Set the time for this process
				this.setStartTime(Calendar.getInstance());

				// Set a file object to hold the temp files
				File migrationFilePath = FileUtils
						.determineMigrationTempLocation();
				File migrationSensorFilePath = FileUtils
						.determineMigrationSensorTempLocation();

				// Create the sub-directory to hold the sensor files
				log
						.debug("Creating a sub-directory to hold the sensor files.");
				if (!migrationSensorFilePath.exists()) {
					migrationSensorFilePath.mkdirs();
				} else {
					// Delete the existing directory
					FileUtils.deleteDir(migrationSensorFilePath);

					// Make the directory again
					migrationSensorFilePath.mkdirs();
				}

				// Set the GUI text
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						progressTextArea.setText(progressTextArea.getText()
								+ resourceBundle.getString("analyzing.readings"));
					}
				});

				// Loop through the export file and write each line to its
				// sensor bucket
				log
						.debug("Parsing the export file into sensor 'buckets'.");
				this.setCalculatePercentValue(true);
				BigFile file = new BigFile(migrationFilePath.getAbsolutePath()
						+ File.separator + "observations.txt");
				for (String line : file) {
					// Break the line into tuples
					String[] columns = line.split(this.delimiter);
					// Assume column 2 is the sensor id
					String sensor = columns[2];
			
					// Clean up the sensor string
					sensor = sensor.replaceAll("\"", "_");
					// The sensor id becomes part of a file name. Quotes, colons and hyphens become
					// underscores, so "A-1:2" in quotes becomes _A_1_2_.
					sensor = sensor.replaceAll(":", "_");
					sensor = sensor.replaceAll("-", "_");

					// Define the filestream
					FileWriter fstream = null;
					BufferedWriter out = null;

					// Open the file for appending if it isn't already open
					if (this.getOpenFiles().containsKey(sensor)) {
						// Get the file output stream already created
						out = this.getOpenFiles().get(sensor);
					} else {
						// Create the file output stream
						fstream = new FileWriter(
								migrationSensorFilePath.getAbsolutePath()
										+ File.separator
										+ "observation" + sensor + ".txt", true);
						// The writer appends and stays open in openFiles until the export file is
						// fully read, so each sensor file is opened only once.
						out = new BufferedWriter(fstream);

						// Save the bufferedFileHandle object
						this.getOpenFiles().put(sensor, out);
					}

					// Increment the autoincrement
					if (this.getAutoincrement().containsKey(sensor)) {
						// Each sensor has its own counter starting at 1. The counter replaces
						// field 0 in the written line, and fields 1 to 9 are copied unchanged.
						this
								.getAutoincrement()
								.put(
										sensor,
										this.getAutoincrement().get(sensor) + 1);
					} else {
						this.getAutoincrement().put(sensor, new Integer(1));
					}

					// Write the observation
					out.write(this.getAutoincrement().get(sensor) + ","
							+ columns[1] + "," + columns[2] + "," + columns[3]
							+ "," + columns[4] + "," + columns[5] + ","
							+ columns[6] + "," + columns[7] + "," + columns[8]
							+ "," + columns[9] + "\n");
				}

				// Close off remaining files
				log.debug("Closing all the open file handles.");
				// Closing flushes the buffered writers. This must finish before the import stage
				// reads the sensor files. The key set is copied before iterating.
				for (String openFileKey : new ArrayList<String>(this
						.getOpenFiles().keySet())) {
					BufferedWriter out = this.getOpenFiles().get(openFileKey);
					out.close();
				}
			} catch (Exception e) {
				setPendingException(new Exception(e));
				getImportObservationTableWorker().setProcessComplete(true);
				return null;
			}

			// Set the percentage manually to the high value for this process
			this.setCalculatePercentValue(false);
			if (this.getPercentValue() < this.getPercentValueHi()) {
				for (int i = this.getPercentValue(); i < this
						.getPercentValueHi(); i++) {
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
					}

					this.setPercentValue(i);
				}
			}

			this.setPercentValue(this.getPercentValueHi());

			return null;
		}

		@Override
		protected void done() {
			// Get the import thread to execute as long as there are no
			// exceptions caught
			log.debug("Bucket worker done.");
			keepEscapedException(this);
			// The import stage starts only if no earlier stage left an exception.
			if (getPendingException() == null) {
				this.setProcessComplete(true);
				getImportObservationTableWorker().execute();
			}
		}

		public Calendar getStartTime() {
			return startTime;
		}

		public void setStartTime(Calendar startTime) {
			this.startTime = startTime;
		}

		public long getEstimatedTime() {
			return estimatedTime;
		}

		public void setEstimatedTime(long estimatedTime) {
			this.estimatedTime = estimatedTime;
		}

		public boolean isProcessComplete() {
			return processComplete;
		}

		public void setProcessComplete(boolean processComplete) {
			this.processComplete = processComplete;
		}

		public int getPercentValue() {
			if (this.isCalculatePercentValue()) {
				// Get the current calendar value
				Calendar currentTime = Calendar.getInstance();

				// If the estimated time hasn't elapsed yet
				if (currentTime.getTimeInMillis()
						- this.startTime.getTimeInMillis() < this
							.getEstimatedTime()) {
					// Figure out how much time has elapsed since the start
					long elapsedTime = currentTime.getTimeInMillis()
							- this.startTime.getTimeInMillis();

					// Get the percentage of how much time has elapsed
					float percentThrough = (float) elapsedTime
							/ this.getEstimatedTime();

					// Scale the percent value by the elapsed share of the
					// estimated time
					if (percentValue <= this.getPercentValueHi()) {
						this.percentValue = this.getPercentValueLo()
								+ (int) ((this.getPercentValueHi() - this
										.getPercentValueLo()) * percentThrough);

						// Ensure the value doesn't go above the high
						if (percentValue > this.getPercentValueHi()) {
							percentValue = this.getPercentValueHi();
						}
					}
				}
			}

			return percentValue;
		}

		public void setPercentValue(int percentValue) {
			this.percentValue = percentValue;
		}

		public Map<String, BufferedWriter> getOpenFiles() {
			return openFiles;
		}

		public void setOpenFiles(Map<String, BufferedWriter> openFiles) {
			this.openFiles = openFiles;
		}

		public Map<String, Integer> getAutoincrement() {
			return autoincrement;
		}

		public void setAutoincrement(Map<String, Integer> autoincrement) {
			this.autoincrement = autoincrement;
		}

		public int getPercentValueLo() {
			return percentValueLo;
		}

		public void setPercentValueLo(int percentValueLo) {
			this.percentValueLo = percentValueLo;
		}

		public int getPercentValueHi() {
			return percentValueHi;
		}

		public void setPercentValueHi(int percentValueHi) {
			this.percentValueHi = percentValueHi;
		}

		public boolean isCalculatePercentValue() {
			return calculatePercentValue;
		}

		public void setCalculatePercentValue(boolean calculatePercentValue) {
			this.calculatePercentValue = calculatePercentValue;
		}
	}

	/**
	 * Last stage: creates and fills one table per sensor file. Its progress follows the file count
	 * rather than time.
	 */
	class ImportObservationTableWorker extends SwingWorker<Integer, Integer> {
		private boolean processComplete = false;
		private int percentValueLo = 76;
		private int percentValueHi = 100;
		private int percentValue = percentValueLo;
		private boolean calculatePercentValue = false;
		private String[] sensorFiles;
		private int sensorFileCount = 0;

		@Override
		protected Integer doInBackground() throws Exception {
			// Get the list of files
			log.debug("Getting a list of the files in the sensors sub-directory.");
			File migrationSensorFilePath = FileUtils
					.determineMigrationSensorTempLocation();
			// Only bare file names are kept. They are handed to the facade as listed, in no
			// guaranteed order.
			this.setSensorFiles(migrationSensorFilePath.list());

			// Set the GUI text
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressTextArea.setText(progressTextArea.getText()
							+ resourceBundle.getString("importing.readings"));
				}
			});

			// Instantiate the Cosmos persistence facade
			SqlMigrationFacade smf = new SqlMigrationFacade();

			// Create necessary infrastructure
			log.debug("Creating the max table and index.");
			try {
				// The max table is created once, before any per-sensor table is created or
				// imported.
				smf.createMaxTable();
			} catch (Exception e) {
				setPendingException(new Exception(e));
				getImportObservationTableWorker().setProcessComplete(true);
				return null;
			}

			// Call the stored procedure to import the migration table
			log
					.debug("Running the stored procedure to import the sensor files into the database.");
			try {
				this.setCalculatePercentValue(true);
				// Each sensor file gets a new table and is then imported. The count rises only
				// after both steps succeed, so a failure leaves the count at the files fully done.
				for (String sensorFile : this.getSensorFiles()) {
					smf.createNewTable(sensorFile);
					smf.importObservationTable(sensorFile);
					this.setSensorFileCount(this.getSensorFileCount() + 1);
				}
			} catch (Exception e) {
				setPendingException(new Exception(e));
				getImportObservationTableWorker().setProcessComplete(true);
				return null;
			}

			this.setCalculatePercentValue(false);
			this.setPercentValue(this.getPercentValueHi());

			return null;
		}

		@Override
		protected void done() {
			// No more functions for which to call
			log.debug("Import worker done.");
			keepEscapedException(this);
			// done() always marks completion, on success or failure, which is what stops the
			// monitor loop.
			this.setProcessComplete(true);
		}

		public boolean isProcessComplete() {
			return processComplete;
		}

		public void setProcessComplete(boolean processComplete) {
			this.processComplete = processComplete;
		}

		/**
		 * Progress follows the share of files imported. With 3 of 12 files done it shows 76 + 24 *
		 * 0.25 = 82.
		 */
		public int getPercentValue() {
			if (this.isCalculatePercentValue()) {
				float percentThrough = (float) this.getSensorFileCount()
						/ this.getSensorFiles().length;

				// Scale the percent value by the share of imported sensor
				// files
				this.percentValue = this.getPercentValueLo()
						+ (int) ((this.getPercentValueHi() - this
								.getPercentValueLo()) * percentThrough);
			}

			return percentValue;
		}

		public void setPercentValue(int percentValue) {
			this.percentValue = percentValue;
		}

		public int getPercentValueLo() {
			return percentValueLo;
		}

		public void setPercentValueLo(int percentValueLo) {
			this.percentValueLo = percentValueLo;
		}

		public int getPercentValueHi() {
			return percentValueHi;
		}

		public void setPercentValueHi(int percentValueHi) {
			this.percentValueHi = percentValueHi;
		}

		public boolean isCalculatePercentValue() {
			return calculatePercentValue;
		}

		public void setCalculatePercentValue(boolean calculatePercentValue) {
			this.calculatePercentValue = calculatePercentValue;
		}

		public String[] getSensorFiles() {
			return sensorFiles;
		}

		public void setSensorFiles(String[] sensorFiles) {
			this.sensorFiles = sensorFiles;
		}

		public int getSensorFileCount() {
			return sensorFileCount;
		}

		public void setSensorFileCount(int sensorFileCount) {
			this.sensorFileCount = sensorFileCount;
		}
	}

	/**
	 * Polls every 100 ms and shows the percent of the first stage not yet complete. It stops once
	 * the import worker reports complete, on success or failure.
	 */
	class ProcessMonitorWorker extends SwingWorker<Integer, Integer> {
		@Override
		protected Integer doInBackground() throws Exception {
			// Loop until the process is complete or an exception has been caught
			while (!getImportObservationTableWorker().isProcessComplete()) {
				// If this is the first activity
				if (!getMaxObservationWorker().isProcessComplete()) {
					// Update the timer for this process
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							progressBar.setValue(getMaxObservationWorker()
									.getPercentValue());
						}
					});
				} else if (!getExportObservationTableWorker()
						.isProcessComplete()) {
					// Second activity
					// Update the GUI with the updated percentage
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							progressBar
									.setValue(getExportObservationTableWorker()
											.getPercentValue());
						}
					});
				} else if (!getObservationBucketsWorker().isProcessComplete()) {
					// Third activity
					// Update the GUI with the updated percentage
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							progressBar
									.setValue(getObservationBucketsWorker()
											.getPercentValue());
						}
					});
				} else {
					// Fourth activity
					// Update the GUI with the updated percentage
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							progressBar
									.setValue(getImportObservationTableWorker()
											.getPercentValue());
						}
					});
				}

				// Wait briefly before looping again
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}

			return null;
		}

		@Override
		protected void done() {
			// done() runs on the event thread, so the button can be changed directly.
			if (getPendingException() == null) {
				// Set the values to 100%
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						progressBar.setValue(PROGRESS_MAX);
					}
				});

				if (getNoRecordsToProcess()) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							progressTextArea.setText(progressTextArea.getText()
									+ resourceBundle
											.getString("readings.to.migrate")
									+ " 0");
						}
					});
				}

				// Update the GUI text
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						progressTextArea.setText(progressTextArea.getText()
								+ resourceBundle.getString("process.complete"));
					}
				});

				// Update the button to done
				log.debug("Migration process is complete.  Change start button to done.");
				// The new text makes the next click take the drop-table branch.
				migrationButton.setText(resourceBundle
						.getString("migrationButton.done.text"));
				migrationButton.setEnabled(true);
			} else {
				// There was an issue
				log.error("Migration Process Error: "
						+ getPendingException().getMessage());
				// Notify the GUI
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						progressTextArea.setText(progressTextArea.getText()
								+ "\n" + getPendingException().getMessage());
					}
				});

				// Delete the temp directory
				FileUtils.deleteDir(FileUtils.determineMigrationTempLocation());

				// Notify observers of the exception
				observable.error(getPendingException());
			}

			// Delete the temp directory
			FileUtils.deleteDir(FileUtils.determineMigrationTempLocation());
		}
	}

	// Class to notify the main app about migration events that occur on the
	// progress page
	class ProgressPanelObservable extends Observable {
		/**
		 * Each event sends a fresh map holding a single key that names the event.
		 */
		Map<String, Object> payloadMap;

		// Called when the cancel button is clicked
		public void migrationCancel() {
			log.debug("Cancel button clicked.");

			log.debug("Adding the payload to the Progress observable.");

			payloadMap = new HashMap<String, Object>();
			payloadMap.put("migrationClick", "cancel");

			// notifyObservers does nothing unless the changed flag is set first.
			setChanged();

			log.debug("Notifying observers.");
			notifyObservers(payloadMap);
		}

		public void migrationHelp() {
			log.debug("Help button clicked.");

			log.debug("Adding the payload to the Progress observable.");

			payloadMap = new HashMap<String, Object>();
			payloadMap.put("migrationClick", "help");

			setChanged();

			log.debug("Notifying observers.");
			notifyObservers(payloadMap);
		}

		public void migrationComplete() {
			log.debug("Migration complete.");

			log.debug("Adding the payload to the Progress observable.");

			payloadMap = new HashMap<String, Object>();
			// The key carries a null value, so observers must test for it with containsKey.
			payloadMap.put("migrationComplete", null);

			setChanged();

			log.debug("Notifying observers.");
			notifyObservers(payloadMap);
		}
		
		public void error(Exception e) {
			log.debug("Migration error.");

			log.debug("Adding the payload to the Progress observable.");

			payloadMap = new HashMap<String, Object>();
			payloadMap.put("error", e);

			setChanged();
			notifyObservers(payloadMap);
		}
	}

	// Class implements to process events coming from the observable to update
	// any logs
	class LogNotificationObserver implements Observer {
		public void update(java.util.Observable obs, Object x) {
			// Only payloads from ProgressPanelObservable are cast to a map.
			if (obs instanceof ProgressPanelObservable) { // Determine who is
				// the sender
				// Convert the value to a payload map
				Map<String, Object> payloadMap = (Map<String, Object>) (x);

				// If the migration is complete
				if (payloadMap.containsKey("migrationComplete")) {
				}
			}
		}
	}
}
