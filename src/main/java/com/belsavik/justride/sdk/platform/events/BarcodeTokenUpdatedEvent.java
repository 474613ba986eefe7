package com.belsavik.justride.sdk.platform.events;

/**
 * The account's barcode token changed.
 */
public class BarcodeTokenUpdatedEvent {
}
