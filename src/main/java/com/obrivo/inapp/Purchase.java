/*
 * Wraps one store purchase. It keeps the raw JSON and the signature as given and parses the JSON
 * once, in the constructor, which throws JSONException on malformed data.
 */
package com.obrivo.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store purchase, read from the store's purchase data (JSON) and its signature.
 */
public class Purchase
{
	private String _json;
	private String _signature;
	private JSONObject _data;

	public Purchase(String json_, String signature_) throws JSONException
	{
		_json = json_;
		_signature = signature_;
		_data = new JSONObject(json_);
	}

	public String getSku()
	{
		// optString yields an empty string, not null, when the key is absent.
		return _data.optString("productId");
	}

	public String getDeveloperPayload()
	{
		return _data.optString("developerPayload");
	}

	public String getToken()
	{
		return _data.optString("purchaseToken");
	}

	public String getOriginalJson()
	{
		return _json;
	}

	public String getSignature()
	{
		return _signature;
	}
}
