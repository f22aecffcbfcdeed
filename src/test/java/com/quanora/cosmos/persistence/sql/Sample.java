package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.DeploymentDeviceSensors;
import com.quanora.cosmos.persistence.pojos.DeploymentDevices;
import com.quanora.cosmos.persistence.pojos.DeploymentIntervals;
import com.quanora.cosmos.persistence.pojos.Deployments;
import com.quanora.cosmos.persistence.pojos.DeviceFamily;
import com.quanora.cosmos.persistence.pojos.DeviceModules;
import com.quanora.cosmos.persistence.pojos.DeviceType;
import com.quanora.cosmos.persistence.pojos.Element;
import com.quanora.cosmos.persistence.pojos.GroupTags;
import com.quanora.cosmos.persistence.pojos.IntervalType;
import com.quanora.cosmos.persistence.pojos.MeasurementTypes;
import com.quanora.cosmos.persistence.pojos.Modules;
import com.quanora.cosmos.persistence.pojos.Positions;
import com.quanora.cosmos.persistence.pojos.Products;
import com.quanora.cosmos.persistence.pojos.SensorFamily;
import com.quanora.cosmos.persistence.pojos.SensorType;
import com.quanora.cosmos.persistence.pojos.Status;
import com.quanora.cosmos.persistence.pojos.Taggings;

import java.util.ArrayList;

/** Builds a small request deployment from seeded products: a receiver, a repeater and an endpoint with two sensors. */
public class Sample {

	/** Devices are named prefix + R100 (receiver), P200 (repeater) and E300 (endpoint, sensors 1 and 2). */
	public static Deployments deployment(String description, long activateAt, String prefix) {
		Deployments deployment = new Deployments();
		deployment.setDescription(description);
		deployment.setActivateAt(activateAt);
		deployment.setNotes("notes");
		deployment.setDeploymentDevices(new ArrayList<DeploymentDevices>());
		deployment.setDeploymentIntervals(new ArrayList<DeploymentIntervals>());
		interval(deployment, "Connection", 600);
		interval(deployment, "Logging", 60);
		device(deployment, prefix + "R100", null, DeviceType.DEVICE_TYPE.RECEIVER, "ZW-RCVR");
		device(deployment, prefix + "P200", prefix + "R100", DeviceType.DEVICE_TYPE.REPEATER, "ZW-ROUTER");
		DeploymentDevices endpoint = device(deployment, prefix + "E300", prefix + "R100", DeviceType.DEVICE_TYPE.ENDPOINT, "ZW-005");
		sensor(endpoint, "1", "ZW-INT-TMP1", "temperature", "Tag A");
		sensor(endpoint, "2", "ZW-INT-RH1", "rh", "Tag B");
		return deployment;
	}

	private static void interval(Deployments deployment, String type, int amount) {
		DeploymentIntervals interval = new DeploymentIntervals();
		IntervalType intervalType = new IntervalType();
		intervalType.setDescription(type);
		interval.setIntervalTypeId(intervalType);
		interval.setDeploymentId(deployment);
		interval.setAmount(amount);
		deployment.getDeploymentIntervals().add(interval);
	}

	private static Positions position(String name) {
		Positions position = new Positions();
		position.setName(name);
		position.setX(1f);
		position.setY(2f);
		position.setZ(0f);
		return position;
	}

	public static DeploymentDevices device(Deployments deployment, String serial, String parent, DeviceType.DEVICE_TYPE type, String code) {
		Element device = new Element();
		device.setSerialNumber(serial);
		device.setParentSerialNumber(parent);
		device.setBatteryPercentage(90f);
		device.setSignalStrength(3);
		device.setShowOnMap(0);
		Products product = new Products();
		product.setProductCode(code);
		product.setDeviceTypeId(new DeviceType(type));
		product.setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));
		device.setProductId(product);
		device.setStatusId(new Status(Status.STATUS.ACTIVE));
		device.setDeviceModules(new ArrayList<DeviceModules>());
		Modules module = new Modules();
		module.setModuleCode("Wireless");
		module.setModuleDescription("Wireless");
		DeviceModules deviceModule = new DeviceModules();
		deviceModule.setModuleId(module);
		device.getDeviceModules().add(deviceModule);
		device.setDeviceIntervals(new ArrayList());
		device.setConnectionInterval(300);
		device.setLoggingInterval(30);

		DeploymentDevices dd = new DeploymentDevices();
		dd.setDeploymentId(deployment);
		dd.setDeviceId(device);
		dd.setLabel(serial);
		dd.setIsActive(1);
		dd.setDeploymentDeviceSensors(new ArrayList<DeploymentDeviceSensors>());
		dd.setPositions(new ArrayList<Positions>());
		dd.getPositions().add(position("at " + serial));
		deployment.getDeploymentDevices().add(dd);
		return dd;
	}

	public static DeploymentDeviceSensors sensor(DeploymentDevices dd, String sub, String code, String measurement, String tag) {
		Element sensor = new Element();
		sensor.setSerialNumber(dd.getDeviceId().getSerialNumber());
		sensor.setSubSerialNumber(sub);
		Products product = new Products();
		product.setProductCode(code);
		product.setSensorTypeId(new SensorType(SensorType.SENSOR_TYPE.ANALOG));
		product.setSensorFamilyId(new SensorFamily(SensorFamily.SENSOR_FAMILY.INTERNAL));
		product.setDeviceFamilyId(new DeviceFamily(DeviceFamily.FAMILY.SMOKE_SIGNALS));
		product.setDefaultMeasurementTypeId(new MeasurementTypes(measurement, measurement));
		sensor.setProductId(product);
		sensor.setStatusId(new Status(Status.STATUS.ACTIVE));

		DeploymentDeviceSensors dds = new DeploymentDeviceSensors();
		dds.setDeploymentDeviceId(dd);
		dds.setSensorId(sensor);
		dds.setIsActive(1);
		dds.setLabel("Sensor " + sub);
		dds.setShowOnPlot(1);
		dds.setPositions(new ArrayList<Positions>());
		dds.getPositions().add(position("sensor " + sub));
		dds.setGroupTags(new ArrayList<GroupTags>());
		Taggings tagging = new Taggings();
		tagging.setName(tag);
		GroupTags groupTag = new GroupTags();
		groupTag.setTaggingId(tagging);
		dds.getGroupTags().add(groupTag);
		dd.getDeploymentDeviceSensors().add(dds);
		return dds;
	}
}
