package com.welvaRix;

/* Automatically generated config class. Do not modify */

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
