package com.brivirio.single_free.sheusurp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
