/*
 * Stores identity status and birth given at construction; with no getters, nothing in this class
 * reads them back.
 */
package com.valtavo.msdk.model;

/**
 * 实名认证信息: identity_status, birth
 **/
public class AuthenticationModel extends BaseModel {

    private int identity_status;
    private String birth;

    public AuthenticationModel(int identity_status, String birth) {
        this.identity_status = identity_status;
        this.birth = birth;
    }
}
