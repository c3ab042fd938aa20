package com.android.manager.animal;

public final class BuildConfig {
}
