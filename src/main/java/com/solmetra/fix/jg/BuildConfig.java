package com.solmetra.fix.jg;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
