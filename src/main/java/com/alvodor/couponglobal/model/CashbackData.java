/*
 * Holds one record of fourteen String values as a plain serializable bean. Each private field is
 * read and written only through its own getter and setter pair, with no conversion, validation or
 * link between fields. Fields start as null and stay null until their setter is called. Any
 * string, empty string or null is stored as given. Every field is an instance String, so default
 * Java serialization writes all of them.
 */
package com.alvodor.couponglobal.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape. Adding, removing or
 * retyping a field changes it, and earlier serialized instances will then fail to deserialize.
 */
public class CashbackData implements Serializable {

    private String cb_store;
    private String cb_purchase_date;
    private String cb_value;
    private String cb_cashback_pending;
    private String cb_cashback_redeemed;
    private String cb_cashback_confirmed;

    /**
     * cb_type and cb_status are free strings, and the class checks no set of allowed values.
     */
    private String cb_type;
    private String cb_status;

    /**
     * pending and cb_cashback_pending are separate fields with separate accessors, so setting one
     * leaves the other unchanged. The same holds for the confirmed and redeemed pairs below.
     */
    private String pending;
    private String pending_reward;

    private String confirmed;
    private String confirmed_reward;

    private String redeemed;
    private String redeemed_reward;

    public String getCb_store() {
        return cb_store;
    }

    public void setCb_store(String cb_store) {
        this.cb_store = cb_store;
    }

    public String getCb_purchase_date() {
        return cb_purchase_date;
    }

    public void setCb_purchase_date(String cb_purchase_date) {
        this.cb_purchase_date = cb_purchase_date;
    }

    public String getCb_value() {
        return cb_value;
    }

    public void setCb_value(String cb_value) {
        this.cb_value = cb_value;
    }

    public String getCb_cashback_pending() {
        return cb_cashback_pending;
    }

    public void setCb_cashback_pending(String cb_cashback_pending) {
        this.cb_cashback_pending = cb_cashback_pending;
    }

    public String getCb_cashback_redeemed() {
        return cb_cashback_redeemed;
    }

    public void setCb_cashback_redeemed(String cb_cashback_redeemed) {
        this.cb_cashback_redeemed = cb_cashback_redeemed;
    }

    public String getCb_cashback_confirmed() {
        return cb_cashback_confirmed;
    }

    public void setCb_cashback_confirmed(String cb_cashback_confirmed) {
        this.cb_cashback_confirmed = cb_cashback_confirmed;
    }

    public String getCb_type() {
        return cb_type;
    }

    public void setCb_type(String cb_type) {
        this.cb_type = cb_type;
    }

    public String getCb_status() {
        return cb_status;
    }

    public void setCb_status(String cb_status) {
        this.cb_status = cb_status;
    }

    public String getPending() {
        return pending;
    }

    public void setPending(String pending) {
        this.pending = pending;
    }

    public String getPending_reward() {
        return pending_reward;
    }

    public void setPending_reward(String pending_reward) {
        this.pending_reward = pending_reward;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(String confirmed) {
        this.confirmed = confirmed;
    }

    public String getConfirmed_reward() {
        return confirmed_reward;
    }

    public void setConfirmed_reward(String confirmed_reward) {
        this.confirmed_reward = confirmed_reward;
    }

    public String getRedeemed() {
        return redeemed;
    }

    public void setRedeemed(String redeemed) {
        this.redeemed = redeemed;
    }

    public String getRedeemed_reward() {
        return redeemed_reward;
    }

    public void setRedeemed_reward(String redeemed_reward) {
        this.redeemed_reward = redeemed_reward;
    }
}
