/*
 * Holds query results in two maps keyed by product id; a later entry with the same id replaces the
 * earlier one, and lookups for unknown ids return null.
 */
package com.galrotix.sport.archerystar.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the listed products' details and the owned purchases, by product id.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

    void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
    public void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
