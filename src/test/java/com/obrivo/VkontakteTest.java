/*
 * Checks VK sign-in and the VK calls through GameInterface, reading each result as the last
 * UnityPlayer message for that game callback. Login starts the VK screen and has Host.RunScreen
 * return its result, after which the game holds the user id and calls can succeed. Boolean results
 * arrive as "1" or "0", and failures arrive as "error".
 */
package com.obrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obrivo.external.Vkontakte;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VkontakteTest
{
	private MainActivity activity;

	@Before
	public void SetUp() throws Exception
	{
		activity = Host.Launch().get();
		// The token lives in static fields that survive between tests, so each test starts signed
		// out.
		GameInterface._NATIVE_vkExit();
	}

	private void Login() throws Exception
	{
		GameInterface._NATIVE_vkLogin();
		assertTrue(Host.RunScreen(activity));
	}

	@Test
	public void LoginThenExit() throws Exception
	{
		Login();
		assertEquals("1001", Host.Last("_OnNative_vkUserId"));
		assertTrue(GameInterface._NATIVE_vkIsLogined());
		GameInterface._NATIVE_vkExit();
		assertFalse(GameInterface._NATIVE_vkIsLogined());
	}

	@Test
	public void JoiningMakesAMember() throws Exception
	{
		Login();
		GameInterface._NATIVE_vkCheckGroupMembership("obrivo");
		// The first check sends 0. Joining then sends 1 straight from JoinGroup, and the second
		// check confirms that VK now counts the user as a member.
		assertEquals("0", Host.Last("_OnNative_vkGroupMembership"));
		GameInterface._NATIVE_vkJoinGroup("obrivo");
		assertEquals("1", Host.Last("_OnNative_vkGroupMembership"));
		GameInterface._NATIVE_vkCheckGroupMembership("obrivo");
		assertEquals("1", Host.Last("_OnNative_vkGroupMembership"));
	}

	@Test
	public void FriendListsFollowTheAction() throws Exception
	{
		Login();
		GameInterface._NATIVE_vkRequestFriendsList("invite");
		JSONArray invite = new JSONArray(Host.Last("_OnNative_vkRequestFriendList"));
		GameInterface._NATIVE_vkRequestFriendsList("request");
		JSONArray request = new JSONArray(Host.Last("_OnNative_vkRequestFriendList"));
		// The "invite" and "request" types return different friends, in this order.
		assertEquals("2003 2004", invite.getJSONObject(0).get("id") + " " + invite.getJSONObject(1).get("id"));
		assertEquals("2001 2002", request.getJSONObject(0).get("id") + " " + request.getJSONObject(1).get("id"));
	}

	@Test
	public void FriendRequestOnlyToAFriend() throws Exception
	{
		Login();
		GameInterface._NATIVE_vkRequestFriend("2001", "Join me", "invite");
		assertEquals("1", Host.Last("_OnNative_vkRequestFriendResult"));
		// An id that is not a friend makes apps.sendRequest fail. That reaches the game as "0"
		// rather than as an error message.
		GameInterface._NATIVE_vkRequestFriend("9999", "Join me", "invite");
		assertEquals("0", Host.Last("_OnNative_vkRequestFriendResult"));
	}

	@Test
	public void SignedOutOrCancelledIsAnError()
	{
		// Nobody is signed in here, so the call fails and the game gets the error callback.
		GameInterface._NATIVE_vkCheckGroupMembership("obrivo");
		assertEquals("error", Host.Last("_OnNative_vkCallback"));
		com.unity3d.player.UnityPlayer.messages.clear();
		// A cancelled login with no intent is also an error and leaves the player signed out.
		activity.onActivityResult(Vkontakte.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		assertEquals("error", Host.Last("_OnNative_vkCallback"));
		assertFalse(GameInterface._NATIVE_vkIsLogined());
	}
}
