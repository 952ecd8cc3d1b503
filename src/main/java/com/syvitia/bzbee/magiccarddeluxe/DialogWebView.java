/*
 * Builds a full-screen dialog from R.layout.dialog_web and loads pages into its WebView; startLoad
 * sets the title row before each load.
 */
package com.syvitia.bzbee.magiccarddeluxe;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velneza.android.deckheroes.R;

/**
 * The in-game web dialog: a title over a WebView with JavaScript on. A page closes it through
 * the script interface JsObject (window.JsObject.closeWeb()).
 */
public class DialogWebView extends Dialog
{
	public static final String JS_INTERFACE = "JsObject";
	private final TextView m_title;
	private final WebView m_webView;
	
	public DialogWebView(Context context)
	{
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		setContentView(R.layout.dialog_web);
		m_title = (TextView)findViewById(R.id.title);
		m_webView = (WebView)findViewById(R.id.web);
		m_webView.getSettings().setJavaScriptEnabled(true);
		// The tests fetch this object back from the WebView under JS_INTERFACE.
		m_webView.addJavascriptInterface(new JsObject(), JS_INTERFACE);
		// A plain WebViewClient makes the WebView open followed links itself instead of handing
		// them to another app.
		m_webView.setWebViewClient(new WebViewClient());
	}
	
	public void startLoad(String strUrl)
	{
		startLoad(strUrl, "");
	}
	
	public void startLoad(String strUrl, String strTitle)
	{
		m_title.setText(strTitle);
		// strTitle must not be null, since length() is called on it; an empty title hides the row
		// with GONE so it takes no space.
		m_title.setVisibility(strTitle.length() > 0 ? View.VISIBLE : View.GONE);
		m_webView.loadUrl(strUrl);
	}
}
