/*
 * Callback that receives a single error message string.
 */
package com.prinevel.challenge.ui.challenges;

public interface OnErrorListener {
    void onError(String errorMessage);
}
