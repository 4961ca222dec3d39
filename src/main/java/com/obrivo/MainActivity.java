/*
 * Hosts the Unity player and wires the Android lifecycle into the helpers. onCreate first
 * publishes itself in the static _activity, because Utils.Init and Billing.Init copy that field,
 * and then initializes each helper. Pause, resume and destroy go to LocalNotificationMng, activity
 * results go to both the Vkontakte wrapper and Billing, and intents from a local notification pass
 * their id to the game through GameInterface. Immersive mode is reapplied on create, on resume and
 * on focus gain.
 */
package com.obrivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obrivo.external.Billing;
import com.obrivo.external.DataMng;
import com.obrivo.external.Utils;
import com.obrivo.external.Vkontakte;
import com.obrivo.notifications.LocalNotificationAdapter;
import com.obrivo.notifications.LocalNotificationMng;
import com.obrivo.notifications.RemoteNotification;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity
{
	public static Activity _activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);

	    // Must precede the Init calls below. Utils.Init and Billing.Init copy this field, so
	    // assigning it later would leave them holding null.
	    _activity = this;

	    Utils.Init();
	    DataMng.GetInstance().Init();
	    Vkontakte.GetInstance().InitActivity();
	    RemoteNotification.Init();
	    LocalNotificationAdapter.GetInstance().Init();
        Billing.GetInstance().Init();

	    LocalNotificationMng.GetInstance().onResume();
	    Utils.EnableImmersiveMode();

	    // сохраняем id ресурса иконки уведомлений
	    int notifyIconId = getResources().getIdentifier("notify_icon", "drawable", _activity.getPackageName());
	    // getIdentifier returns 0 when no drawable named notify_icon exists, and that 0 is stored
	    // as is; commit writes synchronously before onCreate continues.
	    SharedPreferences prefs = getSharedPreferences("_resources_", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt("notify_icon", notifyIconId);
	    editor.commit();

	    // A tap on a local notification can also start the activity afresh.
	    HandleIntentForData();
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus)
		{
			Utils.EnableImmersiveMode();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		LocalNotificationMng.GetInstance().onPause();
	}

	@Override
    protected void onResume()
    {
        super.onResume();
	    LocalNotificationMng.GetInstance().onResume();
	    Utils.EnableImmersiveMode();
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LocalNotificationMng.GetInstance().onDestroy();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      // Every result goes to both handlers whatever its requestCode, and each handler is left to
      // pick out its own.
      Vkontakte.GetInstance().onActivityResult(requestCode, resultCode, data);
      Billing.GetInstance().onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes getIntent() in HandleIntentForData read this new intent instead of the
		// one that first started the activity.
		setIntent(intent);
		HandleIntentForData();
	}

	void HandleIntentForData()
	{
		Utils.Log("onNewIntent");
		Utils.Log("notify.type: " + getIntent().getStringExtra("notify.type"));
		Utils.Log("notify.id: " + getIntent().getStringExtra("notify.id"));
		
		// The null check runs before equals, so an intent without notify.type is ignored. Only
		// "local" is forwarded. On a cold start Send_IncomingNotificationId queues the id until
		// the game is inited.
		if(getIntent().getStringExtra("notify.type") != null && getIntent().getStringExtra("notify.type").equals("local"))
		{
			GameInterface.Send_IncomingNotificationId(getIntent().getStringExtra("notify.id"));
		}
	}
}
