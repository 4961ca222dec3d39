/*
 * Static helpers shared by the other classes: locale checks, an MD5 hex digest, debug logging
 * under one tag, immersive full-screen setup, the device's ANDROID_ID, and share or email intents.
 * EnableImmersiveMode uses the _activity copied by Init, so Init must follow MainActivity setting
 * its field. GetDeviceId, ShareScreenShoot and Email read MainActivity._activity directly.
 */
package com.obrivo.external;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.obrivo.MainActivity;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Utils
{
	static public final int RU_RU = 1;
	static public final int EN_EN = 2;

	static Activity _activity;

	public static void Init()
	{
		_activity = MainActivity._activity;
	}

	public static int GetLocale()
	{
		int __locale = RU_RU;
		// Only the language is checked: "en" with any country gives EN_EN, and every other
		// language, e.g. "de", gives RU_RU.
		String locale = Locale.getDefault().getLanguage();
		if(locale.equals("en"))
		{
			__locale = EN_EN;
		}
		else
		{
			__locale = RU_RU;
		}

		return  __locale;
	}

	public final static String md5(final String s)
	{
		final String MD5 = "MD5";
		try {

			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			// getBytes uses the platform default charset.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF and left-padding to two digits keeps every byte two characters
				// long, e.g. byte -1 gives "ff" and byte 10 gives "0a". The 16 digest bytes become
				// 32 lowercase hex characters, and "" is returned if MD5 is unavailable.
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
		}
		return "";
	}


	public static void Log(String log)
	{
		Log.d("AndroidLog", log);
	}

	public static boolean isRussianLocale() {
		// Compares the full language_COUNTRY string, so "ru" alone or "ru_KZ" gives false, unlike
		// GetLocale.
		String locale = Locale.getDefault().toString();
		return locale.equals("ru_RU")
				|| locale.equals("be_BY")
				|| locale.equals("uk_UA");
	}

	public static void EnableImmersiveMode()
	{
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			_activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			// Setting the listener replaces any earlier one on the decor view. Whenever FULLSCREEN
			// is cleared, e.g. when the system bars are shown, the listener sets the same flags
			// again.
			final View decorView = _activity.getWindow().getDecorView();
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
					{
						@Override
						public void onSystemUiVisibilityChange(int visibility)
						{
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
							{
								decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
							}
						}
					});
		}
	}

	public static String GetDeviceId()
	{
		return Settings.Secure.getString(MainActivity._activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

      public static void ShareScreenShoot(String text, String path)
       {

	Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        File filelocation = new File(path);
        if (filelocation.exists())
        {
		Log("ShareScreenShoot: file exist");

            Uri filePath = Uri.fromFile(filelocation);
            shareIntent.putExtra(Intent.EXTRA_STREAM, filePath);
            shareIntent.setType("image/*");
        }
        MainActivity._activity.startActivity(Intent.createChooser(shareIntent, "Share screenshoot to.."));
      }

	public static void Email(String mail, String title, String msg, String file)
	{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			// A null, empty or nonexistent file path just means no attachment.
			if(file != null && file.length() > 0)
				{
				File filelocation = new File(file);
				if (filelocation.exists())
					{
					Uri path = Uri.fromFile(filelocation);

					emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, path);
				}
			}

		emailIntent.setType("vnd.android.cursor.dir/email");
		String to[] = {mail};//asignar el email
		// EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in one.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);

			MainActivity._activity.startActivity(emailIntent);
}
}
