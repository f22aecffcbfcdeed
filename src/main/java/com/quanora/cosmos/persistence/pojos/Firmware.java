/*
 * Mutable record describing one firmware release for a product. Every field is a Java wrapper or a
 * String that is read and written directly, so anything left unset stays null.
 */
package com.quanora.cosmos.persistence.pojos;

import java.io.Serializable;

/** A firmware file available for a product: version string, file path, commentary and signature. */
public class Firmware implements Serializable
{
	private Integer id;
	private Products productId;
	/**
	 * firmwareVersion is the release's own version text. It is separate from the version field
	 * below, which is a Long that nothing in this class changes.
	 */
	private String firmwareVersion;
	private String filePath;
	private String commentary;
	/**
	 * Kept as plain text; this class neither computes the signature nor checks it against the file
	 * at filePath.
	 */
	private String signature;
	private Long createdAt;
	private Long updatedAt;
	private Long version;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }

	public Products getProductId() { return productId; }
	public void setProductId(Products productId) { this.productId = productId; }

	public String getFirmwareVersion() { return firmwareVersion; }
	public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = firmwareVersion; }

	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }

	public String getCommentary() { return commentary; }
	public void setCommentary(String commentary) { this.commentary = commentary; }

	public String getSignature() { return signature; }
	public void setSignature(String signature) { this.signature = signature; }

	public Long getCreatedAt() { return createdAt; }
	public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

	public Long getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }

	public Long getVersion() { return version; }
	public void setVersion(Long version) { this.version = version; }
}
