package com.eltatix.cupwinner;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
