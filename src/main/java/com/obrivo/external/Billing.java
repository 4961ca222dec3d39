/*
 * Wraps PurchaseAdapter for the game. Init takes the activity from MainActivity._activity, so it
 * must run after that field is set. BuyProduct registers a PurchaseCallback for the product id and
 * then starts the purchase. A completion reaches Unity through GameInterface as a JSON verify
 * message, and a failure as the sku. ReInit reruns the adapter's setup, VerifyItems its verify
 * request, and ProductList names twelve product ids.
 */
package com.obrivo.external;

import android.app.Activity;
import android.content.Intent;

import com.obrivo.Config;
import com.obrivo.GameInterface;
import com.obrivo.MainActivity;
import com.obrivo.inapp.Purchase;
import com.obrivo.inapp.PurchaseAdapter;
import com.obrivo.inapp.PurchaseCallback;

import java.util.Arrays;
import java.util.List;

public class Billing
{
	private static Activity _activity;

	public static List<String> ProductList = Arrays.asList(
		"com.obrivo.slasharena.chest_1",
		"com.obrivo.slasharena.chest_2",
		"com.obrivo.slasharena.chest_3",
		"com.obrivo.slasharena.chest_4",
		"com.obrivo.slasharena.chest_5",
		"com.obrivo.slasharena.chest_6",
		"com.obrivo.slasharena.coins_1",
		"com.obrivo.slasharena.coins_2",
		"com.obrivo.slasharena.coins_3",
		"com.obrivo.slasharena.coins_4",
		"com.obrivo.slasharena.coins_5",
		"com.obrivo.slasharena.coins_6");

	private static Billing instance = new Billing();
	public static Billing GetInstance()
	{
		return instance;
	}

	public void Init()
	{
		_activity = MainActivity._activity;
		PurchaseAdapter.GetInstance().Init(_activity, Config.GetAppSecret());
	}

	//повторная инициализация для перезапуска проверки покупок
	public static void ReInit()
	{
		// Reuses the _activity stored by Init, so Init has to have run first.
		PurchaseAdapter.GetInstance().Init(_activity, Config.GetAppSecret());
	}

	public void ConsumeProduct(String productId)
	{
		Utils.Log("ConsumeProduct: " + productId);
		// productId is only logged; ConsumePurchase takes no id.
		PurchaseAdapter.GetInstance().ConsumePurchase();
	}

	//Покупка продукта
	public void BuyProduct(final String productId_)
	{
		Utils.Log("PurchaseAdapter.BuyProduct: " + productId_);

		// The callback is added before purchaseItem so it is in place for the result. It returns
		// true only when the reported product equals productId_, and false for any other product.
		PurchaseAdapter.callbacks.add(new PurchaseCallback()
		{
			@Override
			public boolean PurchaseCompleted(String product, String payload, String token, String rawData, String signature)
			{
				boolean handled = false;
				if(productId_.equals(product))
				{
					Utils.Log("PurchaseAdapter.callbacks.PurchaseCompleted");
					VerifyProduct(productId_, payload, token, rawData, signature, false);
					handled = true;
				}
				return handled;
			}

			@Override
			public boolean PurchaseFailed(String product)
			{
				boolean handled = false;
				if(productId_.equals(product))
				{
					Utils.Log("PurchaseAdapter.callbacks.PurchaseFailed");
					GetInstance().PurchaseFailed(product);
					handled = true;
				}
				return handled;
			}
		});

		PurchaseAdapter.GetInstance().purchaseItem(productId_, Config.GetInappPayload());
	}

	//Передает информацию о покупке в игру
	private void VerifyProduct(String product, String payload, String token, String rawData, String signature, boolean restore)
	{
		// The argument order differs: the token goes first, as Send_VerifyInnap's token parameter.
		GameInterface.Send_VerifyInnap(token, product, signature, payload, rawData);
	}

	private void PurchaseFailed(String sku)
	{
		GameInterface.Send_InnapFailed(sku);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		PurchaseAdapter.GetInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void RestorePurchase(Purchase purchase)
	{
		// A null purchase is skipped; otherwise its original JSON is sent as rawData.
		if (purchase != null)
		{
			VerifyProduct(purchase.getSku(), purchase.getDeveloperPayload(), purchase.getToken(), purchase.getOriginalJson(), purchase.getSignature(), true);
		}
	}

	public static void VerifyItems()
	{
		PurchaseAdapter.GetInstance().sendVerifyProductRequest();
	}

}
