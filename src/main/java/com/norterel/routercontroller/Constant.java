/*
 * Holds shared constants: the SSID prefix for the scan filter, the default Wi-Fi password for new
 * configurations, the option-menu item ids, and the demo account values.
 */
package com.norterel.routercontroller;

public class Constant {
	public static final String WIFI_DEFAULT_PREFIX = "wulian";
	public static final String WIFI_DEFAULT_PASSWORD = "12345678";
	/**
	 * 菜单
	 *
	 */
	public static class Menu {
		public static final int CLEAR_WIFI_CONNECTION = 0;
		public static final int EXIT = 1;
	}
	/**
	 * 体验账号
	 *
	 */
	public static class Demo {
		/**
		 * 默认电量
		 */
		public static final int BATTERY = 67;
		/**
		 * 接入设备数量
		 */
		public static final int CLIENT_COUNT = 1;
		/**
		 * 用户名
		 */
		public static final String USERNAME = "demo";
	}
}
