/*
 * purchase answers false for every item, so ShopScreen's requestShop always ends in its toast.
 */
package com.pelmelin.uiscreens;

/**
 * Stand-in for the store's billing service, which this build has no access to: every purchase is
 * answered unpaid.
 */
class BillingStandIn {

    /** Returns whether the item was paid for. */
    static boolean purchase(String item) {
        return false;
    }
}
