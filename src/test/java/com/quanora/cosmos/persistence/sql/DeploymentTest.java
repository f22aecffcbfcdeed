/*
 * Tests registering, re-registering, describing and copying deployments through the SQL facades of
 * the persistence factory, on a store of its own. The register helper wraps a deployment and the
 * currentOnly flag into a request. stored fails the test on any error, and code returns only the
 * error code. Deployments come from the Sample builder, whose last argument starts the serials it
 * uses ("A" gives AE300 and AR100). A later registration of the same serials becomes the current
 * deployment, and the describe test relies on this.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.PersistenceFactory;
import com.quanora.cosmos.persistence.TestStore;
import com.quanora.cosmos.persistence.pojos.DeploymentDeviceSensors;
import com.quanora.cosmos.persistence.pojos.DeploymentDevices;
import com.quanora.cosmos.persistence.pojos.Deployments;
import com.quanora.cosmos.persistence.pojos.DescribeDeviceRequest;
import com.quanora.cosmos.persistence.pojos.DeviceModules;
import com.quanora.cosmos.persistence.pojos.Element;
import com.quanora.cosmos.persistence.pojos.GroupTags;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentResponse;
import com.quanora.cosmos.persistence.sql.util.DeepCopy;

import java.util.List;

import junit.framework.TestCase;

public class DeploymentTest extends TestCase {

	static {
		TestStore.fresh("DeploymentTest");
	}

	private final PersistenceFactory factory = PersistenceFactory.getPersistenceFactory(PersistenceFactory.SQL);

	private RegisterDeploymentResponse register(Deployments deployment, Boolean currentOnly) {
		RegisterDeploymentRequest req = new RegisterDeploymentRequest();
		req.setDeployment(deployment);
		req.setCurrentOnly(currentOnly);
		return factory.registerDeployment().registerDeployment(req);
	}

	private static Deployments stored(RegisterDeploymentResponse response) {
		// Fails with both the code and the message, so a rejected sample shows why.
		if (response.getErrorMessage() != null) {
			fail(response.getErrorMessage().getCode() + " " + response.getErrorMessage().getMessage());
		}
		return response.getDeployment();
	}

	private static String code(RegisterDeploymentResponse response) {
		return response.getErrorMessage() == null ? null : response.getErrorMessage().getCode();
	}

	public void testFactoryChoosesTheBackend() {
		assertTrue(factory.registerDeployment() instanceof SqlRegisterDeploymentFacade);
		assertTrue(factory.insertObservation() instanceof SqlInsertObservationFacade);
		assertTrue(factory.getObservation() instanceof SqlGetObservationFacade);
		assertTrue(factory.describeDevice() instanceof SqlDescribeDeviceFacade);
		assertTrue(factory.getCapabilities() instanceof SqlGetCapabilitiesFacade);
		// The web-service backend's register facade is expected to return null for an empty
		// request.
		assertNull(PersistenceFactory.getPersistenceFactory(PersistenceFactory.SOSWEBSERVICE).registerDeployment()
				.registerDeployment(new RegisterDeploymentRequest()));
	}

	public void testRegisterReadCurrentAndReRegister() {
		// The sample is expected to come back with its connection interval, three devices, a
		// module, positions and a tag named Tag A on sensor 1 of AE300.
		Deployments deployment = stored(register(Sample.deployment("Site A", 1000L, "A"), null));
		assertEquals(Integer.valueOf(600), deployment.getConnectionInterval());
		assertEquals(3, deployment.getDeploymentDevices().size());
		DeploymentDevices endpoint = deployment.findDeviceSerial("AE300");
		Element device = endpoint.getDeviceId();
		assertEquals("AR100", device.getParentSerialNumber());
		assertEquals(Integer.valueOf(300), device.getConnectionInterval());
		assertEquals(1, device.getDeviceModules().size());
		assertEquals(1, endpoint.getPositions().size());
		DeploymentDeviceSensors dds = endpoint.findSensorSerial("AE300", "1");
		assertEquals("Tag A", ((GroupTags) dds.getGroupTags().get(0)).getTaggingId().getName());
		assertEquals(1, dds.getPositions().size());

		// A null deployment with currentOnly set is expected to return the current deployment, the
		// one just registered.
		assertEquals(deployment.getId(), stored(register(null, true)).getId());

		endpoint.setLabel("Endpoint renamed");
		device.setBatteryPercentage(50f);
		dds.setLabel("Sensor renamed");
		// Registering the stored deployment again updates its rows in place. The changed labels
		// and battery come back, and the endpoint still has two sensor rows, not four.
		DeploymentDevices again = stored(register(deployment, null)).findDeviceSerial("AE300");
		assertEquals("Endpoint renamed", again.getLabel());
		assertEquals(50f, again.getDeviceId().getBatteryPercentage());
		assertEquals("Sensor renamed", again.findSensorSerial("AE300", "1").getLabel());
		assertEquals(2, TestStore.intValue("select count(*) from deployment_device_sensors where deployment_device_id = "
				+ endpoint.getId()));
	}

	public void testInvalidRequestsComeBackWithTheirCodes() {
		// Each broken request or sample is rejected with its own code, which register returns in
		// the response instead of throwing.
		assertEquals("DB-024", code(register(null, null)));
		assertEquals("DB-012", code(register(Sample.deployment("", 2000L, "V"), null)));

		Deployments noLogging = Sample.deployment("Site V", 2000L, "V");
		// Removes the interval at index 1, which is expected to be the logging one.
		noLogging.getDeploymentIntervals().remove(1);
		assertEquals("DB-042", code(register(noLogging, null)));

		Deployments emptyModule = Sample.deployment("Site V", 2000L, "V");
		Element receiver = emptyModule.findDeviceSerial("VR100").getDeviceId();
		((DeviceModules) receiver.getDeviceModules().get(0)).getModuleId().setModuleCode("");
		assertEquals("DB-019", code(register(emptyModule, null)));

		Deployments emptySub = Sample.deployment("Site V", 2000L, "V");
		List<?> sensors = emptySub.findDeviceSerial("VE300").getDeploymentDeviceSensors();
		((DeploymentDeviceSensors) sensors.get(1)).getSensorId().setSubSerialNumber("");
		assertEquals("DB-022", code(register(emptySub, null)));
	}

	public void testDescribeCapabilitiesDeploymentDeviceAndDeepCopy() {
		stored(register(Sample.deployment("Site D1", 3000L, "D"), null));
		Deployments second = Sample.deployment("Site D2", 4000L, "D");
		// Leaves DP200 only in the first deployment, which the second one expires.
		second.getDeploymentDevices().remove(second.findDeviceSerial("DP200"));
		second = stored(register(second, null));

		DescribeDeviceRequest req = new DescribeDeviceRequest();
		req.setSerialNumber("DE300");
		assertEquals(2, factory.describeDevice().describeDevice(req).getDeployments().size());
		req.setCurrentOnly(true);
		List<?> current = factory.describeDevice().describeDevice(req).getDeployments();
		assertEquals(1, current.size());
		assertEquals(second.getId(), ((Deployments) current.get(0)).getId());
		req.setSerialNumber("DP200");
		// DP200 exists but is in no current deployment, which gives DB-001; an unknown serial
		// gives DB-002.
		assertEquals("DB-001", factory.describeDevice().describeDevice(req).getErrorMessage().getCode());
		req.setSerialNumber("nothing");
		assertEquals("DB-002", factory.describeDevice().describeDevice(req).getErrorMessage().getCode());

		assertTrue(factory.getCapabilities().getCapabilities().getDeployments().size() >= 2);

		SqlDeploymentDevicesFacade devices = new SqlDeploymentDevicesFacade();
		assertEquals(second.getId(), devices.getDeploymentDeviceBySerialNumber("DE300").getDeploymentId().getId());
		// getDeploymentDeviceBySerialNumber returns null for a device outside the current
		// deployment.
		assertNull(devices.getDeploymentDeviceBySerialNumber("DP200"));

		// The copy is made of new objects with the same ids, down to the deployment devices.
		Deployments copy = DeepCopy.copy(second);
		assertNotSame(second, copy);
		assertEquals(second.getId(), copy.getId());
		assertEquals(2, copy.getDeploymentDevices().size());
		assertNotSame(second.getDeploymentDevices().get(0), copy.getDeploymentDevices().get(0));
		Element endpoint = copy.findDeviceSerial("DE300").getDeviceId();
		// Copying an element reached through the copied deployment gives a copy with one
		// deployment device, while that element itself keeps two.
		Element endpointCopy = DeepCopy.copy(endpoint);
		assertEquals("DE300", endpointCopy.getSerialNumber());
		assertEquals(1, endpointCopy.getDeploymentDevices().size());
		// The original keeps both of its deployments.
		assertEquals(2, endpoint.getDeploymentDevices().size());
	}

	public void testAFailingStoreCheckComesBackAsDB002() {
		DescribeDeviceRequest req = new DescribeDeviceRequest();
		req.setSerialNumber("DE300");
		// describeDevice reports DB-002 in its response instead of throwing. A failed assertEquals
		// throws an Error, not a RuntimeException, so it would not be caught and returned here.
		assertNull(TestStore.thrownWhileTheStoreCheckFails(
				() -> assertEquals("DB-002", factory.describeDevice().describeDevice(req).getErrorMessage().getCode())));
		// The devices facade, by contrast, throws the DB-002.
		TestStore.assertDB002WhileTheStoreCheckFails(() -> new SqlDeploymentDevicesFacade().getDeploymentDeviceBySerialNumber("DE300"));
	}
}
