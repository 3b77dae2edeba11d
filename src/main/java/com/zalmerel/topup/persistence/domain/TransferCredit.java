/*
 * Gson request model naming a destination user and a Double credit amount.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class TransferCredit {

    @SerializedName("DestinationUserId") public String DestinationUserId;

    @SerializedName("Credit") public Double Credit;
}
