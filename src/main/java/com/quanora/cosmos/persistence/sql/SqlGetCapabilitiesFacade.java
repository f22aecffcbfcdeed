/*
 * Builds a GetCapabilitiesResponse whose deployments list holds every Deployments entity, loaded
 * in one Hibernate session and transaction. Setup follows SqlFirmwareFacade: the factory comes
 * from SessionFactoryHelper, the shared DatabaseStatus is filled once, and the table check runs
 * before the query. Unlike that class, failures are not thrown. The error is logged, the
 * transaction is rolled back, and a DB-002 ErrorMessage is placed on the response.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.interfaces.GetCapabilitiesFacade;
import com.quanora.cosmos.persistence.pojos.ErrorMessage;
import com.quanora.cosmos.persistence.pojos.GetCapabilitiesResponse;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
import com.quanora.cosmos.persistence.sql.util.SchemaHelper;
import com.quanora.cosmos.persistence.sql.util.SessionFactoryHelper;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

public class SqlGetCapabilitiesFacade implements GetCapabilitiesFacade
  {
   /**
    * Static and reassigned on each call, so all instances share the most recent factory.
    */
   protected static SessionFactory factory;
  protected static Configuration config;
  protected static DatabaseStatus databaseStatus;
  private static Logger log = Logger.getLogger(SqlGetCapabilitiesFacade.class);
  
  public GetCapabilitiesResponse getCapabilities()
    {
    Session session = null;
    Transaction transaction = null;
    GetCapabilitiesResponse response = new GetCapabilitiesResponse();
    SessionFactoryHelper sessionHelper = SessionFactoryHelper.getInstance();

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
      Query q = session.createQuery("from Deployments as d");
      response.setDeployments(q.list());
      transaction.commit();
      }
    catch (Exception e)
      {
      log.error("Database Error: " + e.getMessage());
      try{if (transaction != null && transaction.isActive()) transaction.rollback();} catch(Exception t){} 
      response.setErrorMessage(new ErrorMessage("DB-002", "Database Error: " + e.getMessage()));
      // Deployments are already set only if the failure came after the query was listed, for
      // example at commit; the finally block still closes the session before this return
      // completes.
      return response;
      }
    finally
      {
      if (session != null)
        {
        session.close();
        }
      }
    return response;
    }
  }
