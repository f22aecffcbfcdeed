package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/** An application preference stored as a code/value text pair. Not versioned: saves upsert by
 *  code, copying only the id and createdAt of the stored row.
 */
public class Preferences implements Serializable
{
	private Integer id;
	private String code;
	private String value;
	private Long createdAt;
	private Long updatedAt;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }

	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }

	public Long getCreatedAt() { return createdAt; }
	public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

	public Long getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }
}
