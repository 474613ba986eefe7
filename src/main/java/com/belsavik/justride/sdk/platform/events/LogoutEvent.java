package com.belsavik.justride.sdk.platform.events;

/**
 * The user signed out.
 */
public class LogoutEvent {
}
