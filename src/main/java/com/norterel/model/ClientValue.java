package com.norterel.model;

/**
 * One client attached to the router, as a row of the client list shows it.
 */
public class ClientValue {
	private String machineName;
	private String ipAddress;
	private String macAddress;

	public String getMachineName() {
		return machineName;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * The failure time as text. The router's Getmac reply reports none, so it is always empty.
	 */
	public String getFormatTime() {
		return "";
	}
}
