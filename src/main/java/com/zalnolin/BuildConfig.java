package com.zalnolin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
