/*
 * Reads and writes Firmware records through Hibernate, using one short-lived session and
 * transaction per public call. Every method gets the session factory from SessionFactoryHelper,
 * fills the shared DatabaseStatus if it is still null, and runs SchemaHelper.checkTableExistence
 * before opening a session. The read methods list all firmwares, filter them by the linked
 * product's code, or pick the highest-id row. save finds a row by product and version and either
 * updates it or inserts a new one. Any failure rolls back an active transaction and is rethrown as
 * HOBOSQLException with code DB-002.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.Firmware;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.DateTimeHelper;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

public class SqlFirmwareFacade
  {
  /**
   * Static and reassigned from SessionFactoryHelper at the start of every call, so all instances
   * share whichever factory the helper last returned.
   */
  protected static SessionFactory factory;
  protected static Configuration config;
  /**
   * Set by the first call that finds it null, then reused by every instance and passed to each
   * table-existence check.
   */
  protected static DatabaseStatus databaseStatus;
  private static Logger log = Logger.getLogger(SqlFirmwareFacade.class);
  
  /**
   * Returns every Firmware row, or an empty list if the query yields null.
   */
  public List getAllFirmwares()
    {
    Session session = null;
    Transaction transaction = null;
    SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
    List firmwares = new ArrayList();

    factory = sessionHelper.getSessionFactory();
    if (databaseStatus == null)
      {
      databaseStatus = DatabaseStatus.getInstance();
      }

    try
      {
      // Sits inside the try, so a failed schema check takes the same logging, rollback and DB-002
      // path as a failed query.
      SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
      session = factory.openSession();
      transaction = session.beginTransaction();
      Query q = session.createQuery("from Firmware as f");
      if (q.list() != null)
        {
        firmwares = q.list();
        }
      transaction.commit();
      }
    catch (Exception e)
      {
      log.error("Database Error: " + e.getMessage());
      // Rollback errors are swallowed so that the thrown HOBOSQLException carries the original
      // exception's message.
      try{if (transaction != null && transaction.isActive()) transaction.rollback();} catch(Exception t){} 
      throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
      }
    finally
      {
      // The session is still null here when the failure came before openSession, for example in
      // the table check.
      if (session != null)
        {
        session.close();
        }
      }
    
    log.debug("Formwares Size: " + firmwares.size());
    return firmwares;
    }
  
  /**
   * Matches through the productId association, so only firmwares whose linked product has exactly
   * this code are returned; an unknown code gives an empty list.
   */
  public List getFirmwareByProductCode(String productCode)
    {
    Session session = null;
    Transaction transaction = null;
    SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
    List firmwares = new ArrayList();

    factory = sessionHelper.getSessionFactory();
    if (databaseStatus == null)
      {
      databaseStatus = DatabaseStatus.getInstance();
      }

    try
      {
      SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
      session = factory.openSession();
      transaction = session.beginTransaction();
      Query q = session.createQuery("from Firmware as f where f.productId.productCode = :productCode");
      q.setParameter("productCode", productCode);
      firmwares = q.list();
      transaction.commit();
      }
    catch (Exception e)
      {
      log.error("Database Error: " + e.getMessage());
      try{if (transaction != null && transaction.isActive()) transaction.rollback();} catch(Exception t){} 
      throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
      }
    finally
      {
      if (session != null)
        {
        session.close();
        }
      }
    
    log.debug("Firmwares Size: " + firmwares.size());
    return firmwares;
    }
  
  /**
   * Returns null when no firmware belongs to a product with this code.
   */
  public Firmware getMaxFirmwareByProductCode(String productCode)
    {
    Session session = null;
    Transaction transaction = null;
    SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
    Firmware firmware = null;
    List firmwares = new ArrayList();

    factory = sessionHelper.getSessionFactory();
    if (databaseStatus == null)
      {
      databaseStatus = DatabaseStatus.getInstance();
      }

    try
      {
      SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
      session = factory.openSession();
      transaction = session.beginTransaction();
      Query q = session.createQuery("from Firmware as f where f.productId.productCode = :productCode order by f.id");
      q.setParameter("productCode", productCode);
      firmwares = q.list();
      transaction.commit();
      
      // results are ordered by id, so the newest entry is the last one
      if (firmwares != null && firmwares.size() > 0)
        {
        // For rows with ids 3, 7 and 12, the size is 3, so index 2 is used and the row with id 12
        // is returned.
        firmware = (Firmware) firmwares.get(firmwares.size() - 1);
        }
      }
    catch (Exception e)
      {
      log.error("Database Error: " + e.getMessage());
      try{if (transaction != null && transaction.isActive()) transaction.rollback();} catch(Exception t){} 
      throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
      }
    finally
      {
      if (session != null)
        {
        session.close();
        }
      }
    
    log.debug("Firmwares Size: " + firmwares.size());
    return firmware;
    }
  
  /**
   * Upserts keyed on the pair of product entity and firmware version, and returns the entity that
   * merge produced.
   */
  public Firmware save(Firmware reqFirmware)
    {
    Session session = null;
    Transaction transaction = null;
    SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();
    Firmware firmware = null;
    List firmwares = new ArrayList();

    factory = sessionHelper.getSessionFactory();
    if (databaseStatus == null)
      {
      databaseStatus = DatabaseStatus.getInstance();
      }

    // Checked in its own try because no transaction exists yet, so there is nothing to roll back.
    try
      {
      SchemaHelper.checkTableExistence(sessionHelper.getConfig(), factory, databaseStatus);
      }
    catch (Exception e)
      {
      throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
      }

    try
      {
      session = factory.openSession();
      transaction = session.beginTransaction();
      // Compares the product entity itself, not its code as the read methods do.
      Query q = session.createQuery("from Firmware as f where f.productId = :product and f.firmwareVersion = :firmwareVersion");
      q.setParameter("product", reqFirmware.getProductId());
      q.setParameter("firmwareVersion", reqFirmware.getFirmwareVersion());
      firmwares = q.list();
      
      if (firmwares != null && firmwares.size() > 0)
        {
        // If several rows share this product and version, only the first one returned is updated.
        firmware = (Firmware) firmwares.get(0);
        // Only commentary, file path, signature and update time change; version, product and
        // creation time keep their stored values.
        firmware.setCommentary(reqFirmware.getCommentary());
        firmware.setFilePath(reqFirmware.getFilePath());
        firmware.setSignature(reqFirmware.getSignature());
        firmware.setUpdatedAt(DateTimeHelper.getUnixTime());
        // merge returns the persistent instance, which replaces the local reference so the caller
        // receives that instance.
        firmware = (Firmware) session.merge(firmware);
        transaction.commit();
        }
      else
        {
        // Builds a fresh entity from the request's fields instead of merging reqFirmware itself,
        // so an identifier set by the caller is not carried over.
        firmware = new Firmware();
        firmware.setCommentary(reqFirmware.getCommentary());
        firmware.setFilePath(reqFirmware.getFilePath());
        firmware.setFirmwareVersion(reqFirmware.getFirmwareVersion());
        firmware.setProductId(reqFirmware.getProductId());
        firmware.setSignature(reqFirmware.getSignature());
        // On insert, both timestamps are taken from DateTimeHelper.getUnixTime.
        firmware.setCreatedAt(DateTimeHelper.getUnixTime());
        firmware.setUpdatedAt(DateTimeHelper.getUnixTime());
        firmware = (Firmware) session.merge(firmware);
        transaction.commit();
        }
      }
    catch (Exception e)
      {
      try{if (transaction != null && transaction.isActive()) transaction.rollback();} catch(Exception t){}
      throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
      }
    finally
      {
      if (session != null)
        {
        session.close();
        }
      }
    return firmware;
    }
  }
