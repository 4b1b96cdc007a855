/*
 * Holds eight String values and two transient Bitmaps for one entry as a serializable bean, read
 * and written only through getters and setters that store each argument unchanged. After
 * deserialization every String field is restored while both Bitmaps are null. So getStoreBitmap
 * and getCatBitmap return null until their setters run again.
 */
package com.alvodor.couponglobal.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the computed default changes whenever fields are added,
 * removed or retyped, and earlier serialized forms stop reading.
 */
public class StoreData implements Serializable {

    private String StoreColorImage;
    private String StoreCashbackType;
    private String StoreName;
    private String OffersCount;
    private String StoreCategory;
    /**
     * StoreCashback and StoreCashbackType are set separately, and nothing here checks that they
     * agree.
     */
    private String StoreCashback;
    private String StoreImage;
    private String CatImage;
    /**
     * storeBitmap and catBitmap are set independently of StoreImage and CatImage; no setter
     * updates another field. A Bitmap is not Serializable, so both are transient and not carried
     * when the entry is serialized.
     */
    private transient Bitmap storeBitmap;
    private transient Bitmap catBitmap;

    public String getStoreColorImage() {
        return StoreColorImage;
    }

    public void setStoreColorImage(String storeColorImage) {
        // Assigning without this. works because the parameter storeColorImage differs in case from
        // the field StoreColorImage. The other String setters rely on the same rule.
        StoreColorImage = storeColorImage;
    }

    public String getStoreCashbackType() {
        return StoreCashbackType;
    }

    public void setStoreCashbackType(String storeCashbackType) {
        StoreCashbackType = storeCashbackType;
    }

    public String getStoreName() {
        return StoreName;
    }

    public void setStoreName(String storeName) {
        StoreName = storeName;
    }

    public String getOffersCount() {
        return OffersCount;
    }

    public void setOffersCount(String offersCount) {
        OffersCount = offersCount;
    }

    public String getStoreCategory() {
        return StoreCategory;
    }

    public void setStoreCategory(String storeCategory) {
        StoreCategory = storeCategory;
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

    public String getCatImage() {
        return CatImage;
    }

    public void setCatImage(String catImage) {
        CatImage = catImage;
    }

    public Bitmap getStoreBitmap() {
        return storeBitmap;
    }

    public void setStoreBitmap(Bitmap storeBitmap) {
        this.storeBitmap = storeBitmap;
    }

    public Bitmap getCatBitmap() {
        return catBitmap;
    }

    public void setCatBitmap(Bitmap catBitmap) {
        this.catBitmap = catBitmap;
    }
}
