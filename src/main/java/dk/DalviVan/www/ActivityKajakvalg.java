/*
 * Lets a member pick a free kayak for a time slot and book it, using a web service that answers in
 * XML. onCreate reads date, time, hours, member number and password from the intent extras into
 * fields, asks fnGetKajakker for the kayaks still free and fills the spinner with them. The
 * spinner listener stores the chosen index in iPos, and the book button passes that kayak to
 * fnReserverKajak and shows the answer in a Toast. Both service calls share OpenHttpConnection and
 * the same DOM parsing steps. The second button opens ActivityMybookings with the member details.
 */
package dk.DalviVan.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityKajakvalg extends Activity 
{	
	/**
	 * Placeholder names, replaced in onCreate by the service result; they stay only when the
	 * activity starts without extras.
	 */
	String[] kajakker = {"Kajak1", "Kajak2", "Kajak3", "Kajak4", "Kajak5"
			, "Kajak6", "Kajak7", "Kajak8", "Kajak9", "Kajak10", "Kajak11", "Kajak12", "Kajak13", "Kajak14"};
	
	/**
	 * Index into kajakker of the spinner's current item, written by the spinner listener and read
	 * by the book button.
	 */
	int iPos = 0;
	
	String strDato;
	String strTid;
	String strTimer;
	String strMedlemsnr;
	String strStartTid;
	String strKodeord;
	String strResult;
	/**
	 * Passed as the request code to startActivityForResult when the bookings view is opened.
	 */
	int request_Code = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activitykajakvalg);		
		
		Bundle extras = getIntent().getExtras(); 

		// Without extras nothing is set up: neither button gets a listener and the spinner gets no
		// adapter.
		if ((extras!=null))
		{
			//get the passed strings
			strDato = extras.getString("Dato");
			strTid = extras.getString("Tid");
			strStartTid = strDato + " " + strTid + ":00";
			strTimer = extras.getString("Timer");
			strMedlemsnr = extras.getString("Medlemsnr");
			strKodeord = extras.getString("Kodeord");
			
			//connect to the button
			Button btnBook= (Button) findViewById(R.id.btnKajakValg);
			//attach listener
			btnBook.setOnClickListener(btnBookListener);
			//connect to the button
			Button btnVisbookings = (Button) findViewById(R.id.btnShowbookings);
			//attach listener
			btnVisbookings.setOnClickListener(btnVisListener);
						
			

			// Application of the Array to the Spinner
			Spinner sp = (Spinner) findViewById(R.id.svKajakker);
			
			//get the kajaks from the webservice
			kajakker = fnGetKajakker(strDato, strTid, strTimer).split(";");
			
			// The service string ends with ";", and String.split drops trailing empty strings, so
			// "Kajak1;Kajak3;" gives two entries, while an empty result (service failure) gives
			// one empty entry.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, kajakker);
			
			sp.setAdapter(adapter);
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		              @Override
		              public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		              {
		                     // Saved so the book listener can index kajakker later; the spinner's
		                     // items are the same array, so the positions match.
		                     iPos = parent.getSelectedItemPosition();
		              }
		              @Override
		              public void onNothingSelected(AdapterView<?> parent)
		              {
		            	  
		              }
		       });

		}

	}
	
	
	public View.OnClickListener btnBookListener = new View.OnClickListener( ) 
	{		
		@Override
		public void onClick(View v) 
		{			
			// Acts only when the button's text holds this label, so a button with other text does
			// nothing.
			if (((String) ((Button) v).getText()).contains("Book valgte kajak")) 
			{
				
				// Rules out a negative index into kajakker.
				if (iPos >= 0)
				{
					//call the web service
					strResult = fnReserverKajak(strMedlemsnr,kajakker[iPos],strDato, strTid, strTimer);
					
					//try to convert to int, an unreadable answer counts as a failed booking
					int iResult;
					// fnReserverKajak returns the text of the answer's string element, or "" when
					// the call or parse fails; "" and any non-numeric text throw here and become
					// -1.
					try
					{
						iResult = Integer.parseInt(strResult);
					}
					catch (NumberFormatException e)
					{
						iResult = -1;
					}

					
					// Only 0 counts as a booking; any other number, for example 1 or the -1 from a
					// failed parse, gives the failure message.
					if (iResult == 0)
					{
						strResult = "Du har BOOKET kajakken: " + kajakker[iPos] + "\n\nFra d. " + strDato + " " + strTid + "\nog " + strTimer + " timer frem!";
					}
					else
					{
						strResult = "Du kunne IKKE få kajakken: " + kajakker[iPos] + "\n\nFra d. " + strDato + " " + strTid + "\nog " + strTimer + " timer frem!";
					}
					
					//show a Toast message
					Toast.makeText(getBaseContext(), strResult, Toast.LENGTH_LONG).show();
					
				}
			}
		}
	};

	public View.OnClickListener btnVisListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{	
			// Same label check as the book button: other button text does nothing.
			if (((String) ((Button) v).getText()).contains("Vis alle bookings")) 
			{
				
				// Implicit intent by action name; ActivityMybookings reads the four extras put
				// below.
				Intent i = new Intent(".ACTIVITYMYBOOKINGS");
				
				//Here we will be passing the Date, Medlemsnr, Kodeord & Adresse
				Bundle extras = new Bundle();
				
				//add data to extras bundle
				extras.putString("Dato", strDato);
				extras.putString("Medlemsnr", strMedlemsnr);
				extras.putString("Kodeord", strKodeord);
				// ActivityMybookings builds its page address from this value plus ".aspx".
				extras.putString("Adresse", "AVisbookninger");
				
				i.putExtras(extras);
				
				//Start the Visbookings Activity
				startActivityForResult(i, request_Code);
				

			}
		}
	};
	
	
	 /**
	  * Opens a GET request that follows redirects and returns the body stream only on HTTP 200;
	  * any other status returns null, which the callers' parse step turns into an empty result.
	  * Any exception while connecting becomes a new IOException("Error connecting"), without the
	  * original cause.
	  */
	 private InputStream OpenHttpConnection(String urlString) 
	    	throws IOException
	    {
	        InputStream in = null;
	        int response = -1;
	                
	        URL url = new URL(urlString); 
	        URLConnection conn = url.openConnection();
	                 
	        // Checked before the try, so a non-HTTP URL fails with its own message rather than
	        // "Error connecting".
	        if (!(conn instanceof HttpURLConnection))                     
	            throw new IOException("Not an HTTP connection");
	        
	        // try to open the connection
	        try
	        {
	            HttpURLConnection httpConn = (HttpURLConnection) conn;
	            httpConn.setAllowUserInteraction(false);
	            httpConn.setInstanceFollowRedirects(true);
	            httpConn.setRequestMethod("GET");
	            httpConn.connect();
	            
	            // try to access the connection
	            response = httpConn.getResponseCode();                 
	            if (response == HttpURLConnection.HTTP_OK) 
	            {
	                in = httpConn.getInputStream();                                 
	            }
	        }
	        catch (Exception e)
	        {
	            throw new IOException("Error connecting");            
	        }
	        
	        //return the Inputstream
	        return in;     
	    }
	
	/**
	 * Asks the service to reserve one kayak for the slot and returns the text of the last string
	 * element in the answer, or "" if nothing could be read; an IOException is also shown in a
	 * Toast.
	 */
	private String fnReserverKajak(String Medlemsnr, String Kajak, String Dato, String Tid, String Timer)
	{
		//setup the url querystring
		String strResult = "";			
		InputStream in = null;
		// The space between date and time is written as %20; Medlemsnr, Dato, Tid and Timer go
		// into the query as given, and only the kayak name is URL-encoded, where a space becomes
		// "+".
		String strTemp = Dato  + "%20" + Tid;
		
		
		try
		{
		    //web service URL
			String url = "http://www.paddleclub.example/WebService.asmx/ReserverKajak?Medlemsnr=";
			url = url + Medlemsnr + "&Kajak=" + URLEncoder.encode(Kajak, "UTF-8") + "&StartTid=" + strTemp + "&Timer=" + Timer;

		    
			//open the http connection with url path
			in = OpenHttpConnection(url);
								    
		    //parse the xml response
		    Document doc = null;
		    DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
		    //refuse DOCTYPE declarations so no external entities are loaded
		    try
		    {
		      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    }
		    catch (ParserConfigurationException e)
		    {
		      // Fallback for a parser that does not support the feature: entity references are
		      // then left unexpanded.
		      dbf.setExpandEntityReferences(false);
		    }
		    DocumentBuilder db;
		    try 
		    {
		      db = dbf.newDocumentBuilder();
		      // With a null stream from a non-200 answer, parse throws IllegalArgumentException,
		      // which the general catch takes, leaving doc null.
		      doc = db.parse(in); 
		    } 
		    catch (ParserConfigurationException e) 
		    {
		      e.printStackTrace();
		    } 
		    catch (Exception e) 
		    { 
		      e.printStackTrace();
		    } 
		    // Closed whether or not parsing succeeded, before the document is read.
		    if (in != null)
		    {
		      in.close();
		    }
		    
		    //nothing could be parsed
		    if (doc == null)
		    {
		      // "" here means no readable answer, which the book listener turns into -1.
		      return strResult;
		    }
		
			// normalise the doc
		    doc.getDocumentElement().normalize();
		   
		    //here we specify the 'tag' to stop at in the xml file
		    NodeList stringElements = doc.getElementsByTagName("string");

		    //loop through the nodes
		    for (int i = 0; i < stringElements.getLength(); i++)
		    {
		    	//get the nodes
		        Node itemNode = stringElements.item(i);
		        
		        if (itemNode.getNodeType() == Node.ELEMENT_NODE)
		        {
		        	// Each string element overwrites the last, so with several the last one wins.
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
	
	/**
	 * Asks the service which kayaks are not booked from the given start for the given hours and
	 * returns their names, each followed by ";", or "" if the call or parse fails.
	 */
	private String fnGetKajakker(String Dato, String Tid, String Timer)
	{
		//setup the url querystring
		String strResult = "";			
		InputStream in = null;
		// Same start-time format as in fnReserverKajak, with the space written as %20.
		String strTemp = Dato  + "%20" + Tid;
		
		
		try
		{
		    //web service URL
			String url = "http://www.paddleclub.example/WebService.asmx/GetKlubKajakNavneNotBooked?StartTid=";
			url = url + strTemp+ "&Timer=" + Timer;
		    
		    //open the http connection with url path
			in = OpenHttpConnection(url);
								    
		    //parse the xml response
		    Document doc = null;
		    DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
		    //refuse DOCTYPE declarations so no external entities are loaded
		    try
		    {
		      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    }
		    catch (ParserConfigurationException e)
		    {
		      dbf.setExpandEntityReferences(false);
		    }
		    DocumentBuilder db;
		    try 
		    {
		      db = dbf.newDocumentBuilder();
		      doc = db.parse(in); 
		    } 
		    catch (ParserConfigurationException e) 
		    {
		      e.printStackTrace();
		    } 
		    catch (Exception e) 
		    { 
		      e.printStackTrace();
		    } 
		    if (in != null)
		    {
		      in.close();
		    }
		    
		    //nothing could be parsed
		    if (doc == null)
		    {
		      return strResult;
		    }
		
			// normalise the doc
		    doc.getDocumentElement().normalize();
		   
		    //here we specify the 'tag' to stop at in the xml file
		    NodeList dataSetElements = doc.getElementsByTagName("DataSet");

		    //loop through the nodes
		    for (int i = 0; i < dataSetElements.getLength(); i++)
		    {
		    	//get the nodes
		        Node itemNode = dataSetElements.item(i);
		        
		        // Only element nodes are read, and those found by tag name always are, so each
		        // DataSet is handled.
		        if (itemNode.getNodeType() == Node.ELEMENT_NODE)
		        {
		        	Element dataSetElement = (Element) itemNode;

		            //here the tag of items to find
		            NodeList kajakElements = dataSetElement.getElementsByTagName("Kajak");
		            
		            // Reset for each DataSet, so with several DataSets only the last one's kayaks
		            // are returned.
		            strResult = "";
		            
		           
		            for (int j = 0; j < kajakElements.getLength(); j++)
		            {
		                Element kajakElement = (Element) kajakElements.item(j);

		                NodeList textNodes = kajakElement.getChildNodes();
		                
		                // Takes the first child node's value, so <Kajak>Kajak3</Kajak> adds
		                // "Kajak3;".
		                strResult += textNodes.item(0).getNodeValue() + ";";
		            }
		        }
		    }
		}

		catch (IOException e1)
		{
		    // Shows the message from OpenHttpConnection, for example "Error connecting", and then
		    // returns whatever was gathered, usually "".
		    Toast.makeText(this, e1.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		    e1.printStackTrace();
		}
		
		return strResult;
	}
	
	
}
