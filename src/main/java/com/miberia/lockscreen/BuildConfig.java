package com.miberia.lockscreen;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
