/*
 * Configures log4j once per process for the persistence layer's loggers. The first getInstance
 * call creates the singleton and runs setUpLogging. That method loads a properties file, from the
 * classpath under JNLP and from disk otherwise. It builds a console appender and a size-rolling
 * file appender in the folder chosen by determineLogFileLocation, and attaches both to three
 * loggers whose levels come from numeric properties decoded by getLoggingLevel. Later getInstance
 * calls return the same instance without touching the loggers again.
 */
package com.quanora.cosmos.persistence.sql.util;

import com.quanora.cosmos.persistence.pojos.OWinFolders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class DatabaseLogging {
    private static DatabaseLogging instance = null;
    /**
     * Name of the properties file read from disk outside JNLP; the JNLP branch loads a fixed
     * classpath resource path instead.
     */
    private static String PROPERTIES_FILENAME = "hoboware.properties"; // well known name for internal use only

    /**
     * Constructs a new object...
     */
    private DatabaseLogging() {
        super();
    }

    /**
     * Method getInstance
     * 
     * @return DatabaseLogging singleton instance
     */
    public static synchronized DatabaseLogging getInstance() {
        // Checking and assigning under the class lock means setUpLogging runs only on the first
        // call, so the appenders are never attached twice.
        if (instance == null) {
            instance = new DatabaseLogging();
            setUpLogging();
        }
        return instance;
    }

    /**
     * Method setUpLogging
     *  
     */
    private static void setUpLogging() {
        Properties properties = new Properties();
        // when started via JNLP, read the properties bundled as a resource
        if (System.getProperty("jnlp") != null && System.getProperty("jnlp").length() > 0) {
            try {
                 properties.load(SessionFactoryHelper.class.getClassLoader().getResourceAsStream("com/quanora/cosmos/persistence/resources/hoboware.properties"));                 
            } catch (FileNotFoundException e) {
                // Load failures are rethrown unchecked with only the message, so they surface from
                // getInstance after instance has already been assigned, and a later call returns
                // it without retrying setup.
                throw new RuntimeException(e.getMessage());
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage());
            }
        } else {
            // access well known properties file instead of hardcoding the values below
            try {
        	// Any os.name containing Windows reads from the common application data folder; every
        	// other system reads the file relative to the working directory.
        	if (System.getProperty("os.name").indexOf("Windows") != -1){
      	    String pathToProperties;
      	    // Only when the devmode property is exactly "true" is the file read straight from the
      	    // common folder rather than from the nested vendor subfolder.
      	    if ("true".equals(System.getProperty("hoboware.devmode"))) {
      	    	pathToProperties = OWinFolders.getCommonAppDataFolder();
      	    } else {
      	    	pathToProperties = OWinFolders.getCommonAppDataFolder() + File.separator + "Onset Computer Corporation" + File.separator + "HOBOware";
      	    }
                properties.load(new FileInputStream(pathToProperties + File.separator + PROPERTIES_FILENAME));
        	} else {
                properties.load(new FileInputStream(PROPERTIES_FILENAME));
        	}
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e.getMessage());
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage());
            }
        }
        
        // build the console appender
        String pattern = "%d %5p [%t] (%F:%L) - %m%n";
        PatternLayout layout = new PatternLayout(pattern);
        Appender appender = new ConsoleAppender(layout);

        // Install the file appender, log to "software version" log file
        RollingFileAppender fileAppender = null;
        try {
        	File dir = new File(DatabaseLogging.determineLogFileLocation());
        	boolean dirExists = dir.exists();
            if (!dirExists) {
                dir.mkdirs();
            }
            // The log file goes in the directory from determineLogFileLocation, which is created
            // first if it does not exist.
            fileAppender = new RollingFileAppender(layout, dir.getPath() + File.separator + "HOBOware30_log.txt");
            // Rolls over at 10 MB and keeps up to 50 old files, so one active file plus 50 backups
            // bounds the logs near 510 MB.
            fileAppender.setMaxBackupIndex(50);
            fileAppender.setMaxFileSize("10MB"); 
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Each of the three loggers gets its level from its own property and shares the same two
        // appenders; a missing property yields OFF through getLoggingLevel.
        Logger c3p0Logger = Logger.getLogger("com.mchange.v2");
        c3p0Logger.setLevel(DatabaseLogging.getLoggingLevel(properties.getProperty("c3p0.logging.level")));
        c3p0Logger.addAppender(appender);
        c3p0Logger.addAppender(fileAppender);
        Logger hibernateLogger = Logger.getLogger("org.hibernate");
        hibernateLogger.setLevel(DatabaseLogging.getLoggingLevel(properties.getProperty("hibernate.logging.level")));
        hibernateLogger.addAppender(appender);
        hibernateLogger.addAppender(fileAppender);
        Logger onsetLogger = Logger.getLogger("com.quanora.cosmos.persistence.sql");
        onsetLogger.setLevel(DatabaseLogging.getLoggingLevel(properties.getProperty("onset.logging.level")));
        onsetLogger.addAppender(appender);
        onsetLogger.addAppender(fileAppender);
    }

    /**
     * Maps a numeric property string to a log4j Level, treating anything unparsable, including
     * null, as 0. For example, "2" gives INFO, "3" and "4" both give DEBUG, and "9" reaches
     * default and gives OFF.
     */
    private static Level getLoggingLevel(String stringLevel) {
        Level loggingLevel = null;
        int level = 0;
        try {
            level = Integer.parseInt(stringLevel);
        } catch (Exception e) {
            // property probably not parsable (e.g., not a number)
            level = 0;
        }
        switch (level) {
        case 0:
            loggingLevel = Level.OFF;
            break;
        case 1:
            loggingLevel = Level.ERROR;
            break;
        case 2:
            loggingLevel = Level.INFO;
            break;
        case 3:
            loggingLevel = Level.DEBUG;
            break;
        case 4:
            loggingLevel = Level.DEBUG;
            break;
        case 5:
            loggingLevel = Level.TRACE;
            break;
        case 6:
            loggingLevel = Level.ALL;
            break;
        default:
            loggingLevel = Level.OFF;
            break;
        }
        return loggingLevel;
    }
    
    /**
     * Builds the per-user log folder from user.home plus an OS-specific relative path. os.name is
     * compared exactly, so any name not listed, such as Windows 10, uses the Application Data
     * default.
     */
    public static String determineLogFileLocation() {
   	 // store the log file in the per-user folder for the current OS
    	String onsetOSPath = "Application Data" + File.separator + "OnsetComputerCorporation";
   	 if (System.getProperty("os.name").equals("Mac OS X")) onsetOSPath = "Library" + File.separator + "Logs";
   	 else if (System.getProperty("os.name").equals("Linux")) onsetOSPath = ".onset_computer_corporation" + File.separator + "log";
   	 else if (System.getProperty("os.name").equals("Windows Vista")) onsetOSPath = "AppData" + File.separator + "Local" + File.separator + "OnsetComputerCorporation";
   	 else if (System.getProperty("os.name").equals("Windows 7")) onsetOSPath = "AppData" + File.separator + "Local" + File.separator + "OnsetComputerCorporation";
        return System.getProperty("user.home") + File.separator + onsetOSPath;
    	
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see Object#clone()
     * @throws CloneNotSupportedException
     *             always
     */
    public Object clone() throws CloneNotSupportedException {
        // Refusing to clone keeps the instance from getInstance the only one.
        throw new CloneNotSupportedException();
    }
}
