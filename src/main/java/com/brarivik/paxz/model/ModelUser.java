/*
 * Holds the signed-in user's id, mobile number and head image value as three independent strings
 * with plain getters and setters; none is validated, and any field never set reads as null.
 */
package com.brarivik.paxz.model;

/**
 * The signed-in user.
 */
public class ModelUser {

    private String userId;
    private String mobilePhone;
    private String headImg;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
