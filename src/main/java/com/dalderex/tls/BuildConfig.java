package com.dalderex.tls;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
