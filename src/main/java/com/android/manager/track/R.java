package com.android.manager.track;

public final class R {

}
