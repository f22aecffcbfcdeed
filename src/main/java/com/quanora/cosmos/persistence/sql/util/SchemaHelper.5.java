package com.quanora.cosmos.persistence.sql.util;
import com.quanora.cosmos.persistence.pojos.AlarmActionTypes;
import com.quanora.cosmos.persistence.pojos.AlarmConditionModifiers;
import com.quanora.cosmos.persistence.pojos.AlarmConditions;
import com.quanora.cosmos.persistence.pojos.AlarmTypes;
import com.quanora.cosmos.persistence.pojos.Alarms;
import com.quanora.cosmos.persistence.pojos.MeasurementTypes;
import com.quanora.cosmos.persistence.pojos.Products;
import com.quanora.cosmos.persistence.pojos.SensorType;
import com.quanora.cosmos.persistence.sql.util.beans.MultiLanguageAlarmActionTypeUpdate;
import com.quanora.cosmos.persistence.sql.util.beans.MultiLanguageAlarmConditionModifierUpdate;
import com.quanora.cosmos.persistence.sql.util.beans.MultiLanguageAlarmTypeUpdate;
import com.quanora.cosmos.persistence.sql.util.beans.MultiLanguageMeasurementUpdate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Static data upgrades for numbered schema versions, applied through a Hibernate session the
 * caller supplies. Every change goes through merge, and nothing here flushes or commits, so the
 * caller's transaction decides when the changes reach the database.
 */
public class SchemaHelper {
	
	private static Logger logger = Logger.getLogger(SchemaHelper.class);
	
	private static List tables;

	/********************************************************************************
	 * 
	 * version6 method is here to update the database to version 6
	 * 
	 *******************************************************************************/
	public static void version6(Session session) {
		try {
			// **************************************************************************************************
			// If the resource bundle version of the "battery low" alarm type exists but no alarm uses it yet,
			// add the low battery alarm together with its "below" condition
			
			logger.debug("Searching for the resource bundle version of the battery low alarm type...");

			// The match is against the bundle's text for key "battery_low", not a fixed literal.
			// Only the first matching row is used.
			Query q = session.createQuery("from AlarmTypes as a where a.alarmType = :alarmType");
			q.setParameter("alarmType", ResourceBundle.getBundle("com/quanora/cosmos/persistence/Persistence").getString("battery_low"));

			List<AlarmTypes> alarmTypes = (List<AlarmTypes>)q.list();
			if (alarmTypes != null && alarmTypes.size() > 0) {
				logger.debug("Resource version of the low battery alarm type found...");
				
				AlarmTypes alarmType = alarmTypes.get(0);
				
				q = session.createQuery("select count(a) from Alarms as a where a.alarmTypeId = :alarmTypeId");
				q.setParameter("alarmTypeId", alarmType);
				
				// A count query yields a Long. Checking for zero means the low battery alarm and
				// its condition are created at most once, so running version6 again adds no
				// duplicate.
				Long alarmCount = (Long)q.uniqueResult();
				
				if (alarmCount.longValue() == 0) {
					logger.debug("The low battery alarm wasn't found...");
					
					// The description text and hasValue are only changed when no alarm uses this
					// type yet.
					alarmType.setDescription(ResourceBundle.getBundle("com/quanora/cosmos/persistence/Persistence").getString("battery_low_desc"));
					alarmType.setHasValue(1);
					alarmType.setUpdatedAt(DateTimeHelper.getUnixTime());
					// merge returns the managed instance and leaves its argument detached.
					// Reassigning keeps the new alarm pointing at the managed alarm type.
					alarmType = (AlarmTypes)session.merge(alarmType);
					
					logger.debug("Modified the alarm type...");
					
					Alarms alarm = new Alarms();
					alarm.setAlarmTypeId(alarmType);
					alarm.setIsTripped(0);
					alarm.setIsActive(0);
					alarm.setCreatedAt(DateTimeHelper.getUnixTime());
					alarm.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					// Reassigned for the same reason: the condition below must reference the
					// merged alarm, not the detached object built above.
					alarm = (Alarms)session.merge(alarm);
					
					logger.debug("Added the low battery alarm...");
					
					q = session.createQuery("from AlarmConditionModifiers as a where a.alarmConditionModifier = :alarmConditionModifier");
					q.setParameter("alarmConditionModifier", ResourceBundle.getBundle("com/quanora/cosmos/persistence/Persistence").getString("below"));
					
					List<AlarmConditionModifiers> alarmConditionModifiers = (List<AlarmConditionModifiers>)q.list();
					// If no "below" modifier row exists, the alarm has already been merged and
					// stays without a condition.
					if (alarmConditionModifiers != null && alarmConditionModifiers.size() > 0) {
						
						logger.debug("Alarm Condition Modifier Id: " + alarmConditionModifiers.get(0).getId());
						
						AlarmConditionModifiers alarmConditionModifier = alarmConditionModifiers.get(0);
						AlarmConditions alarmCondition = new AlarmConditions();
						alarmCondition.setAlarmId(alarm);
						alarmCondition.setAlarmConditionModifierId(alarmConditionModifier);
						// The new condition uses a low limit of 20.0 with the "below" modifier.
						// The condition and its alarm both start inactive, and the alarm starts
						// untripped.
						alarmCondition.setLowLimit(new Float(20.0F));
						alarmCondition.setIsActive(0);
						alarmCondition.setCreatedAt(DateTimeHelper.getUnixTime());
						alarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						alarmCondition = (AlarmConditions)session.merge(alarmCondition);
						
						logger.debug("Added the alarm condition for the low battery alarm...");
					}						
				}		
				
			}
		} catch (Exception e) {
			// Any failure in this block ends version6 here, so the renaming steps below never run.
			// Only the message of the original exception is carried over.
			throw new RuntimeException(e.getMessage());
		}
		// **************************************************************************************************
		// Replace English or French literal values in the type tables with their resource keys
		// **************************************************************************************************
		logger.debug("Running hibernate update method.....");

		List<MultiLanguageMeasurementUpdate> measUpdates = new ArrayList<MultiLanguageMeasurementUpdate>();
		List<MultiLanguageAlarmActionTypeUpdate> aatUpdates = new ArrayList<MultiLanguageAlarmActionTypeUpdate>();
		List<MultiLanguageAlarmTypeUpdate> atUpdates = new ArrayList<MultiLanguageAlarmTypeUpdate>();
		List<MultiLanguageAlarmConditionModifierUpdate> acmUpdates = new ArrayList<MultiLanguageAlarmConditionModifierUpdate>();
		
		// Arguments are the English literal, the French literal, the resource key for the type,
		// and the resource key for the short name.
		measUpdates.add(new MultiLanguageMeasurementUpdate("Temperature", "Température", "temperature", "temp"));
		// Where both literals are equal, as with "RH", a miss on the English lookup repeats the
		// same query for the French one.
		measUpdates.add(new MultiLanguageMeasurementUpdate("RH", "RH", "rh", "rh"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Light intensity", "Intensité lumineuse", "light_intensity", "li"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Current", "Intensité", "current", "current"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Voltage", "Tension", "voltage", "voltage"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Battery", "Pile", "battery", "batt"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Pressure", "Pression", "pressure", "pressure"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("CO2", "CO2", "co2", "co2"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Dew Point", "Point de rosée", "dew_point", "dewpt"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Wind Speed", "Vitesse du vent", "wind_speed", "wind_speed"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Wind Direction", "Direction du vent", "wind_direction", "wind_dir"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Gust Speed", "Vitesse de rafale", "gust_speed", "gust_speed"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Solar Radiation", "Rayonnement solaire", "solar_radiation", "solar_rad"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Rain", "Pluie", "rain", "rain"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("PAR", "PAR", "par", "par"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Water Content", "Teneur en eau", "water_content", "water_cont"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Wetness", "Humectation", "wetness", "wetness"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Counts", "Comptes", "counts", "counts"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Water Column", "Colonne d'eau", "water_column", "wc"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Unknown", "Inconnu", "unknown", "unknown"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Air Velocity", "Vitesse de l'air", "air_velocity", "av"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Compressed Air Flow", "Débit d'air comprimé", "compressed_air_flow", "compressed_air_flow"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Energy", "énergie", "energy", "energy"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Power", "Alimentation", "power", "power"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Water Flow", "Débit d'eau", "water_flow", "water_flow"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Gauge Pressure", "Pression manométrique", "gauge_pressure", "gauge_pressure"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Differential Pressure", "Pression différentielle", "differential_pressure", "differential_pressure"));
		measUpdates.add(new MultiLanguageMeasurementUpdate("Volatile Organic Compound", "Composé organique volatil", "volatile_organic_compound", "voc"));
		
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Email", "Courriel", "email"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Text Message", "SMS", "text_message"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Activate Relay", "Activer relais", "activate_relay"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Deactivate Relay", "Désactiver relais", "deactivate_relay"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Contact host", "Contacter hôte", "contact_host"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Set flag", "Définir indicateur", "set_flag"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Clear Flag", "Effacer indicateur", "clear_flag"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Pulse Relay", "Relais d'impulsion", "pulse_relay"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Visible", "Visible", "visible"));
		aatUpdates.add(new MultiLanguageAlarmActionTypeUpdate("Audible", "Audible", "audible"));
		
		// Sensor Value passes null where the other alarm types pass a description key.
		atUpdates.add(new MultiLanguageAlarmTypeUpdate("Sensor Value", "Valeur de capteur", "sensor_value", null));
		atUpdates.add(new MultiLanguageAlarmTypeUpdate("Memory Low", "Mémoire quasi saturée", "memory_low", "memory_low_desc"));
		atUpdates.add(new MultiLanguageAlarmTypeUpdate("Missed Connection", "Connexion ratée", "missed_connection", "missed_connection_desc"));
		atUpdates.add(new MultiLanguageAlarmTypeUpdate("Sensor Failure", "Panne de capteur", "sensor_failure", "sensor_failure_desc"));
		atUpdates.add(new MultiLanguageAlarmTypeUpdate("Battery Low", "Batterie faible", "battery_low", "battery_low_desc"));
		atUpdates.add(new MultiLanguageAlarmTypeUpdate("Heartbeat", "Battement cardiaque", "heartbeat", "heartbeat_desc"));
		
		acmUpdates.add(new MultiLanguageAlarmConditionModifierUpdate("above", "au-dessus", "above"));
		acmUpdates.add(new MultiLanguageAlarmConditionModifierUpdate("below", "en dessous", "below"));
		acmUpdates.add(new MultiLanguageAlarmConditionModifierUpdate("outside range", "en dehors de la plage", "outside_range"));
		
		// A failure in any loop stops all remaining loops. Entries merged before the failure
		// remain in the session.
		try {
			for (MultiLanguageMeasurementUpdate measUpdate : measUpdates) {
				logger.debug("Searching for the english measurement string...");

				List<MeasurementTypes> measurementTypes = new ArrayList<MeasurementTypes>();
				
				Query q = session.createQuery("from MeasurementTypes as m where m.measurementType = :measurementType");
				q.setParameter("measurementType", measUpdate.getEnglishWhereString());

				measurementTypes = (List<MeasurementTypes>)q.list();
				
				// The English literal is tried first and the French literal only as a fallback.
				// Only the first matching row is rewritten. An entry that matches neither literal
				// is skipped without a message, so a row already holding a key different from both
				// literals is left alone on a rerun.
				if (measurementTypes != null && measurementTypes.size() > 0) {
					
					MeasurementTypes measurementType = measurementTypes.get(0);
					// The short name is replaced together with the long name, so both columns end
					// up holding resource keys.
					measurementType.setMeasurementType(measUpdate.getMeasurementTypeResourceString());
					measurementType.setMeasurementTypeShort(measUpdate.getMeasurementTypeShortResourceString());
					measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					logger.debug("Updating measurement type id: " + measurementType.getId());

					session.merge(measurementType);
				} else {
					
					logger.debug("Searching for the french measurement string...");

					measurementTypes = new ArrayList<MeasurementTypes>();
					
					q = session.createQuery("from MeasurementTypes as m where m.measurementType = :measurementType");
					q.setParameter("measurementType", measUpdate.getFrenchWhereString());

					measurementTypes = (List<MeasurementTypes>)q.list();
					
					if (measurementTypes != null && measurementTypes.size() > 0) {
						
						MeasurementTypes measurementType = measurementTypes.get(0);
						measurementType.setMeasurementType(measUpdate.getMeasurementTypeResourceString());
						measurementType.setMeasurementTypeShort(measUpdate.getMeasurementTypeShortResourceString());
						measurementType.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						logger.debug("Updating measurement type id: " + measurementType.getId());

						session.merge(measurementType);
					}
				}
			}
			
			// Same English-then-French lookup as the measurement loop, applied to alarm action
			// types. Only the type column is rewritten.
			for (MultiLanguageAlarmActionTypeUpdate aatUpdate : aatUpdates) {
				logger.debug("Searching for the english alarm action type string....");

				List<AlarmActionTypes> alarmActionTypes = new ArrayList<AlarmActionTypes>();
				
				Query q = session.createQuery("from AlarmActionTypes as a where a.alarmActionType = :alarmActionType");
				q.setParameter("alarmActionType", aatUpdate.getEnglishWhereString());

				alarmActionTypes = (List<AlarmActionTypes>)q.list();
				
				if (alarmActionTypes != null && alarmActionTypes.size() > 0) {
					
					AlarmActionTypes alarmActionType = alarmActionTypes.get(0);
					alarmActionType.setAlarmActionType(aatUpdate.getAlarmActionTypeResourceString());
					alarmActionType.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					logger.debug("Updating alarm action type id: " + alarmActionType.getId());

					session.merge(alarmActionType);
				} else {
					
					logger.debug("Searching for the french alarm action type string....");

					alarmActionTypes = new ArrayList<AlarmActionTypes>();
					
					q = session.createQuery("from AlarmActionTypes as a where a.alarmActionType = :alarmActionType");
					q.setParameter("alarmActionType", aatUpdate.getFrenchWhereString());

					alarmActionTypes = (List<AlarmActionTypes>)q.list();
					
					if (alarmActionTypes != null && alarmActionTypes.size() > 0) {
						
						AlarmActionTypes alarmActionType = alarmActionTypes.get(0);
						alarmActionType.setAlarmActionType(aatUpdate.getAlarmActionTypeResourceString());
						alarmActionType.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						logger.debug("Updating alarm action type id: " + alarmActionType.getId());

						session.merge(alarmActionType);
					}
				}
			}
			
			// Same lookup again for alarm types. Both the type and its description are replaced,
			// including the Battery Low row that the first block may have just changed.
			for (MultiLanguageAlarmTypeUpdate atUpdate : atUpdates) {
				logger.debug("Searching for the english alarm type string.....");

				List<AlarmTypes> alarmTypes = new ArrayList<AlarmTypes>();
				
				Query q = session.createQuery("from AlarmTypes as a where a.alarmType = :alarmType");
				q.setParameter("alarmType", atUpdate.getEnglishWhereString());

				alarmTypes = (List<AlarmTypes>)q.list();
				
				if (alarmTypes != null && alarmTypes.size() > 0) {
					
					AlarmTypes alarmType = alarmTypes.get(0);
					alarmType.setAlarmType(atUpdate.getAlarmTypeResourceString());
					alarmType.setDescription(atUpdate.getDescriptionResourceString());
					alarmType.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					logger.debug("Updating alarm type id: " + alarmType.getId());

					session.merge(alarmType);					
				} else {
					
					logger.debug("Searching for the french alarm type string....");

					alarmTypes = new ArrayList<AlarmTypes>();
					
					q = session.createQuery("from AlarmTypes as a where a.alarmType = :alarmType");
					q.setParameter("alarmType", atUpdate.getFrenchWhereString());

					alarmTypes = (List<AlarmTypes>)q.list();
					
					if (alarmTypes != null && alarmTypes.size() > 0) {
						
						AlarmTypes alarmType = alarmTypes.get(0);
						alarmType.setAlarmType(atUpdate.getAlarmTypeResourceString());
						alarmType.setDescription(atUpdate.getDescriptionResourceString());
						alarmType.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						logger.debug("Updating alarm type id: " + alarmType.getId());

						session.merge(alarmType);					
					}
				}
					
			}

			// Same lookup again for alarm condition modifiers. The "below" entry renames the row
			// that the first block searched for by its bundle text.
			for (MultiLanguageAlarmConditionModifierUpdate acmUpdate : acmUpdates) {
				logger.debug("Searching for the english alarm condition modifier string....");

				List<AlarmConditionModifiers> alarmConditionModifiers = new ArrayList<AlarmConditionModifiers>();
				
				Query q = session.createQuery("from AlarmConditionModifiers as a where a.alarmConditionModifier = :alarmConditionModifier");
				q.setParameter("alarmConditionModifier", acmUpdate.getEnglishWhereString());

				alarmConditionModifiers = (List<AlarmConditionModifiers>)q.list();
				
				if (alarmConditionModifiers != null && alarmConditionModifiers.size() > 0) {
					
					AlarmConditionModifiers alarmConditionModifier = alarmConditionModifiers.get(0);
					alarmConditionModifier.setAlarmConditionModifier(acmUpdate.getAlarmConditionModifierResourceString());
					alarmConditionModifier.setUpdatedAt(DateTimeHelper.getUnixTime());
					
					logger.debug("Updating alarm condition modifier id: " + alarmConditionModifier.getId());

					session.merge(alarmConditionModifier);					
				} else {
					
					logger.debug("Searching for the french alarm condition modifier string....");

					alarmConditionModifiers = new ArrayList<AlarmConditionModifiers>();
					
					q = session.createQuery("from AlarmConditionModifiers as a where a.alarmConditionModifier = :alarmConditionModifier");
					q.setParameter("alarmConditionModifier", acmUpdate.getFrenchWhereString());

					alarmConditionModifiers = (List<AlarmConditionModifiers>)q.list();
					
					if (alarmConditionModifiers != null && alarmConditionModifiers.size() > 0) {
						
						AlarmConditionModifiers alarmConditionModifier = alarmConditionModifiers.get(0);
						alarmConditionModifier.setAlarmConditionModifier(acmUpdate.getAlarmConditionModifierResourceString());
						alarmConditionModifier.setUpdatedAt(DateTimeHelper.getUnixTime());
						
						logger.debug("Updating alarm condition modifier id: " + alarmConditionModifier.getId());

						session.merge(alarmConditionModifier);					
					}
				}
			}
			
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/********************************************************************************
	 * 
	 * version7 method is here to update the database to version 7
	 * 
	 *******************************************************************************/
	@SuppressWarnings("unchecked")
	public static void version7(Session session) {

		List<Products> products = new ArrayList<Products>();
		List<SensorType> sensorTypes = new ArrayList<SensorType>();
		SensorType analogSensorType = null;
		
		try {
			
			// Only the first sensor type described as "Analog" is used to narrow the product
			// lookups below.
			Query q = session.createQuery("from SensorType as s where s.description = :description");
			q.setParameter("description", "Analog");
			
			sensorTypes = (List<SensorType>)q.list();
			
			if (sensorTypes != null && sensorTypes.size() > 0) {
				analogSensorType = sensorTypes.get(0);
			}
			
			// If no "Analog" sensor type was found, analogSensorType is null. An equality test
			// against null matches no row, so neither product is updated and no error is raised.
			q = session.createQuery("from Products as p where p.productCode = :productCode and p.sensorTypeId = :sensorType");
			q.setParameter("productCode", "T-CDI-5200-10S");
			q.setParameter("sensorType", analogSensorType);
			
			products = (List<Products>)q.list();
			
			if (products != null && products.size() > 0) {
				logger.debug("Product Id: " + products.get(0).getId());
				
				Products product = products.get(0);
				// Working range limits are stored as strings. This product gets the range 0 to
				// 200, and only the first product matching both the code and the sensor type is
				// changed.
				product.setWorkingRangeLo("0");
				product.setWorkingRangeHi("200");
				product.setUpdatedAt(DateTimeHelper.getUnixTime());
				
				session.merge(product);
			}

			q = session.createQuery("from Products as p where p.productCode = :productCode and p.sensorTypeId = :sensorType");
			q.setParameter("productCode", "T-CDI-5400-20S");
			q.setParameter("sensorType", analogSensorType);
			
			products = (List<Products>)q.list();
			
			if (products != null && products.size() > 0) {
				logger.debug("Product Id: " + products.get(0).getId());
				
				Products product = products.get(0);
				// Same rule as above for the second product, with the range 0 to 600.
				product.setWorkingRangeLo("0");
				product.setWorkingRangeHi("600");
				product.setUpdatedAt(DateTimeHelper.getUnixTime());
				
				session.merge(product);
			}

		} catch (Exception e) {
			// Any failure ends version7 here. A change already merged for the first product stays
			// in the session.
			throw new RuntimeException(e.getMessage());
		}
	}
	
	// *****************************************************************************
	// getters setters for private class variables
	// *****************************************************************************
	private static List getTables() {
		
		return tables;
	}

	private static void setTables(List aTables) {
		tables = aTables;
	}
}
