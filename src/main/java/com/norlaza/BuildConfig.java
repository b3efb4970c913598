package com.norlaza;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
