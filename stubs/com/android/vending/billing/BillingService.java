package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's in-app billing service and its purchase screen: no network and no
 * payment. Prices come from billing_catalogue.properties beside this file. The purchase screen
 * answers unpaid (RESULT_CANCELED) unless a test's own call to setPaid has marked that product;
 * then it answers RESULT_OK with the purchase data and a signature computed from it (no key).
 */
public class BillingService
{
	public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final Map<String, String> owned = new LinkedHashMap<String, String>();
	private static final Set<String> paid = new HashSet<String>();

	/** For tests only: the next purchase of sku is paid. */
	public static synchronized void setPaid(String sku)
	{
		paid.add(sku);
	}

	public static Map<String, String> getPrices(List<String> skus)
	{
		Properties catalogue = new Properties();
		try (InputStream in = BillingService.class.getResourceAsStream("billing_catalogue.properties"))
		{
			catalogue.load(in);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		Map<String, String> prices = new LinkedHashMap<String, String>();
		for(String sku : skus)
		{
			if(catalogue.containsKey(sku))
			{
				prices.put(sku, catalogue.getProperty(sku));
			}
		}
		return prices;
	}

	/** The owned (bought, not consumed) purchases, each as {purchase data JSON, signature}. */
	public static synchronized List<String[]> getPurchases()
	{
		List<String[]> purchases = new ArrayList<String[]>();
		for(String json : owned.values())
		{
			purchases.add(new String[] { json, sign(json) });
		}
		return purchases;
	}

	public static Intent getBuyIntent(Context context, String sku, String payload)
	{
		return new Intent(context, PurchaseActivity.class).putExtra("sku", sku).putExtra("payload", payload);
	}

	public static synchronized void consume(String token)
	{
		owned.remove(token);
	}

	private static String sign(String json)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		}
		catch (NoSuchAlgorithmException | IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static class PurchaseActivity extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			String sku = getIntent().getStringExtra("sku");
			synchronized (BillingService.class)
			{
				if(paid.remove(sku))
				{
					String token = UUID.randomUUID().toString();
					String json;
					try
					{
						json = new JSONObject().put("orderId", "order." + token).put("packageName", getPackageName())
							.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", getIntent().getStringExtra("payload")).put("purchaseToken", token).toString();
					}
					catch (JSONException e)
					{
						throw new IllegalStateException(e);
					}
					owned.put(token, json);
					setResult(RESULT_OK, new Intent().putExtra(PURCHASE_DATA, json).putExtra(SIGNATURE, sign(json)));
				}
				else
				{
					setResult(RESULT_CANCELED);
				}
			}
			finish();
		}
	}
}
