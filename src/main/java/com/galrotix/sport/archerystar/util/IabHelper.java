/*
 * Talks to the bound billing service: startSetup binds and reports support, then
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync each claim the single async slot
 * through flagStartAsync and release it through endAsync or flagEndAsync. Inventory and consume
 * work runs on a new thread and hands its result to the main looper, where the slot is freed
 * before the listener runs; a purchase instead holds the slot until the activity passes the
 * screen's result to handleActivityResult. mService is set only once the connection arrives, so
 * querying, buying and consuming need setup to have finished.
 */
package com.galrotix.sport.archerystar.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing through Google Play's billing service: setup, inventory, purchase flow and
 * consumption. One async operation runs at a time; their listeners are called on the main thread.
 * Each purchase's signature is checked against the app's public key, and one that fails is not taken.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 come from the billing service; the negative codes are made here for failures
     * found on this side.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    static final int API_VERSION = 3;
    static final String TAG = "IabHelper";

    Context mContext;
    String mSignatureBase64;
    /**
     * Bound to the main looper, so listeners posted through endAsync run on the main thread
     * whatever thread finished the work.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    boolean mDebugLog = false;
    /**
     * Set by disposeWhenFinished; endAsync checks it so listeners are not called after disposal.
     */
    boolean mDisposed = false;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    // The running async operation, null when none runs
    String mAsyncOperation;
    /**
     * Request code of the running purchase flow; handleActivityResult ignores results with any
     * other code.
     */
    int mRequestCode;
    /**
     * Non-null only while a purchase waits for its result; cleared before the listener runs, so a
     * second result for the same request is refused.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an async operation is asked for while another runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept rather than the given one, so the helper holds no
        // activity; binding and unbinding both use it.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds the billing service and reports whether in-app billing is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface can yield null, which is reported as billing unavailable instead of
                // being called.
                mService = IInAppBillingService.Stub.asInterface(service);
                int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                        : mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                logDebug("Billing service connected, response " + response);
                // Any code but 0 gives a failing IabResult; e.g. 3 gives isFailure() true with the
                // not-supported message.
                listener.onIabSetupFinished(new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 is not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // bindService returns false when nothing answers the intent; the listener is then told at
        // once on the caller's thread and onServiceConnected never runs.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Unbinds the service; listeners of operations still running are not called. */
    public void disposeWhenFinished() {
        // Unbinding only when a connection object exists keeps a call before startSetup, or a
        // second dispose, from unbinding twice.
        if (mServiceConn != null)
            mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mDisposed = true;
    }

    /** Reads the owned purchases and, if asked, the details of moreItemSkus, off the main thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Throws before any thread starts if another operation runs, so the listener is never
        // called in that case.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                // Starts as success and is replaced by the exception's result, so a failure hands
                // the listener a null inventory.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreItemSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult r = result;
                final Inventory i = inv;
                // The slot stays claimed until the posted runnable runs on the main thread.
                endAsync(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(r, i);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the worker thread and blocks on the service. The owned list and the signature list
     * are read in step, entry i of one matching entry i of the other; a purchase that fails
     * verification is logged and left out, not an error.
     */
    Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus) throws IabException {
        try {
            Inventory inv = new Inventory();
            Bundle owned = checked(mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null));
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                if (verifyPurchase(data.get(i), signatures.get(i)))
                    inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                else
                    Log.w(TAG, "Purchase signature verification failed, not added: " + data.get(i));
            }
            // querySkuDetails true needs a non-null moreItemSkus, which is copied into the query
            // bundle.
            if (querySkuDetails) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreItemSkus));
                Bundle details = checked(mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query));
                // Products the service does not list are absent, so getSkuDetails returns null for
                // them.
                for (String json : details.getStringArrayList("DETAILS_LIST"))
                    inv.addSkuDetails(new SkuDetails(json));
            }
            return inv;
        } catch (JSONException e) {
            // Unparsable JSON in either list becomes a bad-response result rather than escaping
            // the thread.
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response.", e);
        }
    }

    /**
     * Asks the service for the product's buy intent and starts it for a result; the activity must
     * hand that result to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // The slot is claimed before the service is asked; on success it stays claimed until
        // handleActivityResult, and every failure path below releases it before calling the
        // listener.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // checked throws for any non-zero response code, which leads to the failure path
            // carrying that code.
            Bundle buy = checked(mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData));
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Request code and listener are stored before the screen starts, so a result arriving
            // right after can be matched.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            return;
        } catch (IabException e) {
            failure = e.getResult();
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        }
        // Failure paths release the slot and call the listener synchronously with a null purchase.
        mPurchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /** Turns the purchase screen's result into a Purchase or a failure; false for another request code. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for another request code, or when no purchase waits, are left alone and false
        // tells the caller so.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // The slot is freed and the listener detached before any check, so every result for a
        // waiting purchase ends it, failed or not.
        flagEndAsync();
        // Missing data gives a bad-response code, but a missing RESPONSE_CODE extra is read as 0,
        // success.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        IabResult result;
        Purchase purchase = null;
        // Checks run in order: a cancelled screen wins over any response code, then a service
        // error, then the signature, then parsing. Example: RESULT_OK with RESPONSE_CODE 0 but a
        // signature from another key gives -1003 and a null purchase.
        if (resultCode != Activity.RESULT_OK)
            result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled.");
        else if (response != BILLING_RESPONSE_RESULT_OK)
            result = new IabResult(response, "Purchase failed.");
        else if (!verifyPurchase(purchaseData, signature))
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
        else {
            try {
                purchase = new Purchase(purchaseData, signature);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logDebug("Purchase finished: " + result);
        // Called synchronously, on whatever thread delivered the activity result.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes the purchase off the main thread, so that its product can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        // Same slot rule as the inventory query: consuming while a purchase waits for its result
        // throws.
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                // Uses the purchase's token; a Purchase made from JSON without purchaseToken
                // carries an empty string here.
                int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                final IabResult result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                endAsync(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * The message names both operations, e.g. consume refused while launchPurchaseFlow runs.
     */
    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    void flagEndAsync() {
        mAsyncOperation = null;
    }

    // Ends the async operation on the main thread, then calls its listener unless disposed
    void endAsync(final Runnable callListener) {
        // The slot is freed before the listener runs, so a listener may start the next operation,
        // e.g. a consume right after an inventory query.
        mHandler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                // After disposal the slot is still freed but the listener is skipped.
                if (!mDisposed)
                    callListener.run();
            }
        });
    }

    static Bundle checked(Bundle response) throws IabException {
        // getInt reads a missing RESPONSE_CODE as 0, so such a bundle passes.
        int code = response.getInt("RESPONSE_CODE");
        if (code != BILLING_RESPONSE_RESULT_OK)
            throw new IabException(code, "Error response from the billing service.");
        return response;
    }

    // Whether signature is the app key's SHA1withRSA signature of signedData; false where anything is missing or bad
    boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is rebuilt from mSignatureBase64 on every call rather than cached.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // getBytes() uses the platform's default charset, UTF-8 on Android.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    void logDebug(String msg) {
        // Only debug messages are gated; signature warnings are always logged.
        if (mDebugLog)
            Log.d(TAG, msg);
    }
}
