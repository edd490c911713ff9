package com.pridavik.mydonutshop;

import com.cyteRa.enums.GameType;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pridavik.mydonutshop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "androidGame";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.3";
  public static final GameType GAME_TYPE = GameType.ANDROID;
}
