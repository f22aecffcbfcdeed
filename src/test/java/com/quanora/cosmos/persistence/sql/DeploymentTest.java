package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.PersistenceFactory;
import com.quanora.cosmos.persistence.TestStore;
import com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade;
import com.quanora.cosmos.persistence.pojos.DeploymentDeviceSensors;
import com.quanora.cosmos.persistence.pojos.DeploymentDevices;
import com.quanora.cosmos.persistence.pojos.Deployments;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceRequest;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceResponse;
import com.quanora.cosmos.persistence.pojos.Element;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentResponse;
import com.quanora.cosmos.persistence.sql.util.DeepCopy;

import junit.framework.TestCase;

public class DeploymentTest extends TestCase {

	static {
		TestStore.fresh("DeploymentTest");
	}

	private final PersistenceFactory factory = PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL);

	private RegisterDeploymentResponse register(Deployments deployment, boolean currentOnly) {
		RegisterDeploymentRequest req = new RegisterDeploymentRequest();
		req.setDeployment(deployment);
		if (currentOnly) {
			req.setCurrentOnly(true);
		}
		return factory.registerDeployment().registerDeployment(req);
	}

	private static Deployments registered(RegisterDeploymentResponse response) {
		if (response.getErrorMessage() != null) {
			fail(response.getErrorMessage().getCode() + " " + response.getErrorMessage().getMessage());
		}
		return response.getDeployment();
	}

	private static int count(String sql) {
		return ((Number) TestStore.value(sql)).intValue();
	}

	public void testFactoryChoosesTheBackend() {
		assertTrue(factory.registerDeployment() instanceof SqlRegisterDeploymentFacade);
		assertTrue(factory.insertObservation() instanceof SqlInsertObservationFacade);
		assertTrue(factory.getObservation() instanceof SqlGetObservationFacade);
		assertTrue(factory.describeDevice() instanceof SqlDescribeDeviceFacade);
		assertTrue(factory.getCapabilities() instanceof SqlGetCapabilitiesFacade);
		assertNull(PersistenceFactory.getPersistenceFactory(PersistenceFactory.SOSWEBSERVICE).registerDeployment()
				.registerDeployment(new RegisterDeploymentRequest()));
	}

	public void testRegisterReadCurrentAndReRegister() {
		Deployments stored = registered(register(Sample.deployment("Site A", 1000L, "A"), false));
		assertNotNull(stored.getId());
		assertEquals(2, stored.getDeploymentIntervals().size());
		assertEquals(Integer.valueOf(600), stored.getConnectionInterval());
		assertEquals(3, stored.getDeploymentDevices().size());
		DeploymentDevices endpoint = stored.findDeviceSerial("AE300");
		Element device = endpoint.getDeviceId();
		assertEquals("AR100", device.getParentSerialNumber());
		assertEquals(Integer.valueOf(300), device.getConnectionInterval());
		assertEquals(1, device.getDeviceModules().size());
		assertEquals(1, endpoint.getPositions().size());
		assertEquals(2, endpoint.getDeploymentDeviceSensors().size());
		DeploymentDeviceSensors dds = endpoint.findSensorSerial("AE300", "1");
		assertEquals("Tag A", ((com.quanora.cosmos.persistence.pojos.GroupTags) dds.getGroupTags().get(0)).getTaggingId().getName());
		assertEquals(1, dds.getPositions().size());

		RegisterDeploymentRequest current = new RegisterDeploymentRequest();
		current.setCurrentOnly(true);
		assertEquals(stored.getId(), registered(factory.registerDeployment().registerDeployment(current)).getId());

		endpoint.setLabel("Endpoint renamed");
		device.setBatteryPercentage(50f);
		dds.setLabel("Sensor renamed");
		Deployments again = registered(register(stored, false));
		DeploymentDevices endpointAgain = again.findDeviceSerial("AE300");
		assertEquals("Endpoint renamed", endpointAgain.getLabel());
		assertEquals(50f, endpointAgain.getDeviceId().getBatteryPercentage());
		assertEquals("Sensor renamed", endpointAgain.findSensorSerial("AE300", "1").getLabel());
		assertEquals(3, count("select count(*) from deployment_devices where deployment_id = " + stored.getId()));
		assertEquals(2, count("select count(*) from deployment_device_sensors where deployment_device_id = " + endpoint.getId()));
	}

	private static String code(RegisterDeploymentResponse response) {
		return response.getErrorMessage() == null ? null : response.getErrorMessage().getCode();
	}

	public void testInvalidRequestsComeBackWithTheirCodes() {
		assertEquals("DB-024", code(register(null, false)));
		assertEquals("DB-012", code(register(Sample.deployment("", 2000L, "V"), false)));

		Deployments noLogging = Sample.deployment("Site V", 2000L, "V");
		noLogging.getDeploymentIntervals().remove(1);
		assertEquals("DB-042", code(register(noLogging, false)));

		Deployments emptyModule = Sample.deployment("Site V", 2000L, "V");
		Element receiver = ((DeploymentDevices) emptyModule.getDeploymentDevices().get(0)).getDeviceId();
		((com.quanora.cosmos.persistence.pojos.DeviceModules) receiver.getDeviceModules().get(0)).getModuleId().setModuleCode("");
		assertEquals("DB-019", code(register(emptyModule, false)));

		Deployments emptySub = Sample.deployment("Site V", 2000L, "V");
		DeploymentDevices endpoint = emptySub.findDeviceSerial("VE300");
		((DeploymentDeviceSensors) endpoint.getDeploymentDeviceSensors().get(1)).getSensorId().setSubSerialNumber("");
		assertEquals("DB-022", code(register(emptySub, false)));
	}

	public void testDescribeCapabilitiesDeploymentDeviceAndDeepCopy() {
		Deployments first = registered(register(Sample.deployment("Site D1", 3000L, "D"), false));
		Deployments second = Sample.deployment("Site D2", 4000L, "D");
		second.getDeploymentDevices().remove(second.findDeviceSerial("DP200"));
		second = registered(register(second, false));

		DescribeDeviceRequest req = new DescribeDeviceRequest();
		req.setSerialNumber("DE300");
		DescribeDeviceResponse all = factory.describeDevice().describeDevice(req);
		assertNull(all.getErrorMessage());
		assertEquals(2, all.getDeployments().size());
		req.setCurrentOnly(true);
		DescribeDeviceResponse current = factory.describeDevice().describeDevice(req);
		assertEquals(1, current.getDeployments().size());
		assertEquals(second.getId(), ((Deployments) current.getDeployments().get(0)).getId());
		req.setSerialNumber("DP200");
		assertEquals("DB-001", factory.describeDevice().describeDevice(req).getErrorMessage().getCode());
		req.setSerialNumber("nothing");
		assertEquals("DB-002", factory.describeDevice().describeDevice(req).getErrorMessage().getCode());

		assertTrue(factory.getCapabilities().getCapabilities().getDeployments().size() >= 2);

		SqlDeploymentDevicesFacade devices = new SqlDeploymentDevicesFacade();
		DeploymentDevices dd = devices.getDeploymentDeviceBySerialNumber("DE300");
		assertEquals(second.getId(), dd.getDeploymentId().getId());
		assertNull(devices.getDeploymentDeviceBySerialNumber("DP200"));

		Deployments copy = DeepCopy.copy(second);
		assertNotSame(second, copy);
		assertEquals(second.getId(), copy.getId());
		assertEquals(2, copy.getDeploymentDevices().size());
		assertNotSame(second.getDeploymentDevices().get(0), copy.getDeploymentDevices().get(0));
		Element endpointCopy = DeepCopy.copy(copy.findDeviceSerial("DE300").getDeviceId());
		assertEquals("DE300", endpointCopy.getSerialNumber());
		assertEquals(1, endpointCopy.getDeploymentDevices().size());
		assertEquals(first.getId(), first.getId());
	}
}
