package com.belsavik.justride.sdk;

/**
 * Shared Code constants.
 */
public final class BuildInfo {

  /**
   * Name of Shared Code.
   */
  public static final String NAME = "SharedCode";
  /**
   * Version of Shared Code.
   */
  public static final String VERSION = "9.6.1";

  /**
   * Private so the class holds constants only and is never instantiated.
   */
  private BuildInfo() {}
}
