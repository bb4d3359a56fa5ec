package com.brarovia.topon.model;

/**
 * Base of the ad server's answers: a code and a message. 20000 is success, as in the request
 * stats that BraroviaRewardVideo reports.
 */
public class AdResponse {

    public static final int CODE_OK = 20000;

    public int code;

    public String message;

    public boolean isOk() {
        return code == CODE_OK;
    }
}
