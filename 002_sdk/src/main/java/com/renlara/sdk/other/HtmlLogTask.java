/*
 * Appends one colored line to Logger's text view and scrolls its scroll view down. Logger posts
 * this task to the view, so it runs on the view's thread.
 */
package com.renlara.sdk.other;

import android.text.Html;

class HtmlLogTask implements Runnable
{
	private String message;
	private String color;

	HtmlLogTask(String message, String color)
	{
		this.message = message;
		this.color = color;
	}

	@Override
	public void run()
	{
		if (Logger.logView != null)
		{
			String html = "<font color=" + color + ">" + message + "</font><br>";
			Logger.logView.append(Html.fromHtml(html));
			if (Logger.logScroll != null)
			{
				Logger.logScroll.scrollTo(0, Logger.logView.getHeight());
			}
		}
	}

}
