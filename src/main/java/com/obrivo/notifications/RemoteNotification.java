/*
 * Registers the device for push messages with GoogleCloudMessaging once Init is called, after
 * MainActivity._activity is set. Init reads the sender id from Config, and the constructor starts
 * a background task that obtains a registration token and stores it through
 * Config.SetRemoteNotificationToken for other code to read.
 */
package com.obrivo.notifications;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.obrivo.Config;
import com.obrivo.MainActivity;
import com.obrivo.external.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class RemoteNotification
{
  private static String SENDER_ID = "";
  private static String token;
  private static GoogleCloudMessaging gcm;
  /**
   * Static, so each new instance overwrites it, yet gcm is built from it only while gcm is still
   * null.
   */
  private static Activity mActivity;
  public static RemoteNotification remoteNotificationInstance = null;

  public static void Init()
  {
  	SENDER_ID = Config.GetRemoteNotificationSenderId();
  	remoteNotificationInstance = new RemoteNotification(MainActivity._activity);
  }

  public RemoteNotification(Activity context)
  {
    mActivity = context;
    registerInBackground();
  }

/**
 * Registers the application with GCM servers asynchronously and
 * stores the registration ID in Config.
 */

  private void registerInBackground()
  {
    new AsyncTask< Void, Void, String >()
    {
      @Override
      protected String doInBackground( Void... params )
      {
        String msg = "";
        try
        {
          if ( gcm == null )
          {
            gcm = GoogleCloudMessaging.getInstance(mActivity);
          }
          token = gcm.register(SENDER_ID);
          
          Config.SetRemoteNotificationToken(token);

          Utils.Log( "Device registered, registration ID = " + token);
        }
				catch ( IOException ex )
				{
					// On failure the token in Config keeps its previous value and nothing retries
					// the registration.
					Log.v( "AndroidLog", "push remote fail " + ex.getMessage() );
				}

        // msg is always empty, and onPostExecute ignores it.
        return msg;
      }

			@Override
			protected void onPostExecute( String msg )
			{
			}
    }.execute( null, null, null );
  }

}
