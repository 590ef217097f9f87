package com.selnotix.emp.android.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
