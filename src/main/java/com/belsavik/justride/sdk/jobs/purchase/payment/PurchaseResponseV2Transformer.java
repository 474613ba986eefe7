package com.belsavik.justride.sdk.jobs.purchase.payment;

/**
 * Reads a V2 purchase answer for the 3-D Secure purchase. Nothing in the app makes one, so it
 * has no members yet.
 */
public class PurchaseResponseV2Transformer {
}
