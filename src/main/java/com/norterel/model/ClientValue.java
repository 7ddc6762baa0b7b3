package com.norterel.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One client attached to the router, as a row of the client list shows it.
 */
public class ClientValue {
	private String machineName;
	private String ipAddress;
	private String macAddress;
	private Date failureTime;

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
	 * The failure time as text, empty while the client has none.
	 */
	public String getFormatTime() {
		return failureTime == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(failureTime);
	}
}
