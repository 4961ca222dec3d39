/*
 * Checks through GameInterface that local notifications are held while the game runs, turned into
 * alarms on pause and cancelled on resume. Each test launches a fresh MainActivity, empties
 * LocalNotificationMng and reads the scheduled alarms through Robolectric shadows. One test fires
 * an alarm, checks the posted notification, then relaunches the activity from the notification's
 * tap intent. It then checks that the id waits until the splash screen is hidden.
 */
package com.obrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.obrivo.notifications.LocalNotificationMng;
import com.obrivo.slasharena.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	private ActivityController<MainActivity> controller;
	private AlarmManager alarms;

	@Before
	public void SetUp() throws Exception
	{
		controller = Host.Launch();
		// Host.Launch does not reset this singleton, so without this call notifications added by
		// an earlier test would be scheduled again.
		LocalNotificationMng.GetInstance().onDestroy();
		alarms = (AlarmManager)controller.get().getSystemService(Context.ALARM_SERVICE);
	}

	private List<ScheduledAlarm> Scheduled()
	{
		return shadowOf(alarms).getScheduledAlarms();
	}

	@Test
	public void ScheduledOnlyWhileInBackground()
	{
		GameInterface._NATIVE_LocalNotification("7", "Chest ready", "Open it", "60", true);
		assertTrue(Scheduled().isEmpty());
		controller.pause();
		assertEquals(1, Scheduled().size());
		// The due time was fixed when the notification was added, so a little time has passed
		// since then. For "60" seconds the alarm is due in at most 60000 ms, and the check allows
		// down to 59000.
		long in = Scheduled().get(0).triggerAtTime - SystemClock.elapsedRealtime();
		assertTrue(in > 59000 && in <= 60000);
		controller.resume();
		assertTrue(Scheduled().isEmpty());
	}

	@Test
	public void FiredNotificationTapReachesGameAfterInit()
	{
		GameInterface._NATIVE_LocalNotification("9", "Energy full", "Fight!", "5", false);
		controller.pause();
		// Firing sends the broadcast, and idling the main looper lets onReceive run and post the
		// notification.
		shadowOf(alarms).fireAlarm(Scheduled().get(0));
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager)controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Energy full", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Fight!", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.notify_icon, posted.getSmallIcon().getResId());

		// The app is no longer running when the notification is tapped.
		controller.stop().destroy();
		Robolectric.buildActivity(MainActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup();
		// Nothing has hidden the splash screen since SetUp reset the init flag, so the tapped id
		// is held in _pendingPushNotificationsId instead of being sent.
		assertNull(Host.Last("_OnNative_IncomingNotificationId"));
		assertEquals("9", GameInterface._pendingPushNotificationsId.get(0));
		GameInterface._NATIVE_HideSplashScreen();
		assertEquals("9", Host.Last("_OnNative_IncomingNotificationId"));
		assertTrue(GameInterface._pendingPushNotificationsId.isEmpty());
	}

	@Test
	public void ImportantKeepsOneSlotPerIdQueueKeepsAll()
	{
		GameInterface._NATIVE_LocalNotification("1", "Old", "a", "60", true);
		GameInterface._NATIVE_LocalNotification("1", "New", "b", "120", true);
		GameInterface._NATIVE_LocalNotification("2", "Q1", "c", "60", false);
		GameInterface._NATIVE_LocalNotification("3", "Q2", "d", "60", false);
		controller.pause();
		// The two important calls with id 1 share one slot, and the two queued ids add two more,
		// which gives 3 alarms. Id 1 keeps the later call's title.
		assertEquals(3, Scheduled().size());
		for(ScheduledAlarm alarm : Scheduled())
		{
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			if("1".equals(fired.getStringExtra("notify.id")))
			{
				assertEquals("New", fired.getStringExtra("notify.title"));
			}
		}
	}
}
