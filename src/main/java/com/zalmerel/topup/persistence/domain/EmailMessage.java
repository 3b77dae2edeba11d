/*
 * Plain holder filled by ReadingMessageTask.fetchMessage with a message's subject, text body and
 * received date.
 */
package com.zalmerel.topup.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EmailMessage {

    @SerializedName("title") public String title;

    @SerializedName("date") public Date date;

    @SerializedName("body") public String body;
}
