package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;
import java.util.List;

/** A named tag; its group tags attach it to deployment device sensors. */
public class Taggings implements Serializable
{
	private Integer id;
	private String name;
	private Long createdAt;
	private Long updatedAt;
	/** Reference, to the group tags that use this tagging. */
	private List groupTags;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public Long getCreatedAt() { return createdAt; }
	public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

	public Long getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }

	public List getGroupTags() { return groupTags; }
	public void setGroupTags(List groupTags) { this.groupTags = groupTags; }
}
