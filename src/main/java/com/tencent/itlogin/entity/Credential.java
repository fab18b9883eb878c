/*
 * Plain holder for a login key and a protocol version string, which starts with a preset value and
 * can be overridden.
 */
package com.tencent.itlogin.entity;

public class Credential {
	private String key;
	private String protocolVersion = "1.3.2";

	public String getKey() {
		return key;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
	
}
