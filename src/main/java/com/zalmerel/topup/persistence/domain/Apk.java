/*
 * Gson model describing an APK file entry; date stays a raw String rather than a parsed Date, and
 * size is a Long.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class Apk {

    @SerializedName("date") public String date;

    @SerializedName("category") public String category;

    @SerializedName("size") public Long size;

    @SerializedName("name") public String name;

    @SerializedName("version") public String version;

    @SerializedName("url") public String url;

    @SerializedName("file") public String file;

    @SerializedName("features") public String features;
}
