/*
 * Gson model for editing an account: a subset of NewAccount's profile fields under the same JSON
 * keys, plus Id, with no password, credit, Enable, Sterile or SecretToken.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class UpdateAccount {

    @SerializedName("Id") public String Id;

    @SerializedName("FullName") public String FullName;

    @SerializedName("PhoneNumber") public String PhoneNumber;

    @SerializedName("NickName") public String NickName;

    @SerializedName("IdentityCard") public String IdentityCard;

    @SerializedName("Address") public String Address;

    @SerializedName("Email") public String Email;
}
