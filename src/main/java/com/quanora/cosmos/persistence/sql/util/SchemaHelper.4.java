package com.quanora.cosmos.persistence.sql.util;
import com.quanora.cosmos.persistence.pojos.AlarmConditionModifiers;
import com.quanora.cosmos.persistence.pojos.AlarmConditions;
import com.quanora.cosmos.persistence.pojos.AlarmTypes;
import com.quanora.cosmos.persistence.pojos.Alarms;
import com.quanora.cosmos.persistence.pojos.Products;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

public class SchemaHelper {
    private static Logger logger = Logger.getLogger(SchemaHelper.class);

    private static void removeRecordsFromFirmware(SessionFactory factory) {
        Session session = null;
        Transaction transaction = null;
        try {
            session = factory.openSession();
            transaction = session.beginTransaction();
            Query query = session.createQuery("delete from Firmware");
            query.executeUpdate();
            // reset the id sequence as well
            query = session.createSQLQuery("alter table firmware alter column id restart with 1");
            // Must follow the delete: restarting ids at 1 while rows remain would let the next
            // insert reuse an existing id.
            query.executeUpdate();
            transaction.commit();
        } catch (Exception e) {
            // A failing rollback is swallowed so that the original error is the one rethrown.
            try {
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception e1) {
            }
            // Callers receive only the message text, wrapped as an unchecked exception.
            throw new RuntimeException(e.getMessage());
        } finally {
            session.close();
        }
    }

    /*
     * This is to handle small schema changes related to Version 4.
     * 
     */
    public static void version4(Session session) {
        // Works inside the caller's session and never commits, flushes or closes it, so the caller
        // owns the transaction. Only the first row of each lookup is used, and a lookup with no
        // match silently skips its step.
        List products = new ArrayList();
        List alarmTypes = new ArrayList();
        List alarmConditionModifiers = new ArrayList();
        try {
            Query q = session.createQuery("from Products as p where p.productCode = :productCode");
            q.setParameter("productCode", "CABLE-TEMP/RH (RH)");
            products = q.list();
            if (products != null && products.size() > 0) {
                logger.debug("Product Id: " + ((Products) products.get(0)).getId());
                Products product = (Products) products.get(0);
                product.setChannelType(2);
                product.setUpdatedAt(DateTimeHelper.getUnixTime());
                session.merge(product);
            }

            q = session.createQuery("from AlarmTypes as a where a.alarmType = :alarmType");
            q.setParameter("alarmType", ResourceBundle
                    .getBundle("com/quanora/cosmos/persistence/Persistence").getString(
                            "battery_low"));
            alarmTypes = q.list();
            if (alarmTypes != null && alarmTypes.size() > 0) {
                logger.debug("Alarm Type Id: " + ((AlarmTypes) alarmTypes.get(0)).getId());
                AlarmTypes alarmType = (AlarmTypes) alarmTypes.get(0);
                alarmType.setDescription(ResourceBundle
                        .getBundle("com/quanora/cosmos/persistence/Persistence").getString(
                                "battery_low_desc"));
                alarmType.setHasValue(1);
                alarmType.setUpdatedAt(DateTimeHelper.getUnixTime());
                // merge returns the managed copy, and the new alarm must reference that copy
                // rather than the detached object.
                alarmType = (AlarmTypes) session.merge(alarmType);
                Alarms alarm = new Alarms();
                alarm.setAlarmTypeId(alarmType);
                alarm.setIsTripped(0);
                alarm.setIsActive(0);
                alarm.setCreatedAt(DateTimeHelper.getUnixTime());
                alarm.setUpdatedAt(DateTimeHelper.getUnixTime());
                // Each call adds another alarm, so running this twice leaves two. The merged alarm
                // is kept so the condition below links to the managed instance.
                alarm = (Alarms) session.merge(alarm);

                q = session.createQuery("from AlarmConditionModifiers as a where a.alarmConditionModifier = :alarmConditionModifier");
                q.setParameter("alarmConditionModifier", ResourceBundle
                        .getBundle("com/quanora/cosmos/persistence/Persistence").getString(
                                "below"));
                alarmConditionModifiers = q.list();
                // The condition is added only when both the battery-low type and the "below"
                // modifier exist.
                if (alarmConditionModifiers != null
                        && alarmConditionModifiers.size() > 0) {
                    logger.debug("Alarm Condition Modifier Id: "
                            + ((AlarmConditionModifiers) alarmConditionModifiers.get(0)).getId());
                    AlarmConditionModifiers alarmConditionModifier = (AlarmConditionModifiers) alarmConditionModifiers.get(0);
                    AlarmConditions alarmCondition = new AlarmConditions();
                    alarmCondition.setAlarmId(alarm);
                    alarmCondition.setAlarmConditionModifierId(alarmConditionModifier);
                    alarmCondition.setLowLimit(new Float(20.0f));
                    alarmCondition.setIsActive(0);
                    alarmCondition.setCreatedAt(DateTimeHelper.getUnixTime());
                    alarmCondition.setUpdatedAt(DateTimeHelper.getUnixTime());
                    alarmCondition = (AlarmConditions) session
                            .merge(alarmCondition);
                }
            }
        } catch (Exception e) {
            // Changes merged before the failure stay in the session for the caller to roll back.
            throw new RuntimeException(e.getMessage());
        }
    }
}
