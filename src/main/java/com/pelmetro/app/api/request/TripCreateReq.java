/*
 * Collects the fields of a new trip through setters and renders them all into one query string.
 * The constructor sets only urlCode, so each setter must run before getQuery. Every key is always
 * present, whether or not its setter was called.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TripCreateReq extends ApiRequest {

    public final String apiName = "TripCreateReq";

    private double price;

    private String startDate;

    private String endDate;

    private String itinerary;

    private String title;

    private String des;

    private String costEquipment;

    private String other;

    public void setPrice(double price) {
        this.price = price;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setItinerary(String itinerary) {
        this.itinerary = itinerary;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCostEquipment(String costEquipment) {
        this.costEquipment = costEquipment;
    }

    public void setOther(String other) {
        this.other = other;
    }

    /**
     * Only the code is set here. Fields never set reach getQuery as null, or as 0.0 for price.
     */
    public TripCreateReq(int code){
        this.urlCode = code;
    }

    @Override
    public String getQuery() {
        // startDate and endDate are appended without encode, so a date that was never set shows up
        // as the text "null". price uses Java's double formatting, so 150 becomes "150.0". The
        // remaining text fields go through encode.
        return "?startDate=" + startDate +
                "&endDate=" + endDate +
                "&itinerary=" + encode(itinerary) +
                "&price=" + price +
                "&title=" + encode(title) +
                "&des=" + encode(des) +
                "&costEquipment=" + encode(costEquipment) +
                "&other=" + encode(other);
    }
}
