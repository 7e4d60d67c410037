/*
 * Offers the details' purchase button only when the caller allows it and the config marks the
 * version as limited.
 */
package com.jallevo.educatednumbers;

public class DetailsConfigurator {

    /** The details offer the purchase popup when it is allowed and the user's version is limited. */
    public static void apply(MainConfig mainConfig, DisplayOptions options, boolean allowPurchase) {
        options.offerPurchase = allowPurchase && mainConfig.limited;
    }
}
