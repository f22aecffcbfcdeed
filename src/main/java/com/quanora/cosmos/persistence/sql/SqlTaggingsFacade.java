/*
 * Reads and deletes Taggings records through Hibernate. Both methods take the session factory from
 * the SessionFactoryHelper singleton, set the shared databaseStatus on first use, and let
 * SchemaHelper check the tables against the helper's configuration. Each then does its work in one
 * session and one transaction. On any exception the error is logged, an active transaction is
 * rolled back, and a HOBOSQLException with code "DB-002" and the original message is thrown. The
 * session is closed in every case.
 */
package com.quanora.cosmos.persistence.sql;

import com.quanora.cosmos.persistence.pojos.GroupTags;
import com.quanora.cosmos.persistence.pojos.Taggings;
import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;
import com.quanora.cosmos.persistence.sql.util.DatabaseStatus;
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

/**
 * Bridge transactions between HoboWare and the embedded databaseSession.
 */

public class SqlTaggingsFacade {
    /**
     * Static and shared by all instances; each method overwrites it with the helper's current
     * factory before using it.
     */
    protected static SessionFactory factory;
    protected static Configuration config;
    /**
     * Filled lazily from DatabaseStatus.getInstance() by whichever method runs first, then reused
     * and passed to SchemaHelper along with the factory.
     */
    protected static DatabaseStatus databaseStatus;
    private static Logger log =
            Logger.getLogger(SqlTaggingsFacade.class);

    /**
     * Returns every Taggings row sorted by name, as the list Hibernate's HQL query returns; on
     * failure the method throws instead of returning.
     */
    public List getTaggingsOrderName() {
        Session session = null;
        Transaction transaction = null;
        SessionFactoryHelper sessionHelper = SessionFactoryHelper
                .getInstance();
        // Make sure list is not null.
        List tagings = new ArrayList();
        factory = sessionHelper.getSessionFactory();

        if (databaseStatus == null) {
            databaseStatus = DatabaseStatus.getInstance();
        }

        try {
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(),
                    factory, databaseStatus);

            session = factory.openSession();
            transaction = session.beginTransaction();

            //HQL

            Query q = session.createQuery("from Taggings as t order by t.name");
            tagings = q.list();
            transaction.commit();
        } catch (Exception e) {
            log.error("Database Error: " + e.getMessage());
            // We have to commit or rollback anyways, might as well
            // rollback now so that we don't forget later on.
            try {
                // The isActive check skips rollback when the failure came before beginTransaction
                // or after commit. Errors from rollback itself are ignored, so the original error
                // is the one rethrown.
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception t) {
            }

            throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());

        } finally {
            if (session != null) {
                session.close();
            }
        }
        log.debug("Taggings Size: " + tagings.size());
        return tagings;
    }

    /**
     * Deletes the Taggings whose id matches reqTagging.getId(), together with all of its
     * GroupTags, in a single transaction, so after a rollback nothing is removed.
     */
    public void deleteTaggings(Taggings reqTagging) {

        Session session = null;
        Transaction transaction = null;
        SessionFactoryHelper sessionHelper = SessionFactoryHelper
                .getInstance();
        List tagings = new ArrayList();
        Taggings tagging = null;
        factory = sessionHelper.getSessionFactory();

        if (databaseStatus == null) {
            databaseStatus = DatabaseStatus.getInstance();
        }

        try {
            SchemaHelper.checkTableExistence(sessionHelper.getConfig(),
                    factory, databaseStatus);

            session = factory.openSession();
            transaction = session.beginTransaction();

            //HQL

            Query q = session.createQuery("from Taggings as t where t.id = :id ");
            // Only the id of reqTagging is read; the entity deleted is the one loaded in this
            // session, not the passed object.
            q.setParameter("id", reqTagging.getId());
            tagings = q.list();

            if (tagings != null && tagings.size() > 0) {
                tagging = (Taggings) tagings.get(0);
            }
            //Create a copy of the groups
            //in order to be able to delete them...
            List<GroupTags> groupTags = new ArrayList(tagging.getGroupTags());

            // The loop walks the copy because each step removes the GroupTags from its tagging's
            // set, which may be the very collection that was copied. Each child is also taken out
            // of its sensor's set, so neither loaded parent keeps a deleted row.
            for (GroupTags groupTag : groupTags) {
                //remove the group tag from this tagging set
                if (groupTag.getTaggingId() != null && groupTag.getTaggingId().getGroupTags() != null) {
                    groupTag.getTaggingId().getGroupTags().remove(groupTag);
                }
                if (groupTag.getDeploymentDeviceSensorId() != null && groupTag.getDeploymentDeviceSensorId().getGroupTags() != null) {
                    groupTag.getDeploymentDeviceSensorId().getGroupTags().remove(groupTag);
                }
                //delete this group
                session.delete(groupTag);
            }

            //now that we've removed the groups, delete the tagging

            tagings = q.list();

            // The id query runs a second time after the group tags are deleted, and its first row
            // becomes the tagging to delete.
            if (tagings != null && tagings.size() > 0) {
                tagging = (Taggings) tagings.get(0);
            }


            // Delete the tagging.
            session.delete(tagging);

            // Commit flushes the child deletes and the tagging delete together.
            transaction.commit();
        } catch (Exception e) {
            log.error("Database Error: " + e.getMessage());

            // We have to commit or rollback anyways, might as well
            // rollback now so that we don't forget later on.
            try {
                if (transaction != null && transaction.isActive()) {
                    transaction.rollback();
                }
            } catch (Exception t) {
            }

            throw new HOBOSQLException("DB-002", "Database Error: " + e.getMessage());
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
