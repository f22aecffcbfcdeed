/*
 * Registers a deployment and its whole device and sensor tree in a relational database through
 * Hibernate. registerDeployment opens one session and resolves or creates the deployment and its
 * intervals. It then walks each changed device down to its product, status, intervals, modules,
 * positions, sensors, scaled series and group tags, passing the entities it has just resolved into
 * the next step. Rows that arrive with an id are used as given; other rows are found by a natural
 * key such as description, serial number or product code, and are created after validation when
 * absent. Each step begins and commits its own transactions on the shared session. Failures become
 * HOBOSQLException codes, and version mismatches on updates become HOBOStaleObjectStateException,
 * which registerDeployment turns into an ErrorMessage.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade;
import com.quanora.cosmos.persistence.pojos.AbstractSensorSuite;
import com.quanora.cosmos.persistence.pojos.AlarmTypes;
import com.quanora.cosmos.persistence.pojos.Alarms;
import com.quanora.cosmos.persistence.pojos.DeploymentDeviceSensors;
import com.quanora.cosmos.persistence.pojos.DeploymentDevices;
import com.quanora.cosmos.persistence.pojos.DeploymentIntervals;
import com.quanora.cosmos.persistence.pojos.Deployments;
import com.quanora.cosmos.persistence.pojos.DeviceFamily;
import com.quanora.cosmos.persistence.pojos.DeviceIntervals;
import com.quanora.cosmos.persistence.pojos.DeviceModules;
import com.quanora.cosmos.persistence.pojos.DeviceType;
import com.quanora.cosmos.persistence.pojos.Element;
import com.quanora.cosmos.persistence.pojos.ErrorMessage;
import com.quanora.cosmos.persistence.pojos.GroupTags;
import com.quanora.cosmos.persistence.pojos.IntervalType;
import com.quanora.cosmos.persistence.pojos.MeasurementTypes;
import com.quanora.cosmos.persistence.pojos.ModuleTypes;
import com.quanora.cosmos.persistence.pojos.Modules;
import com.quanora.cosmos.persistence.pojos.Positions;
import com.quanora.cosmos.persistence.pojos.Products;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentResponse;
import com.quanora.cosmos.persistence.pojos.ScaledSeries;
import com.quanora.cosmos.persistence.pojos.SensorFamily;
import com.quanora.cosmos.persistence.pojos.SensorType;
import com.quanora.cosmos.persistence.pojos.Status;
import com.quanora.cosmos.persistence.pojos.Taggings;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOStaleObjectStateException;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.DateTimeHelper;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.StaleObjectStateException;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * Holds no per-instance state, so every instance and every call works through the static fields
 * below.
 */
public class SqlRegisterDeploymentFacade implements RegisterDeploymentFacade {
	/**
	 * Replaced with the helper's factory at the start of every registerDeployment call;
	 * getCurrentDeployment receives it as a parameter rather than reading the field.
	 */
	protected static SessionFactory factory;
	protected static Configuration config;
    /**
     * Set lazily on the first call and reused afterwards, so the table existence check receives
     * the same status object on each request.
     */
    protected static DatabaseStatus databaseStatus;
    private static Logger log = Logger.getLogger(SqlRegisterDeploymentFacade.class);
	
    /**
     * Returns a response that carries either the stored deployment or an ErrorMessage, never both
     * from the same failure path. With currentOnly set it only reads the unexpired deployment.
     * Otherwise it writes the deployment, its intervals and every changed device, closes the write
     * session, and then rereads the deployment by description and activateAt in a fresh session,
     * so the caller receives committed ids and versions. Validation, database and stale-state
     * failures are all turned into error messages instead of escaping to the caller.
     */
    public RegisterDeploymentResponse registerDeployment(RegisterDeploymentRequest req) {
    	// These holders are overwritten for each device and each sensor. Each step passes the
    	// value it has just resolved into the next one, so the order of the calls below matters.
    	Deployments deployment = null;
    	DeviceType deviceType= null;
    	DeviceFamily deviceFamily=null;
    	Products deviceProduct=null;
    	Products sensorProduct=null;
    	Status deviceStatus=null;
    	Status sensorStatus=null;
    	Element device=null;
    	DeploymentDevices deploymentDevice=null;
    	SensorType sensorType=null;
    	SensorFamily sensorFamily=null;
    	MeasurementTypes measurementType=null;
    	Element sensor=null;
    	ScaledSeries scaledSeries=null;
    	DeploymentDeviceSensors deploymentDeviceSensor=null;
    	Taggings tagging=null;
    	Session session = null;
    	
    	// Connect to the configured database
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		// The response exists before the table check so that the check's failure can be returned
		// in it.
		RegisterDeploymentResponse response = new RegisterDeploymentResponse();
		factory = sessionHelper.getSessionFactory();

		// Check for the status of the database tables
		if (databaseStatus == null) databaseStatus = DatabaseStatus.getInstance();
		try {
			// Runs before any session is opened. Any exception here ends the call with DB-002, and
			// there is no session to close.
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
		} catch (Exception e) {
			// Unexpected error with the database
			log.error("Database Error: " + e.getMessage());
			response.setErrorMessage(new ErrorMessage("DB-002", "Database Error: " + e.getMessage()));
			return response;
		}

		try {
			// One session serves every step of this request; each helper begins and commits its
			// own transactions on it.
			session = factory.openSession();
			
		    // In currentOnly mode this only reads. Otherwise it may expire older deployments and
		    // store a new one before any interval or device is handled.
		    deployment = processDeployment(req, session);
		    
			// currentOnly returns right after the read. The finally block still runs and closes
			// the session. The returned deployment is null when no unexpired deployment exists.
			if (req.getCurrentOnly() != null && req.getCurrentOnly()) {
				// Return only the current deployment
				response.setDeployment(deployment);
			    return response;
			} else {
				// Intervals follow the deployment row, so a DB-042 for a missing Connection or
				// Logging type stops the request after the deployment is stored and before any
				// device is touched.
				processDeploymentIntervals(req, deployment, session);
			    
			    // Set deployment device significant changes to true or false
			    Set processedChangedSerialNumber = new HashSet();
			    if (req.getChangedSerialNumbers() != null && req.getChangedSerialNumbers().size() > 0) {
					  List reqChangedSerialNumbers = new ArrayList(req.getChangedSerialNumbers());
					  for (int i=0; i<reqChangedSerialNumbers.size(); i++) {
						  // Entries may carry a sub serial after a hyphen, and only the text
						  // before the first hyphen is kept. For example, "10234-2" and "10234"
						  // both mark device 10234 as changed.
						  String[] splitChangedSerialNumber = ((String)reqChangedSerialNumbers.get(i)).split("-"); // S/N-SubS/N or just S/N
						  processedChangedSerialNumber.add(splitChangedSerialNumber[0]);
					  }
					  
					  for(int i=0; i<req.getDeployment().getDeploymentDevices().size(); i++) {
						  DeploymentDevices reqDeploymentDevice = (DeploymentDevices)req.getDeployment().getDeploymentDevices().get(i);
						  // A device is flagged as changed only when its serial number is in the
						  // parsed set. Devices missing from the list get false and are skipped in
						  // the loop below.
						  reqDeploymentDevice.setIsChanged(processedChangedSerialNumber.contains(reqDeploymentDevice.getDeviceId().getSerialNumber()));
					  }
				  } else {
					  // The significant change is unknown, so assume all devices have changed
					  for(int i=0; i<req.getDeployment().getDeploymentDevices().size(); i++) {
						  DeploymentDevices reqDeploymentDevice = (DeploymentDevices)req.getDeployment().getDeploymentDevices().get(i);
						  // Overwrites any isChanged value the client sent.
						  reqDeploymentDevice.setIsChanged(true);
					  }
				  }
	
				// Only process device information if the device changed significantly
				for(int i=0; i<req.getDeployment().getDeploymentDevices().size(); i++) {
					DeploymentDevices reqDeploymentDevice = (DeploymentDevices)req.getDeployment().getDeploymentDevices().get(i);
					// A null flag is treated the same as true.
					if (reqDeploymentDevice.getIsChanged() == null || reqDeploymentDevice.getIsChanged()) {
						Element reqDevice = reqDeploymentDevice.getDeviceId();
						
				        // Device
						deviceType = processDeviceType(reqDevice, session);
						
						deviceFamily = processDeviceFamily(reqDevice, session);
				
						// The null sensor arguments and false select the device-product query,
						// which matches on productCode and device type.
						deviceProduct = processProduct(reqDevice, deviceType, deviceFamily, null, null, null, false, session);
						
						// Needs the resolved device product, because abstract sensor suites are
						// keyed by it.
						processAbstractSensors(reqDevice, deviceProduct, session);
				
						deviceStatus = processStatus(reqDevice, session);
						
						// Product and status are resolved first because the device row references
						// both, and a new device fails validation without them.
						device = processDevice(reqDevice, deviceProduct, deviceStatus, session);
						
						// Intervals and modules attach to the stored device, so they come after
						// processDevice.
						processDeviceIntervals(reqDevice, device, session);
						
				        processModules(reqDevice, device, session);
				
				        // DeploymentDevice
				        deploymentDevice = processDeploymentDevice(reqDeploymentDevice, deployment, device, session);
				
				        processPositions(reqDeploymentDevice, deploymentDevice, session);
				        
				        // Request sensors that mirror an inactive stored sensor of this device are
				        // dropped here and are never written.
				        List<DeploymentDeviceSensors> reqDeploymentDeviceSensors = filterOutInactiveSensors(reqDeploymentDevice, session);
				        	
				        for (DeploymentDeviceSensors reqDeploymentDeviceSensor : reqDeploymentDeviceSensors) {
				            Element reqSensor = reqDeploymentDeviceSensor.getSensorId();
				            
				            //  Search for the sensor product by productCode, sensorTypeId and measurementTypeId
				            //     If found, return the sensor product
				            //     If not found, create a new product
				
				            // Sensor
				
							sensorType = processSensorType(reqSensor, session);
							
							sensorFamily = processSensorFamily(reqSensor, session);
				
							measurementType = processMeasurementType(reqSensor, session);
				
							// Device type and family are passed as null on this path, and true
							// selects the sensor-product query.
							sensorProduct = processProduct(reqSensor, null, null, sensorType, sensorFamily, measurementType, true, session);
				
							sensorStatus = processStatus(reqSensor, session);
							
							sensor = processSensor(reqSensor, sensorProduct, sensorStatus, session);
				
							// DeploymentDeviceSensor
							
							scaledSeries = processScaledSeries(reqDeploymentDeviceSensor, session);
				
							// Keyed by the deployment device and the sensor resolved just above.
							deploymentDeviceSensor = processDeploymentDeviceSensor(reqDeploymentDeviceSensor, deploymentDevice, sensor, scaledSeries, session);
							
							processPositions(reqDeploymentDeviceSensor, deploymentDeviceSensor, session);
				
				            // GroupTag
				            if (reqDeploymentDeviceSensor.getGroupTags() != null && reqDeploymentDeviceSensor.getGroupTags().size() > 0 ) {
				                List<GroupTags> reqGroupTags = reqDeploymentDeviceSensor.getGroupTags();
				                
				                for (GroupTags reqGroupTag : reqGroupTags) {
				                	// Tagging
				                    tagging = processTagging(reqGroupTag, session);
				                    
				                    processGroupTag(reqGroupTag, deploymentDeviceSensor, tagging, session);
				                } 
				            }
				        }
				
					}
				}
			}
		} catch (HOBOStaleObjectStateException hsose) {
			log.error(hsose.getMessage());
			
			// Closed before the reread. The finally block will try to close the session again and
			// swallows any exception from that second close.
			try { session.close(); } catch (Exception e) {}
			
			try {
				hsose.setRefreshedObject(getCurrentDeployment(factory, req));
			} catch (HOBOSQLException hse) {
				log.error(hse.getMessage());
				response.setErrorMessage(new ErrorMessage(hse.getCode(), hse.getMessage()));
				return response;
			}
			
			// The stale exception, now holding the refreshed deployment, travels inside the
			// ErrorMessage so the caller receives both the code and the current state.
			response.setErrorMessage(new ErrorMessage("DB-044", "Database Error: There was a stale object in the request.", hsose));
			return response;
		} catch (HOBOSQLException hse) {
			// Validation and database errors raised by the helpers keep their own codes, such as
			// DB-012 or DB-040.
			log.error(hse.getMessage());
			response.setErrorMessage(new ErrorMessage(hse.getCode(), hse.getMessage()));
			return response;
		} catch (Exception e) {
			// Unexpected error with the database
			log.error("Database Error: " + e.getMessage());
			response.setErrorMessage(new ErrorMessage("DB-002", "Database Error: " + e.getMessage()));
			return response;
		} finally {
			// Runs on every exit from the try, including the currentOnly return. If openSession
			// failed, session is null and the resulting exception is swallowed.
			try { session.close(); } catch (Exception e) {}
		}

		try {
			// Read after the write session is closed, so the response reflects what was committed.
			// The value is null when no row matches the description and activateAt.
			response.setDeployment(getCurrentDeployment(factory, req));
		} catch (HOBOSQLException hse) {
			log.error(hse.getMessage());
			response.setErrorMessage(new ErrorMessage(hse.getCode(), hse.getMessage()));
			return response;
		}

	    return response;
    }
    
    /**
     * Finds the deployment by the request's description and activateAt in a new session and
     * returns the first match, or null. Any failure is rolled back and becomes DB-002, including a
     * request without a deployment, and the session is closed once it has been opened.
     */
    private Deployments getCurrentDeployment(SessionFactory factory, RegisterDeploymentRequest req) {
    	Session session = null;
    	Transaction transaction = null;
    	
    	try {
    		session = factory.openSession();
    		transaction = session.beginTransaction();
	    	Query q = session.createQuery("from Deployments as d where d.description = :description and d.activateAt = :activateAt");
	    	q.setParameter("description", req.getDeployment().getDescription());
	    	q.setParameter("activateAt", req.getDeployment().getActivateAt());
	    	List deployments = q.list();
	    	transaction.commit();
	    	
	    	if (deployments != null && deployments.size() > 0)
	    		return (Deployments)deployments.get(0);
	    	else
	    		return null; 
    	} catch (Exception e) {
    		try {
    			// Rollback is attempted only on an active transaction and its own failure is
    			// ignored, so the caller sees the original error message.
    			if (transaction != null && transaction.isActive()) transaction.rollback();
    		} catch (Exception t) {}
    		// Every step in this class follows this pattern: a failure inside the step becomes
    		// HOBOSQLException DB-002 carrying the underlying message.
    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
    	} finally {
    		if (session != null) {
    			session.close();
    		}
    	}
    }
    
    /**
     * In currentOnly mode this only reads the first unexpired deployment. Otherwise a request
     * deployment that has an id is returned without a lookup. One without an id is matched on
     * description and activateAt; when nothing matches, every unexpired deployment is expired and
     * a new one is stored. A missing request deployment raises DB-024.
     */
    private Deployments processDeployment(RegisterDeploymentRequest req, Session session) {
    	List<Deployments> deployments = new ArrayList<Deployments>();
    	List<Deployments> oldDeployments = new ArrayList<Deployments>();
		Deployments reqDeployment = null;
		Transaction transaction = null;
		
		log.debug("Current Only: " + req.getCurrentOnly());
		
		if (req.getCurrentOnly() != null && req.getCurrentOnly()) {
			try {
				transaction = session.beginTransaction();
				// The first element of the result is returned, so when several deployments are
				// unexpired the choice depends on the list order from the query.
				Query q = session.createQuery("from Deployments as d where d.expireAt = null");
				deployments = q.list();
				transaction.commit();
	    	} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
	    	
	    	if (deployments != null && deployments.size() > 0) {
	    		log.debug("Deployment Id: " + deployments.get(0).getId() + "; version: " + deployments.get(0).getVersion());
	    		
				return deployments.get(0);
			} else {
				return null;
			}
		} else {
			
			if (req.getDeployment() != null) {
				reqDeployment = req.getDeployment();
				
				// If the request contains a deployment id, the deployment is already saved in the database
				if (reqDeployment.getId() != null) {
					// Such a deployment is returned without a lookup, so its fields are neither
					// checked against the database nor updated.
					log.debug("The deployment is already saved in the database, returning...");
					
					return reqDeployment;
				} else {
					try {
						transaction = session.beginTransaction();
						// Description plus activateAt serves as the natural key for deployments;
						// getCurrentDeployment uses the same pair.
						Query q = session.createQuery("from Deployments as d where d.description = :description and d.activateAt = :activateAt");
						q.setParameter("description", reqDeployment.getDescription());
						q.setParameter("activateAt", reqDeployment.getActivateAt());
						deployments = q.list();
						transaction.commit();
			    	} catch (Exception e) {
			    		try {
			    			if (transaction != null && transaction.isActive()) transaction.rollback();
			    		} catch (Exception t) {}
			    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
			    	}

			    	// An existing match is reused as found. Its notes, panId and timezone are not
			    	// updated from the request.
			    	if (deployments != null && deployments.size() > 0) {
			    		log.debug("Deployment Id: " + deployments.get(0).getId() + "; version: " + deployments.get(0).getVersion());
			    		
			    		return deployments.get(0);
					} else {
						try {
							// Validation runs only when a new deployment must be created, so a
							// match skips it.
							validateDeployment(reqDeployment);
						} catch (HOBOSQLException hse) {
							throw hse;
						}
						
						// Set the old deployments to expired
						try {
							transaction = session.beginTransaction();
							// Older deployments are expired before the new row is saved. Each one
							// is merged in its own transaction, so a failure partway leaves the
							// earlier ones expired.
							Query q = session.createQuery("from Deployments as d where d.expireAt = null ");
							oldDeployments = q.list();
							transaction.commit();
				    	} catch (Exception e) {
				    		try {
				    			if (transaction != null && transaction.isActive()) transaction.rollback();
				    		} catch (Exception t) {}
				    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
				    	}
				    	log.debug("Unexpired Deployments: " + oldDeployments.size());
						for(Deployments oldDeployment : oldDeployments){
							// For example, a new deployment activating at 5000 gives each
							// unexpired deployment an expireAt of 4999, so the periods do not
							// overlap.
							oldDeployment.setExpireAt(reqDeployment.getActivateAt() - 1); // Subtract 1 second from the activation time 
							oldDeployment.setUpdatedAt(DateTimeHelper.getUnixTime());
							try {
								transaction = session.beginTransaction();
								session.merge(oldDeployment);
								transaction.commit();
					    	} catch (Exception e) {
					    		try {
					    			if (transaction != null && transaction.isActive()) transaction.rollback();
					    		} catch (Exception t) {}
					    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
					    	}
						}
						
						Deployments deployment = new Deployments();
						
						deployment.setDescription(reqDeployment.getDescription());
						deployment.setNotes(reqDeployment.getNotes());
						deployment.setPanId(reqDeployment.getPanId());
						// A missing or empty timezone falls back to the JVM default zone taken
						// from Calendar.
						if (reqDeployment.getTimezoneId() != null && reqDeployment.getTimezoneId().length() > 0)
							deployment.setTimezoneId(reqDeployment.getTimezoneId());
						else {
							TimeZone tz = Calendar.getInstance().getTimeZone(); // Use the default time zone on each server
							deployment.setTimezoneId(tz.getID());
						}
						deployment.setActivateAt(reqDeployment.getActivateAt());
						// Starts with an empty device list; devices are linked later through
						// processDeploymentDevice.
						deployment.setDeploymentDevices(new ArrayList<DeploymentDevices>());
						deployment.setCreatedAt(DateTimeHelper.getUnixTime());
						deployment.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						try {
							transaction = session.beginTransaction();
							// merge returns the managed copy that carries the generated id and
							// version, and that copy is what gets returned.
							deployment = (Deployments)session.merge(deployment);
							transaction.commit();
				    	} catch (Exception e) {
				    		try {
				    			if (transaction != null && transaction.isActive()) transaction.rollback();
				    		} catch (Exception t) {}
				    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
				    	}
						
						log.debug("Deployment Id: " + deployment.getId() + "; version: " + deployment.getVersion());
						
						return deployment;
					}
				}
			} else {
				// A deployment is required
		        throw new HOBOSQLException("DB-024", "Database Error: A deployment must be defined for this request.");
			}
		}
    }

	/**
	 * Every interval type must be resolved by id or description, and a new type is created if
	 * needed. The active interval for this deployment and type is then updated when it differs
	 * from the request, or created when none exists.
	 */
	private void processDeploymentIntervals(RegisterDeploymentRequest req, Deployments deployment, Session session) {
		Deployments reqDeployment = req.getDeployment();
		Transaction transaction = null;

		if (reqDeployment.getDeploymentIntervals() != null && reqDeployment.getDeploymentIntervals().size() > 0) {
			try {
				// Checked before any interval is written, so a list missing either type stores
				// nothing from this list.
				validateConnectionLoggingExist(reqDeployment.getDeploymentIntervals(), "deployment");
			} catch (HOBOSQLException hse) {
				throw hse;
			}
			
			// Intervals are written in request order with separate commits, so a failure partway
			// leaves the earlier ones stored.
			for(int i=0; i< reqDeployment.getDeploymentIntervals().size(); i++) {
				DeploymentIntervals reqDeploymentInterval = (DeploymentIntervals)reqDeployment.getDeploymentIntervals().get(i);
				IntervalType intervalType = null;
				// An interval type without an id is matched by description; one with an id is used
				// as given.
				if (reqDeploymentInterval.getIntervalTypeId().getId() == null) {
					IntervalType reqIntervalType = reqDeploymentInterval.getIntervalTypeId();
					List intervalTypes = new ArrayList();
					
					try {
						transaction = session.beginTransaction();
						Query q = session.createQuery("from IntervalType as i where i.description = :description");
						q.setParameter("description", reqIntervalType.getDescription());
						intervalTypes = q.list();
						transaction.commit();
			    	} catch (Exception e) {
			    		try {
			    			if (transaction != null && transaction.isActive()) transaction.rollback();
			    		} catch (Exception t) {}
			    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
			    	}
					
					if (intervalTypes != null && intervalTypes.size() > 0) {
						intervalType = (IntervalType)intervalTypes.get(0);
					} else {
						try {
							// Only a type not found by description has to pass validation (DB-030)
							// before it is created.
							validateIntervalType(reqIntervalType);
						} catch (HOBOSQLException hse) {
							throw hse;
						}
						
						intervalType = new IntervalType();
						intervalType.setDescription(reqIntervalType.getDescription());
						intervalType.setCreatedAt(DateTimeHelper.getUnixTime());
						intervalType.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						try {
							transaction = session.beginTransaction();
							intervalType = (IntervalType)session.merge(intervalType);
							transaction.commit();
				    	} catch (Exception e) {
				    		try {
				    			if (transaction != null && transaction.isActive()) transaction.rollback();
				    		} catch (Exception t) {}
				    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
				    	}
					}
					
					log.debug("Interval Type Id: " + intervalType.getId());
				} else {
					intervalType = reqDeploymentInterval.getIntervalTypeId();
					
    				log.debug("Interval Type Id: " + intervalType.getId());
 				}
				
				// Look for the deployment interval by deployment id and interval type id
				List deploymentIntervals = new ArrayList();
				DeploymentIntervals deploymentInterval = null;
				
				// This transaction is left open. The merge in either branch below commits in it,
				// so the read, the version check and the write share one transaction.
				try {
					transaction = session.beginTransaction();
					// Only an active interval for this deployment and type is considered. If only
					// an inactive one exists, a new row is created.
					Query q = session.createQuery("from DeploymentIntervals as di where di.deploymentId = :deploymentId and di.intervalTypeId = :intervalTypeId and di.isActive = 1");
					q.setParameter("deploymentId", deployment);
					q.setParameter("intervalTypeId", intervalType);
					deploymentIntervals = q.list();
		    	} catch (Exception e) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		    	}

				if (deploymentIntervals != null && deploymentIntervals.size() > 0) {
					deploymentInterval = (DeploymentIntervals)deploymentIntervals.get(0);
					
					// A request interval without an id or version also counts as different,
					// because deploymentIntervalEquals returns false on any mismatch or null.
					if (!deploymentIntervalEquals(deploymentInterval, reqDeploymentInterval)) {
						// Stale when the request carries a version that differs from the stored
						// one, for example request 2 against stored 3. A request without a version
						// skips the check and overwrites the row.
						if (reqDeploymentInterval.getVersion() != null && reqDeploymentInterval.getVersion().intValue() != deploymentInterval.getVersion().intValue()) {
							try {
				    			if (transaction != null && transaction.isActive()) transaction.rollback();
							} catch (Exception t) {}
							throw new HOBOStaleObjectStateException("DeploymentIntervals", deploymentInterval.getId(), null);	
						}
						
						deploymentInterval.setAmount(reqDeploymentInterval.getAmount());
						// isActive is changed only when the request supplies it; amount is always
						// copied.
						if (reqDeploymentInterval.getIsActive() != null)
							deploymentInterval.setIsActive(reqDeploymentInterval.getIsActive());
						deploymentInterval.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						try {
							deploymentInterval = (DeploymentIntervals)session.merge(deploymentInterval);
							transaction.commit();
						} catch (StaleObjectStateException sose) {
				    		try {
				    			if (transaction != null && transaction.isActive()) transaction.rollback();
				    		} catch (Exception t) {}
				    		throw new HOBOStaleObjectStateException("DeploymentIntervals", deploymentInterval.getId(), null);
						} catch (Exception e) {
				    		try {
				    			if (transaction != null && transaction.isActive()) transaction.rollback();
				    		} catch (Exception t) {}
				    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
				    	}
					}
				} else {
					try {
						// The request interval must itself name a deployment, an interval type and
						// an amount (DB-032), even though the new row is linked to the resolved
						// deployment and type below.
						validateDeploymentInterval(reqDeploymentInterval);
					} catch (HOBOSQLException hse) {
						throw hse;
					}
					
					deploymentInterval = new DeploymentIntervals();
					deploymentInterval.setDeploymentId(deployment);
					deploymentInterval.setIntervalTypeId(intervalType);
					deploymentInterval.setAmount(reqDeploymentInterval.getAmount());
					// New intervals always start active, whatever the request says.
					deploymentInterval.setIsActive(1);
					deploymentInterval.setCreatedAt(DateTimeHelper.getUnixTime());
					deploymentInterval.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					try {
						deploymentInterval = (DeploymentIntervals)session.merge(deploymentInterval);
						transaction.commit();
			    	} catch (Exception e) {
			    		try {
			    			if (transaction != null && transaction.isActive()) transaction.rollback();
			    		} catch (Exception t) {}
			    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
			    	}
				}
			}
		}
	}
	
	/**
	 * Resolves the device type of the request device's product. Returns null when the product or
	 * its type is missing, and the given object when it already has an id. Otherwise it returns
	 * the first row with the same description, creating one after validation (DB-014) if none
	 * exists.
	 */
	private DeviceType processDeviceType(Element reqDevice, Session session) {
		Transaction transaction = null;
		if (reqDevice.getProductId() != null && reqDevice.getProductId().getDeviceTypeId() != null) {
			if (reqDevice.getProductId().getDeviceTypeId().getId() != null) {
				return reqDevice.getProductId().getDeviceTypeId();
			}
		} else {
			return null;
		}
		
		// Reached only when the type is present but has no id.
		DeviceType reqDeviceType = reqDevice.getProductId().getDeviceTypeId();
		List deviceTypes = new ArrayList();
		
		try {
			transaction = session.beginTransaction();
			Query q = session.createQuery("from DeviceType as d where d.description = :description");
			q.setParameter("description", reqDeviceType.getDescription());
			deviceTypes = q.list();
			transaction.commit();
    	} catch (Exception e) {
    		try {
    			if (transaction != null && transaction.isActive()) transaction.rollback();
    		} catch (Exception t) {}
    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
    	}
		
		// When several rows share a description, the first one returned is used.
		if (deviceTypes != null && deviceTypes.size() > 0) {
			log.debug("Device Type Id: " + ((DeviceType)deviceTypes.get(0)).getId());
			
			return (DeviceType)deviceTypes.get(0);
		} else {
			try {
				validateDeviceType(reqDeviceType);
			} catch (HOBOSQLException hse) {
				throw hse;
			}
			
			DeviceType deviceType = new DeviceType();
			deviceType.setDescription(reqDeviceType.getDescription());
			deviceType.setCreatedAt(DateTimeHelper.getUnixTime());
			deviceType.setUpdatedAt(DateTimeHelper.getUnixTime());
			
			try {
				transaction = session.beginTransaction();
				deviceType = (DeviceType)session.merge(deviceType);
				transaction.commit();
	    	} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
			
			log.debug("Device Type Id: " + deviceType.getId());
			
			return deviceType;
		}
	}
	
	/**
	 * Same resolution as processDeviceType, applied to the device family: null when absent, as
	 * given with an id, otherwise matched by description and validated with DB-015 before
	 * creation.
	 */
	private DeviceFamily processDeviceFamily(Element reqDevice, Session session) {
		Transaction transaction = null;
		if (reqDevice.getProductId() != null && reqDevice.getProductId().getDeviceFamilyId() != null) {
			if (reqDevice.getProductId().getDeviceFamilyId().getId() != null) {
				return reqDevice.getProductId().getDeviceFamilyId();
			}
		} else {
			return null;
		}
		
		DeviceFamily reqDeviceFamily = reqDevice.getProductId().getDeviceFamilyId();
		List deviceFamilies = new ArrayList();
		
		try {
			transaction = session.beginTransaction();
			Query q = session.createQuery("from DeviceFamily as d where d.description = :description");
			q.setParameter("description", reqDeviceFamily.getDescription());
			deviceFamilies = q.list();
			transaction.commit();
    	} catch (Exception e) {
    		try {
    			if (transaction != null && transaction.isActive()) transaction.rollback();
    		} catch (Exception t) {}
    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
    	}
		
		if (deviceFamilies != null && deviceFamilies.size() > 0) {
			log.debug("Device Family Id: " + ((DeviceFamily)deviceFamilies.get(0)).getId());

			return (DeviceFamily)deviceFamilies.get(0);
		}
		else {
			try {
				validateDeviceFamily(reqDeviceFamily);
			} catch (HOBOSQLException hse) {
				throw hse;
			}
			
			DeviceFamily deviceFamily = new DeviceFamily();
			deviceFamily.setDescription(reqDeviceFamily.getDescription());
			deviceFamily.setCreatedAt(DateTimeHelper.getUnixTime());
			deviceFamily.setUpdatedAt(DateTimeHelper.getUnixTime());
			
			try {
				transaction = session.beginTransaction();
				deviceFamily = (DeviceFamily)session.merge(deviceFamily);
				transaction.commit();
	    	} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
			
			log.debug("Device Family Id: " + deviceFamily.getId());
			
			return deviceFamily;
		}
	}
	
	/**
	 * Resolves a product for a device or a sensor. A missing product yields null, and one with an
	 * id is returned as given. Otherwise a device product is matched on productCode and the
	 * resolved device type, and a sensor product on productCode, sensor type and default
	 * measurement type. When nothing matches, the request product is validated for its kind and a
	 * new active product is stored with the resolved references.
	 */
	private Products processProduct(Element reqElement, DeviceType deviceType, DeviceFamily deviceFamily, SensorType sensorType, SensorFamily sensorFamily, MeasurementTypes measurementType, Boolean isSensor, Session session) {
		Transaction transaction = null;
		if (reqElement.getProductId() != null) {
			if (reqElement.getProductId().getId() != null) {
				return reqElement.getProductId();
			}
		} else {
			return null;
		}
		
		Products reqProduct = reqElement.getProductId();
		List products = new ArrayList();

		try {
			transaction = session.beginTransaction();
			Query q = null;
			// isSensor is unboxed here, so a null value would throw and be reported as DB-002.
			if (isSensor) {
				q = session.createQuery("from Products as p where p.productCode = :productCode and p.sensorTypeId = :sensorTypeId and p.defaultMeasurementTypeId = :measurementTypeId");
				q.setParameter("productCode", reqProduct.getProductCode());
				// The resolved entities are bound rather than request copies, so rows are matched
				// on the stored type and measurement type.
				q.setParameter("sensorTypeId", sensorType);
				q.setParameter("measurementTypeId", measurementType);
			} else {
				q = session.createQuery("from Products as p where p.productCode = :productCode and p.deviceTypeId = :deviceTypeId");
				q.setParameter("productCode", reqProduct.getProductCode());
				q.setParameter("deviceTypeId", deviceType);
			}
			products = q.list();
			transaction.commit();
    	} catch (Exception e) {
    		try {
    			if (transaction != null && transaction.isActive()) transaction.rollback();
    		} catch (Exception t) {}
    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
    	}

		if (products != null && products.size() > 0) {
			log.debug("Product Id: " + ((Products)products.get(0)).getId());
			
			return (Products)products.get(0);
		} else {
			try {
				// Validation reads the request product, so that product must carry its own type
				// and family references even though the new product stores the resolved ones.
				if (isSensor)
					validateSensorProduct(reqProduct);
				else
					validateDeviceProduct(reqProduct);
			} catch (HOBOSQLException hse) {
				throw hse;
			}
			
			Products product = new Products();
			if (isSensor) {
				product.setSensorTypeId(sensorType);
				product.setSensorFamilyId(sensorFamily);
				product.setDefaultMeasurementTypeId(measurementType);
				product.setIsScalable(reqProduct.getIsScalable());
				product.setWorkingRangeLo(reqProduct.getWorkingRangeLo());
				product.setWorkingRangeHi(reqProduct.getWorkingRangeHi());
				product.setChannelType(reqProduct.getChannelType());
 			} else {
				product.setDeviceTypeId(deviceType);
			}
			// The sensor call passes null for this argument, so a device family is stored only on
			// products created through the device call.
			product.setDeviceFamilyId(deviceFamily);
			product.setProduct(reqProduct.getProduct());
			product.setProductCode(reqProduct.getProductCode());
			product.setModelNumber(reqProduct.getModelNumber());
			product.setManufacturer(reqProduct.getManufacturer());
			// New products are always stored active.
			product.setIsActive(1);
			product.setCreatedAt(DateTimeHelper.getUnixTime());
			product.setUpdatedAt(DateTimeHelper.getUnixTime());
			try {
				transaction = session.beginTransaction();
				product = (Products)session.merge(product);
				transaction.commit();
	    	} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
			
			log.debug("Product Id: " + product.getId());
			
			return product;
		}
	}
    
	/**
	 * Links abstract sensor suites to the resolved device product, skipping suites that already
	 * have an id. Each new suite needs a sensor product that already exists, given by id or found
	 * by productCode, otherwise DB-040. The suite is then matched on device product, sensor
	 * product and jack name, and created after validation (DB-041) when absent.
	 */
	private void processAbstractSensors(Element reqDevice, Products deviceProduct, Session session) {
		Transaction transaction = null;
		
		if (reqDevice.getProductId() != null && reqDevice.getProductId().getAbstractSensors() != null && reqDevice.getProductId().getAbstractSensors().size() > 0) {
			List<AbstractSensorSuite> reqAbstractSensors = reqDevice.getProductId().getAbstractSensors();
	        
	        for (AbstractSensorSuite reqAbstractSensor : reqAbstractSensors) {
	        	if (reqAbstractSensor.getId() == null) {
					List abstractSensors = new ArrayList();
					AbstractSensorSuite abstractSensor = null;
	        		Products reqAbstractSensorProduct = reqAbstractSensor.getSensorProductId();
	    			List products = new ArrayList();
	    			Products abstractSensorProduct = null;
	    			
	    			if (reqAbstractSensorProduct.getId() == null) {
		    			try {
		    				transaction = session.beginTransaction();
		    				// Unlike processProduct, this lookup uses productCode alone, so the
		    				// first product with that code is taken whatever its type.
		    				Query q = session.createQuery("from Products as p where p.productCode = :productCode");
		    				q.setParameter("productCode", reqAbstractSensorProduct.getProductCode());
		    				products = q.list();
		    				transaction.commit();
		    	    	} catch (Exception e) {
		    	    		try {
		    	    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    	    		} catch (Exception t) {}
		    	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		    	    	}
		
		    			// This method never creates sensor products; the product must already be
		    			// stored.
		    			if (products != null && products.size() > 0) {
		    				log.debug("Abstract Sensor Product Id: " + ((Products)products.get(0)).getId());
		    				abstractSensorProduct = (Products)products.get(0);
		    			} else {
		    				// The abstract sensor product doesn't exist
		    		        throw new HOBOSQLException("DB-040", "Database Error: The abstract sensor product is not valid.");
		    			}
	    			} else {
	    				abstractSensorProduct = reqAbstractSensorProduct;
	    			}
    	
    				try {
    					transaction = session.beginTransaction();
    					// The jack name is part of the key, so the same sensor product on two
    					// jacks produces two suites.
    					Query q = session.createQuery("from AbstractSensorSuite as ass where ass.deviceProductId = :deviceProductId and ass.sensorProductId = :sensorProductId and ass.jackName = :jackName");
    					q.setParameter("deviceProductId", deviceProduct);
    					q.setParameter("sensorProductId", abstractSensorProduct);
        				q.setParameter("jackName", reqAbstractSensor.getJackName());
        				abstractSensors = q.list();
       					transaction.commit();
           			} catch (Exception e) {
           	    		try {
           	    			if (transaction != null && transaction.isActive()) transaction.rollback();
           	    		} catch (Exception t) {}
           	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
           	    	}
       				
       				// A suite that is found is left unchanged; only missing suites are written.
       				if (abstractSensors != null && abstractSensors.size() > 0) {
       					log.debug("Abstract Sensor Id: " + ((AbstractSensorSuite)abstractSensors.get(0)).getId());
       					abstractSensor = (AbstractSensorSuite)abstractSensors.get(0);
       				} else {
       					try {
       						validateAbstractSensor(reqAbstractSensor);
       					} catch (HOBOSQLException hse) {
       						throw hse;
       					}
       					
       					abstractSensor = new AbstractSensorSuite();
       					abstractSensor.setDeviceProductId(deviceProduct);
       					abstractSensor.setSensorProductId(abstractSensorProduct);
       					abstractSensor.setJackName(reqAbstractSensor.getJackName());
       					abstractSensor.setIsActive(1);
       					abstractSensor.setCreatedAt(DateTimeHelper.getUnixTime());
       					abstractSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
       					try {
       						transaction = session.beginTransaction();
       	   					abstractSensor = (AbstractSensorSuite)session.merge(abstractSensor);
       	   					log.debug("Abstract Sensor Id: " + abstractSensor.getId());
       	   					transaction.commit();
       	           		} catch (Exception e) {
       	           	    		try {
       	           	    			if (transaction != null && transaction.isActive()) transaction.rollback();
       	           	    		} catch (Exception t) {}
       	           	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
       	           	    }
    				}
				}
			}
        }
        
		return;
	}

	/**
	 * Resolves the status of a device or sensor the same way as the type lookups. Returns null
	 * when absent and the given object when it has an id. Otherwise it matches by description and
	 * creates a new status after validation (DB-026).
	 */
	private Status processStatus(Element reqDevice, Session session) {
		Transaction transaction = null;
		if (reqDevice.getStatusId() != null) {
			if (reqDevice.getStatusId().getId() != null) {
				return reqDevice.getStatusId();
			}
		} else {
			return null;
		}

		Status reqStatus = reqDevice.getStatusId();
		List statuses = new ArrayList();
		
		try {
			transaction = session.beginTransaction();
			Query q = session.createQuery("from Status as s where s.description = :description");
			q.setParameter("description", reqStatus.getDescription());
			statuses = q.list();
			transaction.commit();
    	} catch (Exception e) {
    		try {
    			if (transaction != null && transaction.isActive()) transaction.rollback();
    		} catch (Exception t) {}
    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
    	}
		
		if (statuses != null && statuses.size() > 0) {
			log.debug("Status Id: " + ((Status)statuses.get(0)).getId());
			
			return (Status)statuses.get(0);
		}
		else {
			try {
				validateStatus(reqStatus);
			} catch (HOBOSQLException hse) {
				throw hse;
			}
			
			Status status = new Status();
			status.setDescription(reqStatus.getDescription());
			status.setCreatedAt(DateTimeHelper.getUnixTime());
			status.setUpdatedAt(DateTimeHelper.getUnixTime());
			
			try {
				transaction = session.beginTransaction();
				status = (Status)session.merge(status);
				transaction.commit();
	    	} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
			
			log.debug("Status Id: " + status.getId());
			
	    	return status;
	    }
	}

	/**
	 * Finds the device by serial number alone, then updates or creates it. The lookup transaction
	 * stays open and the merge commits in it. An existing device must still carry serial, battery
	 * and signal values (DB-017). It is written only when deviceEquals reports a difference, and a
	 * request naming another version raises stale. A new device also needs a product and a status
	 * (DB-016).
	 */
	private Element processDevice(Element reqDevice, Products deviceProduct, Status deviceStatus, Session session) {
		List devices = new ArrayList();
		Transaction transaction = null;

		try {
			transaction = session.beginTransaction();
			// Element objects are queried and merged under the entity name Devices here, and under
			// Sensors in processSensor.
			Query q = session.createQuery("from Devices as d where d.serialNumber = :serialNumber ");
			q.setParameter("serialNumber", reqDevice.getSerialNumber());
			devices = q.list();
		} catch (Exception e) {
			try {
				if (transaction != null && transaction.isActive()) transaction.rollback();
			} catch (Exception t) {}
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}
		
		if (devices != null && devices.size() > 0) {
			try {
				validateCurrentDevice(reqDevice);
			} catch (HOBOSQLException hse) {
				throw hse;
			}
			
			// Only the first row with this serial number is considered.
			Element device = (Element)devices.get(0);

			// deviceEquals compares id and version as well as the reported fields, so a request
			// without an id or version always counts as changed.
			if (!deviceEquals(device, reqDevice)) {
				// For example, stored version 5 against request version 4 throws stale before any
				// field is copied. A null request version skips the check.
				if (reqDevice.getVersion() != null && reqDevice.getVersion().intValue() != device.getVersion().intValue()) {
					log.debug("Expected device element version: " + device.getVersion() + "; found version: " + reqDevice.getVersion());
					
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
					throw new HOBOStaleObjectStateException("Element", device.getId(), null);	
				}
				
				device.setParentSerialNumber(reqDevice.getParentSerialNumber());
				device.setBatteryPercentage(reqDevice.getBatteryPercentage());
				device.setSignalStrength(reqDevice.getSignalStrength());
				device.setFirmwareVersion(reqDevice.getFirmwareVersion());
				device.setShowOnMap(reqDevice.getShowOnMap());
				// A null last connection time in the request keeps the stored value. The other
				// fields are copied even when null.
				if (reqDevice.getLastConnectionTime() != null) device.setLastConnectionTime(reqDevice.getLastConnectionTime());
				device.setShortId(reqDevice.getShortId());
				
				// The product and status resolved earlier replace whatever the row held.
				device.setProductId(deviceProduct);
				device.setStatusId(deviceStatus);
				device.setUpdatedAt(DateTimeHelper.getUnixTime());
				
				try {
					// The merged copy tied to the session is returned, not the row loaded above.
					device = (Element)session.merge("Devices", device);
					transaction.commit();
		    	} catch (StaleObjectStateException sose) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOStaleObjectStateException("Element", device.getId(), null);	
				} catch (Exception e) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		    	}
			}

			log.debug("Device Id: " + device.getId() + "; version: " + device.getVersion());
			
			return device;
		} else {
			try {
				validateDevice(reqDevice);
			} catch (HOBOSQLException hse) {
				throw hse;
			}
			
			Element device = new Element();
			device.setSerialNumber(reqDevice.getSerialNumber());
			device.setParentSerialNumber(reqDevice.getParentSerialNumber());
			device.setBatteryPercentage(reqDevice.getBatteryPercentage());
			device.setSignalStrength(reqDevice.getSignalStrength());
			device.setFirmwareVersion(reqDevice.getFirmwareVersion());
			device.setShowOnMap(reqDevice.getShowOnMap());
			device.setLastConnectionTime(reqDevice.getLastConnectionTime());
			device.setShortId(reqDevice.getShortId());
			
			device.setProductId(deviceProduct);
			device.setStatusId(deviceStatus);
			
			// New devices start with empty deployment and module lists, and are active.
			device.setDeploymentDevices(new ArrayList<DeploymentDevices>());
			device.setDeviceModules(new ArrayList<DeviceModules>());
			
			device.setIsActive(1);
			device.setCreatedAt(DateTimeHelper.getUnixTime());
			device.setUpdatedAt(DateTimeHelper.getUnixTime());
			
			try {
				device = (Element)session.merge("Devices", device);
				transaction.commit();
			} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
			
			log.debug("Device Id: " + device.getId() + "; version: " + device.getVersion());
			
			return device;
		}
	}
	
	/**
	 * Follows the same flow as processDeploymentIntervals for intervals owned by a device. Types
	 * are resolved by id or description, or created. The active interval for this device and type
	 * is then updated on a difference, after the version check, or created when missing.
	 */
	private void processDeviceIntervals(Element reqDevice, Element device, Session session) {
		Transaction transaction = null;
		
		if (reqDevice.getDeviceIntervals() != null && reqDevice.getDeviceIntervals().size() > 0) {
			try {
				// The device kind makes the check cast the entries to DeviceIntervals. Only the
				// deployment kind raises DB-042 when a type is missing.
				validateConnectionLoggingExist(reqDevice.getDeviceIntervals(), "device");
			} catch (HOBOSQLException hse) {
				throw hse;
			}
			
			for (int i=0; i<reqDevice.getDeviceIntervals().size(); i++) {
				DeviceIntervals reqDeviceInterval = (DeviceIntervals)reqDevice.getDeviceIntervals().get(i);
				IntervalType intervalType = null;
				if (reqDeviceInterval.getIntervalTypeId().getId() == null) {
					IntervalType reqIntervalType = reqDeviceInterval.getIntervalTypeId();
					List intervalTypes = new ArrayList();
					
					try {
						transaction = session.beginTransaction();
						Query q = session.createQuery("from IntervalType as i where i.description = :description");
						q.setParameter("description", reqIntervalType.getDescription());
						intervalTypes = q.list();
						transaction.commit();
			    	} catch (Exception e) {
			    		try {
			    			if (transaction != null && transaction.isActive()) transaction.rollback();
			    		} catch (Exception t) {}
			    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
			    	}
					
					if (intervalTypes != null && intervalTypes.size() > 0) {
						log.debug("Interval Type Id: " + ((IntervalType)intervalTypes.get(0)).getId());
						
						intervalType = (IntervalType)intervalTypes.get(0);
					}
					else {
						try {
							validateIntervalType(reqIntervalType);
						} catch (HOBOSQLException hse) {
							throw hse;
						}
						
						intervalType = new IntervalType();
						intervalType.setDescription(reqIntervalType.getDescription());
						intervalType.setCreatedAt(DateTimeHelper.getUnixTime());
						intervalType.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						try {
							transaction = session.beginTransaction();
							intervalType = (IntervalType)session.merge(intervalType);
							log.debug("Interval Type Id: " + intervalType.getId());
							transaction.commit();
				    	} catch (Exception e) {
				    		try {
				    			if (transaction != null && transaction.isActive()) transaction.rollback();
				    		} catch (Exception t) {}
				    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
				    	}
					}
				} else {
					intervalType = reqDeviceInterval.getIntervalTypeId();
				}
				
				List deviceIntervals = new ArrayList();
				DeviceIntervals deviceInterval = null;
    			
				// Left open, so the merge in either branch below commits in the same transaction
				// as this lookup.
				try {
					transaction = session.beginTransaction();
					Query q = session.createQuery("from DeviceIntervals as di where di.deviceId = :deviceId and di.intervalTypeId = :intervalTypeId and di.isActive = 1");
					q.setParameter("deviceId", device);
					q.setParameter("intervalTypeId", intervalType);
					deviceIntervals = q.list();
		    	} catch (Exception e) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		    	}

				if (deviceIntervals != null && deviceIntervals.size() > 0) {
					deviceInterval = (DeviceIntervals)deviceIntervals.get(0);
					if (!deviceIntervalEquals(deviceInterval, reqDeviceInterval)) {
						// A null request version skips the stale check. A differing version, for
						// example 1 against stored 2, throws before any field changes.
						if (reqDeviceInterval.getVersion() != null && reqDeviceInterval.getVersion().intValue() != deviceInterval.getVersion().intValue()) {
							try {
				    			if (transaction != null && transaction.isActive()) transaction.rollback();
							} catch (Exception t) {}
							throw new HOBOStaleObjectStateException("DeviceIntervals", deviceInterval.getId(), null);	
						}
						
						deviceInterval.setAmount(reqDeviceInterval.getAmount());
						if (reqDeviceInterval.getIsActive() != null)
							deviceInterval.setIsActive(reqDeviceInterval.getIsActive());
						deviceInterval.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						try {
							deviceInterval = (DeviceIntervals)session.merge(deviceInterval);
							log.debug("Device Interval Id: " + deviceInterval.getId());
							transaction.commit();
						} catch (StaleObjectStateException sose) {
				    		try {
				    			if (transaction != null && transaction.isActive()) transaction.rollback();
				    		} catch (Exception t) {}
				    		throw new HOBOStaleObjectStateException("DeviceIntervals", deviceInterval.getId(), null);
						} catch (Exception e) {
				    		try {
				    			if (transaction != null && transaction.isActive()) transaction.rollback();
				    		} catch (Exception t) {}
				    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
				    	}
					}
				} else {
					try {
						// As in the deployment case, the request interval must itself carry
						// deviceId, intervalTypeId and amount (DB-043).
						validateDeviceInterval(reqDeviceInterval);
					} catch (HOBOSQLException hse) {
						throw hse;
					}
					
					deviceInterval = new DeviceIntervals();
					deviceInterval.setDeviceId(device);
					deviceInterval.setIntervalTypeId(intervalType);
					deviceInterval.setAmount(reqDeviceInterval.getAmount());
					deviceInterval.setIsActive(1);
					deviceInterval.setCreatedAt(DateTimeHelper.getUnixTime());
					deviceInterval.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					try {
						deviceInterval = (DeviceIntervals)session.merge(deviceInterval);
						log.debug("Device Interval Id: " + deviceInterval.getId());
						transaction.commit();
			    	} catch (Exception e) {
			    		try {
			    			if (transaction != null && transaction.isActive()) transaction.rollback();
			    		} catch (Exception t) {}
			    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
			    	}
				}
			}
		}
	}

	/**
	 * Attaches modules to the stored device, skipping entries that already have an id. A module
	 * with an id is used as given. Otherwise it is matched by moduleCode, or created with a module
	 * type resolved by name. The device-module link is then created if none exists for this device
	 * and module; existing links are not updated.
	 */
	private void processModules(Element reqDevice, Element device, Session session) {
		Transaction transaction = null;
		
		if (reqDevice.getDeviceModules() != null && reqDevice.getDeviceModules().size() > 0) {
	        List<DeviceModules> reqDeviceModules = reqDevice.getDeviceModules();
	        
	        for (DeviceModules reqDeviceModule : reqDeviceModules) {
	        	if (reqDeviceModule.getId() != null)
	    			continue;
	        	
    			Modules reqModule = reqDeviceModule.getModuleId();
    			// Read even when the module has an id, but used only when a new module has to be
    			// created.
    			ModuleTypes reqModuleType = reqDeviceModule.getModuleId().getModuleTypeId();
    			List modules = new ArrayList();
    			List moduleTypes = new ArrayList();
    			Modules module = null;
    			ModuleTypes moduleType = null;
   
    			if (reqModule.getId() == null) {
	    			try {
	    				transaction = session.beginTransaction();
	    				Query q = session.createQuery("from Modules as m where m.moduleCode = :moduleCode");
	    				q.setParameter("moduleCode", reqModule.getModuleCode());
	    				modules = q.list();
	    				transaction.commit();
	    	    	} catch (Exception e) {
	    	    		try {
	    	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    	    		} catch (Exception t) {}
	    	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	    	}
	
	    			if (modules != null && modules.size() > 0) {
	    				module = (Modules)modules.get(0);
	    				log.debug("Module Id: " + module.getId());
	    			} else {
						try {
							// The module is validated (DB-019) before its type is resolved, so an
							// incomplete module fails without creating a type.
							validateModule(reqModule);
						} catch (HOBOSQLException hse) {
							throw hse;
						}
						
						// With no module type in the request, the stored type named Communications
						// is used. If no such row exists, get(0) throws outside any catch in this
						// method, and registerDeployment reports DB-002.
						if (reqModuleType == null) {
		    				try {
		    					transaction = session.beginTransaction();
		    					Query q = session.createQuery("from ModuleTypes as m where m.moduleType = 'Communications'");
		    					moduleTypes = q.list();
		    					transaction.commit();
		    	       		} catch (Exception e) {
		    	    	    		try {
		    	    	    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    	    	    		} catch (Exception t) {}
		    	    	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		    	    	    }
		    				moduleType = (ModuleTypes)moduleTypes.get(0);
						} else {
		    				try {
		    					transaction = session.beginTransaction();
		    					// A named type is matched on its moduleType text and created after
		    					// validation (DB-018) when missing.
		    					Query q = session.createQuery("from ModuleTypes as m where m.moduleType = :moduleType");
		    					q.setParameter("moduleType", reqModuleType.getModuleType());
		    					moduleTypes = q.list();
		    					transaction.commit();
		    	       		} catch (Exception e) {
		    	    	    		try {
		    	    	    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    	    	    		} catch (Exception t) {}
		    	    	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		    	    	    }
	
		    				if (moduleTypes != null && moduleTypes.size() > 0) {
		       					moduleType = (ModuleTypes)moduleTypes.get(0);
		    					log.debug("Module Type Id: " + ((ModuleTypes)moduleTypes.get(0)).getId());
		    				} else {
	
		    					try {
		    						validateModuleType(reqModuleType);
		    					} catch (HOBOSQLException hse) {
		    						throw hse;
		    					}
		    					
		    					moduleType = new ModuleTypes();
		    					moduleType.setIsActive(1);
		    					moduleType.setModuleType(reqModuleType.getModuleType());
		    					moduleType.setCreatedAt(DateTimeHelper.getUnixTime());
		    					moduleType.setUpdatedAt(DateTimeHelper.getUnixTime());
		    					try {
		    						transaction = session.beginTransaction();
		    						moduleType = (ModuleTypes)session.merge(moduleType);
		    						log.debug("Module Type Id: " + moduleType.getId());
		    						transaction.commit();
		    		        	} catch (Exception e) {
		    		    	    		try {
		    		    	    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		    	    		} catch (Exception t) {}
		    		    	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		    		    	    }
		                    }
						}
	    					
	                    // A new module is always active and points at the type resolved above.
	                    module = new Modules();
	                    module.setIsActive(1);
	                    module.setModuleCode(reqModule.getModuleCode());
	                    module.setModuleDescription(reqModule.getModuleDescription());
	                    module.setModuleTypeId(moduleType);
	                    module.setCreatedAt(DateTimeHelper.getUnixTime());
	                    module.setUpdatedAt(DateTimeHelper.getUnixTime());
	                    try {
	                    	transaction = session.beginTransaction();
							module = (Modules)session.merge(module);
							log.debug("Module Id: " + module.getId());
							transaction.commit();
			        	} catch (Exception e) {
			    	    		try {
			    	    			if (transaction != null && transaction.isActive()) transaction.rollback();
			    	    		} catch (Exception t) {}
			    	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
			    	    }
	    			}
    			} else {
    				module = reqModule;
    			}
    			
    			List deviceModules = new ArrayList();
    			DeviceModules deviceModule = null;
    					
    			try {
    				transaction = session.beginTransaction();
    				// This lookup does not filter on isActive, so an inactive link found here is
    				// reused as it is.
    				Query q = session.createQuery("from DeviceModules as dm where dm.deviceId = :deviceId and dm.moduleId = :moduleId ");
    				q.setParameter("deviceId", device);
    				q.setParameter("moduleId", module);
    				deviceModules = q.list();
    				transaction.commit();
	       		} catch (Exception e) {
	    	    		try {
	    	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    	    		} catch (Exception t) {}
	    	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	    }
    				
    			if (deviceModules != null && deviceModules.size() > 0) {
    				deviceModule = (DeviceModules)deviceModules.get(0);
    				log.debug("Device Module Id: " + ((DeviceModules)deviceModules.get(0)).getId());
    			} else {
        			deviceModule = new DeviceModules();
					deviceModule.setDeviceId(device);
					deviceModule.setModuleId(module);
                    deviceModule.setIsActive(1);
                    deviceModule.setCreatedAt(DateTimeHelper.getUnixTime());
                    deviceModule.setUpdatedAt(DateTimeHelper.getUnixTime());
                    try {
            			transaction = session.beginTransaction();
            			deviceModule = (DeviceModules)session.merge(deviceModule);
            			log.debug("Device Module Id: " + deviceModule.getId());
            			transaction.commit();
        	    	} catch (Exception e) {
        	    		try {
        	    			if (transaction != null && transaction.isActive()) transaction.rollback();
        	    		} catch (Exception t) {}
        	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
        	    	}
    			}
	        }
		}
		
		return;
	}

	/**
	 * Finds the active link between the deployment and the device, or creates one. The lookup
	 * transaction stays open for the merge. An existing link is written only when its id, version,
	 * label or isActive differ from the request, and only after the same version check used for
	 * devices.
	 */
	private DeploymentDevices processDeploymentDevice(DeploymentDevices reqDeploymentDevice, Deployments deployment, Element device, Session session) {
		List deploymentDevices = new ArrayList();
		Transaction transaction = null;

		try {
			transaction = session.beginTransaction();
        	// Only active links match. If only an inactive link exists, a new link row is created.
        	Query q = session.createQuery("from DeploymentDevices as dd where dd.deploymentId = :deploymentId and dd.deviceId = :deviceId and dd.isActive = 1");
			q.setParameter("deploymentId", deployment);
			q.setParameter("deviceId", device);
			deploymentDevices = q.list();
		} catch (Exception e) {
			try {
				if (transaction != null && transaction.isActive()) transaction.rollback();
			} catch (Exception t) {}
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}
		
		if (deploymentDevices != null && deploymentDevices.size() > 0) {
			DeploymentDevices deploymentDevice = (DeploymentDevices)deploymentDevices.get(0);

			if (!deploymentDeviceEquals(deploymentDevice, reqDeploymentDevice)) {
				if (reqDeploymentDevice.getVersion() != null && reqDeploymentDevice.getVersion().intValue() != deploymentDevice.getVersion().intValue()) {
					log.debug("Expected deployment device version: " + deploymentDevice.getVersion() + "; found version: " + reqDeploymentDevice.getVersion());
					
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
					throw new HOBOStaleObjectStateException("DeploymentDevices", deploymentDevice.getId(), null);	
				}
				
				deploymentDevice.setLabel(reqDeploymentDevice.getLabel());
				// A missing isActive reactivates the link instead of keeping the stored value.
				if (reqDeploymentDevice.getIsActive() != null)
					deploymentDevice.setIsActive(reqDeploymentDevice.getIsActive());
				else
					deploymentDevice.setIsActive(1);
				// Alarms and alarm logs are replaced with empty lists on the merged object
				// whenever the link is updated.
				deploymentDevice.setAlarms(new ArrayList<Alarms>());
				deploymentDevice.setAlarmLogs(new ArrayList<>());
				deploymentDevice.setUpdatedAt(DateTimeHelper.getUnixTime());
				
				try {
					deploymentDevice = (DeploymentDevices)session.merge(deploymentDevice);
					transaction.commit();
		    	} catch (StaleObjectStateException sose) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOStaleObjectStateException("DeploymentDevice", deploymentDevice.getId(), null);	
				} catch (Exception e) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		    	}
			}

			log.debug("Deployment Device Id: " + deploymentDevice.getId() + "; version: " + deploymentDevice.getVersion());
			
			return deploymentDevice;
		} else {
			// New links are active and start with empty sensor, alarm and alarm-log lists.
			DeploymentDevices deploymentDevice = new DeploymentDevices();
			deploymentDevice.setDeploymentId(deployment);
			deploymentDevice.setDeviceId(device);
			deploymentDevice.setIsActive(1);
			deploymentDevice.setLabel(reqDeploymentDevice.getLabel());
			deploymentDevice.setDeploymentDeviceSensors(new ArrayList<DeploymentDeviceSensors>());
			deploymentDevice.setAlarms(new ArrayList<Alarms>());
			deploymentDevice.setAlarmLogs(new ArrayList<>());
			deploymentDevice.setCreatedAt(DateTimeHelper.getUnixTime());
            deploymentDevice.setUpdatedAt(DateTimeHelper.getUnixTime());
            
			try {
				deploymentDevice = (DeploymentDevices)session.merge(deploymentDevice);
				transaction.commit();
	    	} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
			
			log.debug("Deployment Device Id: " + deploymentDevice.getId() + "; version: " + deploymentDevice.getVersion());
			
			return deploymentDevice;
		}
	}

	/**
	 * Stores the position of a deployment device, using only the first position in the request
	 * list. The stored position linked to this deployment device is updated after a version check
	 * when positionEquals reports a difference. Otherwise a new position is created after
	 * validation (DB-020). The lookup transaction stays open for the merge.
	 */
	private void processPositions(DeploymentDevices reqDeploymentDevice, DeploymentDevices deploymentDevice, Session session) {
		if (reqDeploymentDevice.getPositions() != null && reqDeploymentDevice.getPositions().size() > 0) {
			Positions reqDevicePosition = (Positions)reqDeploymentDevice.getPositions().get(0);
			List positions = new ArrayList();
			Positions position = null;
			Transaction transaction = null;
			
			try {
				transaction = session.beginTransaction();
	        	// Matched on the deployment device alone, and only the first stored match is
	        	// examined.
	        	Query q = session.createQuery("from Positions as p where p.deploymentDeviceId = :deploymentDeviceId ");
	        	q.setParameter("deploymentDeviceId", deploymentDevice);
	        	positions = q.list();
			} catch (Exception e) {
				try {
					if (transaction != null && transaction.isActive()) transaction.rollback();
				} catch (Exception t) {}
				throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
			}
			
			if (positions != null && positions.size() > 0) {
				position = (Positions)positions.get(0);
	
				if (!positionEquals(position, reqDevicePosition)) {
					if (reqDevicePosition.getVersion() != null && reqDevicePosition.getVersion().intValue() != position.getVersion().intValue()) {
			    		try {
			    			if (transaction != null && transaction.isActive()) transaction.rollback();
			    		} catch (Exception t) {}
						throw new HOBOStaleObjectStateException("Positions", position.getId(), null);	
					}
					
					// Name and all three coordinates are overwritten together.
					position.setName(reqDevicePosition.getName());
					position.setX(reqDevicePosition.getX());
					position.setY(reqDevicePosition.getY());
					position.setZ(reqDevicePosition.getZ());
					position.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					try {
						position = (Positions)session.merge(position);
		    			log.debug("Position Id: " + position.getId());
						transaction.commit();
					} catch (StaleObjectStateException sose) {
			    		try {
			    			if (transaction != null && transaction.isActive()) transaction.rollback();
			    		} catch (Exception t) {}
			    		throw new HOBOStaleObjectStateException("Positions", position.getId(), null);
					} catch (Exception e) {
			    		try {
			    			if (transaction != null && transaction.isActive()) transaction.rollback();
			    		} catch (Exception t) {}
			    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
			    	}
				}
			} else {
				try {
					validatePosition(reqDevicePosition);
				} catch (HOBOSQLException hse) {
					throw hse;
				}
				
				position = new Positions();
				position.setDeploymentDeviceId(deploymentDevice);
				// Device and sensor positions share one table, so the owner reference that does
				// not apply is set to null.
				position.setDeploymentDeviceSensorId(null);
				position.setX(reqDevicePosition.getX());
				position.setY(reqDevicePosition.getY());
				position.setZ(reqDevicePosition.getZ());
				position.setName(reqDevicePosition.getName());
				position.setCreatedAt(DateTimeHelper.getUnixTime());
				position.setUpdatedAt(DateTimeHelper.getUnixTime());
				
				try {
					position = (Positions)session.merge(position);
	    			log.debug("Position Id: " + position.getId());
					transaction.commit();
		    	} catch (Exception e) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		    	}
			}
		}
	}

	/**
	 * Sensor counterpart of the method above. It is keyed by the deployment device sensor and
	 * follows the same first-entry, version and update-or-create rules.
	 */
	private void processPositions(DeploymentDeviceSensors reqDeploymentDeviceSensor, DeploymentDeviceSensors deploymentDeviceSensor, Session session) {
		if (reqDeploymentDeviceSensor.getPositions() != null && reqDeploymentDeviceSensor.getPositions().size() > 0) {
			Positions reqSensorPosition = (Positions)reqDeploymentDeviceSensor.getPositions().get(0);
			List positions = new ArrayList();
			Positions position = null;
			Transaction transaction = null;
			
			try {
				transaction = session.beginTransaction();
	        	Query q = session.createQuery("from Positions as p where p.deploymentDeviceSensorId = :deploymentDeviceSensorId ");
	        	q.setParameter("deploymentDeviceSensorId", deploymentDeviceSensor);
	        	positions = q.list();
			} catch (Exception e) {
				try {
					if (transaction != null && transaction.isActive()) transaction.rollback();
				} catch (Exception t) {}
				throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
			}
			
			if (positions != null && positions.size() > 0) {
				position = (Positions)positions.get(0);
	
				if (!positionEquals(position, reqSensorPosition)) {
					if (reqSensorPosition.getVersion() != null && reqSensorPosition.getVersion().intValue() != position.getVersion().intValue()) {
			    		try {
			    			if (transaction != null && transaction.isActive()) transaction.rollback();
			    		} catch (Exception t) {}
						throw new HOBOStaleObjectStateException("Positions", position.getId(), null);	
					}
	
					position.setName(reqSensorPosition.getName());
					position.setX(reqSensorPosition.getX());
					position.setY(reqSensorPosition.getY());
					position.setZ(reqSensorPosition.getZ());
					position.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					try {
						position = (Positions)session.merge(position);
		    			log.debug("Position Id: " + position.getId());
						transaction.commit();
					} catch (StaleObjectStateException sose) {
			    		try {
			    			if (transaction != null && transaction.isActive()) transaction.rollback();
			    		} catch (Exception t) {}
			    		throw new HOBOStaleObjectStateException("Positions", position.getId(), null);
					} catch (Exception e) {
			    		try {
			    			if (transaction != null && transaction.isActive()) transaction.rollback();
			    		} catch (Exception t) {}
			    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
			    	}
				}
			} else {
				try {
					validatePosition(reqSensorPosition);
				} catch (HOBOSQLException hse) {
					throw hse;
				}

				position = new Positions();
				// Mirrors the device case: this position belongs to the sensor, so the deployment
				// device reference stays null.
				position.setDeploymentDeviceId(null);
				position.setDeploymentDeviceSensorId(deploymentDeviceSensor);
				position.setX(reqSensorPosition.getX());
				position.setY(reqSensorPosition.getY());
				position.setZ(reqSensorPosition.getZ());
				position.setName(reqSensorPosition.getName());
				position.setCreatedAt(DateTimeHelper.getUnixTime());
				position.setUpdatedAt(DateTimeHelper.getUnixTime());
				
				try {
					position = (Positions)session.merge(position);
	    			log.debug("Position Id: " + position.getId());
					transaction.commit();
		    	} catch (Exception e) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		    	}
			}
		}
	}

	/**
	 * Resolves the sensor type of the request sensor's product. Returns null when the product or
	 * type is missing and the given object when it has an id. Otherwise it matches by description
	 * and creates a new type after validation (DB-027).
	 */
	private SensorType processSensorType(Element reqSensor, Session session) {
		Transaction transaction = null;
		if (reqSensor.getProductId() != null && reqSensor.getProductId().getSensorTypeId() != null) {
			if (reqSensor.getProductId().getSensorTypeId().getId() != null)
				return reqSensor.getProductId().getSensorTypeId();
		} else {
			return null;
		}
		
		SensorType reqSensorType = reqSensor.getProductId().getSensorTypeId();
		List sensorTypes = new ArrayList();
		
		try {
			transaction = session.beginTransaction();
			Query q = session.createQuery("from SensorType as s where s.description = :description");
			q.setParameter("description", reqSensorType.getDescription());
			sensorTypes = q.list();
			transaction.commit();
    	} catch (Exception e) {
    		try {
    			if (transaction != null && transaction.isActive()) transaction.rollback();
    		} catch (Exception t) {}
    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
    	}
		
		if (sensorTypes != null && sensorTypes.size() > 0) {
			log.debug("Sensor Type Id: " + ((SensorType)sensorTypes.get(0)).getId());
			
			return (SensorType)sensorTypes.get(0);
		}
		else {
			try {
				validateSensorType(reqSensorType);
			} catch (HOBOSQLException hse) {
				throw hse;
			}
			
			SensorType sensorType = new SensorType();
			sensorType.setDescription(reqSensorType.getDescription());
			sensorType.setCreatedAt(DateTimeHelper.getUnixTime());
			sensorType.setUpdatedAt(DateTimeHelper.getUnixTime());
			
			try {
				transaction = session.beginTransaction();
				sensorType = (SensorType)session.merge(sensorType);
				transaction.commit();
	    	} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
			
			log.debug("Sensor Type Id: " + sensorType.getId());
			
	    	return sensorType;
		}
	}
	
	/**
	 * Same resolution for the sensor family, validated with DB-028 before creation.
	 */
	private SensorFamily processSensorFamily(Element reqSensor, Session session) {
		Transaction transaction = null;
		if (reqSensor.getProductId() != null && reqSensor.getProductId().getSensorFamilyId() != null) {
			if (reqSensor.getProductId().getSensorFamilyId().getId() != null)
				return reqSensor.getProductId().getSensorFamilyId();
		} else {
			return null;
		}
		
		SensorFamily reqSensorFamily = reqSensor.getProductId().getSensorFamilyId();
		List sensorFamilies = new ArrayList();
		
		try {
			transaction = session.beginTransaction();
			Query q = session.createQuery("from SensorFamily as s where s.description = :description");
			q.setParameter("description", reqSensorFamily.getDescription());
			sensorFamilies = q.list();
			transaction.commit();
    	} catch (Exception e) {
    		try {
    			if (transaction != null && transaction.isActive()) transaction.rollback();
    		} catch (Exception t) {}
    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
    	}
		
		if (sensorFamilies != null && sensorFamilies.size() > 0) {
			log.debug("Sensor Family Id: " + ((SensorFamily)sensorFamilies.get(0)).getId());
			
			return (SensorFamily)sensorFamilies.get(0);
		}
		else {
			try {
				validateSensorFamily(reqSensorFamily);
			} catch (HOBOSQLException hse) {
				throw hse;
			}
			
			SensorFamily sensorFamily = new SensorFamily();
			sensorFamily.setDescription(reqSensorFamily.getDescription());
			sensorFamily.setCreatedAt(DateTimeHelper.getUnixTime());
			sensorFamily.setUpdatedAt(DateTimeHelper.getUnixTime());
			
			try {
				transaction = session.beginTransaction();
				sensorFamily = (SensorFamily)session.merge(sensorFamily);
				transaction.commit();
	    	} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
			
			log.debug("sensor Family Id: " + sensorFamily.getId());
			
	    	return sensorFamily;
		}
	}
	
	/**
	 * Resolves the default measurement type of the sensor's product. The natural key here is the
	 * measurementType text rather than a description. A new type also needs its short form and SI
	 * units (DB-021), and is stored active.
	 */
	private MeasurementTypes processMeasurementType(Element reqSensor, Session session) {
		Transaction transaction = null;
		if (reqSensor.getProductId() != null && reqSensor.getProductId().getDefaultMeasurementTypeId() != null) {
			if (reqSensor.getProductId().getDefaultMeasurementTypeId().getId() != null)
				return reqSensor.getProductId().getDefaultMeasurementTypeId();
		} else {
			return null;
		}
		
		MeasurementTypes reqMeasurementType = reqSensor.getProductId().getDefaultMeasurementTypeId();
		List measurementTypes = new ArrayList();
		
		try {
			transaction = session.beginTransaction();
			Query q = session.createQuery("from MeasurementTypes as mt where mt.measurementType = :measurementType");
			q.setParameter("measurementType", reqMeasurementType.getMeasurementType());
			measurementTypes = q.list();
			transaction.commit();
    	} catch (Exception e) {
    		try {
    			if (transaction != null && transaction.isActive()) transaction.rollback();
    		} catch (Exception t) {}
    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
    	}

		if (measurementTypes != null && measurementTypes.size() > 0) {
			log.debug("Measurement Type Id: " + ((MeasurementTypes)measurementTypes.get(0)).getId());
			
			return (MeasurementTypes)measurementTypes.get(0);
		} else {
			try {
				validateMeasurementType(reqMeasurementType);
			} catch (HOBOSQLException hse) {
				throw hse;
			}
			
			
			MeasurementTypes measurementType = new MeasurementTypes();
			measurementType.setMeasurementType(reqMeasurementType.getMeasurementType());
			measurementType.setMeasurementTypeShort(reqMeasurementType.getMeasurementTypeShort());
			measurementType.setSiUnits(reqMeasurementType.getSiUnits());
			measurementType.setIsActive(1);
			measurementType.setCreatedAt(DateTimeHelper.getUnixTime());
			measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
			
			try {
				transaction = session.beginTransaction();
				measurementType = (MeasurementTypes)session.merge(measurementType);
				transaction.commit();
	    	} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
			
			log.debug("Measurement Type Id: " + measurementType.getId());
			
	    	return measurementType;
		}
	}
    
	/**
	 * Finds an active sensor by serial and sub serial number, then updates or creates it; the
	 * lookup transaction stays open for the merge. An update happens only when sensorEquals
	 * reports a difference and the request version, if given, matches. A new sensor needs serial,
	 * sub serial, product and status (DB-022).
	 */
	private Element processSensor(Element reqSensor, Products sensorProduct, Status sensorStatus, Session session) {
		List sensors = new ArrayList();
		Transaction transaction = null;
		
		try {
			transaction = session.beginTransaction();
			// Only active rows match, so an inactive sensor with the same numbers leads to a new
			// row.
			Query q = session.createQuery("from Sensors as s where s.serialNumber = :serialNumber and s.subSerialNumber = :subSerialNumber and s.isActive = 1");
			q.setParameter("serialNumber", reqSensor.getSerialNumber());
			q.setParameter("subSerialNumber", reqSensor.getSubSerialNumber());
			
			sensors = q.list();
		} catch (Exception e) {
			try {
				if (transaction != null && transaction.isActive()) transaction.rollback();
			} catch (Exception t) {}
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}
		
		if (sensors != null && sensors.size() > 0) {
			Element sensor = (Element)sensors.get(0);
			
			log.debug("Process Sensor found sensor ID " + sensor.getId());

			if (!sensorEquals(sensor, reqSensor)) {
				if (reqSensor.getVersion() != null && reqSensor.getVersion().intValue() != sensor.getVersion().intValue()) {
					log.debug("Expected sensor element version: " + sensor.getVersion() + "; found version: " + reqSensor.getVersion());
					
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
					throw new HOBOStaleObjectStateException("Element", sensor.getId(), null);	
				}
				
				log.debug("Process Sensor modifying sensor ID " + sensor.getId());
			
				sensor.setShowOnMap(reqSensor.getShowOnMap());
				if (reqSensor.getLastConnectionTime() != null) sensor.setLastConnectionTime(reqSensor.getLastConnectionTime());
				sensor.setProductId(sensorProduct);
				sensor.setStatusId(sensorStatus);
				
				// A null isActive in the request sets the sensor active.
				if (reqSensor.getIsActive() != null)
					sensor.setIsActive(reqSensor.getIsActive());
				else
					sensor.setIsActive(1);
				sensor.setUpdatedAt(DateTimeHelper.getUnixTime());
				
				try {
					sensor = (Element)session.merge("Sensors", sensor);
					transaction.commit();
		    	} catch (StaleObjectStateException sose) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOStaleObjectStateException("Element", sensor.getId(), null);	
				} catch (Exception e) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		    	} 	
			}
			
			log.debug("Sensor Id: " + sensor.getId() + "; version: " + sensor.getVersion());
			
			return sensor;
		} else {
			log.debug("Process Sensor adding sensor S/N " + reqSensor.getSerialNumber() + "-" + reqSensor.getSubSerialNumber() + ", ID " + reqSensor.getId());
			
			try {
				validateSensor(reqSensor);
			} catch (HOBOSQLException hse) {
				throw hse;
			}
			
			Element sensor = new Element();
			sensor.setSerialNumber(reqSensor.getSerialNumber());
			sensor.setSubSerialNumber(reqSensor.getSubSerialNumber());
			sensor.setShowOnMap(reqSensor.getShowOnMap());
			sensor.setLastConnectionTime(reqSensor.getLastConnectionTime());
			
			sensor.setProductId(sensorProduct);
			sensor.setStatusId(sensorStatus);
			
			sensor.setIsActive(1);
			sensor.setDeploymentDeviceSensors(new ArrayList<DeploymentDeviceSensors>());
			sensor.setCreatedAt(DateTimeHelper.getUnixTime());
	        sensor.setUpdatedAt(DateTimeHelper.getUnixTime());
	        
			try {
				sensor = (Element)session.merge("Sensors", sensor);
				transaction.commit();
	    	} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
			
			log.debug("Sensor Id: " + sensor.getId() + "; version: " + sensor.getVersion());
			
			return sensor;
		}
	}
	
	/**
	 * A series with an id is used as given and a missing one yields null. Otherwise all six fields
	 * together form the lookup key, so series that differ in any single value are stored as
	 * separate rows.
	 */
	private ScaledSeries processScaledSeries(DeploymentDeviceSensors reqDeploymentDeviceSensor, Session session) {
		Transaction transaction = null;
		if (reqDeploymentDeviceSensor.getScaledSeriesId() != null) {
			if (reqDeploymentDeviceSensor.getScaledSeriesId().getId() != null) {
				return reqDeploymentDeviceSensor.getScaledSeriesId();
			}
		} else {
			return null;
		}
		
		ScaledSeries reqSensorScaledSeries = reqDeploymentDeviceSensor.getScaledSeriesId();
		List scaledSeriesList = new ArrayList();
		
		try {
			transaction = session.beginTransaction();
			Query q = session.createQuery("from ScaledSeries as s where s.rawHi = :rawHi and s.rawLo = :rawLo and s.scaledHi = :scaledHi and s.scaledLo = :scaledLo and s.scaledMeasurementType = :scaledMeasurementType and s.scaledUnits = :scaledUnits");
			// Parameters are bound by name, so their order here need not follow the query text.
			q.setParameter("rawLo", reqSensorScaledSeries.getRawLo());
			q.setParameter("rawHi", reqSensorScaledSeries.getRawHi());
			q.setParameter("scaledLo", reqSensorScaledSeries.getScaledLo());
			q.setParameter("scaledHi", reqSensorScaledSeries.getScaledHi());
			q.setParameter("scaledMeasurementType", reqSensorScaledSeries.getScaledMeasurementType());
			q.setParameter("scaledUnits", reqSensorScaledSeries.getScaledUnits());
			scaledSeriesList = q.list();
			transaction.commit();
    	} catch (Exception e) {
    		try {
    			if (transaction != null && transaction.isActive()) transaction.rollback();
    		} catch (Exception t) {}
    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
    	}
		
		if (scaledSeriesList != null && scaledSeriesList.size() > 0) {
			log.debug("Scaled Series Id: " + ((ScaledSeries)scaledSeriesList.get(0)).getId());
						
			return (ScaledSeries)scaledSeriesList.get(0);
		} else {
			try {
				// A new series needs all six values as non-empty strings (DB-039).
				validateScaledSeries(reqSensorScaledSeries);
			} catch (HOBOSQLException hse) {
				throw hse;
			}
			
			ScaledSeries scaledSeries = new ScaledSeries();
			scaledSeries.setRawHi(reqSensorScaledSeries.getRawHi());
			scaledSeries.setRawLo(reqSensorScaledSeries.getRawLo());
			scaledSeries.setScaledHi(reqSensorScaledSeries.getScaledHi());
			scaledSeries.setScaledLo(reqSensorScaledSeries.getScaledLo());
			scaledSeries.setScaledMeasurementType(reqSensorScaledSeries.getScaledMeasurementType());
			scaledSeries.setScaledUnits(reqSensorScaledSeries.getScaledUnits());
			scaledSeries.setCreatedAt(DateTimeHelper.getUnixTime());
	        scaledSeries.setUpdatedAt(DateTimeHelper.getUnixTime());
	        
			try {
				transaction = session.beginTransaction();
				scaledSeries = (ScaledSeries)session.merge(scaledSeries);
				transaction.commit();
	    	} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
			
			log.debug("Scaled Series Id: " + scaledSeries.getId());
			
			return scaledSeries;
		}
	}

	/**
	 * Finds the link between a deployment device and a sensor, or creates it. Unlike the other
	 * link lookups, this one does not filter on isActive. The lookup transaction stays open for
	 * the merge, and an update runs only on a difference with a matching or absent request
	 * version.
	 */
	private DeploymentDeviceSensors processDeploymentDeviceSensor(DeploymentDeviceSensors reqDeploymentDeviceSensor, DeploymentDevices deploymentDevice, Element sensor, ScaledSeries scaledSeries, Session session) {
		List deploymentDeviceSensors = new ArrayList();
		Transaction transaction = null;

		try {
			transaction = session.beginTransaction();
	    	Query q = session.createQuery("from DeploymentDeviceSensors as dds where dds.deploymentDeviceId = :deploymentDevice and dds.sensorId = :sensor ");
			q.setParameter("deploymentDevice", deploymentDevice);
			q.setParameter("sensor", sensor);
			deploymentDeviceSensors = q.list();
		} catch (Exception e) {
			try {
				if (transaction != null && transaction.isActive()) transaction.rollback();
			} catch (Exception t) {}
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}

		if (deploymentDeviceSensors != null && deploymentDeviceSensors.size() > 0) {
			DeploymentDeviceSensors deploymentDeviceSensor = (DeploymentDeviceSensors)deploymentDeviceSensors.get(0);
			log.debug("Process DDS found DDS ID " + deploymentDeviceSensor.getId());

			if (!deploymentDeviceSensorEquals(deploymentDeviceSensor, reqDeploymentDeviceSensor)) {
				if (reqDeploymentDeviceSensor.getVersion() != null && reqDeploymentDeviceSensor.getVersion().intValue() != deploymentDeviceSensor.getVersion().intValue()) {
					log.debug("Expected DDS version: " + deploymentDeviceSensor.getVersion() + "; found version: " + reqDeploymentDeviceSensor.getVersion());
					
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
					throw new HOBOStaleObjectStateException("DeploymentDeviceSensors", deploymentDeviceSensor.getId(), null);	
				}
				
				log.debug("Process DDS modifying DDS ID " + deploymentDeviceSensor.getId());
				
				deploymentDeviceSensor.setShowOnPlot(reqDeploymentDeviceSensor.getShowOnPlot());
				deploymentDeviceSensor.setStoreReadingsInDB(reqDeploymentDeviceSensor.getStoreReadingsInDB());
				// Last units, measurement time and measurement value keep their stored values when
				// the request leaves them empty or null.
				if (reqDeploymentDeviceSensor.getLastUnits() != null && reqDeploymentDeviceSensor.getLastUnits().length() > 0) deploymentDeviceSensor.setLastUnits(reqDeploymentDeviceSensor.getLastUnits());
				if (reqDeploymentDeviceSensor.getLastMeasurementTime() != null) deploymentDeviceSensor.setLastMeasurementTime(reqDeploymentDeviceSensor.getLastMeasurementTime());
				if (reqDeploymentDeviceSensor.getLastMeasurementValue() != null && reqDeploymentDeviceSensor.getLastMeasurementValue().length() > 0) deploymentDeviceSensor.setLastMeasurementValue(reqDeploymentDeviceSensor.getLastMeasurementValue());
				deploymentDeviceSensor.setLabel(reqDeploymentDeviceSensor.getLabel());
				deploymentDeviceSensor.setNotes(reqDeploymentDeviceSensor.getNotes());
				// Bit size, label and notes are copied even when null, and the scaled series
				// resolved earlier replaces the stored one.
				deploymentDeviceSensor.setBitSize(reqDeploymentDeviceSensor.getBitSize());
				deploymentDeviceSensor.setScaledSeriesId(scaledSeries);
				if (reqDeploymentDeviceSensor.getIsActive() != null)
					deploymentDeviceSensor.setIsActive(reqDeploymentDeviceSensor.getIsActive());
				else
					deploymentDeviceSensor.setIsActive(1);
				
				// Alarm conditions are replaced with an empty list on every update of the link.
				deploymentDeviceSensor.setAlarmConditions(new ArrayList<>());
				deploymentDeviceSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
				
				try {
					deploymentDeviceSensor = (DeploymentDeviceSensors)session.merge(deploymentDeviceSensor);
					transaction.commit();
		    	} catch (StaleObjectStateException sose) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOStaleObjectStateException("DeploymentDeviceSensors", deploymentDeviceSensor.getId(), null);	
				} catch (Exception e) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		    	}
			}
			
			log.debug("Deployment Device Sensor Id: " + deploymentDeviceSensor.getId() + "; version: " + deploymentDeviceSensor.getVersion());
			
			return deploymentDeviceSensor;
		} else {
			log.debug("Process DDS adding DDS for S/N " + sensor.getSerialNumber() + "-" + sensor.getSubSerialNumber() + " and DD ID " + deploymentDevice.getId());
			
			// New links start active with empty positions, group tags and alarm conditions; the
			// caller adds positions and tags afterwards.
			DeploymentDeviceSensors deploymentDeviceSensor = new DeploymentDeviceSensors();
			deploymentDeviceSensor.setDeploymentDeviceId(deploymentDevice);
			deploymentDeviceSensor.setSensorId(sensor);
			deploymentDeviceSensor.setLabel(reqDeploymentDeviceSensor.getLabel());
			deploymentDeviceSensor.setNotes(reqDeploymentDeviceSensor.getNotes());
			deploymentDeviceSensor.setIsActive(1);
			deploymentDeviceSensor.setShowOnPlot(reqDeploymentDeviceSensor.getShowOnPlot());
			deploymentDeviceSensor.setStoreReadingsInDB(reqDeploymentDeviceSensor.getStoreReadingsInDB());
			deploymentDeviceSensor.setLastUnits(reqDeploymentDeviceSensor.getLastUnits());
			deploymentDeviceSensor.setLastMeasurementTime(reqDeploymentDeviceSensor.getLastMeasurementTime());
			deploymentDeviceSensor.setLastMeasurementValue(reqDeploymentDeviceSensor.getLastMeasurementValue());
			deploymentDeviceSensor.setBitSize(reqDeploymentDeviceSensor.getBitSize());
			deploymentDeviceSensor.setScaledSeriesId(scaledSeries);
			deploymentDeviceSensor.setPositions(new ArrayList<Positions>());
			deploymentDeviceSensor.setGroupTags(new ArrayList<GroupTags>());
			deploymentDeviceSensor.setAlarmConditions(new ArrayList<>());
			deploymentDeviceSensor.setCreatedAt(DateTimeHelper.getUnixTime());
			deploymentDeviceSensor.setUpdatedAt(DateTimeHelper.getUnixTime());
			
			try {
				deploymentDeviceSensor = (DeploymentDeviceSensors)session.merge(deploymentDeviceSensor);
				transaction.commit();
	    	} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
			
			log.debug("Deployment Device Sensor Id: " + deploymentDeviceSensor.getId() + "; version: " + deploymentDeviceSensor.getVersion());
			
			return deploymentDeviceSensor;
		}
	}
	
	/**
	 * Resolves the tagging for a group tag. With an id, the stored row must still exist and the
	 * request object itself is returned; a missing row raises stale. Without an id, the tagging is
	 * matched by name or created after validation (DB-033).
	 */
	private Taggings processTagging(GroupTags reqGroupTag, Session session) {
		Transaction transaction = null;
		Taggings reqTagging = reqGroupTag.getTaggingId();
		List taggings = new ArrayList();
		
		// The group tag must carry a tagging object here. A null one throws outside the try, and
		// registerDeployment reports DB-002.
		if (reqGroupTag.getTaggingId().getId() != null) {
			try {
				transaction = session.beginTransaction();
				Query q = session.createQuery("from Taggings as t where t.id = :id");
				q.setParameter("id", reqTagging.getId());
				taggings = q.list();
				transaction.commit();
	    	} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}

			if (taggings != null && taggings.size() > 0) {
				// The request object is returned, not the loaded row, so any other fields it
				// carries are passed on to processGroupTag as sent.
				return reqTagging;
			} else {
				// The stored tagging was removed
				throw new HOBOStaleObjectStateException("Taggings", reqTagging.getId(), null);	
			}
		} else {
			try {
				transaction = session.beginTransaction();
				Query q = session.createQuery("from Taggings as t where t.name = :name");
				q.setParameter("name", reqTagging.getName());
				taggings = q.list();
				transaction.commit();
	    	} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
			
			if (taggings != null && taggings.size() > 0) {
				log.debug("Tagging Id: " + ((Taggings)taggings.get(0)).getId());
				
				return (Taggings)taggings.get(0);
			} else {
				try {
					validateTagging(reqTagging);
				} catch (HOBOSQLException hse) {
					throw hse;
				}
				
				Taggings tagging = new Taggings();
				tagging.setName(reqTagging.getName());
				tagging.setCreatedAt(DateTimeHelper.getUnixTime());
				tagging.setUpdatedAt(DateTimeHelper.getUnixTime());
				
				try {
					transaction = session.beginTransaction();
					tagging = (Taggings)session.merge(tagging);
					transaction.commit();
		    	} catch (Exception e) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		    	}
				
				log.debug("Tagging Id: " + tagging.getId());
				
				return tagging;
			}
		}
	}

	/**
	 * Links a tagging to a deployment device sensor. An existing link gets isActive updated;
	 * otherwise a new active link is created. The lookup transaction stays open for the merge, and
	 * the version rules match the other link methods.
	 */
	private void processGroupTag(GroupTags reqGroupTag, DeploymentDeviceSensors deploymentDeviceSensor, Taggings tagging, Session session) {
		List groupTags = new ArrayList();
		GroupTags groupTag = null;
		Transaction transaction = null;
		
		try {
			transaction = session.beginTransaction();
        	Query q = session.createQuery("from GroupTags as gt where gt.deploymentDeviceSensorId = :deploymentDeviceSensorId and gt.taggingId = :taggingId ");
			q.setParameter("deploymentDeviceSensorId", deploymentDeviceSensor);
			q.setParameter("taggingId", tagging);
			groupTags = q.list();
		} catch (Exception e) {
			try {
				if (transaction != null && transaction.isActive()) transaction.rollback();
			} catch (Exception t) {}
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}
		
		if (groupTags != null && groupTags.size() > 0) {
			groupTag = (GroupTags)groupTags.get(0);
			
			// groupTagEquals compares only id, version and isActive, so apart from the timestamp,
			// isActive is the only field this update changes.
			if (!groupTagEquals(groupTag, reqGroupTag)) {
				if (reqGroupTag.getVersion() != null && reqGroupTag.getVersion().intValue() != groupTag.getVersion().intValue()) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
   					throw new HOBOStaleObjectStateException("GroupTags", groupTag.getId(), null);	
				}
				
				if (reqGroupTag.getIsActive() != null)
					groupTag.setIsActive(reqGroupTag.getIsActive());
				else
					groupTag.setIsActive(1);
				groupTag.setUpdatedAt(DateTimeHelper.getUnixTime());
				
				try {
					groupTag = (GroupTags)session.merge(groupTag);
			        log.debug("Group Tag Id: " + groupTag.getId());
					transaction.commit();
				} catch (StaleObjectStateException sose) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOStaleObjectStateException("GroupTags", groupTag.getId(), null);	
				} catch (Exception e) {
		    		try {
		    			if (transaction != null && transaction.isActive()) transaction.rollback();
		    		} catch (Exception t) {}
		    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		    	}
			}
		} else {
			try {
				// The request tag must carry a tagging (DB-023), while the stored link uses the
				// resolved tagging.
				validateGroupTag(reqGroupTag);
			} catch (HOBOSQLException hse) {
				throw hse;
			}
			
			groupTag = new GroupTags();
			groupTag.setDeploymentDeviceSensorId(deploymentDeviceSensor);
			groupTag.setTaggingId(tagging);
			groupTag.setIsActive(1);
			groupTag.setCreatedAt(DateTimeHelper.getUnixTime());
			groupTag.setUpdatedAt(DateTimeHelper.getUnixTime());
			
			try {
				groupTag = (GroupTags)session.merge(groupTag);
		        log.debug("Group Tag Id: " + groupTag.getId());
				transaction.commit();
			} catch (StaleObjectStateException sose) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOStaleObjectStateException("GroupTags", groupTag.getId(), null);	
			} catch (Exception e) {
	    		try {
	    			if (transaction != null && transaction.isActive()) transaction.rollback();
	    		} catch (Exception t) {}
	    		throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
	    	}
		}
		
		return;
	}
    
    /**
     * Each validator throws HOBOSQLException with its own code when a required field is null or,
     * for strings, empty, and otherwise returns normally. Here both description and activateAt are
     * required.
     */
    private void validateDeployment(Deployments deployment) {
		if (deployment.getDescription() == null || deployment.getDescription().length() == 0 || deployment.getActivateAt() == null)
			throw new HOBOSQLException("DB-012", "The description and activateAt variables are required in a deployment.");
    }

    /**
     * Checks the request product, including its own device type and family references.
     */
    private void validateDeviceProduct(Products product) {
		if (product.getProduct() == null || product.getProduct().length() == 0 || product.getProductCode() == null || product.getProductCode().length() == 0 || product.getModelNumber() == null || product.getModelNumber().length() == 0 || product.getDeviceTypeId() == null || product.getDeviceFamilyId() == null)
			throw new HOBOSQLException("DB-013", "The product, productCode, modelNumber, deviceTypeId and deviceFamilyId variables are required in a device product.");
    }

    private void validateDeviceType(DeviceType deviceType) {
		if (deviceType.getDescription() == null || deviceType.getDescription().length() == 0)
			throw new HOBOSQLException("DB-014", "The description variable is required in a device type.");
    }

    private void validateDeviceFamily(DeviceFamily deviceFamily) {
		if (deviceFamily.getDescription() == null || deviceFamily.getDescription().length() == 0)
			throw new HOBOSQLException("DB-015", "The description variable is required in a device family.");
    }

    private void validateStatus(Status status) {
		if (status.getDescription() == null || status.getDescription().length() == 0)
			throw new HOBOSQLException("DB-026", "The description variable is required in a device/sensor status.");
    }

    /**
     * A new device also needs a product and a status, which validateCurrentDevice does not require
     * for a device that is already stored.
     */
    private void validateDevice(Element device) {
		if (device.getSerialNumber() == null || device.getSerialNumber().length() == 0 || device.getBatteryPercentage() == null || device.getProductId() == null || device.getSignalStrength() == null || device.getStatusId() == null)
			throw new HOBOSQLException("DB-016", "The serialNumber, batteryPercentage, signalStrength, productId and status variables are required in a device.");
    }

    /**
     * Used for devices that already exist, so product and status may be omitted.
     */
    private void validateCurrentDevice(Element device) {
		if (device.getSerialNumber() == null || device.getSerialNumber().length() == 0 || device.getBatteryPercentage() == null || device.getSignalStrength() == null)
			throw new HOBOSQLException("DB-017", "The serialNumber, batteryPercentage and signal strength variables are required in a device.");
    }

    private void validateModuleType(ModuleTypes moduleType) {
		if (moduleType.getModuleType() == null || moduleType.getModuleType().length() == 0)
			throw new HOBOSQLException("DB-018", "The moduleType variable is required in a module type.");
    }

    private void validateModule(Modules module) {
		if (module.getModuleDescription() == null || module.getModuleDescription().length() == 0 || module.getModuleCode() == null || module.getModuleCode().length() == 0)
			throw new HOBOSQLException("DB-019", "The moduleDescription and moduleCode variables are required in a module.");
    }

    private void validatePosition(Positions position) {
		if (position.getName() == null || position.getName().length() == 0 || position.getX() == null || position.getY() == null || position.getZ() == null)
			throw new HOBOSQLException("DB-020", "The name, x, y, and z variables are variables required in a position.");
    }

    private void validateMeasurementType(MeasurementTypes measurementType) {
		if (measurementType.getMeasurementType() == null || measurementType.getMeasurementType().length() == 0 || measurementType.getMeasurementTypeShort() == null || measurementType.getMeasurementTypeShort().length() == 0 || measurementType.getSiUnits() == null || measurementType.getSiUnits().length() == 0)
			throw new HOBOSQLException("DB-021", "The measurementType, measurementTypeShort and siUnits variables are required in a measurement type.");
    }

    private void validateSensorType(SensorType sensorType) {
		if (sensorType.getDescription() == null || sensorType.getDescription().length() == 0)
			throw new HOBOSQLException("DB-027", "The description variable is required in a sensor type.");
    }

    private void validateSensorFamily(SensorFamily sensorFamily) {
		if (sensorFamily.getDescription() == null || sensorFamily.getDescription().length() == 0)
			throw new HOBOSQLException("DB-028", "The description variable is required in a sensor family.");
    }

    /**
     * A sensor product needs the most fields, including a device family, a scalable flag, both
     * working-range bounds and a channel type.
     */
    private void validateSensorProduct(Products product) {
		if (product.getProduct() == null || product.getProduct().length() == 0 || product.getProductCode() == null || product.getProductCode().length() == 0 || product.getSensorTypeId() == null || product.getSensorFamilyId() == null || product.getDeviceFamilyId() == null || product.getDefaultMeasurementTypeId() == null || product.getModelNumber() == null || product.getModelNumber().length() == 0 || product.getIsScalable() == null || product.getWorkingRangeLo() == null || product.getWorkingRangeHi() == null || product.getChannelType() == null)
			throw new HOBOSQLException("DB-029", "The product, productCode, modelNumber, sensorTypeId, sensorFamilyId, deviceFamilyId, defaultMeasurementTypeId, isScalable, workingRangeLo, workingRangeHi and channelType variables are required in a sensor product.");
    }

    /**
     * Serial and sub serial are both required because processSensor matches on the pair.
     */
    private void validateSensor(Element sensor) {
		if (sensor.getSerialNumber() == null || sensor.getSerialNumber().length() == 0 || sensor.getSubSerialNumber() == null || sensor.getSubSerialNumber().length() == 0 || sensor.getProductId() == null || sensor.getStatusId() == null)
			throw new HOBOSQLException("DB-022", "The serialNumber, subSerialNumber, productId and statusId variables are required in a sensor.");
    }
    
    private void validateGroupTag(GroupTags groupTag) {
		if (groupTag.getTaggingId() == null)
			throw new HOBOSQLException("DB-023", "The taggingId variable is required in a group tag.");
    }
    
    private void validateIntervalType(IntervalType intervalType) {
		if (intervalType.getDescription() == null || intervalType.getDescription().length() == 0)
			throw new HOBOSQLException("DB-030", "The description variable is required in an interval type.");
    }
    
    /**
     * Scans the intervals for the descriptions Connection and Logging, ignoring case. For example,
     * "connection" plus "LOGGING" passes, while "Connection" alone fails. Only the deployment kind
     * throws DB-042; for the device kind the scan runs and nothing is raised. An interval type
     * with a null description throws NullPointerException, which registerDeployment reports as
     * DB-002.
     */
    private void validateConnectionLoggingExist(List intervals, String type) {
    	int connectionExists = 0;
    	int loggingExists = 0;
    	
		for (int i=0; i< intervals.size(); i++) {
			if (type.equals("deployment")) {
				DeploymentIntervals deploymentInterval = (DeploymentIntervals)intervals.get(i);
				if (deploymentInterval.getIntervalTypeId() != null)
					if (deploymentInterval.getIntervalTypeId().getDescription().equalsIgnoreCase("Connection"))
						connectionExists = 1;
					else if (deploymentInterval.getIntervalTypeId().getDescription().equalsIgnoreCase("Logging"))
						loggingExists = 1;
			} else if (type.equals("device")) {
				DeviceIntervals deviceInterval = (DeviceIntervals)intervals.get(i);
				if (deviceInterval.getIntervalTypeId() != null)
					if (deviceInterval.getIntervalTypeId().getDescription().equalsIgnoreCase("Connection"))
						connectionExists = 1;
					else if (deviceInterval.getIntervalTypeId().getDescription().equalsIgnoreCase("Logging"))
						loggingExists = 1;
			}
		}
		
		if (connectionExists != 1 || loggingExists != 1) {
			if (type.equals("deployment"))
				throw new HOBOSQLException("DB-042", "\"Connection\" and \"Logging\" interval types are required when setting deployment intervals.");
			else if (type.equals("device"))
				;
		}
    }
    
    /**
     * The request interval must name its deployment, interval type and amount.
     */
    private void validateDeploymentInterval(DeploymentIntervals deploymentInterval) {
		if (deploymentInterval.getDeploymentId() == null || deploymentInterval.getIntervalTypeId() == null || deploymentInterval.getAmount() == null)
			throw new HOBOSQLException("DB-032", "The deploymentId, intervalTypeId and amount variables are required in a deployment interval.");
    }
    
    private void validateDeviceInterval(DeviceIntervals deviceInterval) {
		if (deviceInterval.getDeviceId() == null || deviceInterval.getIntervalTypeId() == null || deviceInterval.getAmount() == null)
			throw new HOBOSQLException("DB-043", "The deviceId, intervalTypeId and amount variables are required in a device interval.");
    }
    
    private void validateTagging(Taggings tagging) {
		if (tagging.getName() == null || tagging.getName().length() == 0)
			throw new HOBOSQLException("DB-033", "The name variable is required in a tagging.");
    }
    
	/**
	 * Requires all six strings, which are the same fields processScaledSeries uses as its lookup
	 * key.
	 */
	private void validateScaledSeries(ScaledSeries scaledSeries) {
		if (scaledSeries.getRawHi() == null || scaledSeries.getRawHi().length() == 0 || scaledSeries.getRawLo() == null || scaledSeries.getRawLo().length() == 0 || scaledSeries.getScaledHi() == null || scaledSeries.getScaledHi().length() == 0 || scaledSeries.getScaledLo() == null || scaledSeries.getScaledLo().length() == 0 || scaledSeries.getScaledMeasurementType() == null || scaledSeries.getScaledMeasurementType().length() == 0 || scaledSeries.getScaledUnits() == null || scaledSeries.getScaledUnits().length() == 0)
			throw new HOBOSQLException("DB-039", "The rawHi, rawLo, scaledHi, scaledLo, scaledMeasurementType and scaledUnits variables are required in a scaled series.");
    }
	
	private void validateAbstractSensor(AbstractSensorSuite abstractSensor) {
		if (abstractSensor.getSensorProductId() == null || abstractSensor.getJackName() == null || abstractSensor.getJackName().length() == 0)
			throw new HOBOSQLException("DB-041", "The sensorProductId and jackName variables are required in an abstract sensor suite.");
    }
	
	/**
	 * Checks the alarm type's name, level flags, sort order, default and active flags, and reports
	 * DB-042, the same code the interval check uses.
	 */
	private void validateAlarmType(AlarmTypes alarmType) {
		if (alarmType.getAlarmType() == null || alarmType.getAlarmType().length() == 0 || alarmType.getSensorLevel() == null || alarmType.getDeviceLevel() == null || alarmType.getSortOrder() == null || alarmType.getIsDefault() == null || alarmType.getIsActive() == null)
			throw new HOBOSQLException("DB-042", "The alarmType, sensorLevel, deviceLevel, sortOrder, and isDefault variables are required in an alarm type.");
    }
	
	/**
	 * Needs an alarm type and a non-empty description, and reports DB-043, the same code
	 * validateDeviceInterval uses.
	 */
	private void validateAlarm(Alarms alarm) {
		if (alarm.getAlarmTypeId() == null || alarm.getDescription() == null || alarm.getDescription().length() == 0)
			throw new HOBOSQLException("DB-043", "The alarmTypeId and description variables are required in an alarm.");
    }
    
    /**
     * Compares stored and request intervals on id, version, amount and isActive. A null on the
     * stored side throws inside the try, and a null on the request side fails equals. Either way
     * the result is false, so the interval takes the update path.
     */
    private boolean deploymentIntervalEquals(DeploymentIntervals deploymentInterval, DeploymentIntervals reqDeploymentInterval) {
    	try {
    		if (!deploymentInterval.getId().equals(reqDeploymentInterval.getId()))
    			return false;
    		if (!deploymentInterval.getVersion().equals(reqDeploymentInterval.getVersion()))
    			return false;
    		if (!deploymentInterval.getAmount().equals(reqDeploymentInterval.getAmount()))
    			return false;
    		if (!deploymentInterval.getIsActive().equals(reqDeploymentInterval.getIsActive()))
    			return false;
    	} catch (Exception e) {
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Same rule as deploymentIntervalEquals, applied to device intervals.
     */
    private boolean deviceIntervalEquals(DeviceIntervals deviceInterval, DeviceIntervals reqDeviceInterval) {
    	try {
    		if (!deviceInterval.getId().equals(reqDeviceInterval.getId()))
    			return false;
    		if (!deviceInterval.getVersion().equals(reqDeviceInterval.getVersion()))
    			return false;
    		if (!deviceInterval.getAmount().equals(reqDeviceInterval.getAmount()))
    			return false;
    		if (!deviceInterval.getIsActive().equals(reqDeviceInterval.getIsActive()))
    			return false;
    	} catch (Exception e) {
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Null-safe comparison of the stored device with the request on id, version, the reported
     * fields, and the product and status ids. Product and status are compared by id only, so a
     * request product without an id differs from any stored product. Any exception is logged with
     * its stack at debug level and treated as not equal.
     */
    private boolean deviceEquals(Element device, Element reqDevice){
    	try {
			log.debug("deviceEquals: begin");

    		if (!attributesEqual(device.getId(), reqDevice.getId(), "getID")) {
    			return false;
    		}
    		
    		if (!attributesEqual(device.getVersion(), reqDevice.getVersion(), "getVersion")) {
    			return false;
    		}
    		
    		if (!attributesEqual(device.getParentSerialNumber(), reqDevice.getParentSerialNumber(), "getParentSerialNumber")) {
    			return false;
    		}
    		
    		if (!attributesEqual(device.getBatteryPercentage(), reqDevice.getBatteryPercentage(), "getBatteryPercentage")) {
    			return false;
    		}
    		
    		if (!attributesEqual(device.getSignalStrength(), reqDevice.getSignalStrength(), "getSignalStrength")) {
    			return false;
    		}
    		
    		if (!attributesEqual(device.getFirmwareVersion(), reqDevice.getFirmwareVersion(), "getFirmwareVersion")) {
    			return false;
    		}
    		
    		if (!attributesEqual(device.getShowOnMap(), reqDevice.getShowOnMap(), "getShowOnMap")) {
    			return false;
    		}
    		
    		if (!attributesEqual(device.getLastConnectionTime(), reqDevice.getLastConnectionTime(), "getLastConnectionTime")) {
    			return false;
    		}
    		
    		if (!attributesEqual(device.getShortId(), reqDevice.getShortId(), "getShortId")) {
    			return false;
    		}
    		
    		// A missing reference becomes a null id so attributesEqual can compare it, which means
    		// two missing products count as equal.
    		Integer productId = (device.getProductId() == null) ? null : device.getProductId().getId(); // handle null
    		Integer reqProductId = (reqDevice.getProductId() == null) ? null : reqDevice.getProductId().getId(); // handle null
    		if (!attributesEqual(productId, reqProductId, "getProductId.getId")) {
    			return false;
    		}
    		
    		Integer statusId = (device.getStatusId() == null) ? null : device.getStatusId().getId(); // handle null
    		Integer reqStatusId = (reqDevice.getStatusId() == null) ? null : reqDevice.getStatusId().getId(); // handle null
    		if (!attributesEqual(statusId, reqStatusId, "getStatusId.getId")) {
    			return false;
    		}
    		
    		return true;
    	} catch (Exception e) {
    		log.debug("deviceEquals: enclosed exception: " + e);
			log.debug("Stack trace: ");
			StackTraceElement[] stack = e.getStackTrace();
			for (int i=0; i<stack.length; i++)
				log.debug(stack[i].toString());
    		return false;
    	}
    }
    
    /**
     * Compares the deployment device link on id, version, label and isActive only, so differences
     * elsewhere in the request do not cause the link to be rewritten.
     */
    private boolean deploymentDeviceEquals(DeploymentDevices deploymentDevice, DeploymentDevices reqDeploymentDevice){
    	try {
			log.debug("deploymentDeviceEquals: begin");

    		if (!attributesEqual(deploymentDevice.getId(), reqDeploymentDevice.getId(), "getID")) {
    			return false;
    		}
    		
    		if (!attributesEqual(deploymentDevice.getVersion(), reqDeploymentDevice.getVersion(), "getVersion")) {
    			return false;
    		}
    		
    		if (!attributesEqual(deploymentDevice.getLabel(), reqDeploymentDevice.getLabel(), "getLabel")) {
    			return false;
    		}
    		
    		if (!attributesEqual(deploymentDevice.getIsActive(), reqDeploymentDevice.getIsActive(), "getIsActive")) {
    			return false;
    		}
    		
    		return true;
    	} catch (Exception e) {
    		log.debug("deploymentDeviceEquals: enclosed exception: " + e);
			log.debug("Stack trace: ");
			StackTraceElement[] stack = e.getStackTrace();
			for (int i=0; i<stack.length; i++)
				log.debug(stack[i].toString());
    		return false;
    	}
    }
    
    /**
     * Compares position id, version, name and coordinates with equals. Any null makes the result
     * false.
     */
    private boolean positionEquals(Positions position, Positions reqPosition) {
    	try {
    		if (!position.getId().equals(reqPosition.getId()))
    			return false;
    		if (!position.getVersion().equals(reqPosition.getVersion()))
    			return false;
    		if (!position.getName().equals(reqPosition.getName()))
    			return false;
    		if (!position.getX().equals(reqPosition.getX()))
    			return false;
    		if (!position.getY().equals(reqPosition.getY()))
    			return false;
    		if (!position.getZ().equals(reqPosition.getZ()))
    			return false;
    	} catch (Exception e) {
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Null-safe comparison of a sensor on id, version, showOnMap, lastConnectionTime, product id,
     * status id and isActive. filterOutInactiveSensors also relies on it, so a request sensor is
     * filtered out only when it matches an inactive stored sensor on all of these fields.
     */
    private boolean sensorEquals(Element sensor, Element reqSensor){
    	try {
			log.debug("sensorEquals: begin");
	
			if (!attributesEqual(sensor.getId(), reqSensor.getId(), "getID")) {
    			return false;
    		}
    		
    		if (!attributesEqual(sensor.getVersion(), reqSensor.getVersion(), "getVersion")) {
    			return false;
    		}
    		
			if (!attributesEqual(sensor.getShowOnMap(), reqSensor.getShowOnMap(), "getShowOnMap")) {
				return false;
			}
			
    		if (!attributesEqual(sensor.getLastConnectionTime(), reqSensor.getLastConnectionTime(), "getLastConnectionTime")) {
    			return false;
    		}
    		
			Integer productId = (sensor.getProductId() == null) ? null : sensor.getProductId().getId(); // handle null
			Integer reqProductId = (reqSensor.getProductId() == null) ? null : reqSensor.getProductId().getId(); // handle null
			if (!attributesEqual(productId, reqProductId, "getProductId.getId")) {
				return false; 
			}
			
			Integer statusId = (sensor.getStatusId() == null) ? null : sensor.getStatusId().getId(); // handle null
			Integer reqStatusId = (reqSensor.getStatusId() == null) ? null : reqSensor.getStatusId().getId(); // handle null
			if (!attributesEqual(statusId, reqStatusId, "getStatusId.getId")) {
				return false;
			}
		
			if (!attributesEqual(sensor.getIsActive(), reqSensor.getIsActive(), "getIsActive")) {
				return false;
			}
    	} catch (Exception e) {
    		log.debug("sensorEquals: exception: " + e);
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Compares the link on its scalar fields and the scaled series id; the comparison logs a debug
     * line for the first field that differs.
     */
    private boolean deploymentDeviceSensorEquals(DeploymentDeviceSensors deploymentDeviceSensor, DeploymentDeviceSensors reqDeploymentDeviceSensor){
    	try {
			log.debug("deploymentDeviceSensorEquals: begin");
			
    		if (!attributesEqual(deploymentDeviceSensor.getId(), reqDeploymentDeviceSensor.getId(), "getId")) {
    			return false;
    		}
    		
    		if (!attributesEqual(deploymentDeviceSensor.getVersion(), reqDeploymentDeviceSensor.getVersion(), "getVersion")) {
    			return false;
    		}
    		
    		if (!attributesEqual(deploymentDeviceSensor.getShowOnPlot(), reqDeploymentDeviceSensor.getShowOnPlot(), "getShowOnPlot")) {
    			return false;
    		}
    		
    		if (!attributesEqual(deploymentDeviceSensor.getStoreReadingsInDB(), reqDeploymentDeviceSensor.getStoreReadingsInDB(), "getStoreReadingsInDB")) {
    			return false;
    		}
    		
    		if (!attributesEqual(deploymentDeviceSensor.getLastUnits(), reqDeploymentDeviceSensor.getLastUnits(), "getLastUnits")) {
    			return false;
    		}
    		
    		if (!attributesEqual(deploymentDeviceSensor.getLastMeasurementTime(), reqDeploymentDeviceSensor.getLastMeasurementTime(), "getLastMeasurementTime")) {
    			return false;
    		}
    		
    		if (!attributesEqual(deploymentDeviceSensor.getLastMeasurementValue(), reqDeploymentDeviceSensor.getLastMeasurementValue(), "getLastMeasurementValue")) {
    			return false;
    		}
    		
    		if (!attributesEqual(deploymentDeviceSensor.getLabel(), reqDeploymentDeviceSensor.getLabel(), "getLabel")) {
    			return false;
    		}
    		
    		if (!attributesEqual(deploymentDeviceSensor.getNotes(), reqDeploymentDeviceSensor.getNotes(), "getNotes")) {
    			return false;
    		}
    		
    		if (!attributesEqual(deploymentDeviceSensor.getBitSize(), reqDeploymentDeviceSensor.getBitSize(), "getBitSize")) {
    			return false;
    		}
    		
    		if (!attributesEqual(deploymentDeviceSensor.getIsActive(), reqDeploymentDeviceSensor.getIsActive(), "getIsActive")) {
    			return false;
    		}
    		
			// This writes -1 into the request's own scaled series object. For example, if the
			// stored link has no series and the request names a new series without an id, both ids
			// would be null and compare equal; with -1 they differ, so the link is updated.
			// Against a stored series with id 7, -1 also differs.
			if (reqDeploymentDeviceSensor.getScaledSeriesId() != null && reqDeploymentDeviceSensor.getScaledSeriesId().getId() == null) 
				reqDeploymentDeviceSensor.getScaledSeriesId().setId(-1); // to avoid errors between null and null on the getId() invocation
    		Integer scaledSeriesId = (deploymentDeviceSensor.getScaledSeriesId() == null) ? null : deploymentDeviceSensor.getScaledSeriesId().getId(); // handle null
    		Integer reqScaledSeriesId = (reqDeploymentDeviceSensor.getScaledSeriesId() == null) ? null : reqDeploymentDeviceSensor.getScaledSeriesId().getId(); // handle null
    		if (!attributesEqual(scaledSeriesId, reqScaledSeriesId, "getScaledSeriesId.getId")) {
    			return false;
    		}
    		
    		// Don't check the groupTags or the alarmConditions
    	} catch (Exception e) {
    		log.debug("deploymentDeviceSensorEquals: enclosed exception: " + e);
			log.debug("Stack trace: ");
			StackTraceElement[] stack = e.getStackTrace();
			for (int i=0; i<stack.length; i++)
				log.debug(stack[i].toString());
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Compares a group tag on id, version and isActive. Any null makes the result false.
     */
    private boolean groupTagEquals(GroupTags groupTag, GroupTags reqGroupTag) {
    	try {
    		if (!groupTag.getId().equals(reqGroupTag.getId()))
    			return false;
    		if (!groupTag.getVersion().equals(reqGroupTag.getVersion()))
    			return false;
    		if (!groupTag.getIsActive().equals(reqGroupTag.getIsActive()))
    			return false;
    	} catch (Exception e) {
    		return false;
    	}
    	
    	return true;
    }

    /**
     * Null-safe equality used by the larger comparators: two nulls are equal, one null is not, and
     * otherwise equals decides. For example, (null, null) gives true and (3, null) gives false.
     * Each mismatch is logged at debug level with the given label.
     */
    private boolean attributesEqual(Object object, Object reqObject, String debugText) {
    	if (object == null) {
    		if (reqObject != null) {
    			log.debug(debugText + " does not match");
    			return false;
    		}
    	}
    	else if (!object.equals(reqObject)) {
			log.debug(debugText + " does not match");
			return false; 
		}
    	
    	return true;
    }
    
    /**
     * Returns a filtered list of deployment device sensors by removing inactive sensors from source
     */
    private List<DeploymentDeviceSensors> filterOutInactiveSensors(DeploymentDevices source, Session session) {
    	// Stored inactive sensors whose serial number equals the device's are loaded in one query
    	// and then compared against every request sensor.
    	List<Element> inactiveElements = new ArrayList<Element>();
		Transaction transaction = null;
		boolean inList = false;
		
		try {
			transaction = session.beginTransaction();
			Query q = session.createQuery("from Sensors as s where s.serialNumber = :serialNumber and s.isActive = 0");
			q.setParameter("serialNumber", source.getDeviceId().getSerialNumber());
			inactiveElements = q.list(); 
			transaction.commit();
		} catch (Exception e) {
			try {
				if (transaction != null && transaction.isActive()) transaction.rollback();
			} catch (Exception t) {}
			throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		}
    	
		// The request list is left as it is. A new list is returned with the surviving entries in
		// their original order, and a request sensor without a sensor element is kept.
		List<DeploymentDeviceSensors> sourceList = source.getDeploymentDeviceSensors();
		List<DeploymentDeviceSensors> filteredList = new ArrayList<DeploymentDeviceSensors>();
		for (DeploymentDeviceSensors dds : sourceList) {
			inList = false;
			for (Element element : inactiveElements) {
				// sensorEquals also compares ids and versions, so only a request sensor that
				// mirrors an inactive stored sensor exactly is removed.
				if (dds.getSensorId() != null && sensorEquals(element, dds.getSensorId())) {
					inList = true;
					break;
				}
			}
			
			if (!inList)
				filteredList.add(dds);
		}
		
		return filteredList;
    }
}
