/*
 * Plain holder of the session state: the login pair, whether the user is logged in, whether the
 * router answers, and whether demo mode is on. Fields start as null and false until set, and
 * nothing here checks or links one field to another.
 */
package com.norterel.model;

/**
 * The login state that MainActivity holds and the other screens share.
 */
public class RouterInfo {
	private String username;
	private String password;
	private boolean login;
	private boolean connected;
	private boolean demo;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isDemo() {
		return demo;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}
}
