package com.quanora.cosmos.persistence.sql.util;

import com.quanora.cosmos.persistence.PersistenceFactory;
import com.quanora.cosmos.persistence.interfaces.RegisterDeploymentFacade;
import com.quanora.cosmos.persistence.pojos.AlarmActions;
import com.quanora.cosmos.persistence.pojos.AlarmConditions;
import com.quanora.cosmos.persistence.pojos.Alarms;
import com.quanora.cosmos.persistence.pojos.DeploymentDeviceSensors;
import com.quanora.cosmos.persistence.pojos.DeploymentDevices;
import com.quanora.cosmos.persistence.pojos.Deployments;
import com.quanora.cosmos.persistence.pojos.Preferences;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentRequest;
import com.quanora.cosmos.persistence.pojos.RegisterDeploymentResponse;
import com.quanora.cosmos.persistence.sql.SqlAlarmsFacade;
import com.quanora.cosmos.persistence.sql.SqlPreferencesFacade;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Turns the deployment preferences into an actual new deployment. Everything here is static and
 * shares one log4j logger.
 */
public class SchemaHelper {
    private static Logger logger = Logger.getLogger(SchemaHelper.class);

    /**
     * Checks the preferences and, if creating a deployment was requested,
     * creates a new deployment. If copying was requested, the new deployment
     * is a copy of the current one and its alarms are copied along.
     */
    private static void checkForNewDeployment() {
        Preferences createPreference = null;
        Preferences copyPreference = null;
        Preferences namePreference = null;
        SqlPreferencesFacade pf = new SqlPreferencesFacade();
        RegisterDeploymentRequest rdReq = new RegisterDeploymentRequest();
        PersistenceFactory persistenceFactory = PersistenceFactory.getPersistenceFactory(1);
        RegisterDeploymentFacade rdFacade = persistenceFactory.registerDeployment();
        RegisterDeploymentResponse rdResponse = null;

        try {
            createPreference = pf.getPreferenceByCode("createNewDeployment");
        }
        catch (HOBOSQLException hse) {
            logger.error("Database Error: " + hse.getMessage());
            // Only the message of the database exception is carried into the RuntimeException, so
            // callers see a RuntimeException and not the HOBOSQLException itself.
            throw new RuntimeException(hse.getMessage());
        }

        // Nothing happens unless createNewDeployment is present and parses as true, and the later
        // preferences are read only in that case.
        if (createPreference != null && Boolean.parseBoolean(createPreference.getValue())) // Preference Found and User Asked to Create a New Deployment
        {
            try {
                copyPreference = pf.getPreferenceByCode("copyOldDeployment");
            }
            catch (HOBOSQLException hse) {
                logger.error("Database Error: " + hse.getMessage());
                throw new RuntimeException(hse.getMessage());
            }

            try {
                // The name preference's value becomes the description of the new deployment on
                // both paths.
                namePreference = pf.getPreferenceByCode("newDeploymentName");
            }
            catch (HOBOSQLException hse) {
                logger.error("Database Error: " + hse.getMessage());
                throw new RuntimeException(hse.getMessage());
            }

            // Boolean.parseBoolean gives true only for "true" in any letter case. A null value or
            // any other text counts as false. A missing copy preference matches neither branch, so
            // nothing is created and the flags are not reset.
            if (copyPreference != null && Boolean.parseBoolean(copyPreference.getValue())) // Copy was Found and it was True
            {
                // Get the old deployment first
                rdReq.setCurrentOnly(true);
                // With currentOnly set, the request returns the current deployment instead of
                // storing one.
                rdResponse = rdFacade.registerDeployment(rdReq);

                // The register facade reports failure through the response's error message instead
                // of throwing, so it is turned into an unchecked exception here to stop the
                // method.
                if(rdResponse != null && rdResponse.getErrorMessage() != null) {
                    logger.error("Database Error: " + rdResponse.getErrorMessage().getMessage());
                    throw new RuntimeException(rdResponse.getErrorMessage().getMessage());
                }
                Deployments currentDeployment = rdResponse.getDeployment();

                // Copied Deployment Info
                Deployments copiedDeployment = DeepCopy.copy(currentDeployment);
                Long currentTime = DateTimeHelper.getUnixTime();

                // Modify Properties on the new copied deployment
                copiedDeployment.setId(null);
                copiedDeployment.setDescription(namePreference.getValue());
                // The copy becomes active as of the moment it is created, not at the original's
                // activation time.
                copiedDeployment.setActivateAt(currentTime);

                // Save the new copied deployment to the Database
                rdReq = new RegisterDeploymentRequest();
                rdReq.setDeployment(copiedDeployment);
                rdResponse = rdFacade.registerDeployment(rdReq);
                if(rdResponse != null && rdResponse.getErrorMessage() != null) {
                    logger.error("Database Error: " + rdResponse.getErrorMessage().getMessage());
                    // The references are dropped before throwing, just as on the normal path
                    // below.
                    currentDeployment = null;
                    copiedDeployment = null;
                    throw new RuntimeException(rdResponse.getErrorMessage().getMessage());
                }
                logger.debug("Finished saving the copied deployment...");
                // The saved deployment is read back from the response, not taken from the local
                // copy. The device and sensor objects used below must be the ones registered under
                // the new deployment, so the alarms attach to them and not to the old rows.
                copiedDeployment = rdResponse.getDeployment();

                // Get the deployment's devices
                logger.debug("Copying the alarms...");
                List deploymentDevices = currentDeployment.getDeploymentDevices();
                logger.debug("Old Deployment Devices # " + deploymentDevices.size());
                List copiedDeploymentDevices = copiedDeployment.getDeploymentDevices();
                logger.debug("Copied Deployment Devices # " + copiedDeploymentDevices.size());
                DeploymentDevices deploymentDevice = null;
                DeploymentDevices copiedDeploymentDevice = null;
                List<Alarms> alarms = null;
                List<AlarmActions> alarmActions = null;
                List<AlarmConditions> alarmConditions = null;
                if (deploymentDevices != null && deploymentDevices.size() > 0) {
                    // One alarms facade serves every save in this loop.
                    SqlAlarmsFacade af = new SqlAlarmsFacade();
                    for (int i = 0; i < deploymentDevices.size(); i++) {
                        deploymentDevice = (DeploymentDevices) deploymentDevices.get(i);
                        // Copied devices are paired with the originals by list position, so the
                        // copied deployment must return its devices in the same order as the
                        // current one and with at least as many entries.
                        copiedDeploymentDevice = (DeploymentDevices) copiedDeploymentDevices.get(i);
                        // Each child collection is copied into a new ArrayList before iterating,
                        // so the getters must not return null, because the ArrayList constructor
                        // throws on a null collection.
                        alarms = new ArrayList<Alarms>(deploymentDevice.getAlarms());
                        if (alarms != null && alarms.size() > 0)
                        {
                            Alarms newAlarm = null;
                            Alarms alarm = null;
                            AlarmActions alarmAction = null;
                            AlarmActions newAlarmAction = null;
                            AlarmConditions alarmCondition = null;
                            AlarmConditions newAlarmCondition = null;
                            List<DeploymentDeviceSensors> deploymentDeviceSensors = null;
                            List<DeploymentDeviceSensors> copiedDeploymentDeviceSensors = null;
                            for (Iterator alarmIt = alarms.iterator(); alarmIt.hasNext(); )
                            {
                                alarm = (Alarms)alarmIt.next();

                                // Skip inactive sensor-level alarms
                                if(alarm.getIsActive().intValue() == 0 && alarm.getAlarmTypeId().getSensorLevel().intValue() == 1) { continue; }

                                newAlarm = new Alarms();
                                newAlarm.setAlarmActions(new ArrayList<AlarmActions>());
                                newAlarm.setAlarmConditions(new ArrayList<AlarmConditions>());
                                // History is not carried over, and each copy starts with an empty
                                // log list. The tripped and cleared state, though, is copied as it
                                // was.
                                newAlarm.setAlarmLogs(new ArrayList<>());
                                newAlarm.setAlarmTypeId(alarm.getAlarmTypeId());
                                newAlarm.setChecked(alarm.isChecked());
                                newAlarm.setClearedAt(alarm.getClearedAt());
                                // Every timestamp calls getUnixTime again, so createdAt and
                                // updatedAt of one alarm can differ slightly if the clock ticks
                                // between calls.
                                newAlarm.setCreatedAt(DateTimeHelper.getUnixTime());
                                // The new alarm hangs off the paired copied device, not the
                                // original one.
                                newAlarm.setDeploymentDeviceId(copiedDeploymentDevice);
                                newAlarm.setDescription(alarm.getDescription());
                                newAlarm.setIsActive(alarm.getIsActive());
                                newAlarm.setIsTripped(alarm.getIsTripped());
                                newAlarm.setTrippedAt(alarm.getTrippedAt());
                                newAlarm.setUpdatedAt(DateTimeHelper.getUnixTime());

                                // Build alarm actions
                                alarmActions = new ArrayList<AlarmActions>(alarm.getAlarmActions());
                                if (alarmActions != null && alarmActions.size() > 0)
                                {
                                    for (Iterator alarmActionIt = alarmActions.iterator(); alarmActionIt.hasNext(); )
                                    {
                                        alarmAction = (AlarmActions)alarmActionIt.next();
                                        newAlarmAction = new AlarmActions();
                                        newAlarmAction.setActOnClear(alarmAction.getActOnClear());
                                        newAlarmAction.setAlarmActionTypeId(alarmAction.getAlarmActionTypeId());
                                        // Pointing the action back at newAlarm sets the link both
                                        // ways before the single save of the alarm.
                                        newAlarmAction.setAlarmId(newAlarm);
                                        newAlarmAction.setCreatedAt(DateTimeHelper.getUnixTime());
                                        newAlarmAction.setIsActive(alarmAction.getIsActive());
                                        newAlarmAction.setRecipient(alarmAction.getRecipient());
                                        newAlarmAction.setUpdatedAt(DateTimeHelper.getUnixTime());
                                        newAlarm.getAlarmActions().add(newAlarmAction);
                                    }
                                }

                                // Build alarm conditions
                                alarmConditions = new ArrayList<AlarmConditions>(alarm.getAlarmConditions());
                                if (alarmConditions != null && alarmConditions.size() > 0)
                                {
                                    for (Iterator alarmConditionIt = alarmConditions.iterator(); alarmConditionIt.hasNext(); )
                                    {
                                        alarmCondition = (AlarmConditions)alarmConditionIt.next();
                                        newAlarmCondition = new AlarmConditions();
                                        newAlarmCondition.setAlarmConditionModifierId(alarmCondition.getAlarmConditionModifierId());
                                        newAlarmCondition.setAlarmId(newAlarm);
                                        newAlarmCondition.setBatteryAlarmNodesOnly(alarmCondition.isBatteryAlarmNodesOnly());
                                        newAlarmCondition.setCreatedAt(DateTimeHelper.getUnixTime());

                                        // Point the condition at the copied sensor matching the original one
                                        if (alarmCondition.getDeploymentDeviceSensorId() != null)
                                        {
                                            // The condition is moved over in two hops: first find
                                            // the original sensor by its own id on the old device,
                                            // then pick the copied sensor that wraps the same
                                            // underlying sensor id. If either hop finds nothing,
                                            // the new condition is left with no sensor.
                                            deploymentDeviceSensors = new ArrayList<DeploymentDeviceSensors>(deploymentDevice.getDeploymentDeviceSensors());
                                            logger.debug("Old Deployment Device Sensors # " + deploymentDeviceSensors.size());
                                            copiedDeploymentDeviceSensors = new ArrayList<DeploymentDeviceSensors>(copiedDeploymentDevice.getDeploymentDeviceSensors());
                                            logger.debug("Copied Deployment Device Sensors # " + copiedDeploymentDeviceSensors.size());
                                            if (deploymentDeviceSensors != null && deploymentDeviceSensors.size() > 0 && copiedDeploymentDeviceSensors != null && copiedDeploymentDeviceSensors.size() > 0)
                                            {
                                                for (Iterator deploymentDeviceSensorIterator = deploymentDeviceSensors.iterator(); deploymentDeviceSensorIterator.hasNext();)
                                                {
                                                    DeploymentDeviceSensors deploymentDeviceSensor = (DeploymentDeviceSensors)deploymentDeviceSensorIterator.next();
                                                    logger.debug("Deployment Device Sensor Id: " + deploymentDeviceSensor.getId().intValue());
                                                    logger.debug("Alarm Condition Deployment Device Sensor Id: " + alarmCondition.getDeploymentDeviceSensorId().getId().intValue());
                                                    if (deploymentDeviceSensor.getId().intValue() == alarmCondition.getDeploymentDeviceSensorId().getId().intValue()) {
                                                        for (Iterator copiedDeploymentDeviceSensorIterator = copiedDeploymentDeviceSensors.iterator(); copiedDeploymentDeviceSensorIterator.hasNext();)
                                                        {
                                                            DeploymentDeviceSensors copiedDeploymentDeviceSensor = (DeploymentDeviceSensors)copiedDeploymentDeviceSensorIterator.next();
                                                            logger.debug("Copied Sensor Id: " + copiedDeploymentDeviceSensor.getSensorId().getId().intValue());
                                                            logger.debug("Sensor Id: " + deploymentDeviceSensor.getSensorId().getId().intValue());
                                                            if (copiedDeploymentDeviceSensor.getSensorId().getId().intValue() == deploymentDeviceSensor.getSensorId().getId().intValue())
                                                            {
                                                                newAlarmCondition.setDeploymentDeviceSensorId(copiedDeploymentDeviceSensor);
                                                                break;
                                                            }
                                                        }
                                                        // Sensor ids within one device are treated as
                                                        // unique, so the search stops at the first match
                                                        // whether or not a copied sensor was found.
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        newAlarmCondition.setHighLimit(alarmCondition.getHighLimit());
                                        newAlarmCondition.setHysteresisCount(alarmCondition.getHysteresisCount());
                                        newAlarmCondition.setIsActive(alarmCondition.getIsActive());
                                        newAlarmCondition.setLowLimit(alarmCondition.getLowLimit());
                                        newAlarmCondition.setSampleCount(alarmCondition.getSampleCount());
                                        newAlarmCondition.setTrippedValue(alarmCondition.getTrippedValue());
                                        newAlarmCondition.setUnitOfMeasurement(alarmCondition.getUnitOfMeasurement());
                                        newAlarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());
                                        newAlarm.getAlarmConditions().add(newAlarmCondition);
                                    }
                                }

                                try {
                                    // Alarms are saved one by one. If a save fails, the earlier
                                    // ones stay saved while the preferences remain set.
                                    af.saveAlarm(newAlarm);
                                }
                                catch (HOBOSQLException hse) {
                                    logger.error("Database Error: " + hse.getMessage());
                                    currentDeployment = null;
                                    copiedDeployment = null;
                                    throw new RuntimeException(hse.getMessage());
                                }
                            }
                        }
                    }
                }

                // Both deployment graphs are released once all alarms have been copied.
                currentDeployment = null;
                copiedDeployment = null;

                // Update the preferences to false
                createPreference.setValue("false");
                createPreference.setUpdatedAt(DateTimeHelper.getUnixTime());
                copyPreference.setValue("false");
                copyPreference.setUpdatedAt(DateTimeHelper.getUnixTime());

                try {
                    pf.save(createPreference);
                    pf.save(copyPreference);
                }
                catch (HOBOSQLException hse) {
                    logger.error("Database Error: " + hse.getMessage());
                    throw new RuntimeException(hse.getMessage());
                }
            }
            else if (copyPreference != null) // Copy preference exists, but doesn't have a value of TRUE
            {
                SqlAlarmsFacade af = new SqlAlarmsFacade();
                Deployments deployment = new Deployments();
                Long currentTime = DateTimeHelper.getUnixTime();
                deployment.setDescription(namePreference.getValue());
                // The new deployment becomes active as of the time it is created.
                deployment.setActivateAt(currentTime);
                // A fresh deployment always gets this fixed notes text.
                deployment.setNotes("Some deployment notes.");
                // An empty device list is set here, not left as null, so the new deployment is
                // registered with no devices.
                deployment.setDeploymentDevices(new ArrayList<DeploymentDevices>());

                // Save the new deployment to the Database
                rdReq = new RegisterDeploymentRequest();
                rdReq.setDeployment(deployment);
                rdResponse = rdFacade.registerDeployment(rdReq);

                if(rdResponse != null && rdResponse.getErrorMessage() != null) {
                    logger.error("Database Error: " + rdResponse.getErrorMessage().getMessage());
                    throw new RuntimeException(rdResponse.getErrorMessage().getMessage());
                }

                // Reset the global alarms
                Alarms maxMissingAlarm = null;
                try {
                    maxMissingAlarm = af.getMaxMissingAlarm();
                }
                catch (HOBOSQLException hse) {
                    logger.error("Database Error: " + hse.getMessage());
                    throw new RuntimeException(hse.getMessage());
                }
                logger.debug("Max Missing Alarm Id: " + maxMissingAlarm.getId());
                Alarms maxLowBatteryAlarm = null;
                try {
                    maxLowBatteryAlarm = af.getMaxLowBatteryAlarm();
                }
                catch (HOBOSQLException hse) {
                    logger.error("Database Error: " + hse.getMessage());
                    throw new RuntimeException(hse.getMessage());
                }
                logger.debug("Max Low Battery Alarm Id: " + maxLowBatteryAlarm.getId());
                Alarms maxHeartbeatAlarm = null;
                try {
                    maxHeartbeatAlarm = af.getMaxHeartbeatAlarm();
                }
                catch (HOBOSQLException hse) {
                    logger.error("Database Error: " + hse.getMessage());
                    throw new RuntimeException(hse.getMessage());
                }

                // Missing alarm
                if (maxMissingAlarm.getDeploymentDeviceId() != null) // Attached to a deployment device: save a copy as a new global alarm
                {
                    maxMissingAlarm.setId(null); // New alarm needs to be saved
                    maxMissingAlarm.setDeploymentDeviceId(null); // Not assigned to a device yet
                    maxMissingAlarm.setIsActive(0);
                    maxMissingAlarm.setIsTripped(0);
                    maxMissingAlarm.setCreatedAt(DateTimeHelper.getUnixTime());
                    maxMissingAlarm.setUpdatedAt(DateTimeHelper.getUnixTime());
                    maxMissingAlarm.setVersion(null);
                    List<AlarmConditions> alarmConditions = new ArrayList<AlarmConditions>(maxMissingAlarm.getAlarmConditions());
                    List<AlarmConditions> newAlarmConditions = new ArrayList<AlarmConditions>();
                    AlarmConditions alarmCondition = null;
                    for (Iterator alarmConditionIt = alarmConditions.iterator(); alarmConditionIt.hasNext(); )
                    {
                        alarmCondition = (AlarmConditions)alarmConditionIt.next();
                        logger.debug("Alarm Condition Id To Be Copied: " + alarmCondition.getId());
                        // The same condition objects are reused with their ids cleared, so they
                        // are saved as new rows under this alarm. Any earlier reference to them in
                        // memory now has no id.
                        alarmCondition.setId(null);
                        newAlarmConditions.add(alarmCondition);
                    }
                    List<AlarmActions> alarmActions = new ArrayList<AlarmActions>(maxMissingAlarm.getAlarmActions());
                    List<AlarmActions> newAlarmActions = new ArrayList<AlarmActions>();
                    AlarmActions alarmAction = null;
                    for (Iterator alarmActionIt = alarmActions.iterator(); alarmActionIt.hasNext(); )
                    {
                        alarmAction = (AlarmActions)alarmActionIt.next();
                        logger.debug("Alarm Action Id To Be Copied: " + alarmAction.getId());
                        alarmAction.setId(null);
                        newAlarmActions.add(alarmAction);
                    }
                    // The condition and action lists are replaced with new lists that hold the
                    // same reused objects, so the saved alarm owns collections that are not shared
                    // with what was loaded.
                    maxMissingAlarm.setAlarmConditions(newAlarmConditions);
                    maxMissingAlarm.setAlarmActions(newAlarmActions);
                    // Logs start empty here too, so the new global alarm carries none of the old
                    // alarm's history.
                    maxMissingAlarm.setAlarmLogs(new ArrayList<>());
                    try {
                        af.saveAlarm(maxMissingAlarm);
                    }
                    catch (HOBOSQLException hse) {
                        logger.error("Database Error: " + hse.getMessage());
                        throw new RuntimeException(hse.getMessage());
                    }
                }
                else // Already a global alarm
                {
                    // An alarm that is already global is kept under its existing id. It is only
                    // switched off and cleared of its tripped state.
                    maxMissingAlarm.setIsActive(0);
                    maxMissingAlarm.setIsTripped(0);
                    maxMissingAlarm.setUpdatedAt(DateTimeHelper.getUnixTime());

                    try {
                        af.saveAlarm(maxMissingAlarm); // This is the global alarm
                    }
                    catch (HOBOSQLException hse) {
                        logger.error("Database Error: " + hse.getMessage());
                        throw new RuntimeException(hse.getMessage());
                    }
                }

                // Heartbeat alarm
                if (maxHeartbeatAlarm.getDeploymentDeviceId() != null) // Attached to a deployment device: save a copy as a new global alarm
                {
                    // Same handling as the missing alarm: copy it if it is device-bound, otherwise
                    // reset it in place.
                    maxHeartbeatAlarm.setId(null); // New alarm needs to be saved
                    maxHeartbeatAlarm.setDeploymentDeviceId(null); // Not assigned to a device yet
                    maxHeartbeatAlarm.setIsActive(0);
                    maxHeartbeatAlarm.setIsTripped(0);
                    maxHeartbeatAlarm.setCreatedAt(DateTimeHelper.getUnixTime());
                    maxHeartbeatAlarm.setUpdatedAt(DateTimeHelper.getUnixTime());
                    List<AlarmConditions> alarmConditions = new ArrayList<AlarmConditions>(maxHeartbeatAlarm.getAlarmConditions());
                    List<AlarmConditions> newAlarmConditions = new ArrayList<AlarmConditions>();
                    AlarmConditions alarmCondition = null;
                    for (Iterator alarmConditionIt = alarmConditions.iterator(); alarmConditionIt.hasNext(); )
                    {
                        alarmCondition = (AlarmConditions)alarmConditionIt.next();
                        logger.debug("Alarm Condition Id To Be Copied: " + alarmCondition.getId());
                        alarmCondition.setId(null);
                        newAlarmConditions.add(alarmCondition);
                    }
                    List<AlarmActions> alarmActions = new ArrayList<AlarmActions>(maxHeartbeatAlarm.getAlarmActions());
                    List<AlarmActions> newAlarmActions = new ArrayList<AlarmActions>();
                    AlarmActions alarmAction = null;
                    for (Iterator alarmActionIt = alarmActions.iterator(); alarmActionIt.hasNext(); )
                    {
                        alarmAction = (AlarmActions)alarmActionIt.next();
                        logger.debug("Alarm Action Id To Be Copied: " + alarmAction.getId());
                        alarmAction.setId(null);
                        newAlarmActions.add(alarmAction);
                    }
                    maxHeartbeatAlarm.setAlarmConditions(newAlarmConditions);
                    maxHeartbeatAlarm.setAlarmActions(newAlarmActions);
                    maxHeartbeatAlarm.setAlarmLogs(new ArrayList<>());
                    try {
                        af.saveAlarm(maxHeartbeatAlarm);
                    }
                    catch (HOBOSQLException hse) {
                        logger.error("Database Error: " + hse.getMessage());
                        throw new RuntimeException(hse.getMessage());
                    }
                }
                else // Already a global alarm
                {
                    maxHeartbeatAlarm.setIsActive(0);
                    maxHeartbeatAlarm.setIsTripped(0);
                    maxHeartbeatAlarm.setUpdatedAt(DateTimeHelper.getUnixTime());

                    try {
                        af.saveAlarm(maxHeartbeatAlarm); // This is the global alarm
                    }
                    catch (HOBOSQLException hse) {
                        logger.error("Database Error: " + hse.getMessage());
                        throw new RuntimeException(hse.getMessage());
                    }
                }

                // Low battery alarm
                if (maxLowBatteryAlarm.getDeploymentDeviceId() != null) // Attached to a deployment device: save a copy as a new global alarm
                {
                    // Same handling as the other two global alarms. It is processed last, although
                    // it was fetched second.
                    maxLowBatteryAlarm.setId(null); // New alarm needs to be saved
                    maxLowBatteryAlarm.setDeploymentDeviceId(null); // Not assigned to a device yet
                    maxLowBatteryAlarm.setIsActive(0);
                    maxLowBatteryAlarm.setIsTripped(0);
                    maxLowBatteryAlarm.setCreatedAt(DateTimeHelper.getUnixTime());
                    maxLowBatteryAlarm.setUpdatedAt(DateTimeHelper.getUnixTime());
                    List<AlarmConditions> alarmConditions = new ArrayList<AlarmConditions>(maxLowBatteryAlarm.getAlarmConditions());
                    List<AlarmConditions> newAlarmConditions = new ArrayList<AlarmConditions>();
                    AlarmConditions alarmCondition = null;
                    for (Iterator alarmConditionIt = alarmConditions.iterator(); alarmConditionIt.hasNext(); )
                    {
                        alarmCondition = (AlarmConditions)alarmConditionIt.next();
                        logger.debug("Alarm Condition Id To Be Copied: " + alarmCondition.getId());
                        alarmCondition.setId(null);
                        newAlarmConditions.add(alarmCondition);
                    }
                    List<AlarmActions> alarmActions = new ArrayList<AlarmActions>(maxLowBatteryAlarm.getAlarmActions());
                    List<AlarmActions> newAlarmActions = new ArrayList<AlarmActions>();
                    AlarmActions alarmAction = null;
                    for (Iterator alarmActionIt = alarmActions.iterator(); alarmActionIt.hasNext(); )
                    {
                        alarmAction = (AlarmActions)alarmActionIt.next();
                        logger.debug("Alarm Action Id To Be Copied: " + alarmAction.getId());
                        alarmAction.setId(null);
                        newAlarmActions.add(alarmAction);
                    }
                    maxLowBatteryAlarm.setAlarmConditions(newAlarmConditions);
                    maxLowBatteryAlarm.setAlarmActions(newAlarmActions);
                    maxLowBatteryAlarm.setAlarmLogs(new ArrayList<>());
                    try {
                        af.saveAlarm(maxLowBatteryAlarm);
                    }
                    catch (HOBOSQLException hse) {
                        logger.error("Database Error: " + hse.getMessage());
                        throw new RuntimeException(hse.getMessage());
                    }
                }
                else // Already a global alarm
                {
                    maxLowBatteryAlarm.setIsActive(0);
                    maxLowBatteryAlarm.setIsTripped(0);
                    maxLowBatteryAlarm.setUpdatedAt(DateTimeHelper.getUnixTime());

                    try {
                        af.saveAlarm(maxLowBatteryAlarm); // This is the global alarm
                    }
                    catch (HOBOSQLException hse) {
                        logger.error("Database Error: " + hse.getMessage());
                        throw new RuntimeException(hse.getMessage());
                    }
                }

                // Update the preferences to false
                createPreference.setValue("false");
                createPreference.setUpdatedAt(DateTimeHelper.getUnixTime());
                copyPreference.setValue("false");
                copyPreference.setUpdatedAt(DateTimeHelper.getUnixTime());

                try {
                    pf.save(createPreference);
                    pf.save(copyPreference);
                }
                catch (HOBOSQLException hse) {
                    logger.error("Database Error: " + hse.getMessage());
                    throw new RuntimeException(hse.getMessage());
                }
            }
        }
    }
}
