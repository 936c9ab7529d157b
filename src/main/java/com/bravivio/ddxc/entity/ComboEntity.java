/*
 * Models a combo parsed from JSON by Gson, including a details list of ComboInfoEntity items. Its
 * prices are doubles. getTruthPrice derives its result from those details when the list is present
 * and otherwise returns the stored field. So the value set by setTruthPrice or read from JSON only
 * survives while details is null. getComboImageUrl prefixes the image path with
 * ServerRequest.mainUrl.
 */
package com.bravivio.ddxc.entity;

import com.bravivio.ddxc.server.ServerRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ComboEntity {

    private int comboId;
    private String comboTitle;
    private String comboImage;
    private String comboDateTime;
    private int comboIntegral;
    private int comboState;
    private int comboSellCount;
    private double truthPrice;
    private double comboPrice;
    /**
     * This is null when the JSON lacks a details key, and getTruthPrice then falls back to the
     * stored truthPrice.
     */
    private List<ComboInfoEntity> details;


    public static ComboEntity objectFromData(String str) {

        return new Gson().fromJson(str, ComboEntity.class);
    }

    public static List<ComboEntity> arrayComboEntityFromData(String str) {

        Type listType = new TypeToken<ArrayList<ComboEntity>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public int getComboState() {
        return comboState;
    }

    public void setComboState(int comboState) {
        this.comboState = comboState;
    }

    public double getComboPrice() {
        return comboPrice;
    }

    public void setComboPrice(double comboPrice) {
        this.comboPrice = comboPrice;
    }

    public int getComboId() {
        return comboId;
    }

    public void setComboId(int comboId) {
        this.comboId = comboId;
    }

    public int getComboIntegral() {
        return comboIntegral;
    }

    public void setComboIntegral(int comboIntegral) {
        this.comboIntegral = comboIntegral;
    }

    // When details are present, the truth price is the sum of their product prices
    public double getTruthPrice() {
        if (details != null) {
            // The field is reset before summing because the total is written back into it; without
            // the reset each call would add the details onto the previous result. An empty list
            // therefore yields 0.
            truthPrice = 0;
            for (ComboInfoEntity entity : details) {
                // The sum is in double, so prices 12.5 and 7.5 give 20.0, while 0.1 and 0.2 give
                // 0.30000000000000004.
                truthPrice += entity.getProductPrice();
            }
        }
        return truthPrice;
    }

    public void setTruthPrice(double truthPrice) {
        this.truthPrice = truthPrice;
    }

    public String getComboDateTime() {
        return comboDateTime;
    }

    public void setComboDateTime(String comboDateTime) {
        this.comboDateTime = comboDateTime;
    }

    public String getComboTitle() {
        return comboTitle;
    }

    public void setComboTitle(String comboTitle) {
        this.comboTitle = comboTitle;
    }

    public String getComboImage() {
        return comboImage;
    }

    public String getComboImageUrl() {
        // The concatenation has no separator check, and a null comboImage appends the text "null".
        return ServerRequest.mainUrl + comboImage;
    }

    public void setComboImage(String comboImage) {
        this.comboImage = comboImage;
    }

    public int getComboSellCount() {
        return comboSellCount;
    }

    public void setComboSellCount(int comboSellCount) {
        this.comboSellCount = comboSellCount;
    }

    public List<ComboInfoEntity> getDetails() {
        return details;
    }

    public void setDetails(List<ComboInfoEntity> details) {
        this.details = details;
    }

}
