package com.daltavel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
