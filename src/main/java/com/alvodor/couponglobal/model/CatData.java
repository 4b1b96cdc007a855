package com.alvodor.couponglobal.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Category entry. All values except catBitmap are Strings stored exactly as given with no parsing
 * or validation, so OffersCount need not be numeric.
 */
public class CatData implements Serializable {
    private String CategoryName;
    private String SubcatCategory;
    private String OffersCount;
    private String CatImage;
    private String CatCashback;
    private String CatCashbackType;
    /**
     * catBitmap is set separately from CatImage; setting one never updates the other. A Bitmap is
     * not Serializable, so it is transient and not carried when the entry is serialized.
     */
    private transient Bitmap catBitmap;

    /**
     * This getter and setCatCashbackType below are the only accessors for CatCashbackType.
     */
    public String getCatCashbackType() {
        return CatCashbackType;
    }

    public void setCatCashbackType(String catCashbackType) {
        CatCashbackType = catCashbackType;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getOffersCount() {
        return OffersCount;
    }

    public void setOffersCount(String offersCount) {
        OffersCount = offersCount;
    }

    public String getSubcatCategory() {
        return SubcatCategory;
    }

    public void setSubcatCategory(String subcatCategory) {
        SubcatCategory = subcatCategory;
    }

    public String getCatCashback() {
        return CatCashback;
    }

    public void setCatCashback(String catCashback) {
        CatCashback = catCashback;
    }

    public String getCatImage() {
        return CatImage;
    }

    public void setCatImage(String catImage) {
        CatImage = catImage;
    }

    public Bitmap getCatBitmap() {
        return catBitmap;
    }

    public void setCatBitmap(Bitmap catBitmap) {
        this.catBitmap = catBitmap;
    }
}
