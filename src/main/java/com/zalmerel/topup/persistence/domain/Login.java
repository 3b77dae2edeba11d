/*
 * Gson model of a login response. Several Java names differ from their JSON keys: username comes
 * from userName, token from access_token and tokenType from token_type. When matching against
 * JSON, go by the annotation value.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class Login {

    @SerializedName("userName") public String username;

    @SerializedName("UserStatus") public Long UserStatus;

    @SerializedName("Credit") public Long Credit;

    @SerializedName("Id") public String Id;

    @SerializedName("Enable") public Boolean Enable;

    @SerializedName("CountChildren") public Long CountChildren;

    @SerializedName("FullName") public String FullName;

    @SerializedName("Sterile") public Boolean Sterile;

    @SerializedName("EmailToken") public String EmailToken;

    @SerializedName("token_type") public String tokenType;

    @SerializedName("access_token") public String token;

    @SerializedName("expires_in") public Long expires_in;

    @SerializedName("Roles") public String roles;
}
