/*
 * Lets a member enter a number and password and then check them against a remote web service, ask
 * the service to send the password, store them in a private local file, or return them to the
 * calling activity. The fields start from the extras passed in and are shown in the two text
 * fields. Every button shares one listener, which reads the current text fields and dispatches on
 * the button caption. Remote calls go through OpenHttpConnection, and the service's XML reply is
 * reduced to the text of its "string" element. strMedlemsnr and strKodeord change only after the
 * service has accepted the pair.
 */
package dk.DalviVan.www;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityBruger extends Activity 
{
    /**
     * These start as empty strings so the text fields are filled even when no extras arrive.
     */
    String strMedlemsnr = "", strKodeord = "";
	private EditText etMedlemsnr;
	private EditText etKodeord;
	/**
	 * Written after each value in the saved file, so every value lands on its own line.
	 */
	public static final String LINE_SEP = System.getProperty("line.separator");
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitybruger);

        etMedlemsnr = (EditText)findViewById(R.id.txtMedlemsnr);
        etKodeord = (EditText)findViewById(R.id.txtKodeord);
        
        // Modtag parametre fra foregående aktivitet
        Bundle extras = getIntent().getExtras(); 

        if (extras != null)
		{
          strMedlemsnr = extras.getString("Medlemsnr");
          strKodeord = extras.getString("Kodeord");
		}
        // Fyld brugernavn og kode i de tomme edittext
        etMedlemsnr.setText(strMedlemsnr);
        etKodeord.setText(strKodeord);
        Toast.makeText(ActivityBruger.this, "Start Bruger. Nr="+strMedlemsnr, Toast.LENGTH_LONG).show();
        
    	Button btnGem = (Button)findViewById(R.id.btnGemBruger);
        btnGem.setOnClickListener(btnListener);
    	Button btnFortset = (Button)findViewById(R.id.btnFortset);
        btnFortset.setOnClickListener(btnListener);
    	Button btnTest = (Button)findViewById(R.id.btnTest);
        btnTest.setOnClickListener(btnListener);
    	Button btnSendKode = (Button)findViewById(R.id.btnSendKode);
        btnSendKode.setOnClickListener(btnListener);
    }
 
    /**
     * Returns the response body only for HTTP 200; any other status yields null. Any failure after
     * the connection is opened becomes an IOException with a generic message, and the original
     * exception is discarded.
     */
    private InputStream OpenHttpConnection(String urlString) throws IOException
    {
		InputStream in = null;
		int response = -1;
				
		URL url = new URL(urlString); 
		URLConnection conn = url.openConnection();
				
		// URLs whose scheme does not open an HTTP connection are rejected here before any request
		// is made.
		if (!(conn instanceof HttpURLConnection))throw new IOException("Not an HTTP connection");
		
		try
		{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect(); 
			response = httpConn.getResponseCode();                 
			if (response == HttpURLConnection.HTTP_OK) in = httpConn.getInputStream();
		}
		catch (Exception ex) { throw new IOException("Error connecting");	}
		
		return in;
    }
    
    private View.OnClickListener btnListener = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	String strResult;
            /* here to tell which button triggered the event*/    
        	String strText = (String)((Button)v).getText();
            // Branch order matters because matching uses contains: a caption is handled by the
            // first phrase it includes.
            if (strText.contains("Test bruger"))
            {
                String strTempnr = ((EditText)findViewById(R.id.txtMedlemsnr)).getText().toString();
                String strTempkode = ((EditText)findViewById(R.id.txtKodeord)).getText().toString();
                strResult = fnCheckBruger(strTempnr, strTempkode);
                // Any reply containing "1" counts as accepted, while the empty string returned by
                // a failed call counts as rejected.
                if (strResult.contains("1"))
                {
                  strResult = "OK";
                }
                else
                {
                  strResult = "BAD";
                }
            	Toast.makeText(getBaseContext(), "Resultat: "+strResult, Toast.LENGTH_LONG).show();
            } else 
            if (strText.contains("Send kode"))
            {
                String strTempnr = ((EditText)findViewById(R.id.txtMedlemsnr)).getText().toString();
                strResult = fnSendKode(strTempnr);
            	Toast.makeText(getBaseContext(), "Kode sendt til: |"+strResult+"|", Toast.LENGTH_LONG).show();
            } else 
            if (strText.contains("Gem"))
            {
                String strTempnr = ((EditText)findViewById(R.id.txtMedlemsnr)).getText().toString();
                String strTempkode = ((EditText)findViewById(R.id.txtKodeord)).getText().toString();
                strResult = fnCheckBruger(strTempnr, strTempkode);
                // Saving happens only for a pair the service accepted, and the remembered fields
                // are updated only when fnGemBruger reports "0".
                if (strResult.contains("1"))	// Data godkendt
                {
                	strResult = fnGemBruger(strTempnr, strTempkode);
                  if (strResult.contains("0"))	// Data gemt
                  {
                	  strMedlemsnr = strTempnr;
                  	  strKodeord = strTempkode;
                  }
                }
            } else
            if (strText.contains("Fortsæt"))
            {
                String strTempnr = ((EditText)findViewById(R.id.txtMedlemsnr)).getText().toString();
                String strTempkode = ((EditText)findViewById(R.id.txtKodeord)).getText().toString();
                strResult = fnCheckBruger(strTempnr, strTempkode);
                if (strResult.contains("1"))
                {
                    strMedlemsnr = strTempnr;
                    strKodeord = strTempkode;
        		    // Skriv data til kaldende program/intent
        		    Intent data = new Intent();
        		    // Packs the number and password into a URI of the form "//nr//code" for the
        		    // caller; member 42 with code abc gives "//42//abc".
        		    data.setData(Uri.parse("//"+strMedlemsnr+"//"+strKodeord));
        		    // Return data til kaldende program/intent
        		    ActivityBruger.this.setResult(RESULT_OK, data);
        		    // Luk returneret aktivitet
        		    finish();
                }
            }
        }
   };
   
   /**
    * Returns "0" when all four lines were written and the file closed, otherwise "1" together with
    * an error toast. MODE_PRIVATE replaces any earlier contents of bruger.txt.
    */
   private String fnGemBruger(String Medlemsnr, String Kodeord)
   {
	   String strResult = "1";
	   String str = "";
	   // En string med navnet bruger.txt, anvendes som filnavn til at gemme kontodata
	   final String strBrugerFil = "bruger.txt";

	   try
	   {
		   // Åbn filen de data skal gemmes i
		   FileOutputStream fos = openFileOutput(strBrugerFil, Context.MODE_PRIVATE);
		   // Skriv en række variable til filen
		   for(int i = 1; i < 5; i++)
		   {
			   // Lines three and four are written empty, so the file always has four lines in a
			   // fixed order.
			   switch(i)
			   {
			   case 1:	// Medlemsnr
				   str = Medlemsnr+LINE_SEP;
				   break;
			   case 2:	// Kodeord
				   str = Kodeord+LINE_SEP;
				   break;
			   case 3:	// reserveret 1
				   str = ""+LINE_SEP;
				   break;
			   case 4:	// reserveret 2
				   str = ""+LINE_SEP;
			   }
			   // Skriv streng til fil
			   fos.write(str.getBytes());
		   }
		   // Luk filen
		   fos.close();
		   strResult = "0";
		   Toast.makeText(ActivityBruger.this, "Medlemsnr og kode er nu gemt lokalt! Nr="+Medlemsnr, Toast.LENGTH_LONG).show();
	   } 
	   catch (IOException ex)
	   {
		   // Hvis der ikke kunne åbnes en fil, kommer den hertil
		   Toast.makeText(ActivityBruger.this, "Kunne IKKE gemme medlemsnr lokalt!", Toast.LENGTH_LONG).show();
	   }
	   return strResult;
   }
  
   /**
    * Sends a GET request with both values URL-encoded as UTF-8, parses the XML reply and returns
    * the text of the last "string" element, or "" if nothing could be read.
    */
   private String fnCheckBruger(String Medlemsnr, String Kodeord)
   {
	   String strResult = "";

	   try
	   {
		   String Url = "http://www.paddleclub.example/WebService.asmx/CheckBruger?Medlemsnr="
				   +URLEncoder.encode(Medlemsnr, "UTF-8")+"&Kodeord="+URLEncoder.encode(Kodeord, "UTF-8")+"";

		   InputStream in = OpenHttpConnection(Url);
			    
		   Document doc = null;
		   DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		   // Udvid ikke entiteter fra svaret
		   dbf.setExpandEntityReferences(false);
		   try 
		   {
			   DocumentBuilder db = dbf.newDocumentBuilder();
			   // If OpenHttpConnection returned null, parse throws and the generic catch swallows
			   // it, so doc stays null and the method returns "".
			   doc = db.parse(in);
		   } catch (ParserConfigurationException e) {
			   e.printStackTrace();
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
		   if (in != null) in.close();
		   // Intet svar kunne læses
		   if (doc == null) return strResult;
			    
		   doc.getDocumentElement().normalize();
		   NodeList stringElements = doc.getElementsByTagName("string");
			    
		   // When several elements match, each one overwrites the previous result, so the last one
		   // wins.
		   for (int i = 0; i < stringElements.getLength(); i++) 
		   {
			   Node itemNode = stringElements.item(i);
			   if (itemNode.getNodeType() == Node.ELEMENT_NODE) 
			   {
				   strResult = itemNode.getTextContent();
			   }
		   }
	   } 
	   catch (IOException e1) 
	   {
		   // Connection failures surface only as this toast, and the caller still receives "".
		   Toast.makeText(this, e1.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		   e1.printStackTrace();
	   }  
	   return strResult;
   }
   
   /**
    * Follows the same request-and-parse path as fnCheckBruger, but sends only the member number to
    * SendKode and returns whatever text the service replies; the caller shows it between bars.
    */
   private String fnSendKode(String Medlemsnr)
   {
	   String strResult = "";

	   try
	   {
		   String Url = "http://www.paddleclub.example/WebService.asmx/SendKode?Medlemsnr="
				   +URLEncoder.encode(Medlemsnr, "UTF-8")+"";

		   InputStream in = OpenHttpConnection(Url);
			    
		   Document doc = null;
		   DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		   // Udvid ikke entiteter fra svaret
		   dbf.setExpandEntityReferences(false);
		   try 
		   {
			   DocumentBuilder db = dbf.newDocumentBuilder();
			   doc = db.parse(in);
		   } catch (ParserConfigurationException e) {
			   e.printStackTrace();
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
		   if (in != null) in.close();
		   // Intet svar kunne læses
		   if (doc == null) return strResult;
			    
		   doc.getDocumentElement().normalize();
		   NodeList stringElements = doc.getElementsByTagName("string");
			    
		   for (int i = 0; i < stringElements.getLength(); i++) 
		   {
			   Node itemNode = stringElements.item(i);
			   if (itemNode.getNodeType() == Node.ELEMENT_NODE) 
			   {
				   strResult = itemNode.getTextContent();
			   }
		   }
	   } 
	   catch (IOException e1) 
	   {
		   Toast.makeText(this, e1.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		   e1.printStackTrace();
	   }  
	   return strResult;
   }
   
}
