package com.dravovel.mcpp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
