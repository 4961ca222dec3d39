/*
 * Drives the purchase flow through GameInterface and reads what reaches the game from UnityPlayer
 * messages. BillingService.setPaid decides whether the buy screen succeeds. Host.RunScreen runs
 * the buy screen that the activity started and feeds its result back, so onActivityResult runs as
 * it would on a device. Prices and restored purchases are held until the splash screen is hidden,
 * then sent; consuming empties the owned purchases.
 */
package com.obrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.BillingService;
import com.obrivo.external.Billing;
import com.obrivo.external.Utils;
import com.obrivo.inapp.PurchaseAdapter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	private static final String COINS = "com.obrivo.slasharena.coins_1";
	private MainActivity activity;

	@Before
	public void SetUp() throws Exception
	{
		activity = Host.Launch().get();
	}

	@Test
	public void PricesWaitForGameInit()
	{
		assertTrue(UnityPlayer.messages.isEmpty());
		GameInterface._NATIVE_HideSplashScreen();
		// Init sent one price per product, all held until the splash screen was hidden. Each
		// message is the product id and the price joined by &&&.
		assertEquals(Billing.ProductList.size(), UnityPlayer.messages.size());
		assertTrue(UnityPlayer.messages.contains("NativeManager._OnNative_InnapPurchaseGettedPrice: " + COINS + "&&&$0.99"));
		assertTrue(GameInterface._pendingPrices.isEmpty());
		// Once the game is inited, a price goes out at once instead of waiting.
		GameInterface.Send_PurchasePrice(COINS, "$1.49");
		assertEquals(COINS + "&&&$1.49", Host.Last("_OnNative_InnapPurchaseGettedPrice"));
	}

	@Test
	public void UnpaidBuyFails() throws Exception
	{
		GameInterface._NATIVE_InnapBuy(COINS);
		assertTrue(Host.RunScreen(activity));
		// A failed buy reports the product that was asked for, which PurchaseAdapter kept in
		// _pendingSku.
		assertEquals(COINS, Host.Last("_OnNative_InnapFailed"));
		assertNull(Host.Last("_OnNative_VerifyPurchase"));
	}

	@Test
	public void PaidBuyIsVerifiedThenConsumed() throws Exception
	{
		BillingService.setPaid(COINS);
		GameInterface._NATIVE_InnapBuy(COINS);
		Host.RunScreen(activity);
		// The verify message is JSON. purchase_data is the purchase token, transaction_id is that
		// token's md5, and rawData and signature are the store's strings as returned.
		JSONObject sent = new JSONObject(Host.Last("_OnNative_VerifyPurchase"));
		String[] owned = BillingService.getPurchases().get(0);
		String token = new JSONObject(owned[0]).getString("purchaseToken");
		assertEquals(COINS, sent.getString("product_id"));
		assertEquals(Config.GetInappPayload(), sent.getString("payload"));
		assertEquals(token, sent.getString("purchase_data"));
		assertEquals(Utils.md5(token), sent.getString("transaction_id"));
		assertEquals(owned[0], sent.getString("rawData"));
		assertEquals(owned[1], sent.getString("signature"));

		// Consuming uses the token recorded when the purchase was handed over, so the purchase
		// leaves the owned list.
		GameInterface._NATIVE_InnapConsume(COINS);
		assertTrue(BillingService.getPurchases().isEmpty());
	}

	@Test
	public void RestoreWaitsForGameInitThenGoesStraightOut() throws Exception
	{
		BillingService.setPaid(COINS);
		GameInterface._NATIVE_InnapBuy(COINS);
		Host.RunScreen(activity);
		UnityPlayer.messages.clear();

		// Before init, restore parks the owned purchase and sends nothing. Hiding the splash
		// screen then hands it over.
		GameInterface._NATIVE_InnapRestore();
		assertNull(Host.Last("_OnNative_VerifyPurchase"));
		assertEquals(COINS, GameInterface._pendingInnaps.get(0));
		GameInterface._NATIVE_HideSplashScreen();
		assertTrue(Host.Last("_OnNative_VerifyPurchase").contains(COINS));
		assertTrue(GameInterface._pendingInnaps.isEmpty());

		UnityPlayer.messages.clear();
		// After init, restore hands the purchase over at once, because it stays owned until it is
		// consumed.
		GameInterface._NATIVE_InnapRestore();
		assertTrue(Host.Last("_OnNative_VerifyPurchase").contains(COINS));
		GameInterface._NATIVE_InnapConsume(COINS);
		assertTrue(BillingService.getPurchases().isEmpty());
	}

	@Test
	public void OtherRequestCodeLeavesCallbacks()
	{
		GameInterface._NATIVE_InnapBuy(COINS);
		int waiting = PurchaseAdapter.callbacks.size();
		// Request code 1 matches neither 10001 nor 10002, so nothing is sent and no callback is
		// dropped.
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(waiting, PurchaseAdapter.callbacks.size());
		assertTrue(UnityPlayer.messages.isEmpty());
	}
}
