/*
 * Accepts only networks whose SSID begins with the given prefix.
 */
package com.norterel.wifi;

public class CustomWifiFilter implements WifiFilter {
	/**
	 * 过滤器界限
	 */
    private String prefix;
    
    public CustomWifiFilter(String prefix) {
        this.prefix = prefix;
    }
    /**
     * 过滤的ssid名是以prefix开头的
     */
    @Override
    public boolean accept(String ssid) {
        // Case-sensitive; an empty prefix accepts every SSID.
        return ssid.startsWith(prefix);
    }
}
