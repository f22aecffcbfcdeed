package com.quanora.cosmos.persistence.sql.util;

import com.quanora.cosmos.persistence.pojos.AbstractSensorSuite;
import com.quanora.cosmos.persistence.pojos.AlarmActionTypes;
import com.quanora.cosmos.persistence.pojos.AlarmActions;
import com.quanora.cosmos.persistence.pojos.AlarmConditionModifiers;
import com.quanora.cosmos.persistence.pojos.AlarmConditions;
import com.quanora.cosmos.persistence.pojos.AlarmLogs;
import com.quanora.cosmos.persistence.pojos.AlarmTypes;
import com.quanora.cosmos.persistence.pojos.Alarms;
import com.quanora.cosmos.persistence.pojos.DeploymentDeviceSensors;
import com.quanora.cosmos.persistence.pojos.DeploymentDevices;
import com.quanora.cosmos.persistence.pojos.Deployments;
import com.quanora.cosmos.persistence.pojos.Element;
import com.rits.cloning.Cloner;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class provides helper methods (that are used to deep copy a passed
 * in object)
 * 
 * 
 */
public class DeepCopy {

	/**
	 * Null until the first Deployments copy, then the number of Deployments copies made. It is a
	 * static field shared by all callers, with no locking.
	 */
	private static Integer count = null;

	private DeepCopy() {
		super();
	}

	/**
	 * A Cloner that skips registerKnownConstants: that step makes every field of TreeSet, HashSet,
	 * HashMap and TreeMap accessible, which Java 17 refuses for java.util. Those collections are
	 * copied by the Cloner's own fast cloners, which do not read their constants.
	 */
	private static Cloner newCloner() {
		return new Cloner() {
			@Override
			protected void registerKnownConstants() {
			}
		};
	}

	/**
	 * Copies a Deployments object into a clone of itself
	 * @param orig the deployment to copy
	 * @return a copy of orig
	 */
	public static Deployments copy(final Deployments orig) {
		// This method changes orig as well as copying it. Each sensor's deploymentDeviceSensors is
		// set to null before cloning, so the original and the copy both lose those links.
		// Instances of the classes passed to dontClone are shared by reference, not copied.
		try {
			// iterate through the device list and clear the deployment device sensors of each sensor
			final Cloner cloner = newCloner();

			// A null orig or a null device list throws here and leaves as a RuntimeException.
			List<DeploymentDevices> deploymentDevices = orig.getDeploymentDevices();
			for (final Iterator<DeploymentDevices> deviceIter = deploymentDevices.iterator(); deviceIter.hasNext();) {
				DeploymentDevices deploymentDevice = deviceIter.next();

				deploymentDevice.getDeviceId();

				if (deploymentDevice.getDeploymentDeviceSensors() != null) {
					List<DeploymentDeviceSensors> deploymentDeviceSensors = deploymentDevice.getDeploymentDeviceSensors();
					for (final Iterator<DeploymentDeviceSensors> deploymentDeviceSensorIter = deploymentDeviceSensors.iterator(); deploymentDeviceSensorIter.hasNext();) {
						DeploymentDeviceSensors deploymentDeviceSensor = deploymentDeviceSensorIter.next();

						Element sensor = deploymentDeviceSensor.getSensorId();
						sensor.setDeploymentDeviceSensors(null);
					}
				}
			}

			// now remove all the references to other records other than the one we are wanting to clone
			cloner.dontClone(AbstractSensorSuite.class, 
					Alarms.class, AlarmTypes.class, AlarmLogs.class,
					AlarmConditions.class, AlarmConditionModifiers.class,
					AlarmActions.class, AlarmActionTypes.class);

			// the final clone (and the new copy)
			final Deployments copy = cloner.deepClone(orig);
			// Always true once orig has been dereferenced above. The counter only moves after
			// deepClone has succeeded.
			if (orig instanceof Deployments) {
				if (getCount() == null) { // tracking if this is the first deploy
					setCount(1);
				} else {
					setCount(getCount() + 1);
				}
			}

			return copy;
		} catch (final Exception e) {
			e.printStackTrace();
			// On failure the count is left unchanged, because it is only updated after cloning.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies a Element object into a clone of itself
	 * @param orig the element to copy
	 * @return a copy of orig
	 */
	public static Element copy(Element orig) {
		// While the copy is made, orig's deploymentDevices list holds only the last entry, and each
		// linked sensor's deploymentDeviceSensors holds only the last of its active ones. The
		// original lists are reinstated afterwards. Alarm classes are shared by reference, not
		// copied.
		List<DeploymentDevices> originalDeploymentDevices = orig.getDeploymentDevices();
		Map<Element, List<DeploymentDeviceSensors>> originalSensorLinks = new IdentityHashMap<Element, List<DeploymentDeviceSensors>>();
		try {
			final Cloner cloner = newCloner();

			// now remove all the references to other records other than the one we are wanting to clone
			if (orig.getDeploymentDevices() != null) {
				// An empty list makes the index -1 and throws, which is rethrown as
				// RuntimeException. For three entries, index 2 is kept.
				DeploymentDevices lastDeploymentDevice = (DeploymentDevices) orig.getDeploymentDevices().get(orig.getDeploymentDevices().size()-1);
				// remember the last active deployment device so we can reinstate it
				orig.setDeploymentDevices(new ArrayList<DeploymentDevices>());
				// start us off with the last one on the list
				orig.getDeploymentDevices().add(lastDeploymentDevice);
			}

			if (orig.getDeploymentDeviceSensors() != null) {
				List<DeploymentDeviceSensors> deploymentDeviceSensors = orig.getDeploymentDeviceSensors();
				for (final Iterator<DeploymentDeviceSensors> deploymentDeviceSensorIter = deploymentDeviceSensors.iterator(); deploymentDeviceSensorIter.hasNext();) {
					DeploymentDeviceSensors deploymentDeviceSensor = deploymentDeviceSensorIter.next();
					Element sensor = deploymentDeviceSensor.getSensorId();
					if(sensor.getActiveDeploymentDeviceSensors() != null) {
						// Reads from the active list but writes to the deploymentDeviceSensors
						// list; an empty active list throws.
						DeploymentDeviceSensors lastDeploymentDeviceSensor = (DeploymentDeviceSensors) sensor.getActiveDeploymentDeviceSensors().get(sensor.getActiveDeploymentDeviceSensors().size()-1);

						// remember the sensor's own list so we can reinstate it
						originalSensorLinks.putIfAbsent(sensor, sensor.getDeploymentDeviceSensors());
						sensor.setDeploymentDeviceSensors(new ArrayList<DeploymentDeviceSensors>());

						// start us off with the last one on the list
						sensor.getDeploymentDeviceSensors().add(lastDeploymentDeviceSensor);
					}
				}
			}

			// now remove all the references to other records other than the one we are wanting to clone
			cloner.dontClone(Alarms.class, AlarmTypes.class, AlarmLogs.class,
					AlarmConditions.class, AlarmConditionModifiers.class, 
					AlarmActions.class, AlarmActionTypes.class);

			// the final clone (and the new copy)
			return cloner.deepClone(orig);
		} catch (final Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			orig.setDeploymentDevices(originalDeploymentDevices);
			for (Map.Entry<Element, List<DeploymentDeviceSensors>> link : originalSensorLinks.entrySet()) {
				link.getKey().setDeploymentDeviceSensors(link.getValue());
			}
		}
	}

	/**
	 *
	 * Generic method for copying objects into clones of themselves
	 * @param orig the object to copy
	 * @return a copy of orig
	 */
	public static Object copy(final Object orig) {

		try {

			// No classes are excluded, so the whole reachable object graph is copied, and orig is
			// not changed.
			final Cloner cloner = newCloner();

			// the final clone (and the new copy)
			return cloner.deepClone(orig);
		} catch (final Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public static Integer getCount() {
		return count;
	}

	public static void setCount(final Integer aCount) {
		count = aCount;
	}

}
