/*
 * Gson model of an offer: ValidationRegex arrives as a plain String pattern, DefaultProvider as a
 * Long, and both prices as Double.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class Offer {

    @SerializedName("ID") public Long ID;

    @SerializedName("Active") public Boolean Active;

    @SerializedName("Name") public String Name;

    @SerializedName("ValidationRegex") public String ValidationRegex;

    @SerializedName("DefaultProvider") public Long DefaultProvider;

    @SerializedName("PublicPrice") public Double PublicPrice;

    @SerializedName("Description") public String Description;

    @SerializedName("DefaultRetailPrice") public Double DefaultRetailPrice;
}
