package com.belsavik.justride.sdk.platform.events;

/**
 * The user's session expired.
 */
public class SessionExpiredEvent {
}
