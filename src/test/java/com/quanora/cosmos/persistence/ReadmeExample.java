/*
 * Runs the SQL facades of the persistence factory end to end. It builds a deployment of one
 * endpoint and one temperature sensor and registers it, then stores three readings under the
 * registered sensor's serial lookup id and reads them back by that id. Last, it lists the current
 * deployment of device 10001. The element helper gives each element a serial, a product code and
 * an active status, and every step after registration uses the serial and lookup id registered
 * first.
 */
package com.quanora.cosmos.persistence;

import com.quanora.cosmos.persistence.pojos.*;
import com.quanora.cosmos.persistence.sql.util.DatabaseLogging;

import java.util.ArrayList;
import java.util.List;

/** Registers an endpoint with one sensor, stores three readings, reads them back and describes the device. */
public class ReadmeExample {

	public static void main(String[] args) {
		DatabaseLogging.getInstance();
		// Every facade used below comes from this one SQL-backed factory.
		PersistenceFactory factory = PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL);

		// An endpoint and its sensor, both of seeded products, found by product code and type
		Element endpoint = element("10001", null, "ZW-005");
		endpoint.getProductId().setDeviceTypeId(new DeviceType(DeviceType.DEVICE_TYPE.ENDPOINT));
		endpoint.setBatteryPercentage(95f);
		endpoint.setSignalStrength(3);
		Element sensor = element("10001", "1", "ZW-INT-TMP1");
		sensor.getProductId().setSensorTypeId(new SensorType(SensorType.SENSOR_TYPE.ANALOG));
		sensor.getProductId().setDefaultMeasurementTypeId(new MeasurementTypes("temperature", "temp"));
		DeploymentDevices dd = new DeploymentDevices();
		dd.setDeviceId(endpoint);
		DeploymentDeviceSensors dds = new DeploymentDeviceSensors();
		dds.setDeploymentDeviceId(dd);
		dds.setSensorId(sensor);
		// List.of gives an unmodifiable list, so it is wrapped in an ArrayList, which can be
		// changed.
		dd.setDeploymentDeviceSensors(new ArrayList<>(List.of(dds)));
		Deployments deployment = new Deployments();
		deployment.setDescription("Greenhouse");
		deployment.setActivateAt(System.currentTimeMillis());
		deployment.setDeploymentDevices(new ArrayList<>(List.of(dd)));
		RegisterDeploymentRequest register = new RegisterDeploymentRequest();
		register.setDeployment(deployment);
		// The response carries the stored deployment, whose stored id is printed next.
		Deployments stored = factory.registerDeployment().registerDeployment(register).getDeployment();
		System.out.println("registered " + stored.getDescription() + " as deployment " + stored.getId());

		String id = dds.getSerialLookupId(); // "10001:10001-1"
		List<Observation> readings = new ArrayList<>();
		for (String value : new String[] {"21.5", "22.0", "22.4"}) {
			Observation o = new Observation();
			o.setDeploymentDeviceSensorId(id);
			// Adding the list size (0, 1, 2) keeps the three timestamps apart even when the clock
			// has not moved between iterations.
			o.setTimestamp(System.currentTimeMillis() + readings.size());
			o.setValue(value);
			o.setMeasurementType("temperature");
			o.setUnitOfMeasurement("C");
			readings.add(o);
		}
		InsertObservationRequest insert = new InsertObservationRequest();
		insert.setObservations(readings);
		// Prints the response's error message as it is; the example goes on whether or not one is
		// set.
		System.out.println("insert error: " + factory.insertObservation().insertObservation(insert).getErrorMessage());

		GetObservationRequest get = new GetObservationRequest();
		get.setDeploymentDeviceSensorIds(List.of(id));
		for (Observation o : factory.getObservation().getObservation(get).getObservations()) {
			System.out.println("read " + o.getDeploymentDeviceSensorId() + " at " + o.getTimestamp() + ": " + o.getValue() + " " + o.getUnitOfMeasurement());
		}

		DescribeDeviceRequest describe = new DescribeDeviceRequest();
		describe.setSerialNumber("10001");
		// With currentOnly set, only the deployment the device is currently in is listed.
		describe.setCurrentOnly(true);
		for (Deployments d : factory.describeDevice().describeDevice(describe).getDeployments()) {
			System.out.println("device 10001 is in the current deployment " + d.getDescription());
		}
		System.exit(0); // stops the Derby network server the first call started
	}

	/**
	 * Builds an element whose product holds only a product code; the caller adds the device or
	 * sensor type afterwards.
	 */
	private static Element element(String serial, String subSerial, String productCode) {
		Element element = new Element();
		element.setSerialNumber(serial);
		element.setSubSerialNumber(subSerial);
		element.setProductId(new Products());
		element.getProductId().setProductCode(productCode);
		element.setStatusId(new Status(Status.STATUS.ACTIVE));
		return element;
	}
}
