/*
 * Holds one entry of sixteen String values plus a transient Bitmap, read and written only through
 * plain getters and setters that store each argument as given without checks. Most accessors
 * follow their field's name, but the title and store image strings are reached through
 * getTitle/setTitle and getPhoto/setPhoto. After deserialization every String field is restored,
 * but getBitmap returns null until setBitmap is called again.
 */
package com.alvodor.couponglobal.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the default one is computed from the class structure.
 * Adding, removing or retyping a field makes earlier serialized forms incompatible.
 */
public class Flower implements Serializable {

    private String CampaignId;
    private String CampaignStoreImage;
    private String Campaigntitle;
    /**
     * bitmap is filled separately from the CampaignStoreImage string; neither setter touches the
     * other. A Bitmap is not Serializable, so it is transient and not carried when a Flower is.
     */
    private transient Bitmap bitmap;

    private String campaign_link;
    private String campaign_startdate;
    private String campaign_discount;
    private String campaign_desc;
    private String campaign_cat;
    private String campaign_store;
    private String campaign_expdate;
    private String couponglobal_link;
    private String campaign_type;

    /**
     * cashback_type_store and campaign_cashback are independent strings, and nothing here combines
     * them or checks one against the other.
     */
    private String cashback_type_store;
    private String campaign_cashback;
    private String campaign_couponcode;
    private String campaign_notes;

    public String getCampaign_notes() {
        return campaign_notes;
    }

    public void setCampaign_notes(String campaign_notes) {
        this.campaign_notes = campaign_notes;
    }

    public String getCampaign_couponcode() {
        return campaign_couponcode;
    }

    public void setCampaign_couponcode(String campaign_couponcode) {
        this.campaign_couponcode = campaign_couponcode;
    }

    public String getCampaign_cashback() {
        return campaign_cashback;
    }

    public void setCampaign_cashback(String campaign_cashback) {
        this.campaign_cashback = campaign_cashback;
    }

    public String getCashback_type_store() {
        return cashback_type_store;
    }

    public void setCashback_type_store(String cashback_type_store) {
        this.cashback_type_store = cashback_type_store;
    }


    public String getCampaign_type() {
        return campaign_type;
    }

    public void setCampaign_type(String campaign_type) {
        this.campaign_type = campaign_type;
    }

    public String getCouponglobal_link() {
        return couponglobal_link;
    }

    public void setCouponglobal_link(String couponglobal_link) {
        this.couponglobal_link = couponglobal_link;
    }

    public String getCampaign_expdate() {
        return campaign_expdate;
    }

    public void setCampaign_expdate(String campaign_expdate) {
        this.campaign_expdate = campaign_expdate;
    }

    public String getCampaign_store() {
        return campaign_store;
    }

    public void setCampaign_store(String campaign_store) {
        this.campaign_store = campaign_store;
    }

    public String getCampaign_cat() {
        return campaign_cat;
    }

    public void setCampaign_cat(String campaign_cat) {
        this.campaign_cat = campaign_cat;
    }

    public String getCampaign_desc() {
        return campaign_desc;
    }

    public void setCampaign_desc(String campaign_desc) {
        this.campaign_desc = campaign_desc;
    }

    public String getCampaign_discount() {
        return campaign_discount;
    }

    public void setCampaign_discount(String campaign_discount) {
        this.campaign_discount = campaign_discount;
    }

    public String getCampaign_startdate() {
        return campaign_startdate;
    }

    public void setCampaign_startdate(String campaign_startdate) {
        this.campaign_startdate = campaign_startdate;
    }

    public String getCampaign_link() {
        return campaign_link;
    }

    public void setCampaign_link(String campaign_link) {
        this.campaign_link = campaign_link;
    }

    public String getCampaignId() {
        return CampaignId;
    }

    /**
     * The parameter shares the field's name, so this. is needed. A bare CampaignId on the left
     * would assign the parameter to itself and leave the field null.
     */
    public void setCampaignId(String CampaignId) {

        this.CampaignId = CampaignId;
    }

    /**
     * Returns Campaigntitle, which has no getter named after the field itself.
     */
    public String getTitle() {
        return Campaigntitle;
    }

    /**
     * The argument goes to Campaigntitle with no validation or trimming, so a null or empty title
     * is stored as given.
     */
    public void setTitle(String name) {

        Campaigntitle = name;
    }

    /**
     * Returns CampaignStoreImage, and setPhoto is the only setter for that field.
     */
    public String getPhoto() {
        return CampaignStoreImage;
    }

    public void setPhoto(String photo) {
        CampaignStoreImage = photo;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
