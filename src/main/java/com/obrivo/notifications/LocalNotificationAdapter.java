/*
 * Turns the game's local notifications into system alarms and posts each one when its alarm
 * broadcast arrives. Schedule and Cancel build the same alarm intent for an id, so Cancel matches
 * the alarm that Schedule set; the title and text travel as extras. onReceive builds the
 * notification and takes its small icon id from the "_resources_" preferences. Init must run
 * before Schedule or Cancel, because both use the stored application context.
 */
package com.obrivo.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrivo.MainActivity;

/**
 * Schedules one alarm per notification id; as the receiver that the manifest registers, it posts
 * the notification when the alarm fires. A tap opens MainActivity with notify.type "local" and
 * notify.id.
 */
public class LocalNotificationAdapter extends BroadcastReceiver
{
	private static LocalNotificationAdapter instance = new LocalNotificationAdapter();
	private static Context _context;

	public static LocalNotificationAdapter GetInstance()
	{
		return instance;
	}

	public void Init()
	{
		_context = MainActivity._activity.getApplicationContext();
	}

	public void Schedule(String id_, String title_, String text_, long due_)
	{
		Intent intent = AlarmIntent(id_).putExtra("notify.title", title_).putExtra("notify.text", text_);
		// ELAPSED_REALTIME_WAKEUP measures due_ on the elapsed-realtime clock and wakes the device
		// when the alarm fires. FLAG_UPDATE_CURRENT replaces the extras of an alarm already set
		// for the same id.
		GetAlarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, due_, PendingIntent.getBroadcast(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public void Cancel(String id_)
	{
		// The title and text need not match here, because PendingIntent matching ignores extras;
		// the id's data Uri alone finds the alarm.
		GetAlarmManager().cancel(PendingIntent.getBroadcast(_context, 0, AlarmIntent(id_), PendingIntent.FLAG_UPDATE_CURRENT));
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String id = intent.getStringExtra("notify.id");
		// Copying the data Uri keeps each id's tap PendingIntent separate, so one notification's
		// tap does not overwrite another's id.
		Intent open = new Intent(context, MainActivity.class).setData(intent.getData());
		open.putExtra("notify.type", "local");
		open.putExtra("notify.id", id);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Notification notification = new Notification.Builder(context)
			.setSmallIcon(context.getSharedPreferences("_resources_", Context.MODE_PRIVATE).getInt("notify_icon", 0))
			.setContentTitle(intent.getStringExtra("notify.title"))
			.setContentText(intent.getStringExtra("notify.text"))
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
			.build();
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, 0, notification);
	}

	// The data Uri makes each id's alarm, and its tap, a PendingIntent of its own.
	private static Intent AlarmIntent(String id_)
	{
		return new Intent(_context, LocalNotificationAdapter.class).setData(Uri.fromParts("notify", id_, null)).putExtra("notify.id", id_);
	}

	private static AlarmManager GetAlarmManager()
	{
		return (AlarmManager)_context.getSystemService(Context.ALARM_SERVICE);
	}
}
