/*
 * Builds request object graphs in memory, without touching the store. deployment creates the
 * deployment with its Connection and Logging intervals and its three devices, one call to device
 * each, then gives the endpoint two sensors through sensor. Every child is pointed back at its
 * parent as well as added to the parent's list, so both directions are set before the graph is
 * registered. Tag names, product codes and serials are what the store tests look for afterwards.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.*;

import java.util.ArrayList;

/** A small request deployment on seeded products: receiver R100, repeater P200, endpoint E300 with sensors 1 and 2. */
public class Sample {

	/** The device serial numbers start with prefix. */
	public static Deployments deployment(String description, long activateAt, String prefix) {
		Deployments deployment = new Deployments();
		deployment.setDescription(description);
		deployment.setActivateAt(activateAt);
		deployment.setDeploymentDevices(new ArrayList<DeploymentDevices>());
		deployment.setDeploymentIntervals(new ArrayList<DeploymentIntervals>());
		// The interval type is given only by its description; Connection gets 600 and Logging gets
		// 60.
		for (String type : new String[] {"Connection", "Logging"}) {
			DeploymentIntervals interval = new DeploymentIntervals();
			interval.setIntervalTypeId(new IntervalType());
			interval.getIntervalTypeId().setDescription(type);
			interval.setDeploymentId(deployment);
			interval.setAmount(type.equals("Logging") ? 60 : 600);
			deployment.getDeploymentIntervals().add(interval);
		}
		// The receiver has no parent; the repeater and the endpoint name the receiver's serial as
		// their parent.
		device(deployment, prefix + "R100", null, DeviceType.DEVICE_TYPE.RECEIVER, "ZW-RCVR");
		device(deployment, prefix + "P200", prefix + "R100", DeviceType.DEVICE_TYPE.REPEATER, "ZW-ROUTER");
		DeploymentDevices endpoint = device(deployment, prefix + "E300", prefix + "R100", DeviceType.DEVICE_TYPE.ENDPOINT, "ZW-005");
		// Tag names A and B are what LookupFacadesTest lists, in that order, after registering
		// this deployment.
		sensor(endpoint, "1", "ZW-INT-TMP1", "temperature", "Tag A");
		sensor(endpoint, "2", "ZW-INT-RH1", "rh", "Tag B");
		return deployment;
	}

	/**
	 * Each call makes a fresh one-element list, so no position list is shared between devices or
	 * sensors; every position is at (1, 2, 0).
	 */
	private static ArrayList<Positions> position(String name) {
		Positions position = new Positions();
		position.setName(name);
		position.setX(1f);
		position.setY(2f);
		position.setZ(0f);
		ArrayList<Positions> positions = new ArrayList<Positions>();
		positions.add(position);
		return positions;
	}

	private static DeploymentDevices device(Deployments deployment, String serial, String parent, DeviceType.DEVICE_TYPE type, String code) {
		Element device = new Element();
		device.setSerialNumber(serial);
		device.setParentSerialNumber(parent);
		device.setBatteryPercentage(90f);
		device.setSignalStrength(3);
		device.setProductId(new Products());
		// A device product carries only its code, device type and device family.
		device.getProductId().setProductCode(code);
		device.getProductId().setDeviceTypeId(new DeviceType(type));
		device.getProductId().setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));
		device.setStatusId(new Status(Status.STATUS.ACTIVE));
		DeviceModules deviceModule = new DeviceModules();
		deviceModule.setModuleId(new Modules());
		deviceModule.getModuleId().setModuleCode("Wireless");
		deviceModule.getModuleId().setModuleDescription("Wireless");
		device.setDeviceModules(new ArrayList<DeviceModules>());
		device.getDeviceModules().add(deviceModule);
		device.setDeviceIntervals(new ArrayList<DeviceIntervals>());
		// The device's own intervals, 300 and 30, differ from the deployment's 600 and 60, and its
		// interval list stays empty.
		device.setConnectionInterval(300);
		device.setLoggingInterval(30);

		DeploymentDevices dd = new DeploymentDevices();
		dd.setDeploymentId(deployment);
		dd.setDeviceId(device);
		// The label is the serial, and the device is marked active with 1.
		dd.setLabel(serial);
		dd.setIsActive(1);
		dd.setDeploymentDeviceSensors(new ArrayList<DeploymentDeviceSensors>());
		dd.setPositions(position("at " + serial));
		deployment.getDeploymentDevices().add(dd);
		return dd;
	}

	public static void sensor(DeploymentDevices dd, String sub, String code, String measurement, String tag) {
		Element sensor = new Element();
		// The sensor element takes the device's serial as its serial and sub as its sub serial.
		sensor.setSerialNumber(dd.getDeviceId().getSerialNumber());
		sensor.setSubSerialNumber(sub);
		Products product = new Products();
		product.setProductCode(code);
		product.setSensorTypeId(new SensorType(SensorType.SENSOR_TYPE.ANALOG));
		product.setSensorFamilyId(new SensorFamily(SensorFamily.SENSOR_FAMILY.INTERNAL));
		product.setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));
		// The measurement name is passed for both constructor arguments.
		product.setDefaultMeasurementTypeId(new MeasurementTypes(measurement, measurement));
		sensor.setProductId(product);
		sensor.setStatusId(new Status(Status.STATUS.ACTIVE));

		DeploymentDeviceSensors dds = new DeploymentDeviceSensors();
		dds.setDeploymentDeviceId(dd);
		dds.setSensorId(sensor);
		dds.setIsActive(1);
		dds.setLabel("Sensor " + sub);
		dds.setPositions(position("sensor " + sub));
		// Each sensor gets one group tag whose tagging carries only a name.
		GroupTags groupTag = new GroupTags();
		groupTag.setTaggingId(new Taggings());
		groupTag.getTaggingId().setName(tag);
		dds.setGroupTags(new ArrayList<GroupTags>());
		dds.getGroupTags().add(groupTag);
		dd.getDeploymentDeviceSensors().add(dds);
	}
}
