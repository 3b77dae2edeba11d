/*
 * Gson model whose Java field id is read from the JSON key offer, not id.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class TagValues {

    @SerializedName("name") public String name;

    @SerializedName("offer") public Long id;

    @SerializedName("retailPrice") public Double retailPrice;
}
