/*
 * Covers two purchase paths. The first is Google Play billing, through the billing service that
 * GameHarness.start binds, with answers reaching the game as Purchase lines. The second is
 * DordeRex pay, through CAPurchase calls that carry callback ids. In these tests no purchase is
 * delivered: a buy through the first path brings no PurchaseResult, a restore is refused, and a
 * buy through the second path returns an order that is not paid.
 */
package com.dorderex.SunEra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.android.vending.billing.InAppBillingService;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Google Play purchases, DordeRex pay.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void googlePlayGivesPricesAndSellsNothing() throws Exception {
        AppActivity game = GameHarness.start();
        game.PurchaseQueryPrice("{\"Items\":[\"sunera.coins.100\",\"sunera.coins.500\"]}");
        String prices = GameHarness.await("PurchaseQueryCallback(");
        // The received line is passed as the assertion message, so a failure shows what arrived.
        assertTrue(prices, prices.contains("\"Price\":0.99,\"PriceString\":\"$0.99\"") && prices.contains("$1.99"));
        game.PurchaseQueryPrice("{bad");
        // Malformed JSON still answers, with an empty callback.
        assertEquals("PurchaseQueryCallback()", GameHarness.await("PurchaseQueryCallback()"));
        game.PurchaseBuy("sunera.coins.100");
        GameHarness.idle();
        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(message, message.contains("Unable to buy item sunera.coins.100 (response: 1)"));
        // A failed buy must send no PurchaseResult to the game.
        assertFalse(Cocos2dxActivity.calls.toString().contains("PurchaseResult"));
        assertTrue(game.QueryGoodsConsumable("sunera.coins.500"));
        assertFalse(game.QueryGoodsConsumable("sunera.noads"));
    }

    @Test
    public void restoreRefusesPurchasesThatFailTheSignatureCheck() throws Exception {
        AppActivity game = GameHarness.start();
        // Registers an owned item whose signature does not pass the check.
        InAppBillingService.own("sunera.noads", "{\"productId\":\"sunera.noads\",\"purchaseToken\":\"t1\"}", "c2lnbg==");
        game.PurchaseRestore();
        // The restore runs off the main looper, so the test waits briefly before running the
        // queued work.
        Thread.sleep(200);
        GameHarness.idle();
        /* answers only once the restore query has ended */
        game.PurchaseQueryPrice("{\"Items\":[\"sunera.noads\"]}");
        // The "{" in the prefix requires a non-empty answer, which only a real price reply gives.
        GameHarness.await("PurchaseQueryCallback({");
        assertFalse(Cocos2dxActivity.calls.toString().contains("PurchaseResult"));
        // The refusal shows up only in the PurchaseHelper log, not as a line sent to the game.
        assertTrue(ShadowLog.getLogsForTag("PurchaseHelper").stream().anyMatch(l -> l.msg.startsWith("Purchase refused")));
    }

    @Test
    public void dordeRexPayGivesProductsAndOrdersStayUnpaid() throws Exception {
        AppActivity game = GameHarness.start();
        game.CAPurchaseQuery(1, "sunera.gems.60");
        assertTrue(GameHarness.await("CAPurchaseQueryCallback(1,true,").contains("\"price\":6.0"));
        game.CAPurchaseBatchQuery(2, "{\"Items\":[\"sunera.gems.60\",\"sunera.gems.300\"]}");
        assertTrue(GameHarness.await("CAPurchaseBatchQueryCallback(2,true,[").contains("300 Gems"));
        game.CAPurchaseBatchQuery(3, "bad");
        // Unparsable input gives false with an empty payload.
        GameHarness.await("CAPurchaseBatchQueryCallback(3,false,)");
        game.CAPurchaseBuy(4, "sunera.gems.60");
        // The buy answers false together with an order that is not paid.
        assertTrue(GameHarness.await("CAPurchaseBuyCallback(4,false,").contains("\"paid\":false"));
    }
}
