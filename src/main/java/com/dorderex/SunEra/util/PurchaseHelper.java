/*
 * Wraps the Play billing service binder: startSetup binds and checks support, after which at most
 * one of launchPurchaseFlow, queryInventoryAsync or consumeAsync runs at a time, guarded by the
 * asyncInProgress flag that begin sets and end clears. A purchase flow leaves its listener and
 * request code in fields until the activity forwards its result to handleActivityResult. The query
 * and consume calls run on a new thread and post their result through a main-looper Handler, so
 * those listeners run on the main thread. Every purchase, bought or listed, passes through
 * verified, which drops any whose signature fails; dispose unbinds and is refused while a call
 * runs.
 */
package com.dorderex.SunEra.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API 3): binds to the billing service, buys, queries purchases and
 * product details, consumes. A purchase counts only when its signature verifies with the app's
 * public key (SHA1withRSA over the purchase JSON, key X.509 in base64); any other is refused.
 */
public class PurchaseHelper {

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /** A call made before setup is done or while another call is running. */
    public static class PurchaseException extends Exception {
        public PurchaseException(String message) {
            super(message);
        }
    }

    /**
     * The billing API version sent with every service call; setup checks support for this version.
     */
    private static final int API = 3;

    /**
     * Binding and unbinding must use the same context, so the application context is kept for the
     * helper's whole life.
     */
    private final Context context;
    /**
     * Decoded anew on every verified call.
     */
    private final String key;
    /**
     * Background query and consume threads post their results through this, so listeners and end
     * run on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debug;
    /**
     * True only once in-app billing is reported supported; cleared on disconnect and dispose, and
     * begin refuses every call while false.
     */
    private boolean setupDone;
    /**
     * Gates the subscription purchase and details queries.
     */
    private boolean subscriptions;
    private boolean asyncInProgress;
    private IInAppBillingService service;
    /**
     * Non-null while a bind is pending or held; a second startSetup then does not bind again.
     */
    private ServiceConnection connection;
    /**
     * Replaced on each startSetup, so only the latest caller hears a pending connection result.
     */
    private OnSetupFinishedListener setupListener;
    private OnPurchaseFinishedListener purchaseListener;
    /**
     * Set only after a buy intent is launched; handleActivityResult matches incoming results
     * against it.
     */
    private int requestCode;

    public PurchaseHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.key = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /** Binds to the billing service; the listener hears when it is ready or unavailable. */
    public void startSetup(OnSetupFinishedListener listener) {
        // Stored before the checks below, so both the immediate answer and a later connection
        // result reach this listener.
        setupListener = listener;
        // Already set up: answers success at once, on the calling thread, without binding again.
        if (setupDone) {
            finishSetup(0, "Setup successful.");
            return;
        }
        // A connection already exists (bind pending, or bound without setup done): returns without
        // binding; the listener stored above hears only a later onServiceConnected.
        if (connection != null) {
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // A null service gets the same code as a failed bind; otherwise the service's
                    // own answer for in-app items.
                    int response = service == null ? 3 : service.isBillingSupported(API, context.getPackageName(), "inapp");
                    // The && short-circuits when response is non-zero, so a null service is never
                    // called here.
                    subscriptions = response == 0 && service.isBillingSupported(API, context.getPackageName(), "subs") == 0;
                    setupDone = response == 0;
                    finishSetup(response, setupDone ? "Setup successful." : "Billing API 3 not supported.");
                } catch (RemoteException e) {
                    // -1001 is the helper's own code for a remote failure, used the same way by
                    // the purchase and query paths.
                    finishSetup(-1001, "Remote exception during setup.");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The connection stays set, so a later onServiceConnected on the same binding
                // restores the service and setupDone.
                service = null;
                setupDone = false;
            }
        };
        // The explicit package is required because Android 5 and later refuse implicit service
        // intents.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // Cleared so a later startSetup tries to bind again.
            connection = null;
            finishSetup(3, "Billing service unavailable on device.");
        }
    }

    /**
     * Logs the message, then answers the stored listener, if any, on the thread that called this.
     */
    private void finishSetup(int response, String message) {
        log(message);
        if (setupListener != null) {
            setupListener.onSetupFinished(new BillingResult(response, message));
        }
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    /** Asks the service to buy sku; the result arrives through handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener)
            throws PurchaseException {
        // Throws before any work when setup isn't done or another call runs; from here each exit
        // either calls end or leaves the flag for handleActivityResult.
        begin();
        try {
            // Always buys as an in-app item with an empty payload.
            Bundle buy = service.getBuyIntent(API, context.getPackageName(), sku, "inapp", "");
            int response = code(buy);
            if (response != 0) {
                end();
                // Refused by the service: the listener hears at once, on the calling thread, with
                // no purchase.
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item " + sku), null);
                return;
            }
            // Stored only once the buy intent exists, so a result for a failed launch is ignored.
            this.requestCode = requestCode;
            purchaseListener = listener;
            PendingIntent pending = buy.getParcelable("BUY_INTENT");
            // asyncInProgress stays true until the activity forwards this request code to
            // handleActivityResult; until then begin refuses every other call.
            activity.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            end();
            // Cleared so a stray activity result is not taken for this failed launch.
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(-1001, "Failed to launch the purchase flow: " + e), null);
        }
    }

    /** Ends the purchase flow of requestCode; false when the result is not the flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Not a pending flow or not its request code: false lets the caller handle the result
        // itself.
        if (purchaseListener == null || requestCode != this.requestCode) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // Taken and cleared before the callback, so the listener fires only once.
        purchaseListener = null;
        end();
        Bundle extras = data == null ? null : data.getExtras();
        // A result without extras counts as -1002.
        int response = extras == null ? -1002 : code(extras);
        // The activity result overrides the bundle's code: RESULT_CANCELED gives -1005 and any
        // other non-OK result -1006, even when the extras say 0.
        if (resultCode != Activity.RESULT_OK) {
            response = resultCode == Activity.RESULT_CANCELED ? -1005 : -1006;
        }
        Purchase purchase = null;
        // extras is non-null here, since a null one left response at -1002 or a non-OK code.
        if (response == 0) {
            purchase = verified(extras.getString("INAPP_PURCHASE_DATA"), extras.getString("INAPP_DATA_SIGNATURE"));
            // A purchase whose signature fails becomes -1003 with no purchase.
            response = purchase == null ? -1003 : 0;
        }
        listener.onPurchaseFinished(new BillingResult(response, response == 0 ? "Purchase successful."
                : response == -1003 ? "Purchase signature verification failed." : "Purchase failed."), purchase);
        return true;
    }

    /** The owned, verified purchases and, with querySkuDetails, the details of the given SKUs. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final OnInventoryListener listener)
            throws PurchaseException {
        // Checked on the caller's thread, so a busy or unready helper throws before any thread
        // starts.
        begin();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                int response;
                try {
                    // Order: in-app purchases, subscriptions, in-app details, subscription
                    // details; the first non-zero code skips the rest.
                    response = queryPurchases(inventory, "inapp");
                    if (response == 0 && subscriptions) {
                        response = queryPurchases(inventory, "subs");
                    }
                    if (response == 0 && querySkuDetails) {
                        response = queryDetails(inventory, "inapp", moreItemSkus);
                    }
                    if (response == 0 && querySkuDetails && subscriptions) {
                        response = queryDetails(inventory, "subs", moreSubsSkus);
                    }
                } catch (RemoteException e) {
                    response = -1001;
                } catch (JSONException e) {
                    // A malformed details entry gives -1002.
                    response = -1002;
                }
                final BillingResult result = new BillingResult(response,
                        response == 0 ? "Inventory refresh successful." : "Error refreshing inventory.");
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // end runs just before the listener, so the listener may start the next
                        // call, such as a consume, from inside its callback.
                        end();
                        // On any failure the listener gets null, even when some pages were already
                        // read.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws PurchaseException {
        begin();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    // The purchase's token names what is consumed; the service answers with a
                    // response code.
                    response = service.consumePurchase(API, context.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    response = -1001;
                }
                final BillingResult result = new BillingResult(response,
                        (response == 0 ? "Consumed " : "Error consuming ") + purchase.getSku());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        end();
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /** Unbinds from the service. */
    public void dispose() throws PurchaseException {
        // The worker threads read service, so nulling it while one runs is refused.
        if (asyncInProgress) {
            throw new PurchaseException("Can't dispose while a billing call is running.");
        }
        // Reset so a later startSetup binds afresh.
        setupDone = false;
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        setupListener = null;
        purchaseListener = null;
    }

    /**
     * Sets the busy flag only after both checks pass, so a refused call leaves the state
     * unchanged.
     */
    private void begin() throws PurchaseException {
        if (!setupDone) {
            throw new PurchaseException("Billing is not set up.");
        }
        if (asyncInProgress) {
            throw new PurchaseException("Another billing call is running.");
        }
        asyncInProgress = true;
    }

    private void end() {
        asyncInProgress = false;
    }

    /**
     * Pages through the owned items: starts with a null token and repeats while the answer carries
     * a non-empty continuation token.
     */
    private int queryPurchases(Inventory inventory, String type) throws RemoteException {
        String continuation = null;
        do {
            Bundle owned = service.getPurchases(API, context.getPackageName(), type, continuation);
            // A non-zero code stops at once; the inventory keeps the pages already read.
            if (code(owned) != 0) {
                return code(owned);
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are parallel: entry i of one is signed by entry i of
            // the other.
            for (int i = 0; i < data.size(); i++) {
                // A purchase that fails verification is left out.
                Purchase purchase = verified(data.get(i), signatures.get(i));
                if (purchase != null) {
                    inventory.purchases.put(purchase.getSku(), purchase);
                }
            }
            continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuation));
        return 0;
    }

    private int queryDetails(Inventory inventory, String type, List<String> skus) throws RemoteException, JSONException {
        // No SKUs asked for: nothing is sent and the step counts as success.
        if (skus == null || skus.isEmpty()) {
            return 0;
        }
        Bundle query = new Bundle();
        // Copied into an ArrayList, the type the Bundle's putStringArrayList takes.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle answer = service.getSkuDetails(API, context.getPackageName(), type, query);
        if (code(answer) != 0) {
            return code(answer);
        }
        for (String json : answer.getStringArrayList("DETAILS_LIST")) {
            // A malformed entry throws JSONException, which the query thread turns into -1002.
            ProductDetails details = new ProductDetails(json);
            inventory.details.put(details.getSku(), details);
        }
        return 0;
    }

    /** The purchase when its signature verifies with the app's key, else null. */
    private Purchase verified(String json, String signature) {
        try {
            // The key is parsed on every call; a bad key throws and lands in the refused path
            // below.
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(publicKey);
            // The signature covers the purchase JSON's UTF-8 bytes exactly as received.
            check.update(json.getBytes("UTF-8"));
            if (check.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return new Purchase(json);
            }
        } catch (Exception e) {
            // an empty or invalid key, or a malformed purchase: refused
        }
        // Reached on a failed verify or any exception; printed only with debug logging on.
        log("Purchase refused, its signature does not verify: " + json);
        return null;
    }

    /** The response code of a service answer (an Integer or a Long; absent means OK). */
    private static int code(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        // A missing code means 0; a Number cast accepts either an Integer or a Long, e.g. 7L gives
        // 7.
        return code == null ? 0 : ((Number) code).intValue();
    }

    private void log(String message) {
        // Nothing is logged unless enableDebugLogging(true) was called.
        if (debug) {
            Log.d("PurchaseHelper", message);
        }
    }
}
