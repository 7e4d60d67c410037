package com.jallevo.educatednumbers;

/**
 * Stand-in for the billing service, which can't be had here: every purchase answers unpaid. Only a
 * test's own call to setPaid makes it answer paid.
 */
public class PurchaseManager {

    private boolean paid;

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Returns whether the version was paid for. */
    public boolean purchase(String version) {
        CommonUtils.log("billing", "purchase of " + version + (paid ? ": paid" : ": unpaid"));
        return paid;
    }
}
