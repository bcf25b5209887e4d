package com.norrera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Custom permission name, prefixed with the application id com.norrera.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.norrera.permission.JPUSH_MESSAGE";
  }
}
