package com.obrivo.notifications;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the game's local notifications while it runs and has LocalNotificationAdapter schedule
 * them while the game is in the background.
 */
public class LocalNotificationMng
{
	private static LocalNotificationMng instance = new LocalNotificationMng();

	// One slot per id for important notifications; the queue keeps every call, in order.
	private Map<String, Notification> _important = new LinkedHashMap<String, Notification>();
	private List<Notification> _queue = new ArrayList<Notification>();
	private List<String> _scheduled = new ArrayList<String>();

	public static LocalNotificationMng GetInstance()
	{
		return instance;
	}

	/**
	 * time_ is the number of seconds from now until the notification is due; due times count on
	 * SystemClock.elapsedRealtime(), as the alarms do.
	 */
	public synchronized void AddImportant(String id_, String title_, String text_, String time_)
	{
		_important.put(id_, new Notification(id_, title_, text_, time_));
	}

	public synchronized void AddToQueue(String id_, String title_, String text_, String time_)
	{
		_queue.add(new Notification(id_, title_, text_, time_));
	}

	public synchronized void onPause()
	{
		List<Notification> all = new ArrayList<Notification>(_important.values());
		all.addAll(_queue);
		for(Notification n : all)
		{
			if(n.due > SystemClock.elapsedRealtime())
			{
				LocalNotificationAdapter.GetInstance().Schedule(n.id, n.title, n.text, n.due);
				_scheduled.add(n.id);
			}
		}
	}

	public synchronized void onResume()
	{
		for(String id : _scheduled)
		{
			LocalNotificationAdapter.GetInstance().Cancel(id);
		}
		_scheduled.clear();
		DropDue(_important.values().iterator());
		DropDue(_queue.iterator());
	}

	public synchronized void onDestroy()
	{
		_important.clear();
		_queue.clear();
		_scheduled.clear();
	}

	private static void DropDue(Iterator<Notification> it)
	{
		while(it.hasNext())
		{
			if(it.next().due <= SystemClock.elapsedRealtime())
			{
				it.remove();
			}
		}
	}

	private static class Notification
	{
		final String id, title, text;
		final long due;

		Notification(String id_, String title_, String text_, String time_)
		{
			id = id_;
			title = title_;
			text = text_;
			due = SystemClock.elapsedRealtime() + (long)(Double.parseDouble(time_) * 1000);
		}
	}
}
