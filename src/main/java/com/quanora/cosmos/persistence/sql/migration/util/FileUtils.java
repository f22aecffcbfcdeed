/*
 * Builds per-user, OS-specific paths for a temporary migration directory and its
 * sensorObservations subdirectory, and recursively deletes a directory tree. Both location methods
 * pick the same base folder from the exact os.name value and append it to user.home. They only
 * build File paths and create nothing on disk. deleteDir removes children depth-first before the
 * directory itself.
 */
package com.quanora.cosmos.persistence.sql.migration.util;

import java.io.File;

import org.apache.log4j.Logger;

public class FileUtils
{
    private static Logger logger = Logger.getLogger(FileUtils.class);
    
    /**
     * Private so the static helpers are never instantiated.
     */
    private FileUtils()
    {
    }

    /**
     * Method that will determine the Cosmos Migration location.
     * @return File
     */
    public static File determineMigrationTempLocation()
    {
        logger.debug("Operating System: " + System.getProperty("os.name"));
        
        // Any os.name not matched exactly below, such as "Windows XP", keeps this default.
        String onsetOSPath = "Application Data" + File.separator + "ExampleVendorGroup";
        // Determine OS.
        if (System.getProperty("os.name").equals("Mac OS X"))
        {
            onsetOSPath = "Documents" + File.separator + "ExampleVendorGroup";
        }
        if (System.getProperty("os.name").equals("Windows Vista") || System.getProperty("os.name").equals("Windows 7"))
        {
            onsetOSPath = "AppData" + File.separator + "Local" + File.separator + "ExampleVendorGroup";
        }
        if (System.getProperty("os.name").equals("Linux"))
        {
            onsetOSPath = ".example_vendor_group";
        }
        
        // The result is user.home, then the folder chosen above, then cosmos/migrationTemp;
        // existence is not checked.
        File migrationLocation = new File(System.getProperty("user.home") + File.separator + onsetOSPath + File.separator
                + "cosmos" + File.separator + "migrationTemp");
        
        logger.debug("Migration Location: " + migrationLocation);

        return migrationLocation;
    }
    
    /**
     * Method that will determine the Cosmos Migration sensor observation location.
     * @return File
     */
    public static File determineMigrationSensorTempLocation()
    {
        logger.debug("Operating System: " + System.getProperty("os.name"));
        
        String onsetOSPath = "Application Data" + File.separator + "ExampleVendorGroup";
        // Determine OS.
        if (System.getProperty("os.name").equals("Mac OS X"))
        {
            onsetOSPath = "Documents" + File.separator + "ExampleVendorGroup";
        }
        if (System.getProperty("os.name").equals("Windows Vista") || System.getProperty("os.name").equals("Windows 7"))
        {
            onsetOSPath = "AppData" + File.separator + "Local" + File.separator + "ExampleVendorGroup";
        }
        if (System.getProperty("os.name").equals("Linux"))
        {
            onsetOSPath = ".example_vendor_group";
        }
        
        // Same base as determineMigrationTempLocation plus sensorObservations, so this directory
        // sits inside that one, and deleting the migration temp tree removes it too.
        File migrationLocation = new File(System.getProperty("user.home") + File.separator + onsetOSPath + File.separator
                + "cosmos" + File.separator + "migrationTemp" + File.separator + "sensorObservations");
        
        logger.debug("Migration Location: " + migrationLocation);

        return migrationLocation;
    }

    /**
     * Method that will delete a directory structure.
     * @param File dir
     * @return boolean 
     */
    public static boolean deleteDir(File dir)
    {
        logger.debug("Directory to delete: " + dir);
        // File.delete fails on a non-empty directory, so children are removed first. A plain file,
        // or a path that does not exist, skips this block and goes straight to delete.
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            // A folder that cannot be listed cannot be deleted either.
            if (children == null)
            {
                return false;
            }
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                // The first failure stops the walk and returns false; children already removed
                // stay removed.
                if (!success)
                {
                    return false;
                }
            }
        }
        logger.debug("Recursive directories have been deleted...");
        // True only when the file or the now-empty directory itself was removed.
        return dir.delete();
    }
}
