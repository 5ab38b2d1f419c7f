package com.dallevik;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
