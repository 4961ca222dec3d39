package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' GCM client, which no registry serves: registration gives a
 * new random token for a non-empty sender id and fails for an empty one. No network is used.
 */
public class GoogleCloudMessaging
{
	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException
	{
		if(senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
		{
			throw new IOException("INVALID_SENDER");
		}
		return UUID.randomUUID().toString();
	}
}
