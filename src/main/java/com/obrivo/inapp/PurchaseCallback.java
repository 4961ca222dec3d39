package com.obrivo.inapp;

/**
 * Each method returns true when the callback handled that product; PurchaseAdapter then drops it.
 */
public interface PurchaseCallback
{
	public boolean PurchaseCompleted(String product, String payload, String token, String rawData, String signature);
	public boolean PurchaseFailed(String product);
}
