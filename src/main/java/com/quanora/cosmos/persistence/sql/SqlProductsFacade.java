/*
 * Looks up Products rows through Hibernate HQL in three ways: by device family, sensor family and
 * sensor type descriptions, by model number plus a device or sensor type, or by product code. Each
 * method fetches the session factory from SessionFactoryHelper into the shared static field, runs
 * SchemaHelper.checkTableExistence, and then uses one session for the whole call. Within that
 * session every lookup step runs in its own short transaction. Descriptions are first resolved to
 * stored entities, which are then bound as query parameters. Failures are rethrown as
 * HOBOSQLException: DB-002 for general errors, and DB-036 to DB-038 for descriptions with no
 * stored row.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.DeviceFamily;
import com.quanora.cosmos.persistence.pojos.DeviceType;
import com.quanora.cosmos.persistence.pojos.Products;
import com.quanora.cosmos.persistence.pojos.SensorFamily;
import com.quanora.cosmos.persistence.pojos.SensorType;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

public class SqlProductsFacade {
	
	protected static SessionFactory factory; 
	protected static Configuration config;
	/**
	 * Lazily set from DatabaseStatus.getInstance() on first use and shared across all instances.
	 */
	protected static DatabaseStatus databaseStatus;
	
    private static Logger log = Logger.getLogger(SqlProductsFacade.class);
     
	public  SqlProductsFacade() { }
	
	/**
	 * Each non-empty description must resolve to a stored row or the call fails with that filter's
	 * code, and null or empty descriptions are skipped. The device family filter behaves unlike
	 * the other two: without one, only products whose device family is null are returned, not
	 * products of every family.
	 */
	public List getProducts(String deviceFamilyDesc, String sensorFamilyDesc, String sensorTypeDesc) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		List products = new ArrayList();
		
		factory = sessionHelper.getSessionFactory();
		
		if (databaseStatus == null)
			databaseStatus = DatabaseStatus.getInstance();
		
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			DeviceFamily deviceFamily = null;
			// A null or empty description leaves deviceFamily null, which selects the "is null"
			// branch when the query is built below.
			if (deviceFamilyDesc != null && deviceFamilyDesc.length() > 0) {
				List deviceFamilies = new ArrayList();
				
				// Look up Device Family id for description
				transaction = session.beginTransaction();
				
				Query q = session.createQuery("from DeviceFamily as d where d.description = :description");
		        q.setParameter("description", deviceFamilyDesc);
		        deviceFamilies = q.list();
				
				transaction.commit();
				
				// When several rows share a description, the first one returned is used.
				if (deviceFamilies != null && deviceFamilies.size() > 0) {
					log.debug("Device Families Size: " + deviceFamilies.size());
					deviceFamily = (DeviceFamily)deviceFamilies.get(0);
				} else {
					log.error("Database Error: Invalid device family description.");
		        	try { 
		        		if (transaction != null && transaction.isActive()) { 
		        			transaction.rollback(); 
		        		} 
		        	} catch (Exception t) {
		        		// ignore rollback failure
		        	} 
		        	
		        	// Passed on to the caller as it is by the catch below.
		        	throw new HOBOSQLException("DB-036", "Database Error: Invalid device family description.");
				}
			}
			
			SensorFamily sensorFamily = null;
			if (sensorFamilyDesc != null && sensorFamilyDesc.length() > 0) {
				List sensorFamilies = new ArrayList();
				
				// Look up Sensor Family id for description
				transaction = session.beginTransaction();
				
				Query q = session.createQuery("from SensorFamily as s where s.description = :description");
		        q.setParameter("description", sensorFamilyDesc);
		        sensorFamilies = q.list();
				
				transaction.commit();
				
				if (sensorFamilies != null && sensorFamilies.size() > 0) {
					log.debug("Sensor Families Size: " + sensorFamilies.size());
					sensorFamily = (SensorFamily)sensorFamilies.get(0);
				} else {
					log.error("Database Error: Invalid sensor family description.");
		        	try { 
		        		if (transaction != null && transaction.isActive()) { 
		        			transaction.rollback(); 
		        		} 
		        	} catch (Exception t) {
		        		// ignore rollback failure
		        	} 
		        	
		        	// DB-037 marks an unknown sensor family description and, like DB-036, passes
		        	// through the HOBOSQLException catch unchanged.
		        	throw new HOBOSQLException("DB-037", "Database Error: Invalid sensor family description.");
				}
			}
			
			SensorType sensorType = null;
			if (sensorTypeDesc != null && sensorTypeDesc.length() > 0) {
				List sensorTypes = new ArrayList();
				
				// Look up Sensor Type id for description
				transaction = session.beginTransaction();
				
				Query q = session.createQuery("from SensorType as s where s.description = :description");
		        q.setParameter("description", sensorTypeDesc);
		        sensorTypes = q.list();
				
				transaction.commit();
				
				if (sensorTypes != null && sensorTypes.size() > 0) {
					log.debug("Sensor Types Size: " + sensorTypes.size());
					sensorType = (SensorType)sensorTypes.get(0);
				} else {
					log.error("Database Error: Invalid sensor type description.");
		        	try { 
		        		if (transaction != null && transaction.isActive()) { 
		        			transaction.rollback(); 
		        		} 
		        	} catch (Exception t) {
		        		// ignore rollback failure
		        	} 
		        	
		        	// DB-038 marks an unknown sensor type description.
		        	throw new HOBOSQLException("DB-038", "Database Error: Invalid sensor type description.");
				}
			}
			
			// A fresh transaction is opened for the product query because each lookup above
			// already committed its own.
			transaction = session.beginTransaction();
			
			// Example: ("Logger", null, "Temperature") yields "from Products as p where
			// deviceFamilyId = :deviceFamilyId and sensorTypeId = :sensorTypeId", while three
			// empty descriptions yield "from Products as p where deviceFamilyId is null ". The
			// where clause always opens with the device family test, so the later filters can
			// always begin with "and".
			String sql = "from Products as p ";
        	if (deviceFamily == null)
        		sql += "where deviceFamilyId is null ";
        	else 
        		sql += "where deviceFamilyId = :deviceFamilyId ";
        	
        	if (sensorFamily != null)
        		sql += "and sensorFamilyId = :sensorFamilyId ";
        	
        	if (sensorType != null)
        		sql += "and sensorTypeId = :sensorTypeId";
        		
	        Query q = session.createQuery(sql);
	        // Only the parameters whose filters were added above are bound, and the bound values
	        // are the resolved entity objects.
	        if (deviceFamily != null)
	        	q.setParameter("deviceFamilyId", deviceFamily);
	        if (sensorFamily != null)
	        	q.setParameter("sensorFamilyId", sensorFamily);
	        if (sensorType != null)
	        	q.setParameter("sensorTypeId", sensorType);
	        products = q.list();		
	        
	        transaction.commit();
	        
		} catch (HOBOSQLException e) {
			// DB-036, DB-037 or DB-038 from a lookup above, already logged
			throw e;
		} catch (Exception e) { 
			log.error("Database Error: " + e.getMessage());
        	try { 
        		if (transaction != null && transaction.isActive()) { 
        			transaction.rollback(); 
        		} 
        	} catch (Exception t) {
        		// ignore rollback failure
        	} 
        	throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			// Close session
			if (session != null) {
				session.close();
			}
		}
		log.debug("Products Size: " + products.size());
				
		return products;
	}
	
	public Products getDeviceProductByModelNumber(String modelNumber, DeviceType deviceType) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		List products = new ArrayList();
		Products product = null;
		
		factory = sessionHelper.getSessionFactory();
		if (databaseStatus == null)
			databaseStatus = DatabaseStatus.getInstance();
		
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			// This one session serves both the type lookup and the product query below.
			session = factory.openSession();
			
			// Make sure we have at least a default device type
			if (deviceType == null)
				deviceType = new DeviceType(DeviceType.DEVICE_TYPE.ENDPOINT);
			
			// Look up the database representation of the device type
			List databaseDeviceTypes = new ArrayList();
			DeviceType databaseDeviceType = null;
			
			transaction = session.beginTransaction();
			
			// Maps the in-memory type to its stored row by description; the first match is used.
			Query q = session.createQuery("from DeviceType as d where d.description = :description ");
	        q.setParameter("description", deviceType.getDescription());
	        
	        databaseDeviceTypes = q.list();		
	        
	        transaction.commit();

	        // If no stored type matches, databaseDeviceType stays null and null is what gets bound
	        // for the deviceType parameter below.
	        if (databaseDeviceTypes != null && databaseDeviceTypes.size() > 0)
	        	databaseDeviceType = (DeviceType)databaseDeviceTypes.get(0);
	        	        
			transaction = session.beginTransaction();
			
	        // Matches on both the model number and the stored device type; only the first product
	        // found is returned, and null when none match.
	        q = session.createQuery("from Products as p where p.modelNumber = :modelNumber and p.deviceTypeId = :deviceType ");
	        q.setParameter("modelNumber", modelNumber);
	        q.setParameter("deviceType", databaseDeviceType);
	        products = q.list();
	        
	        transaction.commit();
	        
	        if (products != null && products.size() > 0)
        		product = (Products)products.get(0);
		} catch (Exception e) { 
			log.error("Database Error: " + e.getMessage());
        	try { 
        		if (transaction != null && transaction.isActive()) { 
        			transaction.rollback(); 
        		} 
        	} catch (Exception t) {
        		// ignore rollback failure
        	} 
        	throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			// Close session
			if (session != null) {
				session.close();
			}
		}
		// Logs null instead of dereferencing when no product was found.
		log.debug("Product Id: " + (product != null ? product.getId() : null));
		return product;
	}
	
	public Products getSensorProductByModelNumber(String modelNumber, SensorType sensorType) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		List products = new ArrayList();
		Products product = null;
		
		factory = sessionHelper.getSessionFactory();
		if (databaseStatus == null)
			databaseStatus = DatabaseStatus.getInstance();
		
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			// This one session serves both the sensor type lookup and the product query below.
			session = factory.openSession();
			
			// Make sure we have at least a default sensor type
			if (sensorType == null)
				sensorType = new SensorType(SensorType.SENSOR_TYPE.ANALOG);
			
			// Look up the database representation of the sensor type
			List databaseSensorTypes = new ArrayList();
			SensorType databaseSensorType = null;
			
			transaction = session.beginTransaction();
			
			Query q = session.createQuery("from SensorType as s where s.description = :description ");
	        q.setParameter("description", sensorType.getDescription());
	        
	        databaseSensorTypes = q.list();		
	        
	        transaction.commit();

	        // If no stored sensor type matches, databaseSensorType stays null and null is bound
	        // for the sensorType parameter below.
	        if (databaseSensorTypes != null && databaseSensorTypes.size() > 0)
	        	databaseSensorType = (SensorType)databaseSensorTypes.get(0);
	        	        
			transaction = session.beginTransaction();
			
	        // Matches on both the model number and the stored sensor type; only the first product
	        // is returned, and null when none match.
	        q = session.createQuery("from Products as p where p.modelNumber = :modelNumber and p.sensorTypeId = :sensorType ");
	        q.setParameter("modelNumber", modelNumber);
	        q.setParameter("sensorType", databaseSensorType);
	        products = q.list();
	        
	        transaction.commit();
	        
	        if (products != null && products.size() > 0)
        		product = (Products)products.get(0);
		} catch (Exception e) { 
			log.error("Database Error: " + e.getMessage());
        	try { 
        		if (transaction != null && transaction.isActive()) { 
        			transaction.rollback(); 
        		} 
        	} catch (Exception t) {
        		// ignore rollback failure
        	} 
        	throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			// Close session
			if (session != null) {
				session.close();
			}
		}
		log.debug("Product Id: " + (product != null ? product.getId() : null));
		return product;
	}
	
	/**
	 * Returns every product with the given code, which may be several, and an empty list when none
	 * match; unlike the model-number lookups it does not narrow the result to one row.
	 */
	public List getProductByCode(String productCode) {
		Session session = null;
		Transaction transaction = null;
		SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
		List<Products> products = new ArrayList<Products>();
		
		factory = sessionHelper.getSessionFactory();
		if (databaseStatus == null)
			databaseStatus = DatabaseStatus.getInstance();
		
		try {
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			
			transaction = session.beginTransaction();
			
	        Query q = session.createQuery("from Products as p where p.productCode = :productCode ");
	        q.setParameter("productCode", productCode);
	        // The cast to List<Products> is unchecked; the HQL selects only Products entities, so
	        // the elements are Products.
	        products = (List<Products>)q.list();
	        
	        transaction.commit();
		} catch (Exception e) { 
			log.error("Database Error: " + e.getMessage());
        	try { 
        		if (transaction != null && transaction.isActive()) { 
        			transaction.rollback(); 
        		} 
        	} catch (Exception t) {
        		// ignore rollback failure
        	} 
        	throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
		} finally {
			// Close session
			if (session != null) {
				session.close();
			}
		}
		return products;
	}
}
