package com.hg.viking;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
