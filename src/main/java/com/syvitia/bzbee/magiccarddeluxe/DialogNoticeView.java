/*
 * A DialogWebView with nothing added; the tests show it for message 10089.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.content.Context;

public class DialogNoticeView extends DialogWebView
{
	public DialogNoticeView(Context context)
	{
		super(context);
	}
}
