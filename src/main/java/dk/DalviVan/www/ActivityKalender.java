/*
 * Shows a server page in a zoomable WebView. The page name and the member's number and password
 * come from the intent extras and are put together into the address that is loaded.
 */
package dk.DalviVan.www;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActivityKalender extends Activity 
{
		
	String strDato;
	String strMedlemsnr;
	String strKodeord;
	String strAdresse;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activitykalender);		
		
		Bundle extras = getIntent().getExtras(); 

		// Without extras the layout is shown but no page is loaded.
		if ((extras!=null))
		{
			//get the passed strings
			strDato = extras.getString("Dato");
			strMedlemsnr = extras.getString("Medlemsnr");
			strKodeord = extras.getString("Kodeord");
			strAdresse = extras.getString("Adresse");
		
			//get the webview
        	WebView wv = (WebView) findViewById(R.id.wvKalender);
        	
        	wv.setWebViewClient(new Callback());
        	
        	//zoom controls
        	wv.getSettings().setBuiltInZoomControls(true);


            //setup the url
        	String strURL = "http://www.paddleclub.example/" + strAdresse + ".aspx";
        	// The values go in as given, without URL encoding; the page name is Adresse plus
        	// ".aspx".
        	strURL += "?Medlemsnr=" + strMedlemsnr  + "&Kodeord=" + strKodeord;
        	
        	//load the page in the Webview
	        wv.loadUrl(strURL);    
	        
	                    	
		} 
	}

	//keeps link navigation inside the WebView
	private class Callback extends WebViewClient
	{
	    /**
	     * Returning false lets the WebView load every link itself instead of handing it to another
	     * app.
	     */
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url){return false;}

	}
}
