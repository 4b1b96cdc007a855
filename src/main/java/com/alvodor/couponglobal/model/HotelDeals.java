package com.alvodor.couponglobal.model;

import java.io.Serializable;

/**
 * One hotel destination of the hotels tab: place name, number of hotels, description, image and the
 * booking link. All values are Strings as they come in the JSON.
 */
public class HotelDeals implements Serializable {
    private String hotel_place;
    private String hotel_total;
    private String hotel_desc;
    private String hotel_image;
    private String hotel_link;

    public String getHotel_place() {
        return hotel_place;
    }

    public void setHotel_place(String hotel_place) {
        this.hotel_place = hotel_place;
    }

    public String getHotel_total() {
        return hotel_total;
    }

    public void setHotel_total(String hotel_total) {
        this.hotel_total = hotel_total;
    }

    public String getHotel_desc() {
        return hotel_desc;
    }

    public void setHotel_desc(String hotel_desc) {
        this.hotel_desc = hotel_desc;
    }

    public String getHotel_image() {
        return hotel_image;
    }

    public void setHotel_image(String hotel_image) {
        this.hotel_image = hotel_image;
    }

    public String getHotel_link() {
        return hotel_link;
    }

    public void setHotel_link(String hotel_link) {
        this.hotel_link = hotel_link;
    }
}
