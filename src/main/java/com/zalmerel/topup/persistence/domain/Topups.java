/*
 * Gson model of one top-up record with PascalCase JSON keys. CreationDate is a java.util.Date
 * filled by Gson's date handling, the three prices are Double, and Status is a Long paired with a
 * text StatusMessage.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Topups {

    @SerializedName("ID") public Long ID;

    @SerializedName("Destination") public String Destination;

    @SerializedName("StatusMessage") public String StatusMessage;

    @SerializedName("ProductID") public Long ProductID;

    @SerializedName("Lineage") public String Lineage;

    @SerializedName("Name") public String Name;

    @SerializedName("PublicPrice") public Double PublicPrice;

    @SerializedName("UserName") public String UserName;

    @SerializedName("RetailPrice") public Double RetailPrice;

    @SerializedName("CreationDate") public Date CreationDate;

    @SerializedName("CostPrice") public Double CostPrice;

    @SerializedName("Status") public Long Status;

    @SerializedName("UserID") public String UserID;

    @SerializedName("TransactionID") public String TransactionID;
}
