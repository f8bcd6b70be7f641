/*
 * Shows the member's bookings as a server page in a zoomable WebView. ActivityKajakvalg opens it
 * with Dato, Medlemsnr, Kodeord and Adresse extras. Adresse is "AVisbookninger" there, so that
 * page is loaded, with the member number and password in the query string.
 */
package dk.DalviVan.www;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActivityMybookings extends Activity 
{
		
	String strDato;
	String strTid;
	String strTimer;
	String strMedlemsnr;
	String strStartTid;
	String strKodeord;
	String strResult;
	String strAdresse;
	int iPos = 0;
	int request_Code = 1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activitymybookings);		
		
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
        	WebView wv = (WebView) findViewById(R.id.wvMybookings);
        	
        	wv.setWebViewClient(new Callback());
        	
        	//zoom controls
        	wv.getSettings().setBuiltInZoomControls(true);

        	//send the user details in the URL

            //setup the url
        	String strURL = "http://www.paddleclub.example/" + strAdresse + ".aspx";
        	// Medlemsnr and Kodeord are added as given, without URL encoding.
        	strURL += "?Medlemsnr=" + strMedlemsnr + "&Kodeord=" + strKodeord;
        	
        	//load the page in the Webview
	        wv.loadUrl(strURL);    
	        
	                    	
		} 
	}

	//keeps link navigation inside the WebView
	private class Callback extends WebViewClient
	{
	    /**
	     * Returning false lets the WebView load each link itself instead of handing it to another
	     * app.
	     */
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url){return false;}

	}
}
