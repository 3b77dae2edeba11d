/*
 * Gson model of a top-up mail record; offerName maps to the JSON key offer, and receivedDate text
 * must match the date format of the Gson instance used.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TopupMail {

    @SerializedName("userName") public String userName;

    @SerializedName("receivedDate") public Date receivedDate;

    @SerializedName("offer") public String offerName;

    @SerializedName("transactionId") public String transactionId;

    @SerializedName("destination") public String destination;

    @SerializedName("credit") public Long credit;

    @SerializedName("status") public Long status;

    @SerializedName("message") public String message;
}
