package com.prinevel.corekit.models.data;

/**
 * Base of every payload that a StellarModel envelope carries in "data".
 */
public class StellarData {
}
