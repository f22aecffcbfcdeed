/*
 * Resolves Windows special folder paths through the WinFoldersJava native library, loading its DLL
 * on first use. Each getter calls initObj, which loads the DLL only on Windows and records success
 * in the shared static dllLoaded flag. On any other system the flag stays false and the getters
 * return null. getCommonAppDataFolder first checks a dev-mode system property, and when it is set
 * returns the working directory without touching the library.
 */
package com.quanora.cosmos.persistence.pojos;

import com.catnapgames.winfolders.WinFoldersJava;

import java.io.File;

public class OWinFolders {
	
	private static boolean dllLoaded = false; 
	public static final int CSIDL_PROGRAM_FILES = 0x0026;  
	public static final int CSIDL_PROGRAM_FILES_COMMON = 0x002b;  
	
	OWinFolders(){}
	
	private static void initObj() {
		if (System.getProperty("os.name").indexOf("Windows") != -1) {
			if (dllLoaded) {
				return;
			}

			// A 64-bit JVM, detected from sun.arch.data.model, loads the "_x64" variant of the
			// DLL. Either variant must sit in the current working directory.
			String platform = System.getProperty("sun.arch.data.model").contains("64") ? "_x64" : "";

			File folder = new File("");
			String dllPath = folder.getAbsolutePath() + "\\WinFoldersJava" + platform+ "-1.1.dll";

			// If loading fails, System.load throws before dllLoaded is set. The error then reaches
			// the caller, and the next call tries again.
			System.load(dllPath);

			dllLoaded = true;
		}
	}
    public static String getUserDocumentsFolder() {
    	initObj();
    	if (dllLoaded) {
    		// CSIDL_PERSONAL
    		return WinFoldersJava.getSpecialFolderPath(5);
		}
    	return null;
    }
    
    public static String getCommonDocumentsFolder() {
    	initObj();
    	if (dllLoaded) {
    		// CSIDL_COMMON_DOCUMENTS
    		return WinFoldersJava.getSpecialFolderPath(46);
		}
    	return null;
    }
    
    public static String getUserLocalAppDataFolder() {
    	initObj();
    	if (dllLoaded) {
    		// CSIDL_LOCAL_APPDATA
    		return WinFoldersJava.getSpecialFolderPath(28);
		}
    	return null;
    }
    
    public static String getUserRoamingAppDataFolder() {
    	initObj();
    	if (dllLoaded) {
    		// CSIDL_APPDATA
    		return WinFoldersJava.getSpecialFolderPath(26);
		}
    	return null;
    }
    
    public static String getCommonAppDataFolder() {
    	// dev mode: use the working directory
     	if ("true".equals(System.getProperty("hoboware.devmode"))) {
     		System.out.println("dev mode");
     		return System.getProperty("user.dir");
     	}
     	    	
    	initObj();
    	if (dllLoaded) {
    		// CSIDL_COMMON_APPDATA
    		return WinFoldersJava.getSpecialFolderPath(35);
		}
    	return null;
    }
    
    public static String getProgramFilesFolder() {
    	initObj();
    	if (dllLoaded) {
    		return WinFoldersJava.getSpecialFolderPath(CSIDL_PROGRAM_FILES);
		}
    	return null;
    }    
    
    public static String getProgramFilesCommonFolder() {
    	initObj();
    	if (dllLoaded) {
    		return WinFoldersJava.getSpecialFolderPath(CSIDL_PROGRAM_FILES_COMMON);
		}
    	return null;
    }    
    
    
}
