/*
 * Gson model for mail account settings with lower-case JSON keys; credit is a whole number, and
 * retrieveAndDelete is a Boolean that Gson leaves null when the key is absent.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class Nauta {

    @SerializedName("email") public String email;

    @SerializedName("password") public String password;

    @SerializedName("credit") public Long credit;

    @SerializedName("cloudmailing") public String cloudmailing;

    @SerializedName("emailtoken") public String emailtoken;

    @SerializedName("retrieveAndDelete") public Boolean retrieveAndDelete;
}
