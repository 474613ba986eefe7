package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.helpers.Base32;
import com.belsavik.justride.sdk.helpers.LuhnAlgorithm;

import java.nio.charset.StandardCharsets;

/**
 * The payload a Payzone retailer scans to top up an account: the brand and account in Base32, then
 * the issue time (epoch seconds) with a Luhn check digit, joined by '-'.
 */
public class GeneratePayzonePayloadJob {

    private final Base32 base32;
    private final LuhnAlgorithm luhnAlgorithm;

    public GeneratePayzonePayloadJob(final Base32 base32, final LuhnAlgorithm luhnAlgorithm) {
        this.base32 = base32;
        this.luhnAlgorithm = luhnAlgorithm;
    }

    public String generate(final String brandId, final String accountId, final long issuedAtSeconds) {
        final String number = Long.toString(issuedAtSeconds);
        String checked = number + "0";
        for (int digit = 0; digit <= 9; digit++) {
            if (luhnAlgorithm.isValid(number + digit)) {
                checked = number + digit;
                break;
            }
        }
        return base32.encode((brandId + ":" + accountId).getBytes(StandardCharsets.UTF_8)) + "-" + checked;
    }
}
