/*
 * Decides, one SSID at a time, whether a network passes.
 */
package com.norterel.wifi;

/**
 * wifi过滤器接口
 */
public interface WifiFilter {
    public boolean accept(String ssid);
}
