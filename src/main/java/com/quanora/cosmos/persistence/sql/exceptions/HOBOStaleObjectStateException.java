/*
 * A Hibernate StaleObjectStateException for an entity name and id that also carries a
 * refreshedObject, which can be set in the constructor or later and read back with
 * getRefreshedObject.
 */
package com.quanora.cosmos.persistence.sql.exceptions;

import java.io.Serializable;

import org.hibernate.StaleObjectStateException;

public class HOBOStaleObjectStateException extends StaleObjectStateException {
    private Object refreshedObject;

    public HOBOStaleObjectStateException(String entityName, Serializable identifier, Object refreshedObject) {
        super(entityName, identifier);
        this.refreshedObject = refreshedObject;
    }

    public Object getRefreshedObject() {
        return refreshedObject;
    }

    public void setRefreshedObject(Object refreshedObject) {
        this.refreshedObject = refreshedObject;
    }
}
