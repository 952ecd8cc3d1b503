/*
 * A DialogWebView with nothing added; the tests show it for message 10092.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.content.Context;

public class DialogBrowserView extends DialogWebView
{
	public DialogBrowserView(Context context)
	{
		super(context);
	}
}
