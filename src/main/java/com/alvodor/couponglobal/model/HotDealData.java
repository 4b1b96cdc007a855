/*
 * Holds ten String values for one entry as a serializable bean whose getters and setters store and
 * return each value unchanged, null until set. Field declarations are split across the class body,
 * with cashbackValue and expiryTime placed after their accessors. Placement does not affect access
 * or serialization.
 */
package com.alvodor.couponglobal.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the default one depends on the set of fields.
 */
public class HotDealData implements Serializable {
    private String offerImage;
    private String dealTitle;
    private String dealSmallTitle;
    /**
     * originalPrice and currentPrice are separate strings. Nothing here compares them or computes
     * a difference, so any figure derived from them must be worked out by the caller after
     * parsing.
     */
    private String originalPrice;
    private String currentPrice;
    private String offerLink;

    public String getDealTitle() {
        return dealTitle;
    }

    public void setDealTitle(String dealTitle) {
        this.dealTitle = dealTitle;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getOfferLink() {
        return offerLink;
    }

    public void setOfferLink(String offerLink) {
        this.offerLink = offerLink;
    }

    public String getCashbackValue() {
        return cashbackValue;
    }

    public void setCashbackValue(String cashbackValue) {
        this.cashbackValue = cashbackValue;
    }

    /**
     * getExpiryTime and setExpiryTime are the only accessors for expiryTime; its format is not
     * checked.
     */
    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    private String cashbackValue;
    private String expiryTime;

    public String getDealSmallTitle() {
        return dealSmallTitle;
    }

    public void setDealSmallTitle(String dealSmallTitle) {
        this.dealSmallTitle = dealSmallTitle;
    }

    public String getOfferImage() {
        return offerImage;
    }

    public void setOfferImage(String offerImage) {
        this.offerImage = offerImage;
    }

    /**
     * deal_gif and deal_gif_show are stored independently, so setting one does not set or clear
     * the other.
     */
    private String deal_gif;
    private String deal_gif_show;


    public String getDeal_gif() {
        return deal_gif;
    }

    public void setDeal_gif(String deal_gif) {
        this.deal_gif = deal_gif;
    }

    public String getDeal_gif_show() {
        return deal_gif_show;
    }

    public void setDeal_gif_show(String deal_gif_show) {
        this.deal_gif_show = deal_gif_show;
    }

}
