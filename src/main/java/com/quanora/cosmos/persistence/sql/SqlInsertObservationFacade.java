/*
 * Stores a batch of observations inside one Hibernate transaction. Each observation goes into its
 * own per-sensor table, which is created on demand. observation_max is then updated so that, for
 * each sensor id, measurement type and unit as sent, it holds a copy of the last inserted
 * observation together with that row's generated id. observation_max itself is created first if
 * absent. The id rewrite and the letters-digits-underscores rule match the read side, so reads and
 * writes address the same table names.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.interfaces.InsertObservationFacade;
import com.quanora.cosmos.persistence.pojos.ErrorMessage;
import com.quanora.cosmos.persistence.pojos.InsertObservationRequest;
import com.quanora.cosmos.persistence.pojos.InsertObservationResponse;
import com.quanora.cosmos.persistence.pojos.Observation;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.DateTimeHelper;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

public class SqlInsertObservationFacade implements InsertObservationFacade {
	
    /**
     * Static and shared by all instances. factory is refreshed from SessionFactoryHelper on each
     * call, and databaseStatus is fetched once.
     */
    protected static SessionFactory factory; 
    protected static Configuration config;
    protected static DatabaseStatus databaseStatus;
	
	private static Logger log = Logger.getLogger(SqlInsertObservationFacade.class);
	
	private List deviceSensors;
	
	/**
	 * All observations share one transaction. Any failure rolls back every insert of the request
	 * and returns DB-005 for a bad id or DB-002 otherwise, while success returns a response
	 * without an error.
	 */
	public InsertObservationResponse insertObservation(InsertObservationRequest req) {
		
		Session session = null;
		Transaction transaction = null;
		
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		
		InsertObservationResponse response = new InsertObservationResponse();
		
		SqlMetaDataFacade mFacade = new SqlMetaDataFacade();
		
		deviceSensors = new ArrayList();
		
    	// Retrieves an existing session factory
		factory = sessionHelper.getSessionFactory();
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}

		try {
   
			// Verify that the observation table exists
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);

			session = factory.openSession();
			transaction = session.beginTransaction();
	        
			// Checked once per request, before the loop, so every observation can rely on the
			// table existing.
			boolean isMaxTableInDb = mFacade.isTableInDb("observation_max", session);
			if (isMaxTableInDb == false) {
	        	mFacade.createMaxTable(session);
			}
			
			// Iterate through each of the observations in the request
			for (Iterator iter = req.getObservations().iterator(); iter.hasNext(); ) {
		    	Observation observation = (Observation)iter.next();
		    	
		    	// Both timestamps are written onto the caller's Observation objects, so the
		    	// objects in the request are changed by this call.
		    	observation.setCreatedAt(DateTimeHelper.getUnixTime());
		    	observation.setUpdatedAt(DateTimeHelper.getUnixTime());
		    	
		    	String deploymentDeviceSensorId = observation.getDeploymentDeviceSensorId();
		    	
		    	// Replace all colons with an underscore, since colons are not valid characters in 
				// database table names
		    	deploymentDeviceSensorId = deploymentDeviceSensorId.replaceAll(":", "_");
		    	
		    	// Replace all dashes with an underscore, since dashes are not valid characters in 
				// database table names
		    	deploymentDeviceSensorId = deploymentDeviceSensorId.replaceAll("-", "_");
		    	
		    	// The id becomes part of a table name, so it may only contain letters, digits and underscores
		    	if (!deploymentDeviceSensorId.matches("\\w+")) {
		    		// Unlike the read side, no colon is required here, so an id such as A-1 is
		    		// accepted and stored in observation_A_1. Throwing rolls back the earlier
		    		// inserts of the same request.
		    		throw new HOBOSQLException("DB-005", "The deploymentDeviceSensorId may only contain letters, digits, underscores, colons and dashes.");
		    	}
		    	
		    		// Checked for every observation, so several sensors in one batch each get
		    		// their table the first time they appear.
		    		boolean isTableInDb = mFacade.isTableInDb("observation_" + deploymentDeviceSensorId, session);
		    	if (isTableInDb == false) {
		    			mFacade.createNewTable("observation_" + deploymentDeviceSensorId, session);
		    	}
		    	
		    	Query sq = session.createSQLQuery("insert into observation_" + deploymentDeviceSensorId + " " +
                        "(timestamp, value, raw_value, " +
                        "measurement_type, unit_of_measurement, created_at, updated_at) " +
                        "values " +
                        "(:timestamp,:value,:rawValue,:measurementType," +
                        ":unitOfMeasurement,:createdAt,:updatedAt)");
		      
				sq.setLong("timestamp", observation.getTimestamp());
				sq.setString("value", observation.getValue());
				sq.setString("rawValue", observation.getRawValue());
				sq.setString("measurementType", observation.getMeasurementType());
				sq.setString("unitOfMeasurement", observation.getUnitOfMeasurement());
				sq.setLong("createdAt", observation.getCreatedAt());
				sq.setLong("updatedAt", observation.getUpdatedAt());
   
			  sq.executeUpdate();
		      
			  // Retrieve the last generated 'ID' or identity value
			  sq = session.createSQLQuery("values IDENTITY_VAL_LOCAL()").addScalar("1", Hibernate.LONG);
			  // IDENTITY_VAL_LOCAL returns the identity generated by the last single-row insert on
			  // this connection. Since both statements run in this session, that is the row just
			  // inserted.
			  Long identityRecord = (Long)sq.uniqueResult();
			  
			  // Check whether a record for this measurement type and observation already exists 
			  // in the observation_max table
			  sq = session.createSQLQuery("select id from observation_max where " +
				    					  "deployment_device_sensor_id = :deploymentDeviceSensorId " +
				    					  "and measurement_type = :measurementType " +
										  "and unit_of_measurement = :unitOfMeasurement")
                                          .addScalar("id", Hibernate.LONG);
			  // Matching uses the id as sent, with colons and dashes intact, so observation_max
			  // keeps the original form while the table name uses underscores.
			  sq.setString("deploymentDeviceSensorId", observation.getDeploymentDeviceSensorId());
			  sq.setString("measurementType", observation.getMeasurementType());
			  sq.setString("unitOfMeasurement", observation.getUnitOfMeasurement());
			  // uniqueResult returns null when no row matches and throws when more than one
			  // matches, and the catch block reports that as DB-002.
			  Long maxRecord = (Long)sq.uniqueResult();
			  // The max row is overwritten by whichever observation was inserted last in request
			  // order, whatever its timestamp. For example, inserting timestamps 200 then 100
			  // leaves 100 in observation_max.
			  if (maxRecord != null) {
				// Update the existing record, specifically set the new observation
				sq = session.createSQLQuery("update observation_max " +
					      					"set observation_id = :observationId, " +
											"deployment_device_sensor_id = :deploymentDeviceSensorId," +
											"timestamp = :timestamp, " +
											"value = :value, " +
			  								"raw_value = :rawValue, " +
											"measurement_type = :measurementType," +
											"unit_of_measurement = :unitOfMeasurement," +
											"created_at = :createdAt," +
											"updated_at = :updatedAt " +		    																		    				
											"where id = :id");
      
				// Links the max row to the per-sensor row just inserted, through its generated id.
				sq.setLong("observationId", identityRecord);
				sq.setString("deploymentDeviceSensorId", observation.getDeploymentDeviceSensorId());
				sq.setLong("timestamp", observation.getTimestamp());
				sq.setString("value", observation.getValue());
				sq.setString("rawValue", observation.getRawValue());
				sq.setString("measurementType", observation.getMeasurementType());
				sq.setString("unitOfMeasurement", observation.getUnitOfMeasurement());
				sq.setLong("createdAt", observation.getCreatedAt());
				sq.setLong("updatedAt", observation.getUpdatedAt());
				sq.setLong("id", maxRecord);
   
				sq.executeUpdate();
			  } else {
				// Insert a new record, specifically set the new observation
				sq = session.createSQLQuery("insert into observation_max " +
											"(observation_id, deployment_device_sensor_id, timestamp, value, raw_value, " +
                                            "measurement_type, unit_of_measurement, created_at, updated_at) " +
                                            "values " +
	      					                "(:observationId,:deploymentDeviceSensorId,:timestamp,:value," +
                                            ":rawValue,:measurementType,:unitOfMeasurement,:createdAt,:updatedAt)");
      
				sq.setLong("observationId", identityRecord);
				sq.setString("deploymentDeviceSensorId", observation.getDeploymentDeviceSensorId());
				sq.setLong("timestamp", observation.getTimestamp());
				sq.setString("value", observation.getValue());
				sq.setString("rawValue", observation.getRawValue());
				sq.setString("measurementType", observation.getMeasurementType());
				sq.setString("unitOfMeasurement", observation.getUnitOfMeasurement());
				sq.setLong("createdAt", observation.getCreatedAt());
				sq.setLong("updatedAt", observation.getUpdatedAt());
      
				sq.executeUpdate();
			  }
			}
			// One commit for the whole batch: any failure before this point rolls back every row
			// written by this request.
			transaction.commit();
		} catch (Exception e) {
			log.error("Database Error: " + e.getMessage());
			try { if (transaction != null && transaction.isActive()) { transaction.rollback(); } } catch (Exception t) { }
			String code = (e instanceof HOBOSQLException) ? ((HOBOSQLException) e).getCode() : "DB-002";
			response.setErrorMessage(new ErrorMessage(code, "Database Error: " + e.getMessage()));
			return response;
		} finally {
			// Runs on both the success path and the error return.
			if (session != null) {
				session.close();
			}
		}
		
		// Success returns a response with no error message and no other data added.
		return response;
	}

}
