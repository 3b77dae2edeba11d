/*
 * Delivers a REST outcome as a success flag plus a keyed response map.
 */
package com.zalmerel.topup.logic.impl;

import java.util.HashMap;

public interface IApplicationCallback {
    void getSyncResult(boolean result, HashMap<String, Object> response);
}
