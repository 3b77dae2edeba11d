/*
 * Outcome callback shaped like IApplicationCallback: a success flag plus a response map.
 */
package com.zalmerel.topup.logic.impl;

import java.util.HashMap;

public interface INauta {
    void getResult(boolean result, HashMap<String, Object> response);
}
