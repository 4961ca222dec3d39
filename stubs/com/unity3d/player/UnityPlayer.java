package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's message bridge to the game's scripts. Each message is printed as
 * one line, "gameObject.method: message", and kept in order in messages, which tests read and clear.
 */
public class UnityPlayer
{
	public static final List<String> messages = new CopyOnWriteArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		String line = gameObject + "." + method + ": " + message;
		System.out.println(line);
		messages.add(line);
	}
}
