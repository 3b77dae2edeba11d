/*
 * Gson model of one entry in TopupSummary's per-offer list: id, name and count.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class TopupsByOffer {

    @SerializedName("Id") public Long Id;

    @SerializedName("Name") public String Name;

    @SerializedName("Count") public Long Count;
}
