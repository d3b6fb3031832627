/*
 * Shows a bundled HTML book in a WebView and routes the back key and the options menu into
 * JavaScript functions on that page. onCreate turns on JavaScript and DOM storage, registers a
 * bridge object named demo, replaces page alert and confirm with native dialogs, then loads the
 * first section from the assets. The bridge's callbacks post onto the main-thread handler, where
 * one sets the language field that onPrepareOptionsMenu reads to pick menu titles, and the other
 * closes the activity. Menu choices and the back key never navigate the WebView themselves; they
 * only call web_action or backpage in the page.
 */
package com.ralrono.ytsftbks15;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MainActivity extends Activity {
/** khai bao ung dung*/
	WebView myBrowser;
	/**
	 * Created on the main thread with the activity, so runnables posted here run on that thread;
	 * WebView calls bridge methods on a background thread, which is why they post instead of
	 * touching the activity directly.
	 */
	private Handler mHandler = new Handler();
	/**
	 * "1" or "2" selects a title set in onPrepareOptionsMenu; any other value leaves the titles as
	 * inflated from the menu resource.
	 */
	String language = "1";
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		/** gan sau UI den ung dung*/
		myBrowser = findViewById(R.id.mybrowser);
		// The layout behind shows through the page.
		myBrowser.setBackgroundColor(Color.TRANSPARENT);
		// Required because every menu and back-key action is a javascript: URL calling functions
		// defined by the loaded page.
		myBrowser.getSettings().setJavaScriptEnabled(true);
		myBrowser.getSettings().setDomStorageEnabled(true);
		myBrowser.getSettings().setDatabasePath(getFilesDir().toString());
		// Page scripts reach DemoJavaScriptInterface as the global object demo.
		myBrowser.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		/** gan chuc nang alert, confirm cho cac link co javascript */
		myBrowser.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		    {
		        final AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
		        ad.setTitle(MainActivity.this.getTitle());
		        ad.setMessage(message);
		        ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(final DialogInterface dialog, final int which) {
		                result.confirm();
		            }
		        });
		        // Not cancelable, so the dialog cannot be dismissed without resolving result,
		        // which would leave the page's script waiting on the alert.
		        ad.setCancelable(false);
		        ad.create();
		        ad.show();
		        // True tells the WebView the alert is handled here, so it shows no dialog of its
		        // own.
		        return true;
		    }
		    @Override
		    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		    {
		        final AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
		        ad.setTitle(MainActivity.this.getTitle());
		        ad.setMessage(message);
		        ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(final DialogInterface dialog, final int which) {
		                result.confirm();
		            }
		        });
		        // Cancel calls result.cancel, so the page's confirm() returns false; OK returns
		        // true.
		        ad.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(final DialogInterface dialog, final int which) {
		                result.cancel();
		            }
		        });
		        ad.setCancelable(false);
		        ad.create();
		        ad.show();
		        return true;
		    }
		});
		
		
	// The starting page is read from the app's assets folder.
	myBrowser.loadUrl("file:///android_asset/OEBPS/Text/Section.htm");
	
	
	}
	
	// kiem tra khi an phim quay lai thi tro ve goi javascript
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // check if the keydown button is the back button
		 if (keyCode == KeyEvent.KEYCODE_BACK ) {
		 // Back never finishes the activity here; the page's backpage function decides what going
		 // back means.
		 myBrowser.loadUrl("javascript:backpage()");
		
		 // return true to indicate you took care of the keystroke
		 return true;
		  } else {
		  return super.onKeyDown(keyCode, event);
		  }
	}

	/** add menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// kiem tra chuyen ngon ngu giao dien menu
	public boolean onPrepareOptionsMenu(Menu menu){
		
	    // Runs before each menu display, so a change from the page shows the next time the menu
	    // opens. Example: the page calls setOnAndroid("2", ...), language becomes "2", and the
	    // titles come from the strings ending in 2.
	    if (language.compareTo("1")==0){
	    	menu.findItem(R.id.action_home).setTitle(getString(R.string.action_home1));
	    	menu.findItem(R.id.action_toc).setTitle(getString(R.string.action_toc1));
	    	menu.findItem(R.id.action_bookmark).setTitle(getString(R.string.action_bookmark1));
	    	menu.findItem(R.id.action_marklist).setTitle(getString(R.string.action_marklist1));
	    	menu.findItem(R.id.action_search).setTitle(getString(R.string.action_search1));
	    	menu.findItem(R.id.action_setting).setTitle(getString(R.string.action_setting1));
	    	
	    }else if (language.compareTo("2")==0){
	    	menu.findItem(R.id.action_home).setTitle(getString(R.string.action_home2));
	    	menu.findItem(R.id.action_toc).setTitle(getString(R.string.action_toc2));
	    	menu.findItem(R.id.action_bookmark).setTitle(getString(R.string.action_bookmark2));
	    	menu.findItem(R.id.action_marklist).setTitle(getString(R.string.action_marklist2));
	    	menu.findItem(R.id.action_search).setTitle(getString(R.string.action_search2));
	    	menu.findItem(R.id.action_setting).setTitle(getString(R.string.action_setting2));
	    }
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	/** nut nhan trong menu*/
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each item only forwards a keyword such as 'home' or 'toc' to the page's web_action,
            // which performs the action.
            case R.id.action_home:
        		 myBrowser.loadUrl("javascript:web_action('home')");
                break;
            case R.id.action_toc:
        		 myBrowser.loadUrl("javascript:web_action('toc')");
                break;
            case R.id.action_bookmark:
               	myBrowser.loadUrl("javascript:web_action('bookmark')");
                break;
            case R.id.action_marklist:
               	myBrowser.loadUrl("javascript:web_action('marklist')");
                break;
            case R.id.action_search:
               	myBrowser.loadUrl("javascript:web_action('search')");
                break;
            case R.id.action_setting:
               	myBrowser.loadUrl("javascript:web_action('setting')");
                break;
            default:
                break;
        }
        // The base class is still called after forwarding, so its own handling of the item runs
        // too.
        return super.onMenuItemSelected(featureId, item);
    }
	// goi method dong ung dung
	final class DemoJavaScriptInterface {

	    /**
	     * Only value1 is stored; the assignment is posted so language is written on the main
	     * thread, where onPrepareOptionsMenu reads it.
	     */
	    public void setOnAndroid(String value1, String value2) {
	        mHandler.post(new Runnable() {
	            public void run()
	            {
	            	language = value1;
	            }
	        });
	    }
	    
	    /**
	     * Lets the page close the app; finish is posted so it runs on the main thread.
	     */
	    public void exitOnAndroid(){
	    	mHandler.post(new Runnable() {
	            public void run()
	            {
	            	finish();
	            } 
	        });
	    }
	}
	
	
}
