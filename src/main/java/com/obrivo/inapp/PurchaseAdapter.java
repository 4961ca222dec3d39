/*
 * Connects the game to the store's billing service. Init sends every product's price to
 * GameInterface and collects the owned purchases. It hands each one to Billing.RestorePurchase at
 * once if the game is inited; otherwise it parks it in _pending and GameInterface._pendingInnaps
 * until sendVerifyProductRequest drains them. purchaseItem opens the store's buy screen, and
 * onActivityResult reads the result and offers the purchase to the registered callbacks in order.
 * Tokens handed to the game gather in _handed until ConsumePurchase consumes them all.
 */
package com.obrivo.inapp;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingService;
import com.obrivo.Config;
import com.obrivo.GameInterface;
import com.obrivo.external.Billing;
import com.obrivo.external.Utils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * Talks to the store: prices, owned purchases, the purchase screen and consumption. Init's key is
 * not used: the game verifies each purchase itself from the signature and raw data it is sent.
 */
public class PurchaseAdapter
{
	public static final int REQUEST_CODE = 10001;
	/**
	 * CopyOnWriteArrayList lets onActivityResult remove a callback while it iterates over the
	 * list.
	 */
	public static List<PurchaseCallback> callbacks = new CopyOnWriteArrayList<PurchaseCallback>();

	private static PurchaseAdapter instance = new PurchaseAdapter();
	private Activity _activity;
	/**
	 * This is kept so that a failed purchase can still report which product was asked for, because
	 * no purchase data comes back in that case.
	 */
	private String _pendingSku;
	// Owned purchases waiting in GameInterface._pendingInnaps, by product id.
	private Map<String, Purchase> _pending = new LinkedHashMap<String, Purchase>();
	// Tokens of the purchases handed to the game and not yet consumed.
	private Set<String> _handed = new LinkedHashSet<String>();

	public static PurchaseAdapter GetInstance()
	{
		return instance;
	}

	public void Init(Activity activity_, String key_)
	{
		_activity = activity_;
		Map<String, String> prices = BillingService.getPrices(Billing.ProductList);
		for(String id : prices.keySet())
		{
			GameInterface.Send_PurchasePrice(id, prices.get(id));
		}

		for(String[] owned : BillingService.getPurchases())
		{
			Purchase purchase = ReadPurchase(owned[0], owned[1]);
			if(purchase == null)
			{
				continue;
			}
			if(Config.IsGameInited())
			{
				HandToGame(purchase);
			}
			else
			{
				// Keyed by product id, so a later owned purchase of the same product replaces the
				// earlier one here.
				_pending.put(purchase.getSku(), purchase);
				GameInterface._pendingInnaps.add(purchase.getSku());
			}
		}
	}

	public void sendVerifyProductRequest()
	{
		for(String sku : GameInterface._pendingInnaps)
		{
			// remove takes the parked purchase out, so it is handed over only once.
			HandToGame(_pending.remove(sku));
			GameInterface._pendingInnaps.remove(sku);
		}
	}

	public void purchaseItem(String sku_, String payload_)
	{
		_pendingSku = sku_;
		_activity.startActivityForResult(BillingService.getBuyIntent(_activity, sku_, payload_), REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode != REQUEST_CODE)
		{
			return;
		}
		Purchase purchase = null;
		if(resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(BillingService.PURCHASE_DATA) != null)
		{
			purchase = ReadPurchase(data.getStringExtra(BillingService.PURCHASE_DATA), data.getStringExtra(BillingService.SIGNATURE));
		}
		if(purchase != null)
		{
			// The token is recorded before the callbacks run, so ConsumePurchase consumes it even
			// if no callback accepts the purchase.
			_handed.add(purchase.getToken());
		}
		for(PurchaseCallback callback : callbacks)
		{
			// Only the first callback that returns true is dropped. Callbacks that decline stay
			// registered for later results.
			boolean handled = purchase != null
				? callback.PurchaseCompleted(purchase.getSku(), purchase.getDeveloperPayload(), purchase.getToken(), purchase.getOriginalJson(), purchase.getSignature())
				: callback.PurchaseFailed(_pendingSku);
			if(handled)
			{
				callbacks.remove(callback);
				break;
			}
		}
	}

	public void ConsumePurchase()
	{
		// Every token handed over so far is consumed, in the order it was added, whichever product
		// the game meant.
		for(String token : _handed)
		{
			BillingService.consume(token);
		}
		_handed.clear();
	}

	private void HandToGame(Purchase purchase)
	{
		if(purchase != null)
		{
			_handed.add(purchase.getToken());
		}
		Billing.GetInstance().RestorePurchase(purchase);
	}

	/**
	 * Malformed purchase JSON is logged and yields null. Init skips a null, and onActivityResult
	 * reports it as a failed purchase.
	 */
	private static Purchase ReadPurchase(String json, String signature)
	{
		try
		{
			return new Purchase(json, signature);
		}
		catch (JSONException e)
		{
			Utils.Log("PurchaseAdapter: bad purchase data " + json);
			return null;
		}
	}
}
