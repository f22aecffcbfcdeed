/*
 * Stand-in for the outside WinFoldersJava library, which no package registry serves. It declares
 * only the one entry point that pojos/OWinFolders calls. The method is native: the real Windows
 * DLL that OWinFolders loads with System.load supplies it. OWinFolders calls it only on Windows
 * after that load, so on other systems it is never reached.
 */
package com.catnapgames.winfolders;

public class WinFoldersJava {

	/** Path of the Windows special folder with the given CSIDL number. */
	public static native String getSpecialFolderPath(int csidl);
}
