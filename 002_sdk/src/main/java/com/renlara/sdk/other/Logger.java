/*
 * Writes tagged messages to Logcat and, when logView is set, also posts a colored copy to that
 * text view through HtmlLogTask. The static logEnabled flag gates every level.
 */
package com.renlara.sdk.other;

import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

public class Logger
{
	private static boolean logEnabled = true;

	public static void setEnabled(boolean enable)
	{
		// Assigns and tests in one step; the notice is written even though logging is now off.
		if (!(logEnabled = enable))
		{
			Log.w("LOG", joinMessages("log closed..."));
		}
	}

	/**
	 * Set from elsewhere in the package; while null, output goes to Logcat only.
	 */
	static TextView logView;
	static ScrollView logScroll;

	/**
	 * The tag is the source object's simple class name, so sourceObject must not be null.
	 */
	public static void verbose(Object sourceObject, Object... msgObjs)
	{
		if (logEnabled)
		{
			String log = joinMessages(msgObjs);
			Log.v(sourceObject.getClass().getSimpleName(), log);
			if (logView != null)
			{
				logView.post(new HtmlLogTask(log, "#000000"));
			}
		}
	}

	public static void error(Object sourceObject, Object... msgObjs)
	{
		if (logEnabled)
		{
			String log = joinMessages(msgObjs);
			Log.e(sourceObject.getClass().getSimpleName(), log);
			if (logView != null)
			{
				logView.post(new HtmlLogTask(log, "#ff0000"));
			}
		}
	}

	public static void error(Object sourceObject, Throwable e, Object... msgObjs)
	{
		if (logEnabled)
		{
			String log = joinMessages(msgObjs);
			Log.e(sourceObject.getClass().getSimpleName(), log, e);
			if (logView != null)
			{
				logView.post(new HtmlLogTask(log, "#ff0000"));
			}
		}
	}

	public static void warn(Object sourceObject, Object... msgObjs)
	{
		if (logEnabled)
		{
			String log = joinMessages(msgObjs);
			Log.w(sourceObject.getClass().getSimpleName(), log);
			if (logView != null)
			{
				logView.post(new HtmlLogTask(log, "#ffff00"));
			}
		}
	}

	/**
	 * Concatenates with no separator; a null element appears as "null".
	 */
	private static String joinMessages(Object... msgObjs)
	{
		StringBuilder builder = new StringBuilder();
		for (Object msgObj : msgObjs)
		{
			builder.append(msgObj);
		}
		return builder.toString();
	}
}
