/*
 * Describes one shop as parsed from JSON by Gson. Every field is matched to a key of the same name
 * and left at 0, 0.0 or null when the key is absent. The static parsers build one shop from an
 * object or a list of shops from an array. The rest are plain getters and setters that store and
 * return values unchanged. getShopHeadImgUrl is the one derived value, joining the stored head
 * image path onto ServerRequest.mainUrl.
 */
package com.bravivio.ddxc.entity;

import com.bravivio.ddxc.server.ServerRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShopEntity {

    private int shopId;
    private String shopName;
    private String shopHeadImg;
    private String shopArea;
    private String shopProvince;
    private String shopCity;
    private String shopAddress;
    private String shopPhone;
    private String shopService;
    /**
     * shopTags is a single String, and this class does no splitting of it.
     */
    private String shopTags;
    private String shopServiceDetails;
    /**
     * shopLng and shopLat are stored exactly as read. Nothing in this class checks their range,
     * and both are 0.0 when missing.
     */
    private double shopLng;
    private double shopLat;
    /**
     * Filled from a JSON array of strings. A missing key leaves it null rather than empty, so
     * callers iterating over it must check for null.
     */
    private List<String> shopImages;
    private String shopDateTime;
    private String shopWorkTime;
    private int typeId;
    /**
     * Not computed in this class: it holds whatever the JSON or setDistance supplies, and it is
     * 0.0 by default.
     */
    private double distance;


    public static ShopEntity objectFromData(String str) {
        return new Gson().fromJson(str, ShopEntity.class);
    }

    public static List<ShopEntity> arrayShopEntityFromData(String str) {

        // The TypeToken subclass records ArrayList<ShopEntity> so Gson creates ShopEntity
        // elements. A null or empty input yields null instead of a list.
        Type listType = new TypeToken<ArrayList<ShopEntity>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getShopArea() {
        return shopArea;
    }

    public void setShopArea(String shopArea) {
        this.shopArea = shopArea;
    }

    public String getShopTags() {
        return shopTags;
    }

    public void setShopTags(String shopTags) {
        this.shopTags = shopTags;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getShopServiceDetails() {
        return shopServiceDetails;
    }

    public void setShopServiceDetails(String shopServiceDetails) {
        this.shopServiceDetails = shopServiceDetails;
    }

    public String getShopDateTime() {
        return shopDateTime;
    }

    public void setShopDateTime(String shopDateTime) {
        this.shopDateTime = shopDateTime;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopHeadImg() {
        return shopHeadImg;
    }

    public String getShopHeadImgUrl() {
        // With mainUrl "base/" and shopHeadImg "s.jpg" this returns "base/s.jpg", and a null
        // shopHeadImg gives "base/null".
        return ServerRequest.mainUrl + shopHeadImg;
    }

    public void setShopHeadImg(String shopHeadImg) {
        this.shopHeadImg = shopHeadImg;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getShopService() {
        return shopService;
    }

    public void setShopService(String shopService) {
        this.shopService = shopService;
    }

    public String getShopCity() {
        return shopCity;
    }

    public void setShopCity(String shopCity) {
        this.shopCity = shopCity;
    }

    public String getShopWorkTime() {
        return shopWorkTime;
    }

    public void setShopWorkTime(String shopWorkTime) {
        this.shopWorkTime = shopWorkTime;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getShopProvince() {
        return shopProvince;
    }

    public void setShopProvince(String shopProvince) {
        this.shopProvince = shopProvince;
    }

    public double getShopLng() {
        return shopLng;
    }

    public void setShopLng(double shopLng) {
        this.shopLng = shopLng;
    }

    public double getShopLat() {
        return shopLat;
    }

    public void setShopLat(double shopLat) {
        this.shopLat = shopLat;
    }

    public List<String> getShopImages() {
        return shopImages;
    }

    public void setShopImages(List<String> shopImages) {
        this.shopImages = shopImages;
    }
}
