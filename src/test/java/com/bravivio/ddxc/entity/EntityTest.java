/*
 * Parses fixed JSON strings through the entities' objectFromData and array factories and checks
 * scalar fields, nested lists and nested objects. Image getters must join ServerRequest.mainUrl to
 * the stored relative name. The second test pins the combo's truth price rule: when details exist,
 * the getter returns the sum of their product prices and ignores the stored truthPrice, and
 * repeated reads give the same value; without details the stored value is returned.
 */
package com.bravivio.ddxc.entity;

import static org.junit.Assert.*;

import com.bravivio.ddxc.server.ServerRequest;

import org.junit.Test;

import java.util.List;

/** Entities from the server's JSON, image URLs and the combo's truth price. */
public class EntityTest {

    @Test
    public void shopsAndBannersMapFromJsonWithNestedLists() {
        // The second element carries only shopId, so missing fields must be tolerated; the tags
        // stay one raw string, full-width comma included.
        List<ShopEntity> shops = ShopEntity.arrayShopEntityFromData("[{\"shopId\":3,\"shopName\":\"A\",\"shopLat\":30.5,"
                + "\"shopTags\":\"x，y\",\"distance\":1.2,\"shopHeadImg\":\"s.png\",\"shopImages\":[\"a.png\",\"b.png\"]},{\"shopId\":4}]");
        ShopEntity s = shops.get(0);
        assertEquals(2, shops.size());
        assertEquals(4, shops.get(1).getShopId());
        assertEquals("A", s.getShopName());
        assertEquals(30.5, s.getShopLat(), 0);
        assertEquals(1.2, s.getDistance(), 0);
        assertEquals("x，y", s.getShopTags());
        assertEquals("b.png", s.getShopImages().get(1));
        // The getter adds no separator of its own: a stored s.png comes back as mainUrl followed
        // directly by s.png.
        assertEquals(ServerRequest.mainUrl + "s.png", s.getShopHeadImgUrl());
        assertEquals(3, ShopEntity.objectFromData("{\"shopId\":3}").getShopId());

        AdvertEntity b = AdvertEntity.objectFromData("{\"bannerId\":7,\"bannerTitle\":\"T\",\"bannerImage\":\"b.png\","
                + "\"products\":[{\"linkId\":9,\"product\":{\"productId\":9,\"productName\":\"P\",\"productPrice\":2.5}}],"
                + "\"combos\":[{\"combo\":{\"comboId\":5,\"comboImage\":\"c.png\",\"details\":[{\"productPrice\":1.5}]}}]}");
        assertEquals(7, b.getBannerId());
        assertEquals("T", b.getBannerTitle());
        assertEquals(ServerRequest.mainUrl + "b.png", b.getBannerImageUrl());
        assertEquals(9, b.getProducts().get(0).getLinkId());
        assertEquals("P", b.getProducts().get(0).getProduct().getProductName());
        ComboEntity c = b.getCombos().get(0).getCombo();
        assertEquals(5, c.getComboId());
        assertEquals(ServerRequest.mainUrl + "c.png", c.getComboImageUrl());
        assertEquals(1.5, c.getDetails().get(0).getProductPrice(), 0);
        assertEquals(2, AdvertEntity.arrayAdvertEntityFromData("[{\"bannerId\":1},{\"bannerId\":2}]").get(1).getBannerId());
    }

    @Test
    public void truthPriceSumsDetailsOnceElseKeepsStoredValue() {
        ComboEntity c = ComboEntity.arrayComboEntityFromData(
                "[{\"truthPrice\":99,\"details\":[{\"productPrice\":12.5},{\"productPrice\":7.5}]},{\"truthPrice\":33}]").get(0);
        // 12.5 + 7.5 = 20 replaces the stored 99; the identical second read checks that the sum is
        // not added again on each call.
        assertEquals(20.0, c.getTruthPrice(), 1e-9);
        assertEquals(20.0, c.getTruthPrice(), 1e-9);
        assertEquals(33.0, ComboEntity.objectFromData("{\"truthPrice\":33}").getTruthPrice(), 1e-9);
    }
}
