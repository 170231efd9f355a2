/*
 * Keeps the raw purchase JSON and its signature, and reads the product id and token from it once,
 * at construction.
 */
package com.galrotix.sport.archerystar.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, made from the billing service's purchase JSON and its signature.
 */
public class Purchase {
    String mOriginalJson;
    String mSignature;
    String mSku;
    String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty string, not null, for an absent field; only invalid JSON throws
        // from the constructor.
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
