/*
 * Three sort orders; by declaration order, RELEVANCE has ordinal 0.
 */
package com.zalmerel.topup.logic.impl;

public enum OrderBy {
    RELEVANCE,
    CHEAP, // $ - $$ - $$$
    EXPENSIVE // $$$ - $$ - $
}
