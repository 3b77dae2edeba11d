/*
 * Gson model of a new-account request. Enable is a Long here although Login.Enable is a Boolean,
 * and InitialCredit is a Double; Password and ConfirmPassword travel as two separate fields.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class NewAccount {

    @SerializedName("Enable") public Long Enable;

    @SerializedName("FullName") public String FullName;

    @SerializedName("PhoneNumber") public String PhoneNumber;

    @SerializedName("NickName") public String NickName;

    @SerializedName("SecretToken") public String SecretToken;

    @SerializedName("InitialCredit") public Double InitialCredit;

    @SerializedName("IdentityCard") public String IdentityCard;

    @SerializedName("Address") public String Address;

    @SerializedName("Email") public String Email;

    @SerializedName("Sterile") public Boolean Sterile;

    @SerializedName("Password") public String Password;

    @SerializedName("ConfirmPassword") public String ConfirmPassword;
}
