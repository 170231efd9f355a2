package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Google Play's billing service interface (not served): the calls that IabHelper
 * makes. Bundles carry RESPONSE_CODE (0 for OK) and the lists and intents that IabHelper reads.
 */
public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type);

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

	int consumePurchase(int apiVersion, String packageName, String purchaseToken);

	class Stub {
		/** The service behind a bound binder. */
		public static IInAppBillingService asInterface(IBinder binder) {
			// Only casts; the AIDL-generated Stub wraps a remote binder in a proxy.
			return (IInAppBillingService) binder;
		}
	}
}
