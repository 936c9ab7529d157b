/*
 * Holds one product line of a combo, filled by Gson from JSON by field name. Its productPrice is
 * the value ComboEntity.getTruthPrice adds up across a combo's details list.
 */
package com.bravivio.ddxc.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ComboInfoEntity {

    private int comboId;
    private int comboProductId;
    private String productTitle;
    private String comboProductDateTime;
    /**
     * Defaults to 0.0 when the JSON key is missing, so such an item adds nothing to the combo's
     * summed total.
     */
    private double productPrice;


    /**
     * Gson returns null for null or empty input and throws JsonSyntaxException for malformed JSON.
     * A numeric key given a non-numeric value also fails here.
     */
    public static ComboInfoEntity objectFromData(String str) {

        return new Gson().fromJson(str, ComboInfoEntity.class);
    }

    public static List<ComboInfoEntity> arrayComboInfoEntityFromData(String str) {

        Type listType = new TypeToken<ArrayList<ComboInfoEntity>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public int getComboProductId() {
        return comboProductId;
    }

    public void setComboProductId(int comboProductId) {
        this.comboProductId = comboProductId;
    }

    public int getComboId() {
        return comboId;
    }

    public void setComboId(int comboId) {
        this.comboId = comboId;
    }

    public String getComboProductDateTime() {
        return comboProductDateTime;
    }

    public void setComboProductDateTime(String comboProductDateTime) {
        this.comboProductDateTime = comboProductDateTime;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }


}
