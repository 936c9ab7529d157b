/*
 * Holds one banner record parsed from JSON by Gson, which fills the private fields by matching key
 * names. Any key absent from the input leaves its int at 0 and its String or list at null. The two
 * static parsers turn a JSON object or a JSON array into instances, and the nested products and
 * combos are built as lists of AdvertInfoEntity in the same pass. getBannerImageUrl joins the
 * stored image path onto ServerRequest.mainUrl.
 */
package com.bravivio.ddxc.entity;

import com.bravivio.ddxc.server.ServerRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdvertEntity {

    private int bannerType;
    private int bannerId;
    private int bannerModel;
    private String bannerDateTime;
    private String bannerImage;
    private String bannerTitle;
    private String bannerUrl;
    private List<AdvertInfoEntity> products;
    private List<AdvertInfoEntity> combos;


    /**
     * Returns null for a null or empty string, as Gson does, and throws Gson's JsonSyntaxException
     * on malformed JSON.
     */
    public static AdvertEntity objectFromData(String str) {

        return new Gson().fromJson(str, AdvertEntity.class);
    }

    public static List<AdvertEntity> arrayAdvertEntityFromData(String str) {

        // The anonymous TypeToken subclass keeps the element type at run time, so Gson builds
        // AdvertEntity elements rather than generic maps.
        Type listType = new TypeToken<ArrayList<AdvertEntity>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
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

    public int getBannerModel() {
        return bannerModel;
    }

    public void setBannerModel(int bannerModel) {
        this.bannerModel = bannerModel;
    }

    public String getBannerDateTime() {
        return bannerDateTime;
    }

    public void setBannerDateTime(String bannerDateTime) {
        this.bannerDateTime = bannerDateTime;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    /**
     * This is plain string concatenation: with mainUrl "base/" and bannerImage "a.png" it gives
     * "base/a.png", and a null bannerImage appends the text "null".
     */
    public String getBannerImageUrl() {
        return ServerRequest.mainUrl + bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }

    public List<AdvertInfoEntity> getProducts() {
        return products;
    }

    public void setProducts(List<AdvertInfoEntity> products) {
        this.products = products;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public List<AdvertInfoEntity> getCombos() {
        return combos;
    }

    public void setCombos(List<AdvertInfoEntity> combos) {
        this.combos = combos;
    }


}
