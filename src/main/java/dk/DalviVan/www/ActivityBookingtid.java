/*
 * Lets the user choose a tour date and a from/to hour, works out the number of hours, and starts
 * the activity registered for the ".ACTIVITYKAJAKVALG" action. It passes along the date, start
 * time and hours, plus the member number and password received from the caller. The spinner
 * listeners store the chosen times in fields, and the button listener reads those fields later, so
 * the button relies on both spinners having reported a selection. A result that comes back under
 * request_Code is shown as a toast of its data URI.
 */
package dk.DalviVan.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Formatter;

public class ActivityBookingtid extends Activity 
{
	DatePicker		dpDato;
	String			strFraKl,
					strTilKl,
					strMedlemsnr, 
	                strKodeord; 
	/**
	 * Each start time at index i is one hour before the end time at the same index in TilKl, so
	 * the two spinners together cover 08:00 to 22:00 in one-hour steps.
	 */
	String[]		FraKl = {"08:00","09:00","10:00","11:00","12:00","13:00","14:00","15:00",
			                   "16:00","17:00","18:00","19:00","20:00","21:00"};
	String[]		TilKl = {"09:00","10:00","11:00","12:00","13:00","14:00","15:00","16:00",
			                   "17:00","18:00","19:00","20:00","21:00","22:00"};
	/**
	 * Both spinner listeners write this field, and it holds whichever one fired last, so it is
	 * only a temporary index and not a lasting selection.
	 */
	int 			iPos = 0;
	// requestCode instructs us which intent sent the result
	int 			request_Code = 1;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitybookingtid);

        // Modtag parametre fra foregående aktivitet
        Bundle extras = getIntent().getExtras(); 
        // Without extras no listener is attached and dpDato stays null, so the screen is shown but
        // its button does nothing.
        if (extras != null)
		{
          strMedlemsnr = extras.getString("Medlemsnr");
          strKodeord = extras.getString("Kodeord");
          
          Button btnFind = (Button)findViewById(R.id.btnFindLedigeKajakker);
          btnFind.setOnClickListener(btnListener);

          Spinner spFra = (Spinner) findViewById(R.id.spFraKl);
          ArrayAdapter<String> adapterFra = new ArrayAdapter<String>
        		  (this, android.R.layout.simple_spinner_item, FraKl);
          spFra.setAdapter(adapterFra);
          spFra.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    	  {
              public void onItemSelected(
                      AdapterView<?> parent, View view, int position, long id) 
              {
                  iPos = parent.getSelectedItemPosition();
                  // The adapter is built from the same FraKl array, so the reported position
                  // indexes it directly.
                  strFraKl = FraKl[iPos];
              }
              public void onNothingSelected(AdapterView<?> parent) { }
    	  }); 

          Spinner spTil = (Spinner) findViewById(R.id.spTilKl);
          ArrayAdapter<String> adapterTil = new ArrayAdapter<String>
        		  (this, android.R.layout.simple_spinner_item, TilKl);
          spTil.setAdapter(adapterTil);
          spTil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    	  {
              public void onItemSelected(
                      AdapterView<?> parent, View view, int position, long id) 
              {
                  iPos = parent.getSelectedItemPosition();
                  strTilKl = TilKl[iPos];
              }
              public void onNothingSelected(AdapterView<?> parent) { }
    	  });
          
          dpDato = (DatePicker)findViewById(R.id.dpTurDato);
		}
    }
    
    /**
     * Only results for request_Code that carry RESULT_OK are shown, and the toast reads the
     * returned Intent's data URI.
     */
    public void onActivityResult(
    		int requestCode, // The request code originally supplied to startActivity()
    		int resultCode,  // The integer result code returned by the child activity through its setResult()
    		Intent data)     // An Intent, which can return result data to the caller (various data can be 
                             // attached to Intent "extras")
    {  
        if (requestCode == request_Code)
        {  
            if (resultCode == RESULT_OK)
            {  
                Toast.makeText(ActivityBookingtid.this, data.getData().toString(), Toast.LENGTH_LONG).show();
            }  
        }  
    }
    
    private View.OnClickListener btnListener = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
            /* here to tell which button triggered the event*/    
        	String strText = (String)((Button)v).getText();
        	Formatter fmt1;
        	Formatter fmt2;

            // The click is routed by the button's caption, so the text of btnFindLedigeKajakker
            // must contain this phrase.
            if (strText.contains("Find ledige kajakker"))
            {
            	// Læs data for den valgte turdag i datepicker komponenten
            	fmt1 = new Formatter();
            	// DatePicker months count from 0, hence the +1; day 5 with month index 2 gives
            	// "05-03-" followed by the four-digit year.
            	String strDato = fmt1.format("%02d-%02d-%04d", dpDato.getDayOfMonth(), dpDato.getMonth()+1, 
            			dpDato.getYear()).toString();
            	
                // Vis den valgte turdag samt klokkeslæt i en pop-up
            	String strTid = strFraKl;
			    // The first two characters of "HH:00" are the hour, so "08:00" gives 8 and "11:00"
			    // gives 11.
			    int iFra = Integer.parseInt(strFraKl.substring(0, 2));
			    int iTil = Integer.parseInt(strTilKl.substring(0, 2));
				// Beregn timetallet
			    int iTimer = iTil-iFra;
            	fmt2 = new Formatter();
            	String strTimer = fmt2.format("%02d", iTimer).toString();
            	Toast.makeText(
            			getBaseContext(), 
            			"Valgt start: "+strDato+"  "+strTid+"\n"+
            			"Valgt timer: "+strTimer, 
            			Toast.LENGTH_LONG).show();

				// The Intent is resolved by its action name, so the target activity must declare
				// exactly this action.
				Intent i = new Intent(".ACTIVITYKAJAKVALG");
				Bundle extras = new Bundle();
				extras.putString("Dato", strDato);
				extras.putString("Tid", strTid);
				extras.putString("Timer", strTimer);
				extras.putString("Medlemsnr", strMedlemsnr);
				extras.putString("Kodeord", strKodeord);

				i.putExtras(extras);
				// Passing request_Code here is what lets onActivityResult recognise the reply.
				startActivityForResult(i, request_Code);
            }
        }
   };
   
}
