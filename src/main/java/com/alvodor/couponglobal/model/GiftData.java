/*
 * Holds eight String values for one entry as a serializable bean. Each getter returns exactly what
 * its setter last stored, or null if never set, with no parsing or checks.
 */
package com.alvodor.couponglobal.model;

import java.io.Serializable;

/**
 * Default serialization writes all eight fields. With no serialVersionUID declared, changing the
 * field list changes the computed one and breaks reading earlier serialized data.
 */
public class GiftData implements Serializable {
    private String product_id;
    private String product_title;
    private String product_desc;
    private String product_terms;
    /**
     * product_id and product_denom are kept as strings with no numeric parsing, so a value such as
     * "050" is returned exactly as written.
     */
    private String product_expiry;
    private String product_howto;
    private String product_image;
    private String product_denom;

    public String getProduct_title() {
        return product_title;
    }

    public void setProduct_title(String product_title) {
        this.product_title = product_title;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public String getProduct_terms() {
        return product_terms;
    }

    public void setProduct_terms(String product_terms) {
        this.product_terms = product_terms;
    }

    public String getProduct_expiry() {
        return product_expiry;
    }

    public void setProduct_expiry(String product_expiry) {
        this.product_expiry = product_expiry;
    }

    public String getProduct_howto() {
        return product_howto;
    }

    public void setProduct_howto(String product_howto) {
        this.product_howto = product_howto;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public String getProduct_denom() {
        return product_denom;
    }

    public void setProduct_denom(String product_denom) {
        this.product_denom = product_denom;
    }
}
