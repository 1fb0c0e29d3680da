package com.landatia.hbd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
