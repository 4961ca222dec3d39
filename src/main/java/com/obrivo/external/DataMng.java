/*
 * Persists game values in one SharedPreferences file through static methods. Init must run first,
 * after MainActivity._activity is set, because every other method dereferences the shared _pref,
 * which starts null. Each write commits synchronously, one key at a time.
 */
package com.obrivo.external;

import android.app.Activity;
import android.content.SharedPreferences;

import com.obrivo.MainActivity;

public class DataMng 
{	
	private static final String PREFERENCES_NAME 	= "game_data";
	private static final String RES_VERSION					= "res_version";
	private static final String PLAYER_ID 					= "player_id";
	private static final String GAMEDATA_TAG 			= "game_internal_data_";
	
	private static SharedPreferences _pref = null;
	private static Activity _activity;

	/**
	 * Init is the only instance method, so the singleton is reached just to call it.
	 */
	private static DataMng instance = new DataMng();

	public DataMng(){}

	public static DataMng GetInstance()
	{
		return instance;
	}

	public void Init()
	{
		_activity = MainActivity._activity;
		_pref = _activity.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_APPEND);
	}

	public static void UpdateResourcesVersion(int version)
	{
		SharedPreferences.Editor editor = _pref.edit();
		editor.putInt(RES_VERSION, version );
		editor.commit();
	}

	public static void UpdatePlayerId(String id)
	{
		SharedPreferences.Editor editor = _pref.edit();
		editor.putString(PLAYER_ID, id);
		editor.commit();
	}
	
	/**
	 * The prefix keeps game keys apart from res_version and player_id; key "score" is stored as
	 * "game_internal_data_score".
	 */
	private static String GetGameDataKey(String key)
	{
		return GAMEDATA_TAG + key;
	}
	
	public static String GetGameData(String key)
	{
    return _pref.getString( GetGameDataKey(key), "");
	}
	
	public static void SetGameData(String key, String value)
	{
		SharedPreferences.Editor editor = _pref.edit();
		editor.putString(GetGameDataKey(key), value);
		editor.commit();
	}

	public static void SetGameData(String key, int value)
	{
		SharedPreferences.Editor editor = _pref.edit();
		// Ints are stored as decimal text, so GetGameData returns 42 as "42".
		editor.putString(GetGameDataKey(key), Integer.toString( value ));
		editor.commit();
	}
	
	public static void RemoveGameData(String key)
	{
		SharedPreferences.Editor editor = _pref.edit();
		editor.remove(GetGameDataKey(key));
		editor.commit();
	}
}
