/*
 * Gson model whose Java field emailToken is bound to the JSON key Token.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class EmailToken {

    @SerializedName("Token") public String emailToken;

    @SerializedName("DestinationUserId") public String DestinationUserId;
}
