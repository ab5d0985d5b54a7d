/*
 * Plain holder for one station on the map, with a setter for each field and getters only for id,
 * name, lat and lng. The coordinates stay strings, so a caller must parse lat and lng into numbers
 * before using them as a position. Any field never set stays null.
 */
package com.selsalio.entity;

/**
 * One station on the cloud map, with its coordinates and pictures as the server sends them.
 */
public class StationMapItem {
    private String id;
    private String name;
    private String lat;
    private String lng;
    private String stationPicUrl;
    private String shadowPicUrl;
    private String contentInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setStationPicUrl(String stationPicUrl) {
        this.stationPicUrl = stationPicUrl;
    }

    public void setShadowPicUrl(String shadowPicUrl) {
        this.shadowPicUrl = shadowPicUrl;
    }

    public void setContentInfo(String contentInfo) {
        this.contentInfo = contentInfo;
    }
}
