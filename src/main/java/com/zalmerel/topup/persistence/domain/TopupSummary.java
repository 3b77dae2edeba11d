/*
 * Gson model of per-user top-up totals, with a nested list of TopupsByOffer objects read from the
 * TopupsByOffer key.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopupSummary {

    @SerializedName("Id") public String Id;

    @SerializedName("FullName") public String FullName;

    @SerializedName("Email") public String Email;

    @SerializedName("CountTopups") public Long CountTopups;

    @SerializedName("TopupsByOffer") public List<TopupsByOffer> topupsByOffer;
}
