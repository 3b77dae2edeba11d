/*
 * Flat pairing of a destination with a tag id and tag name.
 */
package com.zalmerel.topup.persistence.impl;

public interface ITopupByTagTemp {
    String getId();
    String getTagId();
    String getTagName();
    String getDestination();
}
