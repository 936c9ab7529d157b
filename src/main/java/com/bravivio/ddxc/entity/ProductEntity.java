package com.bravivio.ddxc.entity;

import com.bravivio.ddxc.server.ServerRequest;

/**
 * Gson-mapped product. Field names must match the JSON keys.
 */
public class ProductEntity {

    private int productId;
    private String productName;
    private String productInfo;
    private double productPrice;
    private String productHeadImg;

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public double getProductPrice() {
        return productPrice;
    }

    /**
     * Prepends ServerRequest.mainUrl with no separator, like ShopEntity.getShopHeadImgUrl().
     */
    public String getProductHeadImgUrl() {
        return ServerRequest.mainUrl + productHeadImg;
    }
}
