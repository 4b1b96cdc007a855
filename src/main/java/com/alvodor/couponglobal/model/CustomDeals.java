/*
 * Carries six String values for one entry as a serializable bean. Its getters and setters store
 * and return each value as given, with no checks, and each value is null until set.
 */
package com.alvodor.couponglobal.model;

import java.io.Serializable;

public class CustomDeals implements Serializable {
    private String deal_title;
    private String deal_image;
    private String deal_cashback;

    public String getDeal_landing_page() {
        return deal_landing_page;
    }

    public void setDeal_landing_page(String deal_landing_page) {
        this.deal_landing_page = deal_landing_page;
    }

    /**
     * Field declarations below the accessors are still ordinary instance fields. Java resolves
     * them anywhere in the class body, and default serialization includes them no matter where
     * they are declared.
     */
    private String deal_landing_page;
    private String deal_gif;
    private String deal_gif_show;

    public String getDeal_title() {
        return deal_title;
    }

    public void setDeal_title(String deal_title) {
        this.deal_title = deal_title;
    }

    public String getDeal_image() {
        return deal_image;
    }

    public void setDeal_image(String deal_image) {
        this.deal_image = deal_image;
    }

    public String getDeal_cashback() {
        return deal_cashback;
    }

    public void setDeal_cashback(String deal_cashback) {
        this.deal_cashback = deal_cashback;
    }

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
