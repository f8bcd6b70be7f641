/*
 * Serves as the app's start screen. It checks the member's stored login against a web service and,
 * only when that check succeeds, wires the booking, my-bookings, news and calendar buttons to
 * launch other activities. fnLoggedIn reads bruger.txt from private storage, creates a blank file
 * through fnGemBruger when none exists, and passes the chosen number and password to
 * fnCheckBruger, which fetches an XML reply through OpenHttpConnection. The member number and
 * password fields are the shared state: fnLoggedIn fills them, onActivityResult can overwrite
 * them, and every launched activity receives them as extras read at click time.
 */
package dk.DalviVan.www;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

	public class DalviVanActivity extends Activity {
	/**
	 * Appended to every line written to bruger.txt; Scanner.nextLine in fnLoggedIn strips the
	 * common line separators again when reading.
	 */
	public static final String LINE_SEP = System.getProperty("line.separator");

	// Brugerdata:
	String strMedlemsnr = "";
	String strKodeord = "";

	// Denne variabel bliver brugt som request-kode ved kald af aktiviteter
	int request_Code = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Kontrollér om bruger allerede er registreret.
		// I givet fald aktiveres knapperne på hovedsiden.
		boolean bRegistered = fnLoggedIn();

		// When the check fails, no listeners are attached, so the four buttons stay on screen but
		// do nothing when pressed.
		if (bRegistered) {
			// *****************************************************************************
			// Åbner siden for bookning.
			// *****************************************************************************
			Button btnBook = (Button) findViewById(R.id.btnBooking);
			// Unlike the other three buttons, this one uses an inline listener and does not test
			// its text before launching.
			btnBook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(".ACTIVITYBOOKINGTID");
					Bundle extras = new Bundle();
					// The fields are read when the button is pressed, not when the listener is
					// created, so credentials changed later by onActivityResult are the ones sent.
					extras.putString("Medlemsnr", strMedlemsnr);
					extras.putString("Kodeord", strKodeord);
					i.putExtras(extras);
					// Every launch in this class uses the same request code, so onActivityResult
					// cannot tell which activity is returning.
					startActivityForResult(i, request_Code);
				}
			});

			// *****************************************************************************
			// Henter personlige bookninger
			// *****************************************************************************
			Button btnMyBookings = (Button) findViewById(R.id.btnMybookings);
			btnMyBookings.setOnClickListener(btnMybookingsListener);

			// *****************************************************************************
			// Henter nyheder
			// *****************************************************************************
			Button btnShownews = (Button) findViewById(R.id.btnShownews);
			btnShownews.setOnClickListener(btnShownewsListener);

			// *****************************************************************************
			// Viser kalender
			// *****************************************************************************
			Button btnShowCalender = (Button) findViewById(R.id.btnShowCalender);
			btnShowCalender.setOnClickListener(btnShowCalenderListener);
		}
	}

	// *****************************************************************************
	// *****************************************************************************
	// Funktion til tjek af om bruger er logget ind
	// *****************************************************************************
	// *****************************************************************************
	private boolean fnLoggedIn() {
		// Returns true only when the server accepts one stored pair; a missing file, empty lines,
		// or an empty or non-matching reply all give false.
		String strTmpnr = "";
		String strTmpkode = "";
		int iCount = 0;
		boolean bResult = false;
		FileInputStream fis = null;
		Scanner scanner = null;
		// Both fields are reset first, so a file with fewer lines leaves the missing values empty
		// rather than holding earlier ones.
		strMedlemsnr = "";
		strKodeord = "";

		try {
			fis = this.openFileInput("bruger.txt");
			scanner = new Scanner(fis);

			// Lines are assigned by position, and only the first four are kept; later lines are
			// consumed and ignored. A file with two lines fills the member pair and leaves the
			// temporary pair empty.
			while (scanner.hasNextLine()) {
				iCount++;
				switch (iCount) {
				case 1:
					strMedlemsnr = scanner.nextLine();
					break;
				case 2:
					strKodeord = scanner.nextLine();
					break;
				case 3:
					strTmpnr = scanner.nextLine();
					break;
				case 4:
					strTmpkode = scanner.nextLine();
					break;
				default:
					scanner.nextLine();
				}
			}

		} catch (FileNotFoundException e) {
			// A missing file is replaced by one with four empty lines. The returned status is not
			// checked, and the fields stay empty, so the check below gives false.
			fnGemBruger();
		} finally {
			// Closing happens in finally, so the file is released whether reading finished or the
			// file was missing; the server check then runs after the scanner is closed.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
				}
			}
			if (scanner != null) {
				scanner.close();
			}

			// Kontrollerer om bruger har logget ind
			if (strTmpnr.length() > 0 && strTmpkode.length() > 0) {
				// Der bliver tjekket ind med midlertidigt kodeord
				if (fnCheckBruger(strTmpnr, strTmpkode).contains("1"))
					bResult = true;
			} else if (strMedlemsnr.length() > 0 && strKodeord.length() > 0) {
				// The permanent pair is tried only when the temporary pair is incomplete. For
				// example, lines "123", "abc", "", "" check 123/abc, while "123", "abc", "9", "x"
				// check only 9/x, with no fallback if that fails.
				if (fnCheckBruger(strMedlemsnr, strKodeord).contains("1"))
					bResult = true;
			}

		}
		return bResult;
	}

	// *****************************************************************************
	// *****************************************************************************
	// Gemmer bruger
	// *****************************************************************************
	// *****************************************************************************

	private String fnGemBruger() {
		String str = "";
		// Starts as the failure code and becomes "0" only after all four lines are written and the
		// stream is closed.
		String strResult = "1"; // 0=Success, 1=Fails

		// *****************************************************************************
		// Skriver tomme brugerdata til fil
		// *****************************************************************************
		String strTmpnr = "";
		String strTmpkode = "";
		try {
			FileOutputStream fos = openFileOutput("bruger.txt",
					Context.MODE_PRIVATE);
			// Writes the lines in the order member number, password, temporary number, temporary
			// password, matching the positions fnLoggedIn reads. All four values are empty here,
			// so the file holds just four line separators.
			for (int i = 1; i < 5; i++) {
				switch (i) {
				case 1:
					str = strTmpnr + LINE_SEP;
					break;
				case 2:
					str = strTmpkode + LINE_SEP;
					break;
				case 3:
					str = strTmpnr + LINE_SEP;
					break;
				case 4:
					str = strTmpkode + LINE_SEP;
					break;
				}
				fos.write(str.getBytes());
			}
			fos.close();
		} catch (IOException e) {
			// Any open, write or close error ends up here, shows a message and returns "1".
			Toast.makeText(this, "Kunne ikke skrive til lager!",
					Toast.LENGTH_LONG).show();
			return strResult;
		}

		strResult = "0";
		return strResult;
	}

	// *****************************************************************************
	// *****************************************************************************
	// Funktion til tjek af brugernummer/kodeord
	// *****************************************************************************
	// *****************************************************************************

	private String fnCheckBruger(String Medlemsnr, String Kodeord) {
		// Returns the text of the reply's string elements, or an empty string when no XML document
		// could be read.
		String strResult = "";
		try {
			Document doc = null;
			// Both values are percent-encoded as UTF-8, so characters such as & or spaces in the
			// password stay inside their query parameter.
			String strURL = "http://www.paddleclub.example/WebService.asmx/CheckBruger?Medlemsnr="
					+ URLEncoder.encode(Medlemsnr, "UTF-8") + "&Kodeord="
					+ URLEncoder.encode(Kodeord, "UTF-8");
			// Receives null when the server answers with any status other than 200; parsing then
			// throws, the exception is printed and doc stays null.
			InputStream in = OpenHttpConnection(strURL);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(in);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The stream is closed only after parsing, because the parser reads from it.
			if (in != null)
				in.close();

			// Intet svar kunne læses
			if (doc == null)
				return strResult;

			doc.getDocumentElement().normalize();
			// Tag i alt der hedder string
			NodeList stringElements = doc.getElementsByTagName("string");
			// Each matching element overwrites the result, so with several string elements only
			// the last one's text is returned. Callers then test that text for the character 1.
			for (int i = 0; i < stringElements.getLength(); i++) {

				Node itemNode = stringElements.item(i);

				if (itemNode.getNodeType() == Node.ELEMENT_NODE) {

					// Her kommer de første beskeder
					strResult = itemNode.getTextContent();
				}
			}
		} catch (IOException e) {
			// Errors from OpenHttpConnection and the encoding step are shown to the user and leave
			// the result empty.
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
		return strResult;
	}

	// *****************************************************************************
	// *****************************************************************************
	// Åbner HTTP-forbindelse
	// *****************************************************************************
	// *****************************************************************************
	private InputStream OpenHttpConnection(String strURL) throws IOException {
		// Sends a GET request and returns the body stream only for status 200; any other status
		// returns null, which callers must expect.
		InputStream inputStream = null;
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();

		// Rejects URLs whose scheme does not give an HTTP connection, such as a file: URL.
		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");

		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			// Redirects are followed by the connection itself, so a 3xx response that ends in a
			// 200 still yields a stream.
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			int response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				inputStream = httpConn.getInputStream();
			}
		} catch (Exception ex) {
			// Every failure while connecting or reading the status is rethrown as one IOException,
			// with this fixed message in place of the original.
			throw new IOException("Error connecting");
		}
		return inputStream;
	}

	// *****************************************************************************
	// *****************************************************************************
	// Menu
	// *****************************************************************************
	// *****************************************************************************

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning true makes the menu show.
		CreateMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuChoice(item);
	}

	private void CreateMenu(Menu menu) {

		// Item ids 0 to 3 are the values MenuChoice switches on, so changing one here means
		// changing it there too.
		MenuItem mnu1 = menu.add(0, 0, 0, "Bruger");
		{
			mnu1.setAlphabeticShortcut('a');
			mnu1.setIcon(R.drawable.ic_launcher);
		}
		MenuItem mnu2 = menu.add(0, 1, 1, "Option 2");
		{
			mnu2.setAlphabeticShortcut('b');
			mnu2.setIcon(R.drawable.ic_launcher);
		}
		MenuItem mnu3 = menu.add(0, 2, 2, "Option 3");
		{
			mnu3.setAlphabeticShortcut('c');
			mnu3.setIcon(R.drawable.ic_launcher);
		}
		MenuItem mnu4 = menu.add(0, 3, 3, "Option 4");
		{
			mnu4.setAlphabeticShortcut('d');
			mnu4.setIcon(R.drawable.ic_launcher);
		}
	}

	private boolean MenuChoice(MenuItem item) {
		boolean bResult = true;

		switch (item.getItemId()) {
		// Only the first item does real work: it opens the user page with the current credentials.
		case 0:
			// Åbner siden for information om brugeren
			Intent i = new Intent(".ACTIVITYBRUGER");
			Bundle extras = new Bundle();
			extras.putString("Medlemsnr", strMedlemsnr);
			extras.putString("Kodeord", strKodeord);
			i.putExtras(extras);
			startActivityForResult(i, request_Code);
			break;

		case 1:
			Toast.makeText(this, "Du valgte Option 2", Toast.LENGTH_LONG).show();
			break;

		case 2:
			Toast.makeText(this, "Du valgte Option 3", Toast.LENGTH_LONG).show();
			break;

		case 3:
			Toast.makeText(this, "Du valgte Option 4", Toast.LENGTH_LONG).show();
			break;
		// Unknown ids return false so the framework can handle the item.
		default:
			bResult = false;

		}
		return bResult;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any activity launched from here returns with this same code, so every RESULT_OK reply is
		// parsed the same way.
		if (requestCode == request_Code) {
			if (resultCode == RESULT_OK) {
				// Retrieve the url from the Intent result

				String strURL = data.getData().toString().replace("//", ";");
				String[] arrResult = strURL.split(";");
				strMedlemsnr = arrResult[1];
				strKodeord = arrResult[2];
				Toast.makeText(this,
						"Medlem=" + strMedlemsnr + ", Kodeord=" + strKodeord,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// *****************************************************************************
	// *****************************************************************************
	// Binding til mine bookninger
	// *****************************************************************************
	// *****************************************************************************
	public View.OnClickListener btnMybookingsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Launches only when the pressed button's text contains the expected label, so
			// changing the button's displayed text also stops it launching.
			Button btn = (Button) v;
			String strButtonText = (String) btn.getText();

			if (strButtonText.contains("Mine bookings")) {
				// Åbner siden for mine bookninger.
				Intent i = new Intent(".ACTIVITYMYBOOKINGS");
				Bundle extras = new Bundle();
				extras.putString("Medlemsnr", strMedlemsnr);
				extras.putString("Kodeord", strKodeord);
				// The "Adresse" extra tells the started activity what to show. This listener and
				// the news listener start the same action and differ only in this value.
				extras.putString("Adresse", "AMinebookninger");
				i.putExtras(extras);
				startActivityForResult(i, request_Code);
			}
		}
	};

	// *****************************************************************************
	// *****************************************************************************
	// Binding til visning af nyheder
	// *****************************************************************************
	// *****************************************************************************
	public View.OnClickListener btnShownewsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			String strButtonText = (String) btn.getText();
			if (strButtonText.contains("Vis nyheder")) {
				// Åbner siden for nyheder.
				Intent i = new Intent(".ACTIVITYMYBOOKINGS");
				Bundle extras = new Bundle();
				extras.putString("Medlemsnr", strMedlemsnr);
				extras.putString("Kodeord", strKodeord);
				extras.putString("Adresse", "AVisnyheder");
				i.putExtras(extras);
				startActivityForResult(i, request_Code);
			}
		}
	};


	// *****************************************************************************
	// *****************************************************************************
	// Binding til visning af kalender
	// *****************************************************************************
	// *****************************************************************************
	public View.OnClickListener btnShowCalenderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			String strButtonText = (String) btn.getText();
			if (strButtonText.contains("Vis kalender")) {
				// Åbner siden for kalender.
				Intent i = new Intent(".ACTIVITYKALENDER");
				Bundle extras = new Bundle();
				extras.putString("Medlemsnr", strMedlemsnr);
				extras.putString("Kodeord", strKodeord);
				extras.putString("Adresse", "AViskalender");
				i.putExtras(extras);
				startActivityForResult(i, request_Code);
			}
		}
	};
}
