/*
 * Answers observation queries in one of three modes chosen by the request. The first returns the
 * last row that the shared observation_max table yields. The second returns every observation_max
 * row, newest first. The third reads each requested sensor's own table, named observation_
 * followed by the id. In the per-sensor mode each id is validated and rewritten into a table name,
 * its table is created if absent, and a where clause is built as text from an optional time period
 * and an optional comparison filter. A count query or a row query then runs on that clause.
 * Validation failures and any exception thrown inside the try block come back as an ErrorMessage
 * on the response, and the finally block closes whatever session is still open.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.interfaces.GetObservationFacade;
import com.quanora.cosmos.persistence.pojos.ComparisonFilter;
import com.quanora.cosmos.persistence.pojos.ErrorMessage;
import com.quanora.cosmos.persistence.pojos.GetObservationRequest;
import com.quanora.cosmos.persistence.pojos.GetObservationResponse;
import com.quanora.cosmos.persistence.pojos.Observation;
import com.quanora.cosmos.persistence.pojos.TemporalFilter;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.DateTimeHelper;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.transform.Transformers;

public class SqlGetObservationFacade implements GetObservationFacade {
	
    /**
     * These fields are static, so every instance shares them. factory is replaced from
     * SessionFactoryHelper on each call, while databaseStatus is fetched once and then reused.
     */
    protected static SessionFactory factory; 
    protected static Configuration config; 
    protected static DatabaseStatus databaseStatus;
    
	private static Logger log = Logger.getLogger(SqlGetObservationFacade.class);

	private List deviceSensors;
	
	
	
	/**
	 * Checks run in order: the ids, then the filter count, then each id's checks inside the loop.
	 * The first failure returns at once, keeping any observations that earlier ids already added
	 * to the response.
	 */
	@Override
	public GetObservationResponse getObservation(GetObservationRequest req) {
		
		Session session = null;
		Transaction transaction = null;
		
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		
		GetObservationResponse response = new GetObservationResponse();
		
		// Verify that there is a device id defined in the request object
		if (req.getDeploymentDeviceSensorIds() == null || req.getDeploymentDeviceSensorIds().size() == 0) {
			// Missing ids are an error only when neither last-record flag is set, because those
			// two modes read observation_max and ignore the ids. For example, null ids with
			// lastRecordOnly true pass on, but empty ids with both flags null or false return
			// DB-003.
			if (req.getLastRecordOnly() == null || req.getLastRecordOnly().equals(false)) {
				if (req.getLastRecordOnlyGroup() == null || req.getLastRecordOnlyGroup().equals(false)) {
					log.error("Database Error: At least one deployment device sensor id must be defined.");
					response.setErrorMessage(new ErrorMessage("DB-003", "Database Error: At least one deployment device sensor id must be defined."));
					return response;
				}
			}
		}
		
		// A filter can only be applied if there is one sensor defined in the request object		
		if (req.getFilter() != null) {
			// A comparison filter with two or more ids returns DB-004. A filter with zero or one
			// id, or a request with no filter, passes.
			if (req.getDeploymentDeviceSensorIds() != null && req.getDeploymentDeviceSensorIds().size() > 1) {
				log.error("Database Error: Only one deployment device sensor id can be defined if a comparison filter is applied.");
				response.setErrorMessage(new ErrorMessage("DB-004", "Database Error: Only one deployment device sensor id can be defined if a comparison filter is applied."));
				return response;
			}
		}
		
    	// Retrieves an existing session factory
		factory = sessionHelper.getSessionFactory();
		// Fetched on the first call and kept in the static field for later calls.
		if (databaseStatus == null) {
			databaseStatus = DatabaseStatus.getInstance();
		}
		
		try {
			
			// Verify that the observation table exists
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			List<Observation> observations = new ArrayList<Observation>();
			
			
			// lastRecordOnly is checked first, so when it and lastRecordOnlyGroup are both true,
			// only this branch runs.
			if (req.getLastRecordOnly() != null && req.getLastRecordOnly() == true) {
				
				// Get just the last observation from the observation_max table
				session = factory.openSession();
				transaction = session.beginTransaction();
			    
				// aliasToBean builds one Observation per row from the column aliases, and
				// addScalar fixes the Java type read for each column. This query has no order by
				// clause.
				Query sq = session.createSQLQuery("select observation_id, " + 
                    "version, " +
                    "deployment_device_sensor_id, " +
                    "timestamp, " +
                    "value, " +
                    "raw_value, " +
                    "measurement_type, " +
                    "unit_of_measurement, " +
                    "created_at, " +
                    "updated_at from observation_max")
                    .addScalar("observation_id", Hibernate.LONG)
                    .addScalar("version", Hibernate.LONG)
                    .addScalar("deployment_device_sensor_id", Hibernate.STRING)
                    .addScalar("timestamp", Hibernate.LONG)
                    .addScalar("value", Hibernate.STRING)
                    .addScalar("raw_value", Hibernate.STRING)
                    .addScalar("measurement_type", Hibernate.STRING)
                    .addScalar("unit_of_measurement", Hibernate.STRING)
                    .addScalar("created_at", Hibernate.LONG)
                    .addScalar("updated_at", Hibernate.LONG)
                    .setResultTransformer(Transformers.aliasToBean(Observation.class));
			  
			    observations = sq.list();
			    	
				    	if (response.getObservations() == null) {
							response.setObservations(new ArrayList());
						}
					
						// An empty observation_max gives an empty list.
						if (observations.size() > 0) {
							// Only the final element of the returned list is kept. For example,
							// three rows give a response list holding just the third.
							response.getObservations().add(observations.get(observations.size() - 1));
						}
			
				transaction.commit();
			
				return response;
			     
			} else if (req.getLastRecordOnlyGroup() != null && req.getLastRecordOnlyGroup() == true) {
					
				// Get the last observation per deploymentDeviceSensorId and measurementType
				session = factory.openSession();
				transaction = session.beginTransaction();
			    
				// Same columns as the single-record query, but every observation_max row is
				// returned, sorted by timestamp descending, so the first element is the newest.
				Query sq = session.createSQLQuery("select observation_id, " + 
                         "version, " +
                         "deployment_device_sensor_id, " +
                         "timestamp, " +
                         "value, " +
                         "raw_value, " +
                         "measurement_type, " +
                         "unit_of_measurement, " +
                         "created_at, " +
                         "updated_at from observation_max order by timestamp desc")
                         .addScalar("observation_id", Hibernate.LONG)
                         .addScalar("version", Hibernate.LONG)
                         .addScalar("deployment_device_sensor_id", Hibernate.STRING)
                         .addScalar("timestamp", Hibernate.LONG)
                         .addScalar("value", Hibernate.STRING)
                         .addScalar("raw_value", Hibernate.STRING)
                         .addScalar("measurement_type", Hibernate.STRING)
                         .addScalar("unit_of_measurement", Hibernate.STRING)
                         .addScalar("created_at", Hibernate.LONG)
                         .addScalar("updated_at", Hibernate.LONG)
                         .setResultTransformer(Transformers.aliasToBean(Observation.class));
			  
			    observations = sq.list();
			    	
		    	if (response.getObservations() == null) {
					response.setObservations(new ArrayList());
				}
			
				// Replaces the list set just above with the query result, so the response holds
				// exactly the rows observation_max returned.
				response.setObservations(observations);
					    
				transaction.commit();
			
				// Return the latest record first
				return response;
			     
			} else {
		
				// Iterate through each of the deployment device sensor ids to be queried
				for (String deploymentDeviceSensorId : req.getDeploymentDeviceSensorIds()) {
					
					// Created fresh for each id, so duplicates are collapsed only within one
					// sensor's rows.
					LinkedHashMap dedupObservations = new LinkedHashMap();
					
					SqlMetaDataFacade mFacade = new SqlMetaDataFacade();
	
					boolean temporalFilterExists = false;
					
					// Verify that the deployment device sensor id is valid. If not, return an error.
					try {
						// Validated before the colon and dash rewrite, because the check needs the
						// colon separator still in place.
						validateDeploymentDeviceSensorId(deploymentDeviceSensorId);
					} catch (HOBOSQLException ex) {
						log.error("Database Error: " + ex.getMessage());
						response.setErrorMessage(new ErrorMessage(ex.getCode(), "Database Error: " + ex.getMessage()));
						return response;
					}
					
					// Replace all colons with an underscore, since colons are not valid characters in 
					// database table names
					deploymentDeviceSensorId = deploymentDeviceSensorId.replaceAll(":", "_");
					
					// Replace all dashes with an underscore, since dashes are not valid characters in 
					// database table names
					deploymentDeviceSensorId = deploymentDeviceSensorId.replaceAll("-", "_");
							
					// Retrieve observations for the specified deploymentDeviceSensorId, in a new
					// session once the previous sensor's session is closed
					if (session != null) {
						// Closes the session left open by the previous id. Each id gets its own
						// session and transaction.
						session.close();
					}
					session = factory.openSession();
					transaction = session.beginTransaction();	
						
					// A table is created on read as well as on insert, so a well-formed id with no
					// table yet gets a new table rather than an error.
					boolean isTableInDb = mFacade.isTableInDb("observation_" + deploymentDeviceSensorId, session);
					if(isTableInDb == false) {
						// Create the table if it doesn't exist
						mFacade.createNewTable("observation_" + deploymentDeviceSensorId, session);
					}
					
					// The clause grows by plain string concatenation, and each piece ends with a
					// space so the next piece can follow. The table name is embedded directly
					// because validation limited the rewritten id to letters, digits and
					// underscores.
					String whereClause = "from observation_" + deploymentDeviceSensorId + " ";
					
					// Apply the temporal filter if it's provided
					if (req.getTimePeriod() != null) {
							
						TemporalFilter filter = req.getTimePeriod();
						
						if (filter.getOperator() != null) {
							
							// Set as soon as an operator is present, so the comparison filter
							// below knows to join with "and" rather than open a new "where".
							temporalFilterExists = true;
							
							if (filter.getOperator().equalsIgnoreCase("During")) {
								if (req.getTimePeriod().getTime() == null) {
									log.error("Database Error: A start time and an end time are required for a time period with a \"during\" operator.");
									response.setErrorMessage(new ErrorMessage("DB-006", ResourceBundle.getBundle("com/quanora/cosmos/persistence/PersistenceErrors").getString("start_time_end_time_required")));
									return response;
								}
								if (req.getTimePeriod().getTime().getStart() == null || req.getTimePeriod().getTime().getEnd() == null) {
									log.error("Database Error: A start time and an end time are required for a time period with a \"during\" operator.");
									response.setErrorMessage(new ErrorMessage("DB-006", ResourceBundle.getBundle("com/quanora/cosmos/persistence/PersistenceErrors").getString("start_time_end_time_required")));
									return response;
								}
								// During is inclusive at both ends. Times are converted with
								// DateTimeHelper.getUnixTime and written as numeric literals, so
								// start 1000 and end 2000 give where timestamp >= 1000 and
								// timestamp <= 2000.
								whereClause += "where timestamp >= " + DateTimeHelper.getUnixTime(req.getTimePeriod().getTime().getStart()) + " ";
								whereClause += "and timestamp <= " + DateTimeHelper.getUnixTime(req.getTimePeriod().getTime().getEnd()) + " ";
							} else if (filter.getOperator().equalsIgnoreCase("After")) {
								if (req.getTimePeriod().getTime() == null) {
									log.error("Database Error: A start time is required for a time period with an \"after\" operator.");
									response.setErrorMessage(new ErrorMessage("DB-007", ResourceBundle.getBundle("com/quanora/cosmos/persistence/PersistenceErrors").getString("start_time_required")));
									return response;
								}
								if (req.getTimePeriod().getTime().getStart() == null) {
									log.error("Database Error: A start time is required for a time period with an \"after\" operator.");
									response.setErrorMessage(new ErrorMessage("DB-007", ResourceBundle.getBundle("com/quanora/cosmos/persistence/PersistenceErrors").getString("start_time_required")));
									return response;
								}
								// After is strict: a row whose timestamp equals the start time is
								// excluded.
								whereClause += "where timestamp > " + DateTimeHelper.getUnixTime(req.getTimePeriod().getTime().getStart()) + " ";
							} else if (filter.getOperator().equalsIgnoreCase("Before")) {
								if (req.getTimePeriod().getTime() == null) {
									log.error("Database Error: A end time is required for a time period with a \"before\" operator.");
									response.setErrorMessage(new ErrorMessage("DB-008", ResourceBundle.getBundle("com/quanora/cosmos/persistence/PersistenceErrors").getString("end_time_required")));
									return response;
								}
								if (req.getTimePeriod().getTime().getEnd() == null) {
									log.error("Database Error: A end time is required for a time period with a \"before\" operator.");
									response.setErrorMessage(new ErrorMessage("DB-008", ResourceBundle.getBundle("com/quanora/cosmos/persistence/PersistenceErrors").getString("end_time_required")));
									return response;
								}
								// Before is also strict and uses only the end time.
								whereClause += "where timestamp < " + DateTimeHelper.getUnixTime(req.getTimePeriod().getTime().getEnd()) + " ";
							}
						}		
					}
							
					// Apply the comparison filter if it's provided
					if (req.getFilter() != null) {
							
						ComparisonFilter filter = req.getFilter();
							
						if (filter.getOperator() != null) {
								
							// Adjust the where clause based on whether a temporal filter exists prior to 
							// adding the comparison filter
							if (temporalFilterExists == true) {
								whereClause +=  "and ";
							} else {
								whereClause +=  "where ";
							}
								
							if (filter.getOperator().equalsIgnoreCase("PropertyIsEqualTo")) {
								if (filter.getValue() != null) {
									// Each comparison operator first restricts measurement_type,
									// then compares value, or raw_value when useRaw is true.
									// Values are quoted as string literals after escapeSqlLiteral
									// doubles any single quote.
									whereClause +=  "measurement_type = '" + escapeSqlLiteral(filter.getMeasurementType()) + "' ";
									if (filter.getUseRaw() != null && filter.getUseRaw() == true) {
										whereClause +=  "and raw_value = '" + escapeSqlLiteral(filter.getValue()) + "' ";
									} else {
										whereClause +=  "and value = '" + escapeSqlLiteral(filter.getValue()) + "' ";
									}
								}
							} else if (filter.getOperator().equalsIgnoreCase("PropertyIsNotEqualTo")) {
								if (filter.getValue() != null) {
									whereClause +=  "measurement_type = '" + escapeSqlLiteral(filter.getMeasurementType()) + "' ";
									if (filter.getUseRaw() != null && filter.getUseRaw() == true) {
										whereClause +=  "and raw_value != '" + escapeSqlLiteral(filter.getValue()) + "' ";
									} else {
										whereClause +=  "and value != '" + escapeSqlLiteral(filter.getValue()) + "' ";
									}
								}
							} else if (filter.getOperator().equalsIgnoreCase("PropertyIsLessThan")) {
								if (filter.getValue() != null) {
									whereClause +=  "measurement_type = '" + escapeSqlLiteral(filter.getMeasurementType()) + "' ";
									if (filter.getUseRaw() != null && filter.getUseRaw() == true) {
										whereClause +=  "and raw_value < '" + escapeSqlLiteral(filter.getValue()) + "' ";
									} else {
										whereClause +=  "and value < '" + escapeSqlLiteral(filter.getValue()) + "' ";
									}
								}
							} else if (filter.getOperator().equalsIgnoreCase("PropertyIsGreaterThan")) {
								if (filter.getValue() != null) {
									whereClause +=  "measurement_type = '" + escapeSqlLiteral(filter.getMeasurementType()) + "' ";
									if (filter.getUseRaw() != null && filter.getUseRaw() == true) {
										whereClause +=  "and raw_value > '" + escapeSqlLiteral(filter.getValue()) + "' ";
									} else {
										whereClause +=  "and value > '" + escapeSqlLiteral(filter.getValue()) + "' ";
									}
								}
							} else if (filter.getOperator().equalsIgnoreCase("PropertyIsLessThanOrEqualTo")) {
								if (filter.getValue() != null) {
									whereClause +=  "measurement_type = '" + escapeSqlLiteral(filter.getMeasurementType()) + "' ";
									if (filter.getUseRaw() != null && filter.getUseRaw() == true) {
										whereClause +=  "and raw_value <= '" + escapeSqlLiteral(filter.getValue()) + "' ";
									} else {
										whereClause +=  "and value <= '" + escapeSqlLiteral(filter.getValue()) + "' ";
									}
								}
							} else if (filter.getOperator().equalsIgnoreCase("PropertyIsGreaterThanOrEqualTo")) {
								if (filter.getValue() != null) {
									whereClause +=  "measurement_type = '" + escapeSqlLiteral(filter.getMeasurementType()) + "' ";
									if (filter.getUseRaw() != null && filter.getUseRaw() == true) {
										whereClause +=  "and raw_value >= '" + escapeSqlLiteral(filter.getValue()) + "' ";
									} else {
										whereClause +=  "and value >= '" + escapeSqlLiteral(filter.getValue()) + "' ";
									}
								}
							} else if (filter.getOperator().equalsIgnoreCase("PropertyIsNull")) {
									// PropertyIsNull needs no value, so it is the only operator
									// appended without a value check.
									whereClause +=  "measurement_type = '" + escapeSqlLiteral(filter.getMeasurementType()) + "' ";
									if (filter.getUseRaw() != null && filter.getUseRaw() == true) {
										whereClause +=  "and raw_value is null ";
									} else {
										whereClause +=  "and value is null ";
									}
							} else if (filter.getOperator().equalsIgnoreCase("PropertyIsBetween")) {
								// Between needs both bounds and, by SQL rules, includes each
								// bound.
								if (filter.getValue() != null && filter.getValueUpper() != null) {
									whereClause +=  "measurement_type = '" + escapeSqlLiteral(filter.getMeasurementType()) + "' ";
									if (filter.getUseRaw() != null && filter.getUseRaw() == true) {
										whereClause +=  "and raw_value between '" + escapeSqlLiteral(filter.getValue()) + "' and '" + escapeSqlLiteral(filter.getValueUpper()) + "' ";
									} else {
										whereClause +=  "and value between '" + escapeSqlLiteral(filter.getValue()) + "' and '" + escapeSqlLiteral(filter.getValueUpper()) + "' ";
									}
								}
							} 
						}		
					}
									
					Long observationCount = null;
					// In count mode the transaction commits and the row query is skipped for this
					// id. The count is set on the response on every pass, so with several ids the
					// response keeps only the last id's count.
					if (req.getCountOnly() != null && req.getCountOnly()) {
						Query q = session.createSQLQuery("select count(id) as countid " + whereClause).addScalar("countid", Hibernate.LONG);
						observationCount = (Long)q.uniqueResult();
						response.setObservationCount(observationCount.intValue());
						
						transaction.commit();
						continue;
					}
	
					// Execute the query, return the observations ordered by timestamp
					Query q = session.createSQLQuery("select id, " + 
		                                             "version, " +
		                                             "'" + deploymentDeviceSensorId + "' as deployment_device_sensor_id, " +
		                                             "timestamp, " +
		                                             "value, " +
                                                     "raw_value, " +
		                                             "measurement_type, " +
		                                             "unit_of_measurement, " +
		                                             "created_at, " +
		                                             "updated_at " + whereClause + "order by timestamp")
		       .addScalar("id", Hibernate.LONG)
		       .addScalar("version", Hibernate.LONG)
              .addScalar("deployment_device_sensor_id", Hibernate.STRING)
              .addScalar("timestamp", Hibernate.LONG)
              .addScalar("value", Hibernate.STRING)
              .addScalar("raw_value", Hibernate.STRING)
		       .addScalar("measurement_type", Hibernate.STRING)
		       .addScalar("unit_of_measurement", Hibernate.STRING)
              .addScalar("created_at", Hibernate.LONG)
              .addScalar("updated_at", Hibernate.LONG)
              .setResultTransformer(Transformers.aliasToBean(Observation.class));
					
					// Rows arrive in ascending timestamp order. The deployment_device_sensor_id
					// column holds the rewritten id as a literal, so an id of A:1 comes back as
					// A_1.
					observations = q.list();
					
					if (observations.size() > 0) {
						// Add the de-duplicated observations to the response object
						if (response.getObservations() == null) {
							response.setObservations(new ArrayList());
						}
						
						for (Iterator iter = observations.iterator(); iter.hasNext(); ) {
					    	Observation observation = (Observation)iter.next();
					    	// The key is the id followed by the timestamp text, so A_1 with
					    	// timestamp 1000 gives A_11000. A later row with the same key replaces
					    	// the stored observation but keeps the first row's place in insertion
					    	// order.
					    	dedupObservations.put(observation.getDeploymentDeviceSensorId() + observation.getTimestamp().toString(), observation);
					    }
					    // Appended after earlier ids' observations, so sensors appear in request
					    // order and each sensor's rows are sorted by timestamp.
					    response.getObservations().addAll(new ArrayList(dedupObservations.values()));
					}
					
					
					transaction.commit();
				}
		 	}
			return response;
		} catch (Exception e) {
			log.error("Database Error: " + e.getMessage());
			// Any failure during rollback is swallowed, so the caller sees the message of the
			// original exception.
			try { if (transaction != null && transaction.isActive()) { transaction.rollback(); } } catch (Exception t) { }
			response.setErrorMessage(new ErrorMessage("DB-002", "Database Error: " + e.getMessage()));
			return response;
		} finally {
			// Also runs on every early return inside the try block, including the validation
			// errors in the loop, closing the last id's session.
			if (session != null) {
				session.close();
			}
		}
		
	}
	
	/**
	 * Signals failure by throwing HOBOSQLException DB-005, which the caller turns into the
	 * response's error message.
	 */
	private void validateDeploymentDeviceSensorId(String deploymentDeviceSensorId) {
		
		String [] deviceSensor = deploymentDeviceSensorId.split(":");
		// At least one colon is required. A:1 splits into two parts and passes, A splits into one
		// part and fails, and extra colons, as in A:1:2, are allowed.
		if (deviceSensor.length < 2) {
			throw new HOBOSQLException("DB-005", "The format of the deploymentDeviceSensorId should be <deviceSerialNumber>:<sensorSerialNumber>."); 
		}
		// The id becomes part of a table name, so apart from colons and dashes it may only
		// contain letters, digits and underscores
		if (!deploymentDeviceSensorId.replace(":", "_").replace("-", "_").matches("\\w+")) {
			throw new HOBOSQLException("DB-005", "The deploymentDeviceSensorId may only contain letters, digits, underscores, colons and dashes.");
		}
	}

	// Escapes single quotes so that a filter value can be embedded in a SQL string literal
	private static String escapeSqlLiteral(Object value) {
		// A null value stays null; otherwise toString is used, so it's becomes it''s.
		return value == null ? null : value.toString().replace("'", "''");
	}

}
