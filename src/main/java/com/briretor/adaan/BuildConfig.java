package com.briretor.adaan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
