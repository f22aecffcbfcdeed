/*
 * Bean for one action taken for an alarm, linking an Alarms record to an AlarmActionTypes record
 * along with a recipient, an act-on-clear code and timestamps. The type predicates delegate to the
 * linked type's key mapping. The clear predicates compare actOnClear with the codes in
 * ClearOptions.
 */
package com.quanora.cosmos.persistence.pojos;

import com.quanora.cosmos.persistence.sql.exceptions.HOBOSQLException;

import java.io.Serializable;

public class AlarmActions implements Serializable {

	/**
	 * Codes stored in actOnClear: CLEAR_ALSO is 1, CLEAR_ONLY is -1 and CLEAR_NONE is 0.
	 */
	public enum ClearOptions {
		CLEAR_ALSO { public int toInt() { return 1; } },
		CLEAR_ONLY { public int toInt() { return -1; } },
		CLEAR_NONE { public int toInt() { return 0; } };

		public abstract int toInt();
	};

	private Integer id;
	private Alarms alarmId;
	private AlarmActionTypes alarmActionTypeId;
	private String recipient;
	private Integer actOnClear;
	private Integer isActive;
	private Long createdAt;
	private Long updatedAt;
	private Long version;

	/**
	 * Each type check needs a non-null alarmActionTypeId with a non-null key, otherwise it throws
	 * NullPointerException. An unrecognised key makes all four checks false.
	 */
	public boolean isAudible() {
		return (this.getAlarmActionTypeId().getActionType() == AlarmActionTypes.ActionTypes.AUDIBLE);
	}

	public boolean isEmail() {
		return (this.getAlarmActionTypeId().getActionType() == AlarmActionTypes.ActionTypes.EMAIL);
	}

	public boolean isVisible() {
		return (this.getAlarmActionTypeId().getActionType() == AlarmActionTypes.ActionTypes.VISIBLE);
	}

	public boolean isTextMessage() {
		return (this.getAlarmActionTypeId().getActionType() == AlarmActionTypes.ActionTypes.TEXT_MESSAGE);
	}

	public boolean isActOnClearAlso() {
		return ((this.getActOnClear() != null) && (this.getActOnClear().intValue() == ClearOptions.CLEAR_ALSO.toInt()));
	}

	public boolean isActOnClearOnly() {
		return ((this.getActOnClear() != null) && (this.getActOnClear().intValue() == ClearOptions.CLEAR_ONLY.toInt()));
	}

	/**
	 * Unlike the other two checks, this one counts a null actOnClear as CLEAR_NONE. So exactly one
	 * of the three checks is true for null, 1, -1 or 0, and none is true for any other value, such
	 * as 2.
	 */
	public boolean isActOnClearNone() {
		return ((this.getActOnClear() == null) || (this.getActOnClear().intValue() == ClearOptions.CLEAR_NONE.toInt()));
	}

    public void validate() throws HOBOSQLException {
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

	public Alarms getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(Alarms a) {
		this.alarmId = a;
	}

	public AlarmActionTypes getAlarmActionTypeId() {
		return alarmActionTypeId;
	}

	public void setAlarmActionTypeId(AlarmActionTypes a) {
		this.alarmActionTypeId= a;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String s) {
		this.recipient = s;
	}

	public Integer getActOnClear() {
		return actOnClear;
	}

	public void setActOnClear(Integer i) {
		this.actOnClear = i;
	}

	public Integer getIsActive() {
		return isActive;
	}

	public void setIsActive(Integer i) {
		this.isActive = i;
	}

	public Long getVersion() {
		return this.version;
	}

	public void setVersion(Long l) {
		this.version = l;
	}
}
