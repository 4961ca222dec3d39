/*
 * Holds process-wide static settings: fixed string getters, plus a mutable token and an init flag
 * that other classes set and read through static accessors with no synchronization.
 */
package com.obrivo;

public class Config
{
	public static String _remoteNotificationToken	= "";
	private static boolean _gameInited 							= false;
	
	public static String GetRemoteNotificationSenderId()
	{
		return "YOUR_GCM_SENDER_ID";
	}
	
	public static String GetAppSecret()
	{
		return "YOUR_APP_PUBLIC_KEY";
	}
	
	public static String GetInappPayload()
	{
		return "YOUR_INAPP_PAYLOAD";
	}

	public static String GetUnityNativeMng()
	{
		return "NativeManager";
	}
	
	public static void SetRemoteNotificationToken(String t_)
	{
		_remoteNotificationToken = t_;
	}
	
	public static String GetRemoteNotificationToken()
	{
		return _remoteNotificationToken;
	}
	
	/**
	 * The flag only goes from false to true; nothing here resets it.
	 */
	public static void SetGameInited() { _gameInited = true; }
	public static boolean IsGameInited()  {return  _gameInited; }
}
