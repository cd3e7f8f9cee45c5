package com.dalravia.funny2048;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
