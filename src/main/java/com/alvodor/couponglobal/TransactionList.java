package com.alvodor.couponglobal;

/**
 * A list of wallet transactions. RequestGiftCard only declares a list of its items, so the item
 * type carries nothing yet.
 */
public class TransactionList {

    /**
     * One transaction in the list.
     */
    public static class DataItem {
    }
}
