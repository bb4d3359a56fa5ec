/*
 * Response whose payload is a single AdVideoInfo; setData returns this for chaining, and toString
 * prints only the data field.
 */
package com.brarovia.topon.model;

public class AdVideoResponse extends AdResponse {

    public AdVideoInfo data;

    public AdVideoInfo getData() {
        return this.data;
    }

    public AdVideoResponse setData(AdVideoInfo data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        return "AdVideoResponse(data=" + this.getData() + ")";
    }

}
