/*
 * Holds four String values for one entry as a serializable bean. Each getter returns exactly what
 * its setter stored, or null until set.
 */
package com.alvodor.couponglobal.model;

import java.io.Serializable;

public class PopularStoreData implements Serializable {
    /**
     * StoreColorImage and StoreImage are independent fields, so setting one leaves the other as it
     * was.
     */
    private String StoreName;
    private String StoreColorImage;
    private String StoreImage;
    private String StoreCashback;

    public String getStoreName() {
        return StoreName;
    }

    public void setStoreName(String storeName) {
        // The field is assigned without this. because the lowercase parameter name differs from
        // the uppercase field name.
        StoreName = storeName;
    }

    public String getStoreColorImage() {
        return StoreColorImage;
    }

    public void setStoreColorImage(String storeColorImage) {
        StoreColorImage = storeColorImage;
    }

    public String getStoreCashback() {
        return StoreCashback;
    }

    public void setStoreCashback(String storeCashback) {
        StoreCashback = storeCashback;
    }

    public String getStoreImage() {
        return StoreImage;
    }

    public void setStoreImage(String storeImage) {
        StoreImage = storeImage;
    }
}
