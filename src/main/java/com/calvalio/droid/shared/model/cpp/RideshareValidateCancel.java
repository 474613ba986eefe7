/*
 * Holds the message and numeric code from a cancel check; the constructor also takes a title but
 * keeps only the message and code.
 */
package com.calvalio.droid.shared.model.cpp;

public class RideshareValidateCancel {
    private String cancelMessage;
    private int cancelCode;

    public RideshareValidateCancel(String cancelMessage, String cancelTitle, int cancelCode) {
        this.cancelMessage = cancelMessage;
        this.cancelCode = cancelCode;
    }

    public int getCancelCode() {
        return cancelCode;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }
}
