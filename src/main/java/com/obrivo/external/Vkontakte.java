/*
 * Signs the player in to VK and runs a few VK API calls for the game, reporting each outcome back
 * through GameInterface. Auth opens the VK login screen under REQUEST_CODE, and the activity
 * passes the result to onActivityResult, which stores the token and user id from the result intent
 * and sends the user id to the game. Every API method goes through Call, which passes the stored
 * token and turns an answer holding "error" into null; each caller then maps null to Send_VKError
 * or to a false result. InitActivity must run before Auth, because Auth uses the stored activity.
 */
package com.obrivo.external;

import android.app.Activity;
import android.content.Intent;

import com.obrivo.GameInterface;
import com.obrivo.MainActivity;
import com.vk.sdk.VKSdk;

import org.json.JSONObject;

/**
 * Singleton over the VK SDK, used by GameInterface and MainActivity. It holds the session from
 * sign-in until Exit; every VK call made without one fails.
 */
public class Vkontakte
{
	/**
	 * This differs from PurchaseAdapter.REQUEST_CODE (10001), so each onActivityResult can ignore
	 * the other's results.
	 */
	public static final int REQUEST_CODE = 10002;

	/**
	 * These fields are static, so every instance shares one session.
	 */
	private static Activity _activity;
	private static String _userId = null;
	private static String _token = null;

	private static Vkontakte instance = new Vkontakte();
	public static Vkontakte GetInstance()
	{
		return instance;
	}

	public void InitActivity()
	{
		_activity = MainActivity._activity;
	}

	public static void Auth()
	{
		VKSdk.login(_activity, REQUEST_CODE);
	}

	public static boolean IsAuth()
	{
		// Being signed in means only that a token is held; the user id is not checked.
		return _token != null;
	}

	public void Exit()
	{
		_token = null;
		_userId = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode != REQUEST_CODE)
		{
			return;
		}
		// A cancelled login, a missing intent and a result without a token all end in the same
		// error message. An earlier token is left as it was.
		if(resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(VKSdk.EXTRA_TOKEN) != null)
		{
			_token = data.getStringExtra(VKSdk.EXTRA_TOKEN);
			_userId = data.getStringExtra(VKSdk.EXTRA_USER_ID);
			GameInterface.Send_VKUserId(_userId);
		}
		else
		{
			GameInterface.Send_VKError();
		}
	}

	public void JoinGroup(String group)
	{
		if(Call("groups.join", "group_id", group) == null)
		{
			GameInterface.Send_VKError();
		}
		else
		{
			GameInterface.Send_VKGroupMembership(true);
		}
	}

	public void CheckGroupMembership(String group)
	{
		// The user id saved at sign-in is passed explicitly. optInt gives 0 when "response" is
		// missing, so anything but 1 reads as not a member.
		JSONObject result = Call("groups.isMember", "group_id", group, "user_id", _userId);
		if(result == null)
		{
			GameInterface.Send_VKError();
		}
		else
		{
			GameInterface.Send_VKGroupMembership(result.optInt("response") == 1);
		}
	}

	// action is "invite" (friends who don't play yet) or "request" (friends who play).
	public void RequestFriendsList(String action)
	{
		JSONObject result = Call("apps.getFriendsList", "type", action, "extended", "1");
		if(result == null || result.optJSONObject("response") == null)
		{
			GameInterface.Send_VKError();
		}
		else
		{
			GameInterface.Send_VKRequestFriendList(result.optJSONObject("response").optJSONArray("items").toString());
		}
	}

	public void SendRequestToFriends(String friend, String text, String action)
	{
		// Only success or failure reaches the game; the answer itself is dropped.
		GameInterface.Send_VKRequestFriendResult(Call("apps.sendRequest", "user_id", friend, "text", text, "type", action) != null);
	}

	// Returns the answer, or null when VK answers with an error.
	private JSONObject Call(String method, String... params)
	{
		JSONObject result = VKSdk.call(_token, method, params);
		// A failed call is recognised by an "error" key in the answer, and that error's content
		// goes only to the log.
		if(result.has("error"))
		{
			Utils.Log("Vkontakte." + method + " error: " + result.optJSONObject("error"));
			return null;
		}
		return result;
	}
}
