/*
 * Lets page JavaScript close the game's web dialogs through HandlerMisc.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.webkit.JavascriptInterface;

public class JsObject
{
	@JavascriptInterface  
	public void closeWeb()
	{
		HandlerMisc.getInstance().closeWeb();
	}
}
