/*
 * Replays a script of game calls and host events against a launched MainActivity and prints what
 * happens. Each line is split on "|" and is either a host step or a reflective call to a static
 * method of GameInterface or DataMng, with the remaining fields as arguments. After each line the
 * main looper is idled, each screen started for result is run and its result returned, and
 * implicit intents are printed with their extras. A wait step advances the clock and fires the
 * alarms now due, so a posted notification can then be tapped.
 */
package com.obrivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.obrivo.external.DataMng;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The start: plays Android's and the game's Unity scripts' part. Run as
 * mvn -q test -Dtest=UnityHostExample -Dcalls=FILE; each line of FILE is a GameInterface (or
 * DataMng) static call, "name|arg|...", or a host step: pause, resume, wait|SECONDS, tap.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void Run() throws Exception
	{
		ActivityController<MainActivity> controller = Host.Launch();
		MainActivity activity = controller.get();
		// A fixed device id, so DeviceId calls print a predictable value.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c01e2d4b687");
		AlarmManager alarms = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for(int i = 0; i < 100 && Config.GetRemoteNotificationToken().isEmpty(); i++)
		{
			Thread.sleep(50); // the device registers for push messages in the background
		}

		for(String line : Files.readAllLines(Paths.get(System.getProperty("calls"))))
		{
			// Limit -1 keeps trailing empty fields, so an empty argument is passed as an empty
			// string instead of being dropped. A blank line gives a single empty field and does
			// nothing.
			String[] f = line.split("\\|", -1);
			System.out.println("> " + line);
			switch(f[0])
			{
				case "": break;
				case "pause": controller.pause(); break;
				case "resume": controller.resume(); break;
				case "wait":
					// Robolectric's looper clock drives SystemClock, so after idleFor the alarms
					// compare as due against the advanced elapsedRealtime.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(f[1])));
					for(ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
					{
						if(alarm.triggerAtTime <= SystemClock.elapsedRealtime())
						{
							shadowOf(alarms).fireAlarm(alarm);
						}
					}
					break;
				case "tap":
					List<Notification> posted = shadowOf(notifications).getAllNotifications();
					// The newest posted notification's tap intent is delivered to the running
					// activity as a new intent.
					controller.newIntent(shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent());
					break;
				default: Call(f);
			}
			shadowOf(Looper.getMainLooper()).idle();
			// A screen may start another one for result, so screens are run until none is left,
			// with the looper idled after each.
			while(Host.RunScreen(activity))
			{
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Reading until null also empties the started list, so the next line starts clean.
			for(Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
			{
				if(started.getComponent() == null) // the stand-in screens already ran above
				{
					Print(started, "started: ");
				}
			}
		}
	}

	private static void Call(String[] f) throws Exception
	{
		for(Method m : Arrays.asList(GameInterface.class.getMethods(), DataMng.class.getMethods()).stream().flatMap(Arrays::stream).toArray(Method[]::new))
		{
			Class<?>[] types = m.getParameterTypes();
			// Methods are matched by name and argument count. Overloads whose last parameter is
			// int are skipped, because every argument from the file is text.
			if(m.getName().equals(f[0]) && types.length == f.length - 1 && (types.length == 0 || types[types.length - 1] != int.class))
			{
				Object[] args = new Object[types.length];
				for(int i = 0; i < args.length; i++)
				{
					// Boolean.parseBoolean treats anything but "true", in any case, as false.
					// Every other parameter gets the raw string.
					args[i] = types[i] == boolean.class ? (Object)Boolean.parseBoolean(f[i + 1]) : f[i + 1];
				}
				Object result = m.invoke(null, args);
				if(m.getReturnType() != void.class)
				{
					System.out.println("returned: " + result);
				}
				return;
			}
		}
		throw new IllegalArgumentException("no such call: " + f[0]);
	}

	private static void Print(Intent intent, String prefix)
	{
		System.out.println(prefix + intent.getAction() + " type=" + intent.getType());
		// getExtras returns null when there are none, and that case iterates an empty list.
		for(String key : intent.getExtras() == null ? Arrays.<String>asList() : intent.getExtras().keySet())
		{
			Object value = intent.getExtras().get(key);
			if(value instanceof Intent)
			{
				// Nested intents, such as a chooser's EXTRA_INTENT, are printed recursively with
				// an indented prefix.
				Print((Intent)value, "  " + key + ": ");
			}
			else
			{
				// String arrays such as EXTRA_EMAIL print their elements, not the array reference.
				System.out.println("  " + key + " = " + (value instanceof String[] ? Arrays.toString((String[])value) : value));
			}
		}
	}
}
