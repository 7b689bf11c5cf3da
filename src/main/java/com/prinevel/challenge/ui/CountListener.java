/*
 * Callback reporting a new unseen count together with the total count.
 */
package com.prinevel.challenge.ui;

public interface CountListener
{
    public void onCountChanged(int unseen, int total);
}
