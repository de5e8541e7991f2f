package com.vellenor.sunnybw;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
