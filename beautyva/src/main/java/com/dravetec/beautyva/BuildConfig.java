package com.dravetec.beautyva;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
