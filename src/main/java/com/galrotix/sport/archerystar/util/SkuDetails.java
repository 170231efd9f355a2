/*
 * Parses a product's details JSON once, keeping its id, price and title.
 */
package com.galrotix.sport.archerystar.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing, made from the billing service's details JSON.
 */
public class SkuDetails {
    String mSku;
    String mPrice;
    String mTitle;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        // Absent fields become empty strings; only malformed JSON throws.
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
    public String getTitle() { return mTitle; }
}
