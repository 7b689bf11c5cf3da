/*
 * Callback reporting a result as an integer code with message text.
 */
package com.prinevel.challenge.ui;

public interface ResultListener
{
    public void onResult(int return_code, String messages);
}
