package com.prinevel.offers.ui;

/**
 * The SDK's offer detail screen: the base screen with the offer chosen by the intent extras.
 */
public class OfferDetailActivity extends BaseOfferDetailActivity {
}
