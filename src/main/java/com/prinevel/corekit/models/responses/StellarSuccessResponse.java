package com.prinevel.corekit.models.responses;

import com.prinevel.corekit.models.StellarModel;

/**
 * The envelope of calls whose payload nobody reads.
 */
public class StellarSuccessResponse extends StellarModel<Object> {
}
