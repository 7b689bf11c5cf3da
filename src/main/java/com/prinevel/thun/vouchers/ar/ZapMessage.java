package com.prinevel.thun.vouchers.ar;

/**
 * The message a Zappar experience sends its host, e.g. {"id":12}: the id of the challenge won.
 */
public class ZapMessage {
    private int id;

    public int getId() {
        return id;
    }
}
