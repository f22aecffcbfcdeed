/*
 * Exercises deployment registration through the facade that PersistenceFactory hands out for
 * PersistenceFactory.SQL, calling registerDeployment four times in a fixed order. The first call
 * sends only the current-only flag and expects no deployment back. The second sends a hand-built
 * graph: a receiver, two repeaters chained to it, and an endpoint with four sensors. The third
 * sends the deployment returned by the second. The last repeats the current-only call and now
 * expects a deployment, so it relies on the earlier registration having taken effect in the store.
 */
package com.quanora.cosmos.persistence.sql.util.test;

import com.quanora.cosmos.persistence.PersistenceFactory;
import com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade;
import com.quanora.cosmos.persistence.pojos.DeploymentDeviceSensors;
import com.quanora.cosmos.persistence.pojos.DeploymentDevices;
import com.quanora.cosmos.persistence.pojos.Deployments;
import com.quanora.cosmos.persistence.pojos.DeviceFamily;
import com.quanora.cosmos.persistence.pojos.DeviceModules;
import com.quanora.cosmos.persistence.pojos.DeviceType;
import com.quanora.cosmos.persistence.pojos.Element;
import com.quanora.cosmos.persistence.pojos.GroupTags;
import com.quanora.cosmos.persistence.pojos.MeasurementTypes;
import com.quanora.cosmos.persistence.pojos.Modules;
import com.quanora.cosmos.persistence.pojos.Products;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentResponse;
import com.quanora.cosmos.persistence.pojos.SensorFamily;
import com.quanora.cosmos.persistence.pojos.SensorType;
import com.quanora.cosmos.persistence.pojos.Status;
import com.quanora.cosmos.persistence.pojos.Taggings;
import com.quanora.cosmos.persistence.sql.util.DatabaseUtilties;

import java.util.ArrayList;

import junit.framework.TestCase;

import org.apache.derby.client.am.Configuration;
import org.hibernate.SessionFactory;

/**
 * JUnit 3 test case: the runner picks up public methods whose names start with "test". setUp and
 * tearDown do nothing, so each run works against whatever the store selected by
 * PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL) already holds.
 */
public class DatabaseUtiltiesTest extends TestCase {

	DatabaseUtilties databaseUtilties;
	SessionFactory factory;
	Configuration config;	
	
	public DatabaseUtiltiesTest() {}
        
	@Override
	public void setUp() throws Exception {}

	@Override
	public void tearDown() throws Exception {}

	/**
	 * Runs as one sequential scenario, and each call's outcome feeds the next. Any response
	 * carrying an error message ends the test through fail with that message's text, so the
	 * store's own error is what JUnit reports.
	 */
	public void testAddSmokeSignalsDeploymentToDB() {	
		RegisterDeploymentRequest req = new RegisterDeploymentRequest();
		Deployments deployment  = new Deployments();			
		
		//==================================================================================================================
		// No existing deployment
		req.setCurrentOnly(true);
		// The SQL factory and its facade are fetched inside the test, and setUp does no
		// preparation, so the outcome depends on what that store already holds.
		PersistenceFactory persistenceFactory	=	PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL);
		RegisterDeploymentFacade facade			= 	persistenceFactory.registerDeployment();
		// This request has no deployment set; only the current-only flag is on. It asks the store
		// for its current deployment rather than registering one.
		RegisterDeploymentResponse response		= 	facade.registerDeployment(req);

		// Make sure first case is in tact
		if (	response!= null && 
				response.getErrorMessage() != null) {
			// getErrorMessage() returns an object, so its getMessage() text is what reaches fail.
			fail(response.getErrorMessage().getMessage());			
		}
		// Expects an empty answer, so this passes only while the store reports no current
		// deployment, as on a store with no prior registration.
		assertTrue(response.getDeployment() == null);
				

		//==================================================================================================================
		req  = new RegisterDeploymentRequest();
		// A new request and deployment replace the ones above; the first request is not reused for
		// the registration.
		deployment			= new Deployments();
		deployment.setDescription("Test Deployment Two");
		// Activation time is the current wall clock in epoch milliseconds.
		deployment.setActivateAt(System.currentTimeMillis());
		deployment.setNotes("Some deployment notes.");
		// The device list must exist before getDeploymentDevices() is appended to below; without
		// it those add calls would have no list to add to.
		deployment.setDeploymentDevices(new ArrayList<DeploymentDevices>());
		req.setDeployment(deployment);
		// One minute past now; for example, a clock reading of 1,000,000 ms gives 1,060,000.
		// Repeater1, repeater2 and endpoint1 all get this single value.
		long lastConn = System.currentTimeMillis()+60000;
		
		//=================================================================================================================
        /** Reciever **/
        Element receiver  = new Element();
        // This serial becomes the parent serial of repeater1 and endpoint1, so the receiver is the
        // root of the device tree.
        receiver.setSerialNumber("123456789");
        receiver.setBatteryPercentage(new Float(48.5));
        receiver.setSignalStrength(-1);
        // The module list is created empty here so the Wireless module can be added below; every
        // device in this test gets its own copy of the same pattern.
        receiver.setDeviceModules(new ArrayList<DeviceModules>());
        receiver.setShowOnMap(0);
 
        Products p1 = new Products();
        p1.setProduct("Smoke Signals Receiver");
        p1.setProductCode("ZW-RCVR");
        p1.setManufacturer("Onset Computer Corporation");      
        // The receiver's product is tagged with the RECEIVER device type and the SMOKE_SIGNALS
        // family; the repeaters and endpoint use REPEATER and ENDPOINT with the same family.
        p1.setDeviceTypeId(new DeviceType(DeviceType.DEVICE_TYPE.RECEIVER));
        p1.setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));
        receiver.setProductId(p1);
       
        receiver.setStatusId(new Status(Status.STATUS.ACTIVE));
        DeviceModules dm1 = new DeviceModules();
        Modules m1 = new Modules();
        m1.setModuleCode("Wireless");
        m1.setModuleDescription("Wireless");
        dm1.setModuleId(m1);
        receiver.getDeviceModules().add(dm1);
        
        // Links the deployment to the receiver. The back-reference to the deployment is set here,
        // and the forward link is made once the deployment's device list receives this object.
        DeploymentDevices ddReciever = new DeploymentDevices();
        ddReciever.setDeploymentId(deployment);
        ddReciever.setDeviceId(receiver);
        ddReciever.setLabel("Receiver");
        ddReciever.setIsActive(1);
        ddReciever.setDeploymentDeviceSensors(new ArrayList<DeploymentDeviceSensors>());
        
		/** Repeaters **/
		
		Element repeater1 = new Element();
        repeater1.setSerialNumber("23232323");
        repeater1.setBatteryPercentage(new Float(81));
        repeater1.setSignalStrength(3);
        repeater1.setDeviceModules(new ArrayList<DeviceModules>());
        repeater1.setShowOnMap(0);
        
        // Repeater1 reports to the receiver by serial number, not by object reference.
        repeater1.setParentSerialNumber((receiver.getSerialNumber()));
        //Set to the same time between devices
        repeater1.setLastConnectionTime(lastConn);
        
        Products p2 = new Products();
        p2.setProduct("Smoke Signals Repeater");
        p2.setProductCode("ZW-ROUTER");
        p2.setManufacturer("Onset Computer Corporation");        
        p2.setDeviceTypeId(new DeviceType(DeviceType.DEVICE_TYPE.REPEATER));
        p2.setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));
        repeater1.setProductId(p2);
       
        // Repeater1 is the only device here given LOST status; the receiver, repeater2, the
        // endpoint and all sensors are ACTIVE.
        repeater1.setStatusId(new Status(Status.STATUS.LOST));
        DeviceModules dm2 = new DeviceModules();
        Modules m2 = new Modules();
        m2.setModuleCode("Wireless");
        m2.setModuleDescription("Wireless");
        dm2.setModuleId(m2);
        repeater1.getDeviceModules().add(dm2);
        
        DeploymentDevices ddRepeater1 = new DeploymentDevices();
        ddRepeater1.setDeploymentId(deployment);
        ddRepeater1.setDeviceId(repeater1);
        ddRepeater1.setIsActive(1);
        ddRepeater1.setLabel("Repeater1");
        ddRepeater1.setDeploymentDeviceSensors(new ArrayList<DeploymentDeviceSensors>());
        		
        // The sensor reuses repeater1's serial and battery level and is told apart only by
        // sub-serial "1". The endpoint's sensors below follow the same scheme with sub-serials "1"
        // to "4".
        Element sensor1  = new Element();
        sensor1.setBatteryPercentage(repeater1.getBatteryPercentage());
        sensor1.setSerialNumber(repeater1.getSerialNumber());
        sensor1.setSubSerialNumber("1");
        
        Products p3 = new Products();
        p3.setProduct("Test Sensor Product");
        // This code ends in "-LOW", unlike the "ZW-INT-TMP1" used by p10 and p5, so repeater1's
        // sensor has a different product from the others.
        p3.setProductCode("ZW-INT-TMP1-LOW");
        p3.setManufacturer("Onset");           
        p3.setSensorTypeId(new SensorType(SensorType.SENSOR_TYPE.ANALOG));
        p3.setSensorFamilyId(new SensorFamily(SensorFamily.SENSOR_FAMILY.INTERNAL));
        p3.setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));
        p3.setDefaultMeasurementTypeId(new MeasurementTypes("temperature" , "temp"));
        
        sensor1.setProductId(p3);
        sensor1.setStatusId(new Status(Status.STATUS.ACTIVE));
        
        DeploymentDeviceSensors dds1 = new DeploymentDeviceSensors();
        // Each sensor link points back to its deployment device as well as being added to that
        // device's sensor list at the end of this block.
        dds1.setDeploymentDeviceId(ddRepeater1);
        dds1.setSensorId(sensor1);
        dds1.setIsActive(1);
        dds1.setLabel("Sensor1");
        dds1.setNotes("Repeater sensor notes.");
        dds1.setShowOnPlot(0);
        dds1.setLastMeasurementTime(System.currentTimeMillis());
        dds1.setLastMeasurementValue("23.19");
        dds1.setGroupTags(new ArrayList<GroupTags>());
        // This Taggings instance is later given again to gt9, so gt1 and gt9 share one tagging
        // object until the variable is reassigned for dds2.
        Taggings tagging = new Taggings();
        tagging.setName("First tag");
        GroupTags gt1 = new GroupTags(); 
        gt1.setTaggingId(tagging);        
        dds1.getGroupTags().add(gt1);        
        ddRepeater1.getDeploymentDeviceSensors().add(dds1);    
        
        //==============================================================================================
        Element repeater2 = new Element();
        repeater2.setSerialNumber("71717171");
        repeater2.setBatteryPercentage(new Float(95.2));
        repeater2.setSignalStrength(3);
        repeater2.setDeviceModules(new ArrayList<DeviceModules>());
        repeater2.setShowOnMap(0);
        
        // Repeater2's parent is repeater1, not the receiver, so the chain runs repeater2,
        // repeater1, receiver: two hops from the root.
        repeater2.setParentSerialNumber((repeater1.getSerialNumber()));
        //Set to the same time between devices
        repeater2.setLastConnectionTime(lastConn);
        
        // p9 carries the same field values as p2 but is a separate object, so each repeater holds
        // its own Products instance.
        Products p9 = new Products();
        p9.setProduct("Smoke Signals Repeater");
        p9.setProductCode("ZW-ROUTER");
        p9.setManufacturer("Onset Computer Corporation");        
        p9.setDeviceTypeId(new DeviceType(DeviceType.DEVICE_TYPE.REPEATER));
        p9.setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));

        
        repeater2.setProductId(p9);
       
        repeater2.setStatusId(new Status(Status.STATUS.ACTIVE));
        DeviceModules dm4 = new DeviceModules();
        Modules m4 = new Modules();
        m4.setModuleCode("Wireless");
        m4.setModuleDescription("Wireless");
        dm4.setModuleId(m4);
        repeater2.getDeviceModules().add(dm4);
        
        DeploymentDevices ddRepeater2 = new DeploymentDevices();
        ddRepeater2.setDeploymentId(deployment);
        ddRepeater2.setDeviceId(repeater2);
        ddRepeater2.setIsActive(1);
        ddRepeater2.setLabel("Repeater2");
        ddRepeater2.setDeploymentDeviceSensors(new ArrayList<DeploymentDeviceSensors>());
        
        Element sensor9  = new Element();
        sensor9.setBatteryPercentage(repeater2.getBatteryPercentage());
        // Like sensor1, this sensor takes its serial from the repeater it sits on, here
        // "71717171", with sub-serial "1".
        sensor9.setSerialNumber(repeater2.getSerialNumber());
        sensor9.setSubSerialNumber("1");
        
        Products p10 = new Products();
        p10.setProduct("Test Sensor Product");
        p10.setProductCode("ZW-INT-TMP1");
        p10.setManufacturer("Onset");           
        p10.setSensorTypeId(new SensorType(SensorType.SENSOR_TYPE.ANALOG));
        p10.setSensorFamilyId(new SensorFamily(SensorFamily.SENSOR_FAMILY.INTERNAL));
        p10.setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));
        p10.setDefaultMeasurementTypeId(new MeasurementTypes("temperature" , "temp"));
        
        sensor9.setProductId(p10);
        sensor9.setStatusId(new Status(Status.STATUS.ACTIVE));
        
        DeploymentDeviceSensors dds9 = new DeploymentDeviceSensors();
        dds9.setDeploymentDeviceId(ddRepeater2);
        dds9.setSensorId(sensor9);
        dds9.setIsActive(1);
        // Label "Sensor2" also appears on dds2 under the endpoint, so labels repeat across devices
        // in this graph.
        dds9.setLabel("Sensor2");
        dds9.setNotes("Repeater sensor notes.");
        dds9.setShowOnPlot(0);
        dds9.setLastMeasurementTime(System.currentTimeMillis());
        dds9.setLastMeasurementValue("28.19");
        dds9.setGroupTags(new ArrayList<GroupTags>());
        // Renames the same tagging object created for dds1, with the name it already has, and
        // attaches it to gt9.
        tagging.setName("First tag");
        GroupTags gt9 = new GroupTags(); 
        gt9.setTaggingId(tagging);        
        dds9.getGroupTags().add(gt9);         
        
        ddRepeater2.getDeploymentDeviceSensors().add(dds9);
		
        //=============================================================================================
		/** Endpoint **/
		
		Element endpoint1 = new Element();
		 // The endpoint's parent is the receiver directly, so it sits one hop from the root
		 // alongside repeater1.
		 endpoint1.setSerialNumber("45454545");
	     endpoint1.setBatteryPercentage(new Float(98.2));
	     endpoint1.setSignalStrength(2);
	     endpoint1.setDeviceModules(new ArrayList<DeviceModules>());
	     endpoint1.setShowOnMap(0);
	     endpoint1.setParentSerialNumber((receiver.getSerialNumber()));
	     //Set to the same time between devices
	     endpoint1.setLastConnectionTime(lastConn);
	        
	     Products p4 = new Products();
	     p4.setProduct("Smoke Signals Ext. Temp, Ext. RH, Ext. 3, Pulse 4");
	     p4.setProductCode("ZW-005");
	     p4.setManufacturer("Onset Computer Corporation");        
	     p4.setDeviceTypeId(new DeviceType(DeviceType.DEVICE_TYPE.ENDPOINT));
	     p4.setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));
	        
	     endpoint1.setProductId(p4);
	     endpoint1.setStatusId(new Status(Status.STATUS.ACTIVE));
	     
	     DeviceModules dm3 = new DeviceModules();
	     Modules m3 = new Modules();
	     m3.setModuleCode("Wireless");
	     m3.setModuleDescription("Wireless");
	     dm3.setModuleId(m3);
	     endpoint1.getDeviceModules().add(dm3);
	        
	     DeploymentDevices ddEndpoint1 = new DeploymentDevices();
	     ddEndpoint1.setDeploymentId(deployment);
	     ddEndpoint1.setDeviceId(endpoint1);
	     ddEndpoint1.setIsActive(1);
	     ddEndpoint1.setLabel("Endpoint1");
	     ddEndpoint1.setDeploymentDeviceSensors(new ArrayList<DeploymentDeviceSensors>());
		 
		 // Four sensors share the endpoint's serial and battery level and differ only in
		 // sub-serials "1" through "4", each with its own product.
		 Element sensor2  = new Element();
	     sensor2.setBatteryPercentage(endpoint1.getBatteryPercentage());
	     sensor2.setSerialNumber(endpoint1.getSerialNumber());
	     sensor2.setSubSerialNumber("1");
	     
	     Element sensor3  = new Element();
	     sensor3.setBatteryPercentage(endpoint1.getBatteryPercentage());
	     sensor3.setSerialNumber(endpoint1.getSerialNumber());
	     sensor3.setSubSerialNumber("2");
	     
	     Element sensor4  = new Element();
	     sensor4.setBatteryPercentage(endpoint1.getBatteryPercentage());
	     sensor4.setSerialNumber(endpoint1.getSerialNumber());
	     sensor4.setSubSerialNumber("3");
	     
	     Element sensor5  = new Element();
	     sensor5.setBatteryPercentage(endpoint1.getBatteryPercentage());
	     sensor5.setSerialNumber(endpoint1.getSerialNumber());
	     sensor5.setSubSerialNumber("4");
	     
	     // p5 reuses the product code of p10, so two separate Products objects here carry the code
	     // "ZW-INT-TMP1".
	     Products p5 = new Products();
	     p5.setProduct("Test Sensor Product");
	     p5.setProductCode("ZW-INT-TMP1");
	     p5.setManufacturer("Onset");           
	     p5.setSensorTypeId(new SensorType(SensorType.SENSOR_TYPE.ANALOG));
	     p5.setSensorFamilyId(new SensorFamily(SensorFamily.SENSOR_FAMILY.INTERNAL));
	     p5.setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));
	     p5.setDefaultMeasurementTypeId(new MeasurementTypes("temperature" , "temp"));
	     
	     sensor2.setProductId(p5);
	     
	     Products p6 = new Products();
	     p6.setProduct("Test Sensor Product");
	     p6.setProductCode("ZW-INT-RH1");
	     p6.setManufacturer("Onset");           
	     p6.setSensorTypeId(new SensorType(SensorType.SENSOR_TYPE.ANALOG));
	     p6.setSensorFamilyId(new SensorFamily(SensorFamily.SENSOR_FAMILY.INTERNAL));
	     p6.setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));
	     p6.setDefaultMeasurementTypeId(new MeasurementTypes("rh" , "rh"));
	     
	     sensor3.setProductId(p6);

	     Products p7 = new Products();
	     p7.setProduct("External Analog Port");
	     p7.setProductCode("SS-EXT-ANALOG");
	     p7.setManufacturer("Onset");           
	     p7.setSensorTypeId(new SensorType(SensorType.SENSOR_TYPE.ANALOG));
	     p7.setSensorFamilyId(new SensorFamily(SensorFamily.SENSOR_FAMILY.EXTERNAL));
	     // The two external-port products also set model number, scalability, string working
	     // ranges and channel type; the internal-sensor products leave these unset.
	     p7.setModelNumber("N/A");
	     p7.setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));
	     p7.setIsScalable(0);
	     p7.setWorkingRangeHi("0");
	     p7.setWorkingRangeLo("0");
	     MeasurementTypes mt3 = new MeasurementTypes("voltage" , "voltage");
	     p7.setDefaultMeasurementTypeId(mt3);
	     p7.setChannelType(0);
	     
	     sensor4.setProductId(p7);
	     
	     Products p8 = new Products();
	     p8.setProduct("External Pulse Port");
	     p8.setProductCode("SS-EXT-PULSE");
	     p8.setManufacturer("Onset");           
	     // Only this product uses the PULSE sensor type; all others use ANALOG.
	     p8.setSensorTypeId(new SensorType(SensorType.SENSOR_TYPE.PULSE));
	     p8.setSensorFamilyId(new SensorFamily(SensorFamily.SENSOR_FAMILY.EXTERNAL));
	     p8.setModelNumber("N/A");
	     p8.setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));
	     p8.setIsScalable(0);
	     p8.setWorkingRangeHi("0");
	     p8.setWorkingRangeLo("0");
	     MeasurementTypes mt4 = new MeasurementTypes("counts" , "counts");
	     p8.setDefaultMeasurementTypeId(mt4);
	     p8.setChannelType(0);
	     
	     sensor5.setProductId(p8);
	     
	     // Statuses for the endpoint's four sensors are set together here, after all their
	     // products are assigned.
	     sensor2.setStatusId(new Status(Status.STATUS.ACTIVE));
	     sensor3.setStatusId(new Status(Status.STATUS.ACTIVE));
	     sensor4.setStatusId(new Status(Status.STATUS.ACTIVE));
	     sensor5.setStatusId(new Status(Status.STATUS.ACTIVE));


        DeploymentDeviceSensors dds2 = new DeploymentDeviceSensors();
        dds2.setDeploymentDeviceId(ddEndpoint1);
        dds2.setSensorId(sensor2);
        dds2.setIsActive(1);
        dds2.setLabel("Sensor2");
        dds2.setNotes("Some sensor notes.");
        dds2.setShowOnPlot(0);
        dds2.setLastMeasurementTime(System.currentTimeMillis());
        dds2.setLastMeasurementValue("19.78");
        dds2.setGroupTags(new ArrayList<GroupTags>());
        // A fresh Taggings instance replaces the shared one, so dds2's tag is a separate object
        // named "Second tag".
        tagging = new Taggings();
        tagging.setName("Second tag");
        GroupTags gt2 = new GroupTags(); 
        gt2.setTaggingId(tagging);
        dds2.getGroupTags().add(gt2);         
        
        
        // dds3 gets an empty group-tag list and no tagging.
        DeploymentDeviceSensors dds3 = new DeploymentDeviceSensors();
        dds3.setDeploymentDeviceId(ddEndpoint1);
        dds3.setSensorId(sensor3);
        dds3.setIsActive(1);
        dds3.setLabel("Sensor3");
        dds3.setNotes("Some sensor notes.");
        dds3.setShowOnPlot(0);
        dds3.setLastMeasurementTime(System.currentTimeMillis());
        dds3.setLastMeasurementValue("45.11");
        dds3.setGroupTags(new ArrayList<GroupTags>());
        
        
        // dds4 has no last measurement time or value set, unlike dds1, dds9, dds2 and dds3.
        DeploymentDeviceSensors dds4 = new DeploymentDeviceSensors();
        dds4.setDeploymentDeviceId(ddEndpoint1);
        dds4.setSensorId(sensor4);
        dds4.setIsActive(1);
        dds4.setLabel("Sensor4");
        dds4.setNotes("Some sensor notes.");
        dds4.setShowOnPlot(0);
        dds4.setGroupTags(new ArrayList<GroupTags>());
                
        
        // dds5 sets neither measurements nor a group-tag list, so its tags are whatever a new
        // DeploymentDeviceSensors starts with.
        DeploymentDeviceSensors dds5 = new DeploymentDeviceSensors();
        dds5.setDeploymentDeviceId(ddEndpoint1);
        dds5.setSensorId(sensor5);
        dds5.setIsActive(1);
        dds5.setNotes("Some sensor notes.");
        dds5.setLabel("Sensor5");
        
        dds5.setShowOnPlot(0);
        
        // The four sensors are attached in sub-serial order, 1 to 4.
        ddEndpoint1.getDeploymentDeviceSensors().add(dds2);
        ddEndpoint1.getDeploymentDeviceSensors().add(dds3);
        ddEndpoint1.getDeploymentDeviceSensors().add(dds4);
        ddEndpoint1.getDeploymentDeviceSensors().add(dds5);
        
        //================================================================================================================
        //Build the deployment
        deployment.getDeploymentDevices().add(ddReciever);
        // Devices are appended in the order receiver, repeater1, repeater2, endpoint1. req already
        // holds this deployment object, so the request sees these additions.
        deployment.getDeploymentDevices().add(ddRepeater1);
        deployment.getDeploymentDevices().add(ddRepeater2);
        deployment.getDeploymentDevices().add(ddEndpoint1);
		   
		// Register the deployment
		persistenceFactory	=	PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL);
		// The facade is fetched again from a new factory call; the re-registration and
		// current-only calls below keep using this one.
		facade =   persistenceFactory.registerDeployment();
		// Sends the whole graph in one call.
		response = facade.registerDeployment(req);

		if (response!= null &&
				response.getErrorMessage() != null) {
			fail(response.getErrorMessage().getMessage());			
		} else { 
		  // The deployment returned by the store replaces the hand-built one and goes back into
		  // the same request, so the next call re-registers the store's version.
		  deployment=response.getDeployment();
		  req.setDeployment(deployment);
		}
		
		//Re-register the deployment
		response = facade.registerDeployment(req);

		// Registering the same deployment a second time must also come back without an error
		// message.
		if (response!= null &&
				response.getErrorMessage() != null) {
			fail(response.getErrorMessage().getMessage());			
		} 
				
		//Register returning current deployment
		req  = new RegisterDeploymentRequest();
		// The same current-only request as the first call, on a new request object with no
		// deployment set.
		req.setCurrentOnly(true);		
		response = facade.registerDeployment(req);

		if (response!= null &&
				response.getErrorMessage() != null) {
			fail(response.getErrorMessage().getMessage());			
		} 
		// The opposite of the first assertion: after the registration above, the store must now
		// return a current deployment.
		assertTrue(response.getDeployment() !=null);		
		
		
		
	}//End of testAddSmokeSignalsDeploymentToDB
	
}//End of DatabaseUtiltiesTest
