/*
 * Read-only view of an offer: identity, a validation regex for destinations, prices, active and
 * selected flags, promotions text, and its ETopups list.
 */
package com.zalmerel.topup.persistence.impl;

import com.zalmerel.topup.persistence.entities.ETopups;

import java.util.List;

/*
 * Estos datos obtenidos en el catalogo para hacer recargas
 * */
public interface IOffer {

    Long getId();
    String getName();
    String getNameUnique();
    String getValidationRegex();
    String getDescription();
    Boolean getActive();
    Double getPublicPrice();
    Double getDefaultRetailPrice();
    Boolean getSelected();
    List<ETopups> getTopups();
    String getPromotions();
}
