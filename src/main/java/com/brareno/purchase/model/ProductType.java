package com.brareno.purchase.model;

/**
 * How a product is used: consumed after delivery, or kept as a subscription.
 */
public enum ProductType {

    /**
     * Consumed once the game has delivered it.
     */
    CONSUMABLE,

    /**
     * Kept rather than consumed. Both names appear in error JSON through name().
     */
    SUBSCRIPTION,
}
