package com.bravivio.ddxc.entity;

import com.google.gson.Gson;

/**
 * Gson-mapped logged-in user. Field names must match the JSON keys.
 */
public class UserEntity {

    private int userId;

    /**
     * Null input returns null. Malformed JSON throws JsonSyntaxException.
     */
    public static UserEntity objectFromData(String str) {
        return new Gson().fromJson(str, UserEntity.class);
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Used by fastjson when DDXCApplication restores the saved "UserInfo" JSON.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }
}
