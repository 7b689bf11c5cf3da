/*
 * Empty marker interface; it declares no methods of its own.
 */
package com.prinevel.challenge.ui;

public interface ChallengeMarker
{
}
