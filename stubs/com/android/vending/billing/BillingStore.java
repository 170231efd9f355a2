package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for Google Play's billing service (not served), to be bound for
 * "com.android.vending.billing.InAppBillingService.BIND": a listing of products that the host (the
 * example, a test) sets, owned purchases and their consumption. Every buy request is answered
 * unpaid unless a test's own call has marked the product paid. The store has no signing key: the
 * purchases it records carry an empty signature.
 */
public class BillingStore extends Binder implements IInAppBillingService {
	private final Context mContext;
	/** Product id to {price, title}. */
	public final Map<String, String[]> listing = new LinkedHashMap<>();
	/** Purchase token to purchase JSON. */
	public final Map<String, String> owned = new LinkedHashMap<>();
	private final Set<String> mPaid = new HashSet<>();
	/** What the purchase screen of the last buy request gives back to onActivityResult. */
	public int resultCode;
	public Intent result;

	public BillingStore(Context context) {
		mContext = context;
	}

	public void markPaid(String sku) {
		mPaid.add(sku);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Always 0 here, where Play answers 3 when billing is unsupported.
		return 0;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (listing.containsKey(sku))
				details.add(json("productId", sku, "price", listing.get(sku)[0], "title", listing.get(sku)[1]));
		Bundle b = response(0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!listing.containsKey(sku))
			return response(4); // item unavailable
		// Paid or canceled is fixed here by markPaid, where on Play the buyer decides on its
		// purchase screen.
		if (mPaid.contains(sku)) {
			String token = UUID.randomUUID().toString();
			String purchase = json("orderId", token, "packageName", packageName, "productId", sku,
					"purchaseToken", token, "developerPayload", developerPayload);
			owned.put(token, purchase);
			resultCode = Activity.RESULT_OK;
			// Empty signature, where Play signs purchase data with the app's RSA key.
			result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
					.putExtra("INAPP_DATA_SIGNATURE", "");
		} else {
			resultCode = Activity.RESULT_CANCELED;
			result = new Intent().putExtra("RESPONSE_CODE", 1); // user canceled
		}
		Bundle b = response(0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0,
				new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> signatures = new ArrayList<>();
		for (int i = 0; i < owned.size(); i++)
			signatures.add("");
		Bundle b = response(0);
		// All owned purchases come in one answer, ignoring type and continuation token, where Play
		// pages long lists with INAPP_CONTINUATION_TOKEN.
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
	}

	private static Bundle response(int code) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}

	private static String json(String... keysAndValues) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put(keysAndValues[i], keysAndValues[i + 1]);
		return new JSONObject(m).toString();
	}
}
