package com.norlaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;
import java.net.URLConnection;

public class postView extends Activity {

	private WebView WView; //Объект WebView для вывода текста
	private String strUrl;
	/**
	 * Time of the last Back press, shared by every instance of this activity; it starts at 0, so
	 * the first press never counts as the second.
	 */
	private static long back_pressed;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	      
	       //Указываем разметку
	       setContentView(R.layout.post_view);
	       //Инициализируем веб-вью
	       WView = (WebView) findViewById(R.id.WView);
	       // The client loads each link in this same WebView and reports it as handled.
	       WView.setWebViewClient(new WebPostClient());
	       
	       WView.getSettings().setJavaScriptEnabled(true);

	       String strMail;
	       boolean bIsShowJustThis=false;
	       Bundle bundleExtras = getIntent().getExtras();
	       
	       // Read without a check, so a missing extras bundle or a missing "mail" value throws
	       // here.
	       strMail=bundleExtras.getString("mail");
	       
	       if (bundleExtras.containsKey("dontAdd")) {
	    	   bIsShowJustThis=bundleExtras.getBoolean("dontAdd");
		   }
	       
	       if (bIsShowJustThis) {
	    	   // Ссылка, которую будем показывать
	    	   strUrl=strMail;
	    	// Иначе дополняем ссылку www. и .com   
		   } else if (strMail.endsWith(".com") || strMail.contains(".com/")) {
			   // Ссылка, которую будем показывать
			   strUrl=strMail;
		   } else if (strMail.endsWith(".ru") || strMail.contains(".ru/")) {
			   strUrl=strMail;
		   } else {
			   strUrl=strMail+".com";
		   }
		   
		   if (!bIsShowJustThis && !strUrl.contains("://")) {
			   strUrl="https://www."+strUrl;
		   }
		   
	       URL url;
	       try {
				url = new URL(strUrl);
		    	   // openConnection builds the connection object without contacting the server; a
		    	   // malformed URL or an unknown scheme throws and ends up in the catch.
		    	   URLConnection connection = url.openConnection();
	    	   
		    	   if (connection!=null) {
			    	   // Calls the client method directly, which just loads strUrl into WView.
			    	   new WebPostClient().shouldOverrideUrlLoading(WView, strUrl);
		    	   } else {
		    		   PregPager.messageAbout(this, null, getString(R.string.networkError));
		    		   finish();
		    	   }		
			} catch (Exception e) {
	    		   PregPager.messageAbout(this, null, getString(R.string.networkError));
	    		   finish();
			}
	   }	
	
	private class WebPostClient extends WebViewClient 
	   {  
		  @Override
	      public boolean shouldOverrideUrlLoading(WebView view, String url){
	    	  view.loadUrl(url);
	          return true;
	      }
	   }
	  

	/**
	 * Переход по внутренней истории
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
		boolean bRes=false;
	    //If Back key was pressed and webview can navigate to previous page
	    if ((keyCode == KeyEvent.KEYCODE_BACK) ) {
	    	// Goes back in the history unless Back was pressed less than 2000 ms ago, in which
	    	// case onBackPressed() decides whether to leave.
	    	if (WView.canGoBack() && back_pressed+2000<=System.currentTimeMillis()) {
	    		//go to previous page
	    		WView.goBack();
	    	} else {
	    		onBackPressed();
	    	}
	    	bRes=true;
	    } else {
	    	bRes=super.onKeyDown(keyCode, event);
	    }
	    //if no back button was pressed, then let super do it's thing
	    return bRes;
	 }  
	
	@Override
	public void onBackPressed() {
		// A second press within 2000 ms leaves the activity; otherwise a toast asks for a second
		// press, and either way the timestamp is renewed.
		if (back_pressed+2000>System.currentTimeMillis()) {
			super.onBackPressed();
		} else {
	    	try {
	    		new MyToast(getApplicationContext(), getString(R.string.twoClicks)).MakeToast(WView);
			} catch (WindowManager.BadTokenException e1) {
				e1.printStackTrace();
			}
		}
		back_pressed = System.currentTimeMillis();		
	}
	 
}
