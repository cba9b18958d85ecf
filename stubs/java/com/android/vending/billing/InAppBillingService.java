// Stand-in for the Google Play billing service (billing API 3) that PurchaseHelper binds to. It
// sells nothing: setup answers OK, product details come from its catalog (the SKUs of the Consume,
// Permanent and Subscribe arrays at $0.99, $1.99, ... in that order), buying answers "user
// canceled" (nothing is paid) and nothing is owned, unless a test calls own().
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.dorderex.SunEra.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class InAppBillingService extends Service {

    /** Owned SKUs: purchase JSON and signature. */
    private static final Map<String, String[]> owned = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());

    /** Tests only: the player owns sku, bought with this purchase JSON and signature. */
    public static void own(String sku, String json, String signature) {
        owned.put(sku, new String[] {json, signature});
    }

    @Override
    public void onCreate() {
        super.onCreate();
        owned.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        final Map<String, String> catalog = new LinkedHashMap<String, String>();
        for (int array : new int[] {R.array.Consume, R.array.Permanent, R.array.Subscribe}) {
            for (String sku : getResources().getStringArray(array)) {
                long micros = catalog.size() * 1000000L + 990000L;
                catalog.put(sku, "{\"productId\":\"" + sku + "\",\"price_amount_micros\":" + micros
                        + ",\"price\":\"" + String.format(Locale.US, "$%.2f", micros / 1e6) + "\"}");
            }
        }
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // Answers OK for any API version and type, where the real service refuses versions
                // or types it does not support.
                return 0;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<String>();
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    if (catalog.containsKey(sku)) {
                        details.add(catalog.get(sku));
                    }
                }
                Bundle answer = answer(0);
                answer.putStringArrayList("DETAILS_LIST", details);
                return answer;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                return answer(1);
            }

            // Type and continuation token are ignored: every owned SKU comes back for both inapp
            // and subs, where the real service lists each type apart.
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> skus = new ArrayList<String>();
                ArrayList<String> data = new ArrayList<String>();
                ArrayList<String> signatures = new ArrayList<String>();
                synchronized (owned) {
                    for (Map.Entry<String, String[]> item : owned.entrySet()) {
                        skus.add(item.getKey());
                        data.add(item.getValue()[0]);
                        signatures.add(item.getValue()[1]);
                    }
                }
                Bundle answer = answer(0);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (owned) {
                    for (Iterator<String[]> it = owned.values().iterator(); it.hasNext(); ) {
                        try {
                            if (new JSONObject(it.next()[0]).optString("purchaseToken").equals(purchaseToken)) {
                                it.remove();
                                return 0;
                            }
                        } catch (JSONException e) {
                            // not this one
                        }
                    }
                }
                return 8;
            }
        };
    }

    private static Bundle answer(int response) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", response);
        return bundle;
    }
}
