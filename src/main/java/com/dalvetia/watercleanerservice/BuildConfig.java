package com.dalvetia.watercleanerservice;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
