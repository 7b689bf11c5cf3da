package com.prinevel.corekit.models;

import com.google.gson.annotations.Expose;

/**
 * The response envelope: {"success": true, "data": D}.
 */
public class StellarModel<D> {

    @Expose
    private boolean success;

    @Expose
    private D data;

    public boolean isSuccess() {
        return success;
    }

    public D getData() {
        return data;
    }
}
