package com.norterel.routercontroller;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
