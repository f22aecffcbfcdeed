package com.quanora.cosmos.persistence.sql.util;

/**
 * This class contains execute utility methods for a COSMOS database.
 * 
 *
 */
public class DatabaseUtilties {
	
	/**
	 * Method addDeploymentToDB, meant to add a new Deployment and
	 * associated objects to the database; currently does nothing.
	 * 
	 */
	protected void addDeploymentToDB(){
		// Returns immediately; calling it has no effect.
		return;   
	}
}
