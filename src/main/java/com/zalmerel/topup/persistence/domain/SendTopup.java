/*
 * Gson request model for a top-up, carrying a product, an operator, a Double value and a list of
 * recipient strings.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SendTopup {

    @SerializedName("ProductID") public Long ProductID;

    @SerializedName("OperatorID") public Long OperatorID;

    @SerializedName("ProductValue") public Double ProductValue;

    @SerializedName("Recipients") public List<String> Recipients;
}
