/*
 * Moves sensor observations between the observation table, flat files and per-sensor tables, using
 * Hibernate sessions and, for the SYSCS_UTIL procedures, the session's raw JDBC connection.
 * importObservationTable needs the tables that createMaxTable and createNewTable build: it loads a
 * file into the table named after it and copies rows into observation_max. getTableList feeds the
 * create methods, which first drop an existing table of the same upper-case name. Every method
 * opens and closes its own session and turns failures into a RuntimeException carrying the
 * database message.
 */
package com.quanora.cosmos.persistence.sql.migration;

import com.quanora.cosmos.persistence.pojos.Observation;
import com.quanora.cosmos.persistence.sql.migration.util.FileUtils;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.transform.Transformers;

/**
 * Bridge transactions between HoboWare and the embedded databaseSession.
 */
public class SqlMigrationFacade {
    /**
     * Static and shared: exportObservationTable and importObservationTable store the helper's
     * factory here, while the other methods use a local variable of the same name.
     */
    protected static SessionFactory factory;
    protected static Configuration config;
    /**
     * Set lazily from DatabaseStatus.getInstance() by whichever method runs first; only the
     * methods that call SchemaHelper.checkTableExistence pass it on.
     */
    protected static DatabaseStatus databaseStatus;
    private static Logger log =
            Logger.getLogger(SqlMigrationFacade.class);

    /**
     * Returns the observation with the largest id, or null when the table is empty because max(id)
     * then yields null. It takes two queries: one for the maximum id, and one that loads that row
     * into an Observation by matching each column alias to a bean property.
     */
    public Observation getMaxObservation() {

        Session session = null;
        Transaction transaction = null;
        Observation maxObservation = null;

        try {
            SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
            SessionFactory factory = sessionHelper.getSessionFactory();

            if (databaseStatus == null) {
                databaseStatus = DatabaseStatus.getInstance();
            }

            session = factory.openSession();
            transaction = session.beginTransaction();

            Query sq = session.createSQLQuery("select max(id) as maxid from observation").addScalar("maxid", Hibernate.LONG);
            Long maxRecord = (Long) sq.uniqueResult();
            if (maxRecord != null) {
                // Each addScalar fixes a column's Java type so aliasToBean can hand Long and
                // String values to the matching Observation properties; any property without a
                // listed column stays unset.
                sq = session.createSQLQuery("select id, version, timestamp, value, raw_value, measurement_type, unit_of_measurement, created_at, updated_at from observation " +
                        " where id = :id")
                        .addScalar("id", Hibernate.LONG)
                        .addScalar("version", Hibernate.LONG)
                        .addScalar("timestamp", Hibernate.LONG)
                        .addScalar("value", Hibernate.STRING)
                        .addScalar("raw_value", Hibernate.STRING)
                        .addScalar("measurement_type", Hibernate.STRING)
                        .addScalar("unit_of_measurement", Hibernate.STRING)
                        .addScalar("created_at", Hibernate.LONG)
                        .addScalar("updated_at", Hibernate.LONG)
                        .setResultTransformer(Transformers.aliasToBean(Observation.class));
                sq.setLong("id", maxRecord);
                maxObservation = (Observation) sq.uniqueResult();
            }

            transaction.commit();

        } catch (Exception e) {
            throw new RuntimeException("Database Error: " + e.getMessage());
        } finally {
            if (session != null) {
                session.close();
            }
        }
        return maxObservation;
    }

    /**
     * Writes the whole OBSERVATION table to the file at exportPath through the export system
     * procedure. It runs on the session's JDBC connection rather than in a Hibernate transaction,
     * after the schema check.
     */
    public void exportObservationTable(String exportPath) {

        Session session = null;
        Statement s = null;
        try {
            SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
            factory = sessionHelper.getSessionFactory();

            if (databaseStatus == null) {
                databaseStatus = DatabaseStatus.getInstance();
            }

            //Make sure that database is created if it doesn't already exist.
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(),
                    factory, databaseStatus);

            session = factory.openSession();
            Connection conn = session.connection();

            s = conn.createStatement();

            // quotes in the path are doubled so the SQL string literal stays intact
            String sqlString = "CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (null,'OBSERVATION','" + exportPath.replace("'", "''") + "',null,null,null)";
            // Example: an exportPath of /tmp/it's.del is placed in the call as '/tmp/it''s.del'.
            // The null arguments leave the schema, delimiters and code set at the procedure's
            // defaults.
            s.executeUpdate(sqlString);

            // force write
            conn.commit();

        } catch (Exception e) {
            throw new RuntimeException("Database Error: " + e.getMessage());
        } finally {
            try {
                // s is still null when the failure came before createStatement; the empty catch
                // absorbs whatever close throws then.
                s.close();
            } catch (Exception e) {
            }
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Drops hoboware.observation_max if it exists and creates it again, empty, with an identity
     * key and an index on sensor id and timestamp. The drop, create and index all run in one
     * transaction.
     */
    public void createMaxTable() {
        Session session = null;
        Transaction transaction = null;

        List<String> tables = new ArrayList<String>();
        try {
            // The table list is read in its own session before this method's session opens; a
            // failure there is wrapped whole as the cause.
            tables = getTableList();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        try {
            SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
            SessionFactory factory = sessionHelper.getSessionFactory();

            if (databaseStatus == null) {
                databaseStatus = DatabaseStatus.getInstance();
            }

            session = factory.openSession();
            transaction = session.beginTransaction();

            SQLQuery sq = null;

            // getTableList returns names as the database stores them, so the lower-case literal is
            // upper-cased before the lookup.
            if (tables.contains("observation_max".toUpperCase())) { // don't pick up other tables on accident
                sq = session.createSQLQuery("drop table hoboware.observation_max");
                sq.executeUpdate();
            }

            String createMaxTableSql = "create table hoboware.observation_max ( " +
                    "id bigint not null generated always as identity, " +
                    "observation_id bigint, " +
                    "version bigint not null default 0, " +
                    "deployment_device_sensor_id varchar(255), " +
                    "timestamp bigint, " +
                    "value varchar(255), " +
                    "raw_value varchar(255), " +
                    "measurement_type varchar(100), " +
                    "unit_of_measurement varchar(50), " +
                    "created_at bigint, " +
                    "updated_at bigint, " +
                    "primary key(id))";

            sq = session.createSQLQuery(createMaxTableSql);
            sq.executeUpdate();

            String createMaxIndexSql = "create index idx_observation_max_ddsid_time on hoboware.observation_max (deployment_device_sensor_id, timestamp)";
            sq = session.createSQLQuery(createMaxIndexSql);
            sq.executeUpdate();

            transaction.commit();
        } catch (Exception e) {
            try {
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception t) {
            }

            throw new RuntimeException("Database Error: " + e.getMessage());
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Recreates an empty per-sensor table named after the file, with the columns of
     * observation_max except observation_id and deployment_device_sensor_id. Example:
     * observation_x_.txt gives table "OBSERVATION_X" in schema hoboware, indexed as
     * "IDX_OBSERVATION_X_TIME".
     */
    public void createNewTable(String sensorFile) {
        Session session = null;
        Transaction transaction = null;

        String newTableName = sensorFile.replaceAll("_.txt","");

        List<String> tables = new ArrayList<String>();
        try {
            tables = getTableList();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        try {
            SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
            SessionFactory factory = sessionHelper.getSessionFactory();

            if (databaseStatus == null) {
                databaseStatus = DatabaseStatus.getInstance();
            }

            session = factory.openSession();
            transaction = session.beginTransaction();

            SQLQuery sq = null;

            // The name is compared upper-cased because quoteIdentifier creates the table
            // upper-cased, so this matches what an earlier run stored.
            if (tables.contains(newTableName.toUpperCase())) { // don't pick up other tables on accident
                sq = session.createSQLQuery("drop table hoboware." + quoteIdentifier(newTableName));
                sq.executeUpdate();
            }

            String createTableSql = "create table hoboware." + quoteIdentifier(newTableName) + " ( " +
                    "id bigint not null generated always as identity, " +
                    "version bigint not null default 0, " +
                    "timestamp bigint, " +
                    "value varchar(255), " +
                    "raw_value varchar(255), " +
                    "measurement_type varchar(100), " +
                    "unit_of_measurement varchar(50), " +
                    "created_at bigint, " +
                    "updated_at bigint, " +
                    "primary key(id))";

            sq = session.createSQLQuery(createTableSql);
            sq.executeUpdate();

            String createIndexSql = "create index " + quoteIdentifier("idx_" + newTableName + "_time") + " on hoboware." + quoteIdentifier(newTableName) + " (timestamp)";
            sq = session.createSQLQuery(createIndexSql);
            sq.executeUpdate();

            transaction.commit();
        } catch (Exception e) {
            try {
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception t) {
            }

            throw new RuntimeException("Database Error: " + e.getMessage());
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }


    /**
     * Loads one sensor file from the migration temp directory into its per-sensor table. It then
     * copies the newest row of each measurement type and unit pair into observation_max, tagged
     * with a sensor id derived from the file name. The bulk import is committed on the JDBC
     * connection before the Hibernate transaction begins, so a failure while copying rolls back
     * only the copied rows.
     */
    public void importObservationTable(String sensorFile) {

        Session session = null;
        Statement s = null;
        Transaction transaction = null;

        File migrationSensorFilePath = FileUtils.determineMigrationSensorTempLocation();

        // Example: observation_a_b_c_.txt becomes the table name observation_a_b_c. Removing
        // observation_ gives a_b_c; the first underscore then turns into a colon and the next into
        // a hyphen, giving a:b-c as deployment_device_sensor_id.
        sensorFile = sensorFile.replaceAll("_.txt", "");
        String databaseSensorFile = sensorFile.replaceFirst("observation_","");
        databaseSensorFile = databaseSensorFile.replaceFirst("_",":");
        databaseSensorFile = databaseSensorFile.replaceFirst("_","-");

        try {
            SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
            factory = sessionHelper.getSessionFactory();

            if (databaseStatus == null) {
                databaseStatus = DatabaseStatus.getInstance();
            }

            //Make sure that database is created if it doesn't already exist.
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(),
                    factory, databaseStatus);

            session = factory.openSession();
            Connection conn = session.connection();

            s = conn.createStatement();

            // quotes in the file path are doubled so the SQL string literal stays intact
            String importSql = "CALL SYSCS_UTIL.SYSCS_IMPORT_DATA (null,'" + sensorFile.toUpperCase(Locale.ENGLISH).replace("'", "''") + "'," +
                    "'VERSION,TIMESTAMP,VALUE,RAW_VALUE,MEASUREMENT_TYPE,UNIT_OF_MEASUREMENT,CREATED_AT,UPDATED_AT'," +
                    "'2,4,5,6,7,8,9,10'," +
                    "'" + (migrationSensorFilePath + File.separator + sensorFile + "_.txt").replace("'", "''") + "',"+
                    "null,null,null,0)";
            // File columns 2 and 4 to 10 feed VERSION, TIMESTAMP and the rest in the listed order;
            // columns 1 and 3 are not loaded, and ID comes from the identity. The upper-cased
            // table name matches what quoteIdentifier gave the table in createNewTable, and the
            // final 0 appends rows instead of replacing them.
            s.executeUpdate(importSql);

            conn.commit();

            transaction = session.beginTransaction();

            // Grouping by measurement_type and unit_of_measurement yields one maximum id per pair.
            // Example: ids 1, 3, 5 for one pair and 2, 4 for another give 5 and 4, so two rows go
            // into observation_max.
            Query sq = session.createSQLQuery("select max(id) as maxid from " + quoteIdentifier(sensorFile) + " group by measurement_type, unit_of_measurement").addScalar("maxid", Hibernate.LONG);
            List<Long> maxRecords = sq.list();
            for (Long maxRecord : maxRecords) {
                sq = session.createSQLQuery("select id, version, timestamp, value, raw_value, measurement_type, unit_of_measurement, created_at, updated_at from " + quoteIdentifier(sensorFile) + " " +
                        "where id = :id")
                        .addScalar("id", Hibernate.LONG)
                        .addScalar("version", Hibernate.LONG)
                        .addScalar("timestamp", Hibernate.LONG)
                        .addScalar("value", Hibernate.STRING)
                        .addScalar("raw_value", Hibernate.STRING)
                        .addScalar("measurement_type", Hibernate.STRING)
                        .addScalar("unit_of_measurement", Hibernate.STRING)
                        .addScalar("created_at", Hibernate.LONG)
                        .addScalar("updated_at", Hibernate.LONG)
                        .setResultTransformer(Transformers.aliasToBean(Observation.class));
                sq.setLong("id", maxRecord);
                Observation observation = (Observation) sq.uniqueResult();

                sq = session.createSQLQuery("insert into observation_max (observation_id, version, deployment_device_sensor_id, timestamp, value, raw_value, measurement_type, unit_of_measurement, created_at, updated_at) values " +
                        "(:observationId,:version,:deploymentDeviceSensorId,:timestamp,:value,:rawValue,:measurementType,:unitOfMeasurement,:createdAt,:updatedAt)");
                // observation_id keeps the row's id from the sensor table, while observation_max
                // assigns its own identity id.
                sq.setLong("observationId", observation.getId());
                sq.setLong("version", observation.getVersion());
                sq.setString("deploymentDeviceSensorId", databaseSensorFile);
                sq.setLong("timestamp", observation.getTimestamp());
                sq.setString("value", observation.getValue());
                sq.setString("rawValue", observation.getRawValue());
                sq.setString("measurementType", observation.getMeasurementType());
                sq.setString("unitOfMeasurement", observation.getUnitOfMeasurement());
                sq.setLong("createdAt", observation.getCreatedAt());
                sq.setLong("updatedAt", observation.getUpdatedAt());
                sq.executeUpdate();
            }
            // Commits all inserts into observation_max together.
            transaction.commit();

        } catch (Exception e) {
            try {
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception t) {
            }
            throw new RuntimeException("Database Error: " + e.getMessage());
        } finally {
            try {
                s.close();
            } catch (Exception e) {
            }
            if (session != null) {
                session.close();
            }
        }
    }


    /**
     * Upper-cases with the English locale so the result does not depend on the default locale,
     * doubles any embedded double quote and wraps the name in double quotes. Example: ab"c becomes
     * "AB""C".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.toUpperCase(Locale.ENGLISH).replace("\"", "\"\"") + "\"";
    }

    /**
     * Lists user table names from JDBC metadata across every catalog and schema. Only rows whose
     * TABLE_TYPE is TABLE are kept, which leaves out views and system tables. Names come back
     * without a schema, so a table of that name in any schema counts as present.
     */
    public List<String> getTableList() {
        Session session = null;
        List<String> tables = new ArrayList<String>();
        try {
            SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
            SessionFactory factory = sessionHelper.getSessionFactory();

            if (databaseStatus == null) {
                databaseStatus = DatabaseStatus.getInstance();
            }

            session = factory.openSession();

            DatabaseMetaData md = session.connection().getMetaData();
            ResultSet rs = md.getTables(null, null, null, null);

            while (rs.next()) {
                String tableName = rs.getString("TABLE_NAME");
                if (rs.getString("TABLE_TYPE").equalsIgnoreCase("TABLE")) {
                    tables.add(tableName);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Database Error: " + e.getMessage());
        } finally {
            if (session != null) {
                session.close();
            }
        }
        return tables;
    }

    /**
     * Drops hoboware.observation in one transaction, rolling back if the drop fails.
     */
    public void dropObservationTable() {
        Session session = null;
        Transaction transaction = null;

        try {
            SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
            SessionFactory factory = sessionHelper.getSessionFactory();

            if (databaseStatus == null) {
                databaseStatus = DatabaseStatus.getInstance();
            }

            session = factory.openSession();
            transaction = session.beginTransaction();

            SQLQuery sq = session.createSQLQuery("drop table hoboware.observation");
            sq.executeUpdate();
            transaction.commit();
        } catch (Exception e) {
            try {
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception t) {
            }

            throw new RuntimeException("Database Error: " + e.getMessage());
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
