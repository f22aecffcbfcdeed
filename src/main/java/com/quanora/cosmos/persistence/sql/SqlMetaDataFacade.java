/*
 * Creates measurement tables and the fixed observation_max table in the hoboware schema by running
 * raw DDL through Hibernate native queries, and checks whether a table exists through JDBC
 * metadata. Each operation comes in two forms. The first gets the session factory from
 * SessionFactoryHelper, runs SchemaHelper.checkTableExistence, and opens and closes its own
 * session and transaction. The second runs on a session the caller passes in and leaves
 * transaction control and closing to that caller. Every failure reaches the caller as a
 * RuntimeException that carries the original exception's message.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

public class SqlMetaDataFacade {
	
	protected static SessionFactory factory; 
	protected static Configuration config;
	/**
	 * Shared by all instances and filled lazily from DatabaseStatus.getInstance() the first time a
	 * self-managed method runs; it is then handed to SchemaHelper.checkTableExistence.
	 */
	protected static DatabaseStatus databaseStatus;
	
    private static Logger log = Logger.getLogger(SqlMetaDataFacade.class);
     
	public  SqlMetaDataFacade() { }
	
	/**
	 * tableName goes unquoted and unchecked into both DDL statements, so it must be a plain
	 * identifier; for example "obs_42" produces table hoboware.obs_42 and index idx_obs_42_time.
	 */
	public void createNewTable(String tableName) {
		Session session = null;
		Transaction transaction = null;
		
		try {
			SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
			SessionFactory factory = sessionHelper.getSessionFactory();
						
			if (databaseStatus == null)
				databaseStatus = DatabaseStatus.getInstance();
			
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			// Both the table and its index are created inside this one transaction, which is
			// committed only after the index statement succeeds.
			transaction = session.beginTransaction();
			
			StringBuilder createTableSql = new StringBuilder()
				.append("create table hoboware.")
				.append(tableName)
				.append(" ( ")
				.append("id bigint not null generated always as identity, ")
				.append("version bigint not null default 0, ")
				.append("timestamp bigint, ")
				.append("value varchar(255), ")
				.append("raw_value varchar(255), ")
				.append("measurement_type varchar(100), ")
				.append("unit_of_measurement varchar(50), ")
				.append("created_at bigint, ")
				.append("updated_at bigint, ")
				.append("primary key(id))");
						
            SQLQuery sq = session.createSQLQuery(createTableSql.toString());
            // If the table already exists this statement fails and control goes to the catch
            // block, so the index is never attempted.
            sq.executeUpdate();
            
            // The index covers timestamp alone and takes its name from tableName, so every
            // generated table gets its own distinct index name.
            String createIndexSql = new StringBuilder()
				.append("create index idx_")
				.append(tableName)
				.append("_time on hoboware.")
				.append(tableName)
				.append(" (timestamp)")
				.toString();
            
            sq = session.createSQLQuery(createIndexSql);
            sq.executeUpdate();
			
            transaction.commit();
			
		} catch (Exception e) { 
        	// Rollback is attempted only while the transaction is still active; an error during
        	// rollback is dropped so the message rethrown is the original failure's.
        	try { 
        		if (transaction != null && transaction.isActive()) { 
        			transaction.rollback(); 
        		} 
        	} catch (Exception t) {
        		// ignore rollback failure
        	} 
        	throw new RuntimeException(e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}
	
	/**
	 * Runs the same DDL as the method above on the caller's session, with no schema check, no
	 * transaction of its own and no close, so the caller must begin the transaction and then
	 * commit or roll back around this call.
	 */
	public void createNewTable(String tableName, Session session) {
		try {
			StringBuilder createTableSql = new StringBuilder()
				.append("create table hoboware.")
				.append(tableName)
				.append(" ( ")
				.append("id bigint not null generated always as identity, ")
				.append("version bigint not null default 0, ")
				.append("timestamp bigint, ")
				.append("value varchar(255), ")
				.append("raw_value varchar(255), ")
				.append("measurement_type varchar(100), ")
				.append("unit_of_measurement varchar(50), ")
				.append("created_at bigint, ")
				.append("updated_at bigint, ")
				.append("primary key(id))");
						
            SQLQuery sq = session.createSQLQuery(createTableSql.toString());
            sq.executeUpdate();
            
            String createIndexSql = new StringBuilder()
				.append("create index idx_")
				.append(tableName)
				.append("_time on hoboware.")
				.append(tableName)
				.append(" (timestamp)")
				.toString();
            
            sq = session.createSQLQuery(createIndexSql);
            sq.executeUpdate();
			
		} catch (Exception e) {
        	throw new RuntimeException(e.getMessage());
		}
	}
	
	public boolean isTableInDb(String tableName) {
		Session session = null;
		
		try {
			SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
			SessionFactory factory = sessionHelper.getSessionFactory();
		
			if (databaseStatus == null)
				databaseStatus = DatabaseStatus.getInstance();
			
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
						
			// Check in the database to see if the table exists
			DatabaseMetaData md = session.connection().getMetaData();
			// Catalog and schema are null, so a match in any schema counts. The name is
			// uppercased, e.g. "obs_42" becomes "OBS_42", to match identifiers stored in upper
			// case. Because JDBC treats this argument as a name pattern, '_' and '%' in it act as
			// wildcards.
			ResultSet rs = md.getTables(null, null, tableName.toUpperCase(), new String[] {"TABLE"});
			
			// True as soon as the metadata lists at least one table row; the row's contents are
			// never read.
			if (!rs.next())
				return false;
			else 
				return true;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}
	
	/**
	 * Same metadata lookup on the caller's session, which is left open for the caller.
	 */
	public boolean isTableInDb(String tableName, Session session) {		
		try {
			// Check in the database to see if the table exists
			DatabaseMetaData md = session.connection().getMetaData();
			ResultSet rs = md.getTables(null, null, tableName.toUpperCase(), new String[] {"TABLE"});
			
			if (!rs.next())
				return false;
			else 
				return true;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * Creates hoboware.observation_max. It has the measurement columns plus observation_id and
	 * deployment_device_sensor_id, and is indexed on (deployment_device_sensor_id, timestamp) so
	 * rows can be found by device sensor and then by time.
	 */
	public void createMaxTable() {
		Session session = null;
		Transaction transaction = null;
		
		try {
			SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
			SessionFactory factory = sessionHelper.getSessionFactory();
						
			if (databaseStatus == null)
				databaseStatus = DatabaseStatus.getInstance();
			
			SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
			
			session = factory.openSession();
			transaction = session.beginTransaction();
			String createMaxTableSql = "create table hoboware.observation_max ( id bigint not null generated always as identity, observation_id bigint, version bigint not null default 0, deployment_device_sensor_id varchar(255), timestamp bigint, value varchar(255), raw_value varchar(255), measurement_type varchar(100), unit_of_measurement varchar(50), created_at bigint, updated_at bigint, primary key(id))";
            SQLQuery sq = session.createSQLQuery(createMaxTableSql);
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
        		// ignore rollback failure
        	} 
        	throw new RuntimeException(e.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}
	
	/**
	 * Session-bound form of createMaxTable; the caller supplies the session and controls the
	 * transaction around both statements.
	 */
	public void createMaxTable(Session session) {
		
		try {
			String createMaxTableSql = "create table hoboware.observation_max ( id bigint not null generated always as identity, observation_id bigint, version bigint not null default 0, deployment_device_sensor_id varchar(255), timestamp bigint, value varchar(255), raw_value varchar(255), measurement_type varchar(100), unit_of_measurement varchar(50), created_at bigint, updated_at bigint, primary key(id))";
            SQLQuery sq = session.createSQLQuery(createMaxTableSql);
            sq.executeUpdate();
            
            String createMaxIndexSql = "create index idx_observation_max_ddsid_time on hoboware.observation_max (deployment_device_sensor_id, timestamp)";
            sq = session.createSQLQuery(createMaxIndexSql);
            sq.executeUpdate();
			
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
}
