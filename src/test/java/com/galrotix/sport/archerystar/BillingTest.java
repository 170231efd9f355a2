/*
 * Drives the game's in-app billing through GameJavaHelper.onIAPEvent and the GameIAPHelper in
 * GameJavaHelper.sIAPHelper, against the BillingStore held in UnityHostExample.store, and reads
 * what is sent to Unity through sent. own puts a purchase straight into the store's owned map,
 * skipping the buy screen and its signature check. That lets consumption be checked even though
 * the store signs nothing.
 */
package com.galrotix.sport.archerystar;

import static com.galrotix.sport.archerystar.UnityHostExample.answerScreens;
import static com.galrotix.sport.archerystar.UnityHostExample.sent;
import static com.galrotix.sport.archerystar.UnityHostExample.settle;
import static com.galrotix.sport.archerystar.UnityHostExample.start;
import static com.galrotix.sport.archerystar.UnityHostExample.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.galrotix.sport.archerystar.util.IabHelper;
import com.galrotix.sport.archerystar.util.Inventory;
import com.galrotix.sport.archerystar.util.Purchase;

import java.util.Arrays;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private AppActivity activity;

	@Before
	public void startGame() {
		activity = start().get();
	}

	/** Owns the product in the store, and gives the purchase as the store's purchase JSON makes it, unsigned. */
	private static Purchase own(String sku) throws JSONException {
		// The token, "token_" plus the sku, keys the store's owned map, so tests can tell by token
		// which purchases remain. The Purchase gets the same empty signature the store gives.
		String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token_" + sku + "\"}";
		store.owned.put("token_" + sku, json);
		return new Purchase(json, "");
	}

	@Test
	public void productsComeFromTheStoreListing() throws JSONException {
		// A first element of 1 asks for the products. The reply maps each listed product id to its
		// details.
		GameJavaHelper.onIAPEvent("[1,\"\",0]");
		JSONObject products = new JSONObject(sent("OnMessageProducts"));
		assertEquals(3, products.length());
		JSONObject quiver = products.getJSONObject("iap_1");
		assertEquals("iap_1", quiver.getString("productID"));
		assertEquals("$0.99", quiver.getString("price"));
		assertEquals("Quiver", quiver.getString("title"));
	}

	/** "{}" when the store lists none of the ids, or no billing service answers. */
	@Test
	public void productsAreEmptyWithoutListingOrService() {
		// Reloading the inventory after emptying the listing leaves the helper no product to
		// report.
		store.listing.clear();
		GameJavaHelper.sIAPHelper.QueryInventoryAsync();
		settle();
		GameJavaHelper.onIAPEvent("[1,\"\",0]");
		assertEquals("{}", sent("OnMessageProducts"));

		store.listing.put("iap_1", new String[] {"$0.99", "Quiver"});
		// Mapping the billing intent to a service with a null binder, then creating a new
		// GameIAPHelper, gives a helper that binds but gets no service to talk to.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), null);
		GameJavaHelper.sIAPHelper = new GameIAPHelper(activity);
		settle();
		GameJavaHelper.onIAPEvent("[1,\"\",0]");
		assertEquals("{}", sent("OnMessageProducts"));
	}

	/** The store answers an unpaid buy. */
	@Test
	public void unpaidPurchaseReportsFailure() {
		// This buys iap_1. The product is not marked paid, so the store answers RESULT_CANCELED,
		// and answerScreens passes that back, so "0" is reported.
		GameJavaHelper.onIAPEvent("[2,\"iap_1\",0]");
		answerScreens(activity);
		assertEquals("0", sent("OnMessageBilling"));
	}

	/** A paid purchase whose signature fails is not taken, nor put in the inventory. */
	@Test
	public void purchaseWithAFailingSignatureIsNotTaken() {
		store.markPaid("iap_1");
		GameJavaHelper.onIAPEvent("[2,\"iap_1\",0]");
		answerScreens(activity);
		assertEquals("0", sent("OnMessageBilling"));
		GameJavaHelper.sIAPHelper.QueryInventoryAsync();
		settle();
		// The recorded purchase carries an empty signature. It is expected to stay unconsumed, so
		// the store still owns exactly one purchase.
		assertEquals(1, store.owned.size());
	}

	/** Behind the signature check: a bought consumable is consumed, another product is kept. */
	@Test
	public void boughtConsumableIsConsumed() throws JSONException {
		Purchase quiver = own("iap_1"), bow = own("iap_7");
		GameJavaHelper.sIAPHelper.CheckProductNeedConsume(bow);
		settle();
		GameJavaHelper.sIAPHelper.CheckProductNeedConsume(quiver);
		settle();
		// Only iap_1 is consumed, so iap_7's token alone remains.
		assertEquals(Arrays.asList("token_iap_7"), new ArrayList<>(store.owned.keySet()));
	}

	/** Behind the signature check. */
	@Test
	public void ownedConsumablesAreConsumedWhenTheInventoryLoads() throws JSONException {
		Inventory inventory = new Inventory();
		inventory.addPurchase(own("iap_6"));
		inventory.addPurchase(own("iap_7"));
		GameJavaHelper.sIAPHelper.CheckProductConsumeWhenRequest(inventory);
		settle();
		// iap_6 is consumed and iap_7 is kept, just as with a bought iap_7 above.
		assertEquals(Arrays.asList("token_iap_7"), new ArrayList<>(store.owned.keySet()));
	}

	@Test
	public void shortOrBadArraysDoNothing() {
		// Two elements where three are expected, then invalid JSON: neither may throw or send a
		// product reply.
		GameJavaHelper.onIAPEvent("[1,\"\"]");
		GameJavaHelper.onIAPEvent("[1,");
		assertNull(sent("OnMessageProducts"));
	}

	@Test
	public void secondAsyncOperationIsRefused() throws JSONException {
		Purchase quiver = own("iap_1");
		// The buy screen is left unanswered, so the purchase stays in progress and a consume
		// started meanwhile is refused.
		GameJavaHelper.onIAPEvent("[2,\"iap_1\",0]");
		IabHelper helper = GameJavaHelper.sIAPHelper.mHelper;
		assertThrows(IabHelper.IabAsyncInProgressException.class, () -> helper.consumeAsync(quiver, (p, r) -> {}));
	}
}
