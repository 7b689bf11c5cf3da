/*
 * Gson target for a failed reply's body; StellarModule.readError fills it, and message, when
 * present, becomes the failure text.
 */
package com.prinevel.corekit.models.responses;

import com.google.gson.annotations.Expose;

/**
 * The failure envelope: {"success": false, "message": ..., "code": ...}.
 */
public class StellarErrorResponse {

    @Expose
    private String message;

    @Expose
    private int code;

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
