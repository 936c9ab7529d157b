/*
 * Holds one entry of a banner's products or combos list, filled by Gson from JSON with field names
 * used as keys. Each entry carries ids plus an embedded ProductEntity and an embedded ComboEntity.
 * Either of these stays null when its key is missing, so callers must check the one they read. The
 * static parsers mirror AdvertEntity's, with one for a single object and one for an array.
 */
package com.bravivio.ddxc.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdvertInfoEntity {

    private int infoId;
    private int bannerType;
    private int bannerId;
    private int linkId;
    private String infoDateTime;
    private ProductEntity product;
    private ComboEntity combo;


    public static AdvertInfoEntity objectFromData(String str) {

        return new Gson().fromJson(str, AdvertInfoEntity.class);
    }

    public static List<AdvertInfoEntity> arrayAdvertInfoEntityFromData(String str) {

        // The TypeToken captures ArrayList<AdvertInfoEntity> so each array element becomes this
        // class, and an empty JSON array gives an empty list.
        Type listType = new TypeToken<ArrayList<AdvertInfoEntity>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public int getBannerId() {
        return bannerId;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public String getInfoDateTime() {
        return infoDateTime;
    }

    public void setInfoDateTime(String infoDateTime) {
        this.infoDateTime = infoDateTime;
    }

    public int getLinkId() {
        return linkId;
    }

    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }

    public ProductEntity getProduct() {
        return product;
    }

    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    public ComboEntity getCombo() {
        return combo;
    }

    public void setCombo(ComboEntity combo) {
        this.combo = combo;
    }

}
