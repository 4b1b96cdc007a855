/*
 * Holds four String values for one entry as a serializable bean. Each setter stores its argument
 * unchanged and each getter returns it, null until set.
 */
package com.alvodor.couponglobal.model;

import java.io.Serializable;

public class TrendingData implements Serializable {
    private String TrendingTitle;
    private String StoreName;
    private String StoreCashback;
    private String StoreImage;

    public String getStoreName() {
        return StoreName;
    }

    public void setStoreName(String storeName) {
        // The uppercase field and lowercase parameter names differ, so this assignment needs no
        // this. qualifier.
        StoreName = storeName;
    }

    public String getTrendingTitle() {
        return TrendingTitle;
    }

    public void setTrendingTitle(String trendingTitle) {
        TrendingTitle = trendingTitle;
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
