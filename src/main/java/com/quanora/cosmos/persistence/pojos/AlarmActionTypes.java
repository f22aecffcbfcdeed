/*
 * Bean for one alarm action type record, holding its string key, flags, timestamps and related
 * alarm actions. The key is matched against four fixed strings to yield an ActionTypes constant,
 * either from the stored key or from a string the caller passes. The same key is also looked up in
 * the Persistence resource bundle to produce display text, which toString returns.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.List;
import java.util.ResourceBundle;

public class AlarmActionTypes implements Serializable {

        /**
         * Keys that getActionType recognises; matching is exact and case-sensitive, so "Email"
         * maps to nothing.
         */
        private static final String EMAIL = "email";
        private static final String TEXT  = "text_message";
        private static final String VISIBLE = "visible";
        private static final String AUDIBLE = "audible";

	/**
	 * Each constant reports a fixed code from 0 to 3 in declaration order, so toInt equals
	 * ordinal().
	 */
	public enum ActionTypes {
		EMAIL { public int toInt() { return 0; } },
		TEXT_MESSAGE { public int toInt() { return 1; } },
		VISIBLE { public int toInt() { return 2; } },
		AUDIBLE { public int toInt() { return 3; } };

		public abstract int toInt();
	};

	private Integer id;
	private String alarmActionType;
	private Integer sortOrder;
	private Integer isVisible;
	private Integer isMessage;
	private Integer isMultiple;
	private Integer isDefault;
	private Integer isSystem;
	private Integer isActive;
	private Long createdAt;
	private Long updatedAt;
	private List alarmActions;
	private Long version;

	/**
	 * Maps the stored key to its constant; for example "text_message" gives TEXT_MESSAGE. An
	 * unknown key gives null, and a null key throws NullPointerException on the first equals call.
	 */
	public ActionTypes getActionType() {
		if (getAlarmActionType().equals(EMAIL)) {
			return ActionTypes.EMAIL;
		} else if (getAlarmActionType().equals(TEXT)) {
			return ActionTypes.TEXT_MESSAGE;
		} else if (getAlarmActionType().equals(VISIBLE)) {
			return ActionTypes.VISIBLE;
		} else if (getAlarmActionType().equals(AUDIBLE)) {
			return ActionTypes.AUDIBLE;
		}
		else
			return null;
	}

	/**
	 * Applies the same mapping to any key without needing an instance; null input throws and
	 * unrecognised input returns null.
	 */
	public static ActionTypes getActionType(String strTypeKey) {
		if (strTypeKey.equals(EMAIL)) {
			return ActionTypes.EMAIL;
		} else if (strTypeKey.equals(TEXT)) {
			return ActionTypes.TEXT_MESSAGE;
		} else if (strTypeKey.equals(VISIBLE)) {
			return ActionTypes.VISIBLE;
    	} else if (strTypeKey.equals(AUDIBLE)) {
			return ActionTypes.AUDIBLE;
		} else {
			return null;
		}
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer i) {
		this.id = i;
	}

	public Long getCreatedAt() {
		return this.createdAt;
	}

	public void setCreatedAt(Long l) {
		this.createdAt = l;
	}

	public Long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Long l) {
		this.updatedAt = l;
	}

	public String getAlarmActionType() {
		return alarmActionType;
	}

	public void setAlarmActionType(String s) {
		this.alarmActionType = s;
	}

	public Integer getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(Integer i) {
		this.sortOrder = i;
	}

	public Integer getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(Integer i) {
		this.isVisible = i;
	}

	public Integer getIsMessage() {
		return isMessage;
	}

	public void setIsMessage(Integer i) {
		this.isMessage = i;
	}

	public Integer getIsMultiple() {
		return isMultiple;
	}

	public void setIsMultiple(Integer i) {
		this.isMultiple = i;
	}

	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer i) {
		this.isDefault = i;
	}

	public Integer getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(Integer i) {
		this.isSystem = i;
	}

	public Integer getIsActive() {
		return isActive;
	}

	public void setIsActive(Integer i) {
		this.isActive = i;
	}

	public List getAlarmActions() {
		return alarmActions;
	}

	public void setAlarmActions(List l) {
		this.alarmActions = l;
	}

	/**
	 * Because the display text comes from the resource bundle, toString returns null for an empty
	 * key and throws MissingResourceException when the bundle has no entry for the key.
	 */
	public String toString() {
		return getTranslatedAlarmActionType();
	}


	public Long getVersion() {
		return this.version;
	}

	public void setVersion(Long l) {
		this.version = l;
	}

	/**
	 * A null or empty key returns null without touching the bundle; otherwise getBundle is called
	 * again on every call.
	 */
	public String getTranslatedAlarmActionType() {
		if (getAlarmActionType() != null && getAlarmActionType().length() > 0) {
			return ResourceBundle.getBundle("com/quanora/cosmos/persistence/Persistence").getString(getAlarmActionType());
		} else {
			return null;
		}
	}
}
