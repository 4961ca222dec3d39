/*
 * Checks what the game can see after launch and after its native calls. It covers the window
 * flags, the stored notification icon id, the device id and push token, share and email intents,
 * game data storage, the md5 and locale helpers, and which new intents reach the game. Each test
 * clears the remote push token and then launches a fresh activity through Host.Launch. Intents
 * that the activity starts are read back from Robolectric's shadow, and no screen is opened.
 */
package com.obrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.obrivo.external.DataMng;
import com.obrivo.external.Utils;
import com.obrivo.slasharena.R;

import java.io.File;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private MainActivity activity;

	@Before
	public void SetUp() throws Exception
	{
		// Without this, a token left by an earlier test would let the token check pass without a
		// new registration.
		Config.SetRemoteNotificationToken("");
		activity = Host.Launch().get();
	}

	@Test
	public void LaunchAppliesImmersiveModeAndStoresIconId()
	{
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		// Masking keeps only the two flags under test, so other visibility flags do not affect the
		// check.
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, flags & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
		// LocalNotificationAdapter.onReceive reads this preference for the notification's small
		// icon.
		assertEquals(R.drawable.notify_icon, activity.getSharedPreferences("_resources_", Context.MODE_PRIVATE).getInt("notify_icon", 0));
	}

	@Test
	public void DeviceIdAndPushToken() throws InterruptedException
	{
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", GameInterface._NATIVE_DeviceId());
		// Registration runs in the background, so the test polls up to 100 times at 50 ms, about
		// five seconds, before checking.
		for(int i = 0; i < 100 && GameInterface._NATIVE_NotificationToken().isEmpty(); i++)
		{
			Thread.sleep(50);
		}
		assertFalse(GameInterface._NATIVE_NotificationToken().isEmpty());
	}

	@Test
	public void ShareAttachesOnlyAnExistingFile() throws Exception
	{
		File shot = folder.newFile("shot.png");
		GameInterface._NATIVE_ShareScreenShoot("My arena", shot.getPath());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("My arena", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(shot), send.getParcelableExtra(Intent.EXTRA_STREAM));

		GameInterface._NATIVE_ShareScreenShoot("My arena", new File(folder.getRoot(), "none.png").getPath());
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void EmailAttachesOnlyAnExistingFile() throws Exception
	{
		File log = folder.newFile("log.txt");
		GameInterface._NATIVE_Email("help@example.com", "Bug", "It broke", log.getPath());
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		// An empty path counts as no file, so the mail goes out without EXTRA_STREAM.
		GameInterface._NATIVE_Email("help@example.com", "Bug", "It broke", "");
		assertNull(shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void GameDataReadsBackAsText()
	{
		DataMng.SetGameData("coins", "10");
		// An int is stored too and reads back as its text, "42". A removed key or a key never set
		// reads as an empty string, not null.
		DataMng.SetGameData("level", 42);
		assertEquals("10", DataMng.GetGameData("coins"));
		assertEquals("42", DataMng.GetGameData("level"));
		DataMng.RemoveGameData("coins");
		assertEquals("", DataMng.GetGameData("coins"));
		assertEquals("", DataMng.GetGameData("never_set"));
	}

	@Test
	public void DigestAndLocaleRules()
	{
		// The expected value is the usual lowercase hex MD5 digest of "hello".
		assertEquals("5d41402abc4b2a76b9719d911017c592", Utils.md5("hello"));
		Locale before = Locale.getDefault();
		try
		{
			// The default locale is process-wide, so the finally block restores it for later
			// tests.
			Locale.setDefault(new Locale("en", "GB"));
			assertEquals(Utils.EN_EN, Utils.GetLocale());
			assertFalse(Utils.isRussianLocale());
			Locale.setDefault(new Locale("uk", "UA"));
			assertEquals(Utils.RU_RU, Utils.GetLocale());
			assertTrue(Utils.isRussianLocale());
			// A language given without a country is not counted as Russian, even for ru.
			Locale.setDefault(new Locale("ru"));
			assertFalse(Utils.isRussianLocale());
		}
		finally
		{
			Locale.setDefault(before);
		}
	}

	@Test
	public void NewIntentForwardsOnlyLocalNotifications()
	{
		// Hiding the splash screen inits the game, so forwarded ids are sent at once rather than
		// held in _pendingPushNotificationsId.
		GameInterface._NATIVE_HideSplashScreen();
		// Only notify.type "local" is forwarded. A "remote" type or a missing type sends nothing,
		// even with an id.
		activity.onNewIntent(new Intent().putExtra("notify.type", "remote").putExtra("notify.id", "5"));
		activity.onNewIntent(new Intent().putExtra("notify.id", "6"));
		assertNull(Host.Last("_OnNative_IncomingNotificationId"));
		activity.onNewIntent(new Intent().putExtra("notify.type", "local").putExtra("notify.id", "7"));
		assertEquals("7", Host.Last("_OnNative_IncomingNotificationId"));
	}
}
