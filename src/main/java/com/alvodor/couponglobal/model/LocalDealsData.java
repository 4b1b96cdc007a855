/*
 * Holds nine String values for one entry as a serializable bean. Each setter stores its argument
 * as given and each getter returns it, null until set. Fields are declared in several places
 * between the accessors, which Java and default serialization treat the same as a single block at
 * the top.
 */
package com.alvodor.couponglobal.model;

import java.io.Serializable;

public class LocalDealsData implements Serializable {
    private String offerTitle;
    /**
     * distanceTitle and kmTitle are separate strings, and neither setter derives or updates the
     * other.
     */
    private String distanceTitle;
    private String kmTitle;
    private String timeLeftTitle;
    private String discountTitle;
    private String originalPriceTitle;

    public String getKmTitle() {
        return kmTitle;
    }

    public void setKmTitle(String kmTitle) {
        this.kmTitle = kmTitle;
    }

    public String getTimeLeftTitle() {
        return timeLeftTitle;
    }

    public void setTimeLeftTitle(String timeLeftTitle) {
        this.timeLeftTitle = timeLeftTitle;
    }

    public String getDiscountTitle() {
        return discountTitle;
    }

    public void setDiscountTitle(String discountTitle) {
        this.discountTitle = discountTitle;
    }

    public String getOriginalPriceTitle() {
        return originalPriceTitle;
    }

    public void setOriginalPriceTitle(String originalPriceTitle) {
        this.originalPriceTitle = originalPriceTitle;
    }

    /**
     * priceTitle and originalPriceTitle are read separately, and nothing here compares them.
     */
    public String getPriceTitle() {
        return priceTitle;
    }

    public void setPriceTitle(String priceTitle) {
        this.priceTitle = priceTitle;
    }

    private String priceTitle;

    public String getDealURL() {
        return dealURL;
    }

    /**
     * dealURL is stored without any format check, so getDealURL returns a malformed or empty
     * string unchanged.
     */
    public void setDealURL(String dealURL) {
        this.dealURL = dealURL;
    }

    private String dealURL;

    public String getDealImage() {
        return dealImage;
    }

    public void setDealImage(String dealImage) {
        this.dealImage = dealImage;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    private String dealImage;

    public String getDistanceTitle() {
        return distanceTitle;
    }

    public void setDistanceTitle(String distanceTitle) {
        this.distanceTitle = distanceTitle;
    }
}
