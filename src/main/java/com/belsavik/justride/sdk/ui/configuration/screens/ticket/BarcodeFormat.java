package com.belsavik.justride.sdk.ui.configuration.screens.ticket;

/**
 * The symbologies the ticket screen draws.
 */
public enum BarcodeFormat {
    AZTEC,
    QR
}
