/*
 * Gson model of a user account; each public field is bound to the JSON key in its @SerializedName,
 * so renaming a Java field leaves the wire format unchanged, while changing an annotation changes
 * it.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class Account {

    @SerializedName("Id") public String Id;

    @SerializedName("CountTopups") public Long CountTopups;

    @SerializedName("CountSuccessTopups") public Long CountSuccessTopups;

    @SerializedName("Sterile") public Boolean Sterile;

    @SerializedName("FatherId") public String FatherId;

    @SerializedName("FatherName") public String FatherName;

    @SerializedName("Lineage") public String Lineage;

    @SerializedName("FullName") public String FullName;

    @SerializedName("Email") public String Email;

    @SerializedName("LockoutEnabled") public Boolean LockoutEnabled;

    @SerializedName("Address") public String Address;

    @SerializedName("NickName") public String NickName;

    @SerializedName("PhoneNumber") public String PhoneNumber;

    @SerializedName("SecretToken") public String SecretToken;

    @SerializedName("UserName") public String UserName;

    @SerializedName("IdentityCard") public String IdentityCard;

    @SerializedName("UserStatus") public Long UserStatus;

    /**
     * Credit is a whole number here (Long), while TransferCredit and NewAccount carry credit
     * amounts as Double.
     */
    @SerializedName("Credit") public Long Credit;
}
