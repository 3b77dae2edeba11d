package com.zalmerel.topup.logic;

import com.zalmerel.topup.persistence.entities.EOffer;
import com.zalmerel.topup.persistence.impl.IUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OffersTest extends ResellerTest {

    @Test
    public void offersAreGroupedByNameWithOneSelected() {
        IUser ana = login();
        assertTrue(await(o -> controller().offerService(o::set, token(ana))).success);
        controller().cacheClear();

        List<String> groups = new ArrayList<>();
        for (EOffer group : controller().getOfferGroup()) groups.add(group.getName());
        assertEquals(Arrays.asList("Recarga", "Nauta"), groups);
        assertEquals(5, controller().getOffersByName("Recarga").size());
        assertEquals("Recarga 20", controller().getSelectedOffer().getNameUnique());

        controller().selectedOffer(controller().getOfferByName("Nauta 25"));
        controller().cacheClear();
        assertEquals("Nauta 25", controller().getSelectedOffer().getNameUnique());
    }
}
