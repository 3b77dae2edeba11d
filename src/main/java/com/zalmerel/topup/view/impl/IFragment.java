/*
 * Contract for accepting an injected object, setting a phone and reading phones as a string-keyed
 * map.
 */
package com.zalmerel.topup.view.impl;

import java.util.HashMap;

public interface IFragment {
    void dependency(Object aObject);
    void setPhone(String phone);
    HashMap<String, Object> getPhones();
}
