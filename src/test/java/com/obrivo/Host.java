package com.obrivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays Android's and Unity's part for the tests and the start example.
 */
public class Host
{
	/** Clears what earlier runs left (the game is not inited again), then launches MainActivity. */
	public static ActivityController<MainActivity> Launch() throws Exception
	{
		Field inited = Config.class.getDeclaredField("_gameInited");
		inited.setAccessible(true);
		inited.set(null, false);
		GameInterface._pendingPrices.clear();
		GameInterface._pendingInnaps.clear();
		GameInterface._pendingPushNotificationsId.clear();
		UnityPlayer.messages.clear();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs the next screen that activity started for result, if any, and hands its result back. */
	public static boolean RunScreen(Activity activity) throws Exception
	{
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		if(started == null || started.requestCode < 0) // a plain startActivity
		{
			return false;
		}
		Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
		shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return true;
	}

	/** The message of the last UnitySendMessage call to method, or null. */
	public static String Last(String method)
	{
		String found = null;
		for(String m : UnityPlayer.messages)
		{
			if(m.startsWith(Config.GetUnityNativeMng() + "." + method + ": "))
			{
				found = m.substring(m.indexOf(": ") + 2);
			}
		}
		return found;
	}
}
