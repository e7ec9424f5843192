/*
 * Holds the purchase states that PurchaseDatabase stores by name.
 */
package com.hg.android.dlc;

/**
 * Constants of the purchase store.
 */
public class Consts {

    /** The state of a stored purchase. */
    public enum PurchaseState {
        PURCHASED
    }
}
