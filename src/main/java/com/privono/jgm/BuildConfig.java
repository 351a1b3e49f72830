package com.privono.jgm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
