/*
 * Bridges the Unity game and the Android side. The _NATIVE_ methods are entry points that forward
 * requests to billing, local notifications, the Vkontakte wrapper and the share and email helpers.
 * The Send_ methods push results back through UnityPlayer.UnitySendMessage to the object named by
 * Config.GetUnityNativeMng(). Notification ids and prices that arrive while Config.IsGameInited()
 * is false are held in the static pending lists, and _NATIVE_HideSplashScreen marks the game as
 * inited and then drains them. Payloads are plain strings: booleans as "1" or "0", a price as id
 * and price joined by "&&&", and a purchase as JSON.
 */
package com.obrivo;

import android.util.Pair;

import com.obrivo.external.Billing;
import com.obrivo.external.Utils;
import com.obrivo.external.Vkontakte;
import com.obrivo.notifications.LocalNotificationMng;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInterface
{
	/**
	 * CopyOnWriteArrayList iterators walk a snapshot taken when the loop starts. The drain loops
	 * below can therefore remove entries while iterating without a
	 * ConcurrentModificationException, and entries added during a loop wait for the next drain.
	 */
	public static List<Pair<String,String>> _pendingPrices = Collections.synchronizedList(new CopyOnWriteArrayList<Pair<String, String>>());
	public static List<String> _pendingInnaps = Collections.synchronizedList(new CopyOnWriteArrayList<String>());
	public static List<String> _pendingPushNotificationsId = Collections.synchronizedList(new CopyOnWriteArrayList<String>());

	/**
	 * Passes the four strings unchanged; only isslot_ decides whether they go to AddImportant or
	 * AddToQueue.
	 */
	public static void _NATIVE_LocalNotification(String id_, String title_, String text_, String time_, boolean isslot_)
	{
		if(isslot_)
		{
			LocalNotificationMng.GetInstance().AddImportant(id_, title_, text_, time_);
		}
		else
		{
			LocalNotificationMng.GetInstance().AddToQueue(id_, title_, text_, time_);
		}
	}

	public static void Send_IncomingNotificationId(String id_)
	{
		// Before init the id is only stored, and HandlePendingIncomeNotificationsId resends it
		// once the game is inited.
		if(!Config.IsGameInited())
		{
			_pendingPushNotificationsId.add(id_);
		}
		else
		{
			UnityPlayer.UnitySendMessage(Config.GetUnityNativeMng(), "_OnNative_IncomingNotificationId", id_);
		}
	}

	/**
	 * Call this only after Config.SetGameInited(). Then each resend reaches Unity instead of being
	 * queued again, and only the sent ids leave the list, so one added meanwhile stays.
	 */
	public static void HandlePendingIncomeNotificationsId()
	{
		for(String i : _pendingPushNotificationsId)
		{
			Send_IncomingNotificationId(i);
			// remove(Object) drops the first equal entry, so an id queued twice loses one copy per
			// pass.
			_pendingPushNotificationsId.remove(i);
		}
	}

	public static void _NATIVE_InnapBuy(String id_)
	{
		Billing.GetInstance().BuyProduct(id_);
	}

	public static void _NATIVE_InnapConsume(String id_)
	{
		Billing.GetInstance().ConsumeProduct(id_);
	}

	public static void _NATIVE_InnapRestore()
	{
		Billing.ReInit();
	}

	public static void Send_PurchasePrice(String id_, String p_)
	{
		// Queued as a Pair until HandlePendingPrices resends it after init.
		if(Config.IsGameInited() == false)
		{
			_pendingPrices.add(new Pair<String, String>(id_, p_));
		}
		else
		{
			// Id and price travel as one string, e.g. product "com.obrivo.slasharena.coins_1" with
			// price "0.99 USD" gives "com.obrivo.slasharena.coins_1&&&0.99 USD".
			UnityPlayer.UnitySendMessage(Config.GetUnityNativeMng(), "_OnNative_InnapPurchaseGettedPrice", id_ + "&&&" + p_);
		}
	}

	/**
	 * Only useful after Config.SetGameInited(). If it is called before that, each resend appends
	 * an equal Pair (Pair compares both members), and remove then drops the first equal one, so
	 * the list is left unchanged.
	 */
	public static void HandlePendingPrices()
	{
		for(Pair<String,String> sku : _pendingPrices)
		{
			Send_PurchasePrice(sku.first, sku.second);
			_pendingPrices.remove(sku);
		}
	}

	/**
	 * Not queued: a failure is sent straight to Unity whatever the init state.
	 */
	public  static void Send_InnapFailed(String sku)
	{
		Utils.Log("Send_InnapFailed");
		UnityPlayer.UnitySendMessage(Config.GetUnityNativeMng(), "_OnNative_InnapFailed", sku);
	}

	// push game info about purchase to game client
	public static void Send_VerifyInnap(String token, String product_id, String signature, String payload, String rawData)
	{
		JSONObject v_data = new JSONObject();
		// If a put throws JSONException, json stays "" and that empty string is still sent below.
		String json = "";
		try
		{
			// transaction_id is the 32-character hex MD5 of the purchase token, from Utils.md5.
			v_data.put("transaction_id", Utils.md5(token));
			v_data.put("purchase_data", token);
			v_data.put("product_id", product_id);
			v_data.put("signature", signature);
			v_data.put("payload", payload);
			v_data.put("rawData", rawData);
			json = v_data.toString();
		}
		catch (JSONException e)
		{
			Utils.Log("Billing.Send_VerifyInnap JSONException");
		}

		Utils.Log("Send_VerifyInnap: " + product_id);
		UnityPlayer.UnitySendMessage(Config.GetUnityNativeMng(), "_OnNative_VerifyPurchase", json);
	}

	public static void _NATIVE_vkLogin()
	{
		Utils.Log("_NATIVE_vkLogin");
		Vkontakte.Auth();
	}

	/**
	 * Unlike the other vk entry points, it returns its answer directly to the caller instead of
	 * through a Send_ message.
	 */
	public static boolean _NATIVE_vkIsLogined()
	{
		Utils.Log("_NATIVE_vkIsLogined");
		return Vkontakte.IsAuth();
	}

	public static void _NATIVE_vkExit()
	{
		Utils.Log("_NATIVE_vkExit");
		Vkontakte.GetInstance().Exit();
	}

	public static void _NATIVE_vkJoinGroup(String group)
	{
		Utils.Log("_NATIVE_vkJoinGroup");
		Vkontakte.GetInstance().JoinGroup(group);
	}

	public static void _NATIVE_vkCheckGroupMembership(String group)
	{
		Utils.Log("_NATIVE_vkCheckGroupMembership");
		Vkontakte.GetInstance().CheckGroupMembership(group);
	}

	public static void _NATIVE_vkRequestFriendsList(String action)
	{
		Utils.Log("_NATIVE_vkRequestFriendsList");
		Vkontakte.GetInstance().RequestFriendsList(action);
	}

	public static void _NATIVE_vkRequestFriend(String friend, String text, String action)
	{
		Utils.Log("_NATIVE_vkRequestFriend");
		Vkontakte.GetInstance().SendRequestToFriends(friend, text, action);
	}

	//NATIVE INTERFACE RESPONSES
	public static void Send_VKUserId(String id_)
	{
		UnityPlayer.UnitySendMessage(Config.GetUnityNativeMng(), "_OnNative_vkUserId", id_);
	}

	public static void Send_VKError()
	{
		UnityPlayer.UnitySendMessage(Config.GetUnityNativeMng(), "_OnNative_vkCallback", "error");
	}

	public static void Send_VKGroupMembership(boolean r)
	{
		UnityPlayer.UnitySendMessage(Config.GetUnityNativeMng(), "_OnNative_vkGroupMembership", r ? "1" : "0");
	}

	public static void Send_VKRequestFriendList(String json)
	{
		UnityPlayer.UnitySendMessage(Config.GetUnityNativeMng(), "_OnNative_vkRequestFriendList", json);
	}

	public static void Send_VKRequestFriendResult(boolean r)
	{
		UnityPlayer.UnitySendMessage(Config.GetUnityNativeMng(), "_OnNative_vkRequestFriendResult", r ? "1" : "0");
	}

	public static void _NATIVE_HideSplashScreen()
	{
		Utils.Log("_NATIVE_HideSplashScreen");
		// Order matters: the game must be marked inited first so the two drain calls below send to
		// Unity instead of queueing each item again.
		Config.SetGameInited();
		// Starts the adapter's verify request for purchases, via Billing.VerifyItems.
		Billing.VerifyItems();
		HandlePendingIncomeNotificationsId();
		HandlePendingPrices();
	}

	public static String _NATIVE_DeviceId()
	{
		return Utils.GetDeviceId();
	}

	public static String _NATIVE_NotificationToken()
	{
		return Config.GetRemoteNotificationToken();
	}

  public static void _NATIVE_ShareScreenShoot(String text, String path)
  {
	  Utils.Log("_NATIVE_ShareScreenShoot: " + text + " / " + path);
	  Utils.ShareScreenShoot(text, path);
  }

	public static void _NATIVE_Email(String mail, String title, String msg, String file)
	{
		Utils.Log("_NATIVE_Email: " + mail + " / " + msg + " / " + file);
		Utils.Email(mail, title, msg, file);
	}

}
