/*
 * Bean for one alarm configured on a deployment device, holding its type, description, trip and
 * clear times, active flag, and lists of actions, conditions and logs. It derives a single
 * condition from the condition list and an ALARM_STATE from the tripped and active flags. That
 * state's toString gives localized text from the Persistence resource bundle. A plain boolean
 * isChecked flag, defaulting to false, sits beside the stored fields.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.List;
import java.util.ResourceBundle;

public class Alarms implements Serializable {
	private Integer id;
	private DeploymentDevices deploymentDeviceId;
	private AlarmTypes alarmTypeId;
	private String description;
	private Integer isTripped;
	private Long trippedAt;
	private Long clearedAt;
	private Integer isActive;
	private Long createdAt;
	private Long updatedAt;
	private List alarmActions;
	private List alarmConditions;
	private List alarmLogs;
	private boolean isChecked = false;
	private Long version;

	/**
	 * Returns only the first entry of alarmConditions, cast to AlarmConditions. A null or empty
	 * list yields null, and an element of another type throws ClassCastException.
	 */
	public AlarmConditions getAlarmCondition() {
		if (alarmConditions != null && !alarmConditions.isEmpty()) {
			return (AlarmConditions) alarmConditions.get(0);
		} else {
			return null;
		}
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean b) {
		this.isChecked = b;
	}

	public DeploymentDevices getDeploymentDeviceId() {
		return this.deploymentDeviceId;
	}

	public void setDeploymentDeviceId(DeploymentDevices d) {
		this.deploymentDeviceId = d;
	}

	public AlarmTypes getAlarmTypeId() {
		return alarmTypeId;
	}

	public void setAlarmTypeId(AlarmTypes a) {
		this.alarmTypeId = a;
	}

	public Integer getIsTripped() {
		return isTripped;
	}

	public void setIsTripped(Integer i) {
		this.isTripped = i;
	}

	public Long getTrippedAt() {
		return trippedAt;
	}

	public void setTrippedAt(Long l) {
		this.trippedAt = l;
	}

	public Long getClearedAt() {
		return clearedAt;
	}

	public void setClearedAt(Long l) {
		this.clearedAt = l;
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

	public List getAlarmConditions() {
		return alarmConditions;
	}

	public void setAlarmConditions(List l) {
		this.alarmConditions = l;
	}

	public List getAlarmLogs() {
		return alarmLogs;
	}

	public void setAlarmLogs(List l) {
		this.alarmLogs= l;
	}

	public Long getVersion() {
		return this.version;
	}

	public void setVersion(Long l) {
		this.version = l;
	}

	/**
	 * Each constant carries a fixed code from 0 to 4 in declaration order. The bundle is loaded
	 * once when the enum class initialises, so a missing bundle fails at class initialisation
	 * rather than in toString.
	 */
	public enum ALARM_STATE {
		NOT_SUPPORTED(0),PENDING(1),INACTIVE(2), UNTRIPPED(3), TRIPPED(4);
		public int as;
		public static ResourceBundle bundle = ResourceBundle.getBundle("com/quanora/cosmos/persistence/Persistence");
		ALARM_STATE(int val) {
			this.as = val;
		}
		public int getInt() {
				return this.as;
		}
		public String toString() {
			switch(this) {
				case INACTIVE:
					return bundle.getString("inactive");
				case UNTRIPPED:
					return bundle.getString("untripped");
				case TRIPPED:
					return bundle.getString("tripped");
				case PENDING:
					return bundle.getString("pending");
				case NOT_SUPPORTED:
					return bundle.getString("not.supported");
				default:
					return bundle.getString("not.supported");
			}
		}
	}

	/**
	 * Tripped takes precedence over active: isTripped 1 with isActive 0 gives TRIPPED, isTripped 0
	 * with isActive 1 gives UNTRIPPED, and both 0 gives INACTIVE. PENDING and NOT_SUPPORTED are
	 * never returned here. A null isTripped, or a null isActive when the alarm is not tripped,
	 * throws NullPointerException.
	 */
	public ALARM_STATE getAlarmState() {
		if (isTripped.intValue() > 0) {
			return ALARM_STATE.TRIPPED;
		} else if (isActive.intValue() > 0) {
			return ALARM_STATE.UNTRIPPED;
		}
		else
			return ALARM_STATE.INACTIVE;
	}

	public Integer getId() {
			return id;
	}

	public void setId(Integer i) {
			this.id = i;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String s) {
		this.description = s;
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

}
