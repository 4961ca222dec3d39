/*
 * Sign-in here finishes at once with no user step, unlike the VK SDK, whose login shows an
 * authorization screen for the user to confirm. Tokens given here are held only in memory and
 * never expire, and every answer is built from the bundled account file instead of VK's servers.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the VK SDK and VK's servers: no network. The sign-in screen finishes at once with
 * the account of vk_account.json (beside this file) and a new access token. call() runs a VK method
 * by name against that account's data and answers JSON: {"response": ...}, or {"error": ...} on
 * failure, as for every method without a token that the sign-in screen gave.
 */
public class VKSdk
{
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_TOKEN = "access_token";
	private static final Set<String> tokens = new HashSet<String>();
	private static JSONObject account;
	private static int requests;

	public static void login(Activity activity, int requestCode)
	{
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
	}

	/** params are name, value pairs. */
	public static synchronized JSONObject call(String token, String method, String... params)
	{
		try
		{
			if(!tokens.contains(token))
			{
				return error(5, "User authorization failed");
			}
			Map<String, String> p = new HashMap<String, String>();
			for(int i = 0; i + 1 < params.length; i += 2)
			{
				p.put(params[i], params[i + 1]);
			}
			JSONArray friends = account().getJSONArray("friends");
			switch(method)
			{
				case "groups.join":
					members(p.get("group_id")).put(account().getString("user_id"));
					return response(1);
				case "groups.isMember":
					JSONArray members = members(p.get("group_id"));
					int member = 0;
					for(int i = 0; i < members.length(); i++)
					{
						member |= members.getString(i).equals(p.get("user_id")) ? 1 : 0;
					}
					return response(member);
				case "apps.getFriendsList":
					JSONArray items = new JSONArray();
					for(int i = 0; i < friends.length(); i++)
					{
						JSONObject f = friends.getJSONObject(i);
						if(f.getBoolean("plays") == "request".equals(p.get("type")))
						{
							items.put(new JSONObject().put("id", f.get("id")).put("first_name", f.get("first_name")).put("last_name", f.get("last_name")));
						}
					}
					return response(new JSONObject().put("count", items.length()).put("items", items));
				case "apps.sendRequest":
					for(int i = 0; i < friends.length(); i++)
					{
						if(friends.getJSONObject(i).getString("id").equals(p.get("user_id")))
						{
							// A request id here is a counter from 1, shared by all calls and
							// tokens.
							return response(++requests);
						}
					}
					return error(15, "Access denied: user is not a friend");
				default:
					return error(3, "Unknown method passed");
			}
		}
		catch (JSONException e)
		{
			return error(100, e.getMessage());
		}
	}

	private static JSONArray members(String group) throws JSONException
	{
		return account().getJSONObject("groups").getJSONArray(group);
	}

	private static JSONObject account() throws JSONException
	{
		if(account == null)
		{
			Scanner in = new Scanner(VKSdk.class.getResourceAsStream("vk_account.json"), "UTF-8");
			account = new JSONObject(in.useDelimiter("\\A").next());
			in.close();
		}
		return account;
	}

	private static JSONObject response(Object value) throws JSONException
	{
		return new JSONObject().put("response", value);
	}

	private static JSONObject error(int code, String message)
	{
		try
		{
			return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static class LoginActivity extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			String token = UUID.randomUUID().toString();
			synchronized (VKSdk.class)
			{
				tokens.add(token);
				try
				{
					setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, account().getString("user_id")).putExtra(EXTRA_TOKEN, token));
				}
				catch (JSONException e)
				{
					setResult(RESULT_CANCELED);
				}
			}
			finish();
		}
	}
}
