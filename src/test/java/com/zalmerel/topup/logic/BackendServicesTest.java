/*
 * Checks against the local BackendServer that sending one offer under a tag to a valid number and
 * a refused number leaves a temporary by-tag row for each recipient, and that each row names that
 * tag.
 */
package com.zalmerel.topup.logic;

import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.persistence.entities.ETopupByTagTemp;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** ApplicationController's REST services against the backend stand-in (issue 4). */
public class BackendServicesTest extends ResellerTest {

    @Test
    public void sendTagsEachRecipientTheValidAndTheRefused() {
        ETag tag = new ETag();
        tag.setName("Vecinos");
        controller().addTag(tag);

        // Offer 2 "Recarga 20"; "12345" is not a valid Cubacel number.
        send(login(), 2, 20.0, tag, "5352345678", "12345");

        // The refused number needs the same tag id and name as the accepted one.
        for (String phone : Arrays.asList("5352345678", "12345")) {
            ETopupByTagTemp byTag = controller().getTopupByTagTemp(phone);
            assertEquals(tag.getId(), byTag.getTagId());
            assertEquals("Vecinos", byTag.getTagName());
        }
    }
}
