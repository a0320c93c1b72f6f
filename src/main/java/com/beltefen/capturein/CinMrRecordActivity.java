/*
 * Shows a record built from a reflectively reached helper as text and as a QR code, and lets the
 * user print it. onCreate binds the views and reads the cloudPrintOk preference once. onResume
 * runs a static boolean check and then fetchMrRecord, which collects values from the helper
 * (anyUuid, signedUuid, a nonce, a signed message) plus a UTC timestamp and packs them into
 * mrRecString. The static accessors let code outside the class set the QR size and call
 * showQrCode, which draws mrRecString, so fetchMrRecord has to run before it. The print menu
 * renders the layout to a private PNG and hands it to PrintDialogActivity.
 */
package com.beltefen.capturein;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.QrCodeGenerator;
import unnamed.ReflectiveLoader;
import unnamed.PreDrawListener;
import unnamed.NeutralButtonListener;
import unnamed.PrintDialogOkListener;
import unnamed.PositiveButtonListener;

public class CinMrRecordActivity extends ActionBarActivity {
	
	/**
	 * Read only by decodeString, which subtracts these bytes one per character after the first.
	 */
	private static final byte[] encodedBytes = { 88, -9, -102, 105 };
	private static int keyLength = 16;
	private static int decodeIndex = 0;
	private static int decodeSeed = 1;
	/**
	 * Source for the constructor's decoding of tag: byte 5 sets the start value, the start index
	 * and the output length, and later bytes are subtracted one per character.
	 */
	private static final byte[] tagBytes = { 29, -121, 17, -12, -12, 0, 4, 54, 11, 0, -72, 0, 0, 73, -57, -8, 0, 8,
			-5, 7, 55, -53, -12, 2, 62, -52, -9, -3, -6, 17, -12, -2, 9, -5, -6, 69, -61, 7, 4, -17, 4, 63 };
	private static int tagKey = 166;
	
	private ImageView qrImageView;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private int qrWidth;
	private int qrHeight;
	private final String tag;
	private SharedPreferences preferences;
	/**
	 * Result of the helper class's static factory in fetchMrRecord; every later instance call
	 * there is invoked on it, and null marks the whole fetch as failed.
	 */
	private Object mrRecordHelper = null;
	/**
	 * Assigned only on fetchMrRecord's full-success path or in demo mode; showQrCode embeds it
	 * between fixed markers.
	 */
	private String mrRecString = null;
	private final static Logger log = LoggerFactory
			.getLogger(CinMrRecordActivity.class);
	private AlertDialog dialog = null;
	/**
	 * Copy of cloudPrintOk read once in onCreate; onResume shows the reminder dialog while it is
	 * false. The print menu writes the preference but not this field, so the change takes effect
	 * only when the activity is next created.
	 */
	private boolean showGooglePrintAlert = false;

	public CinMrRecordActivity() {
		// decodes the tag string from tagBytes
		byte seed = (byte) tagBytes[5];
		byte seedCopy = (byte) seed;
		int value = 104 - seedCopy * 2;
		int index = 3 - seed * 3;
		int position = 0;
		int length = (byte) seedCopy * 3 + 39;
		byte[] source = tagBytes;
		byte[] decoded = new byte[length];
		int last = length - 1;
		int previous = 0;
		int delta = 0;
		int stepPending;
		// With a non-null source the loop first stores the start value. Each later character is
		// the previous character minus the next source byte, with index advanced before every
		// read, until position reaches length - 1.
		if (source != null) {
			stepPending = 0;
		} else {
			previous = index;
			delta = value;
			stepPending = 1;
		}
		outer: while (true) {
			if (stepPending != 0) {
				value = previous + -delta;
				int counter = decodeSeed + 35;
				decodeIndex = counter % 128;
				int branch = 0;
				int branchReady;
				// decodeSeed is never changed here, so counter is the same on every pass. Both
				// parities store the same value at the same position: the odd path stores it
				// directly, and the even path clears stepPending and re-enters the store branch.
				// Only the route differs, not the result.
				if (counter % 2 == 0) {
					branchReady = 0;
				} else {
					branch = 0;
					branchReady = 1;
				}
				while (true) {
					if (branchReady != 0) {
						switch (branch) {
						case 0:
							index++;
							decoded[position] = (byte) value;
							if (position != last) {
								break;
							}
							break outer;
						case 1:
							stepPending = 0;
							continue outer;
						default:
							branchReady = 0;
							continue;
						}
						break;
					}
					branch = 1;
					branchReady = 1;
				}
			} else {
				index++;
				decoded[position] = (byte) value;
				if (position == last) {
					break;
				}
			}
			previous = value;
			position++;
			delta = source[index];
			stepPending = 1;
		}
		// The (byte[], int) String constructor builds each char from high byte 0 and the low eight
		// bits of a byte, so every character lies in 0 to 255.
		tag = new String(decoded, 0).intern();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.debug("started");
		
		
		setContentView(R.layout.activity_cin_mr_record);

		// initialize text views
		textView1 = (TextView) findViewById(R.id.textView1);
		qrImageView = (ImageView) findViewById(R.id.imageView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);

		
		// Layout has not run when onCreate returns, so the image view has no size yet. qrWidth and
		// qrHeight are instead written later through the static setters, which take the activity
		// as an argument.
		qrImageView.getViewTreeObserver().addOnPreDrawListener(
				new PreDrawListener(this));
		
		preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		showGooglePrintAlert = preferences.getBoolean(
				"cloudPrintOk", false);
		
	}

	@Override
	protected void onPause() {

		super.onPause();
		// if dialog exists and showing, dismiss it
		if (dialog != null && dialog.isShowing()) {

			// Exceptions from dismiss are swallowed so that onPause always completes after
			// super.onPause.
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// dismissed while showing
			}

		}

	}

	@Override
	protected void onResume() {

		// Reflection can throw checked Throwables that onResume cannot declare. Catching Throwable
		// and passing it to sneakyThrow rethrows it unchanged.
		try {
			log.debug("started");
			super.onResume();
			
			boolean isActive;
			try {
				// Method.invoke wraps an exception thrown by the called method in an
				// InvocationTargetException, and rethrowing getCause() passes on the original.
				// Null parameter types select the no-argument method, and the null target makes
				// this a static call.
				isActive = (Boolean) ReflectiveLoader.forName(
						decodeString((short) 0, (byte) 0, (short) 0)).getMethod(
						"\u02cf", null).invoke(null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			
			if (!isActive) {
				log.warn("application is not active");
				finish();
			} else {

				// A null result means some step in fetchMrRecord failed, so the activity closes
				// instead of showing an empty record.
				String mrRecordFetchResult = fetchMrRecord();
				if (mrRecordFetchResult == null) {

					log.warn("failed to retrieve mrRec");
					finish();
					return;

				}

				// The displayed text is the helper's own string returned by fetchMrRecord, which
				// is separate from the request string that showQrCode encodes.
				textView1.setText(mrRecordFetchResult);

				// bring up google print dialog
				if (!showGooglePrintAlert) {

					// if dialog exists and showing, dismiss it
					if (dialog != null && dialog.isShowing()) {
						// Dismissing first stops a repeated resume from stacking a new dialog over
						// one still showing, whose reference the field would otherwise lose.
						dialog.dismiss();
					}

					// build dialog
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							this);
					// Cancelling leaves cloudPrintOk untouched, so the reminder returns on later
					// resumes.
					alertDialogBuilder.setCancelable(true);
					alertDialogBuilder.setPositiveButton(
							"OK",
							new PositiveButtonListener(this));

					alertDialogBuilder.setNeutralButton(getResources().getString(R.string.printHelp),
							new NeutralButtonListener(this));
					
					alertDialogBuilder
							.setTitle(R.string.textPrintDialogTitle);
					alertDialogBuilder
							.setMessage(R.string.textPrintDialogMessage);

					// show dialog for user
					dialog = alertDialogBuilder.create();
					dialog.show();

				}
			}

			log.trace("finished");
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}

	}

	// builds the mr record request string through the reflectively loaded helper
	private String fetchMrRecord() throws Throwable {

		
		log.debug("strarted");

		boolean isError = false;
		String retValue = null;

		Context applicationContext = this.getApplicationContext();

		try {
			// The factory receives the application context rather than the activity. Its result is
			// kept in mrRecordHelper for every instance call below.
			mrRecordHelper = ReflectiveLoader
					.forName(decodeString((short) 0, (byte) 0, (short) 0))
					.getMethod("\u02ca",
							Context.class).invoke(null,
							applicationContext);
		} catch (Throwable e) {
			throw e.getCause();
		}

		if (mrRecordHelper != null) {

			boolean credentialValid;

			try {
				// This has the same name as the factory but no parameters, so getMethod selects a
				// different overload. It is invoked on the helper instance and must return true
				// for anything further to run.
				credentialValid = (Boolean) ReflectiveLoader.forName(
						decodeString((short) 0, (byte) 0, (short) 0))
						.getMethod("\u02ca", null).invoke(
								mrRecordHelper);
			} catch (Throwable e) {
				throw e.getCause();
			}

			if (credentialValid) {

				// check to see if demo mode restricted
				boolean demoModeIsRestricted;

				try {
					demoModeIsRestricted = (Boolean) ReflectiveLoader
							.forName(decodeString((short) 0, (byte) 0, (short) 0))
							.getMethod("\u02bc\u0971", null).invoke(null);
				} catch (Throwable e) {

					throw e.getCause();

				}

				// In demo mode none of the helper getters are called, and a fixed message becomes
				// both the displayed text and mrRecString.
				if (!demoModeIsRestricted) {
						
					String anyUuid = null;
					String signedUuid = null;
					String conversationNonce = null;

					try {
						
						retValue = (String) ReflectiveLoader.forName(
								decodeString((short) 0, (byte) 0, (short) 0))
								.getMethod("\u02be", null).invoke(
										mrRecordHelper);
							
					} catch (Throwable e) {
						throw e.getCause();
					}
					
					// A null result only sets isError and later calls still run, possibly with a
					// null argument. The request is built only if isError stayed false.
					if (retValue == null) {
						isError = true;
						log.error("could not get mrRecord");
					}

					
					try {
						
						anyUuid = (String) ReflectiveLoader.forName(
								decodeString((short) 0, (byte) 0, (short) 0))
								.getMethod("\u141d\u141d", null).invoke(
										mrRecordHelper);
							
					} catch (Throwable e) {
						throw e.getCause();
					}
					
					if (anyUuid == null) {
						isError = true;
						log.error("could not get anyUuid");
					}
					
					try {
						
						// The same value is passed as both arguments.
						signedUuid = (String) ReflectiveLoader.forName(
								decodeString((short) 0, (byte) 0, (short) 0))
								.getMethod("\u02cf", String.class, String.class).invoke(
										mrRecordHelper, anyUuid, anyUuid);
							
					} catch (Throwable e) {
						throw e.getCause();
					}
					
					if (signedUuid == null) {
						isError = true;
						log.error("could not get signedUuidString");
					}

					try {
						
						conversationNonce = (String) ReflectiveLoader.forName(
								decodeString((short) 0, (byte) 0, (short) 0))
								.getMethod("\u02ce\u02ce", null).invoke(
										mrRecordHelper);
							
					} catch (Throwable e) {
						throw e.getCause();
					}
					
					if (conversationNonce == null) {
						isError = true;
						log.error("could not get nonceString");
					}
					
					
					Time now = new Time();
					now.setToNow();
					// TimeZone.getTimeZone returns GMT for an ID it cannot parse, so the time is
					// switched to UTC. The GMT+00:00 fallback applies only if getID returned null.
					String timeZoneId = TimeZone.getTimeZone("-00").getID();
					now.switchTimezone(timeZoneId == null ? "GMT+00:00" : timeZoneId);
					// format3339(false) keeps the time of day, giving an RFC 3339 date-time
					// string.
					String cinTimeString = now.format3339(false);

					if (cinTimeString == null) {

						cinTimeString = "";

					}

					final String operationType = "3";
					String message = null;

					if (!isError) {

						// The five entries reach the helper in this fixed order: identifier, empty
						// field, operation type 3, nonce, timestamp. The operation type and
						// timestamp are also sent again as separate request parameters below.
						ArrayList<String> opParameters = new ArrayList<String>();
						opParameters.add(anyUuid);
						opParameters.add("");
						opParameters.add(operationType);
						opParameters.add(conversationNonce);
						opParameters.add(cinTimeString);

						Object recordToSign = null;

						try {
							
							recordToSign = ReflectiveLoader.forName(
									decodeString((short) 0, (byte) 0, (short) 0))
									.getMethod("\u02cb", String.class,
											ArrayList.class).invoke(
											mrRecordHelper, anyUuid,
											opParameters);
							
						} catch (Throwable e) {
							throw e.getCause();
						}
						
						try {
							
							// The built record is signed by the same two-String method used for
							// signedUuid, with the identifier first, and the result becomes cinms.
							message = (String) ReflectiveLoader.forName(
									decodeString((short) 0, (byte) 0, (short) 0))
									.getMethod("\u02cf", String.class,
											String.class).invoke(
											mrRecordHelper, anyUuid,
											recordToSign);
							
						} catch (Throwable e) {
							throw e.getCause();
						}
					}

					

					if (!isError && message != null) {

						String mtype = null;
						String cinidentifier = null;
						String cinsignedid = null;
						String operationTypeEncoded = null;
						String cinnonce = null;
						String cinmts = null;
						String cinms = null;

						RequestParams requestParams = new RequestParams();
						// encode request parameters

						try {

							// Every field is percent-encoded as ISO-8859-1. The
							// UnsupportedEncodingException branch exists because encode declares
							// it, and it sets isError so mrRecString is left unassigned.
							mtype = URLEncoder.encode(
									"MR3",
									"ISO-8859-1");

							cinidentifier = URLEncoder.encode(anyUuid,
									"ISO-8859-1");
							cinsignedid = URLEncoder.encode(signedUuid,
									"ISO-8859-1");
							URLEncoder.encode("",
									"ISO-8859-1");
							operationTypeEncoded = URLEncoder.encode(
									operationType, "ISO-8859-1");
							cinnonce = URLEncoder.encode(conversationNonce,
									"ISO-8859-1");
							cinmts = URLEncoder.encode(cinTimeString,
									"ISO-8859-1");
							cinms = URLEncoder.encode(message,
									"ISO-8859-1");

						} catch (UnsupportedEncodingException e) {

							log.error(
									"UnsupportedEncodingException: {}",
									e.getMessage());
							isError = true;

						}

						if (!isError) {

							// mrRecString becomes RequestParams' string form of these seven pairs.
							// This is what showQrCode encodes, while retValue stays the helper's
							// own string.
							requestParams
									.put("mtype", mtype);
							requestParams.put("cinidentifier",
									cinidentifier);
							requestParams.put("cinsignedid",
									cinsignedid);
							requestParams.put("cinoptype",
									operationTypeEncoded);
							requestParams
									.put("cinnonce", cinnonce);
							requestParams.put("cinmts", cinmts);
							requestParams.put("cinms", cinms);

							mrRecString = requestParams.toString();

						}
					}
				} else { // demo mode restricted


					log.debug("demo mode restricted");
					mrRecString = "Demo mode restricted";
					retValue = mrRecString;

				}
			}

			else {
				isError = true;
			}

		}

		else {

			isError = true;

		}

		// Any failure nulls the result even if retValue was filled, and onResume then finishes the
		// activity.
		if (isError) {
			retValue = null;
		}

		log.trace(
				"finished, retValue: {}, mrRecString: {}, isError: {}",
				retValue, mrRecString, isError);

		return retValue;

	}

	/**
	 * Renders all of mainMrRecordLayout, not only the QR image, into cinmr.png in the app's
	 * private files directory, and returns whether the write succeeded.
	 */
	private boolean saveQrBitmap() {

		log.debug("started");

		// set text colors to black before image capture
		textView1.setTextColor(Color.BLACK);
		textView2.setTextColor(Color.BLACK);
		textView3.setTextColor(Color.BLACK);
		textView4.setTextColor(Color.BLACK);

		// get the view that should be saved
		View content = findViewById(R.id.mainMrRecordLayout);
		// enable drawing cache for bitmap capture
		content.setDrawingCacheEnabled(true);
		// then capture bitmap from the view
		Bitmap bitmap = Bitmap.createBitmap(content.getDrawingCache());
		// disable drawing cache
		content.setDrawingCacheEnabled(false);

		// delete the old file if it exists for new one to be printed
		File outputFile = null;

		try {

			final String fileName = "cinmr.png";
			outputFile = getApplicationContext()
					.getFileStreamPath(fileName);

		} catch (Exception e) {

			// no old file to get
		}
		// getFileStreamPath and openFileOutput resolve the same name in the same private
		// directory, so this deletes exactly the file about to be rewritten. The print path relies
		// on that and treats the file's existence as a sign that this call wrote it.
		if (outputFile != null && outputFile.exists()) {

			log.trace("cinmr exists, attempting to delete");
			outputFile.delete();

		}

		// attempt to save bitmap
		boolean success = true;
		try {

			final String fileName = "cinmr.png";

			log.trace("about to write to new file");
			FileOutputStream fos;
			// MODE_PRIVATE limits access to this app. The quality value 100 is ignored because PNG
			// is lossless.
			fos = openFileOutput(fileName, Context.MODE_PRIVATE);
			// Use the compress method on the BitMap object to write image to
			// the OutputStream
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();

		} catch (Exception e) {
			log.error("Exception saveToInternalStorage(): {}", e.getMessage());
			success = false;
		}

		log.trace("finished: {}", success);
		return success;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_cin_mr_record, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		try {
			// Handle item selection
			switch (item.getItemId()) {

			case (R.id.menuPrintMr):

				log.debug("menuPrintMr selected");

				boolean demoModeIsRestrictedPrint;
				try {
					demoModeIsRestrictedPrint = (Boolean) ReflectiveLoader
							.forName(decodeString((short) 0, (byte) 0, (short) 0)).getMethod(
									"\u02bc\u0971", null).invoke(null);
				} catch (Throwable e) {
					throw e.getCause();
				}

				// In demo mode a non-cancellable dialog takes the place of printing, and
				// cloudPrintOk is left unchanged.
				if (demoModeIsRestrictedPrint) {

					// build dialog
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							this);
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(
							"OK",
							new PrintDialogOkListener(this));
					// set title
					alertDialogBuilder
							.setTitle(R.string.textDemoExpired);
					// set message
					alertDialogBuilder
							.setMessage(R.string.textDemoNoPrint);
					// create dialog
					dialog = alertDialogBuilder.create();
					// show dialog
					dialog.show();

				} else {

					// The boolean result is ignored; the existence check below decides whether
					// printing starts.
					saveQrBitmap();
					File outputFile = null;

					try {
						outputFile = getApplicationContext()
								.getFileStreamPath("cinmr.png");
					} catch (Exception e) {
						// no old file to get
					}

					// file exists, start print dialog activity
					if (outputFile != null && outputFile.exists()) {
						Uri uri = Uri.fromFile(outputFile);
						Intent printDialogIntent;
						printDialogIntent = new Intent(this,
								PrintDialogActivity.class);

						String generatedFileName = "cinmr.png";
						// The MIME type comes from the fixed name's png extension. If MimeTypeMap
						// has no mapping it is null, and the intent then carries only the Uri.
						String fileExtension = MimeTypeMap
								.getFileExtensionFromUrl(generatedFileName);
						String getMimeType = null;
						if (fileExtension != null) {

							getMimeType = MimeTypeMap.getSingleton()
									.getMimeTypeFromExtension(fileExtension);

						}

						log.trace("getMimeType: {}", getMimeType);

						printDialogIntent.setDataAndType(uri, getMimeType);
						printDialogIntent.putExtra("title",
								"cinmr");
						startActivity(printDialogIntent);

					}

					else {
						log.warn("cinmr file does not exist");
					}

					preferences = PreferenceManager
							.getDefaultSharedPreferences(this);
					SharedPreferences.Editor preferenceEditor = preferences
							.edit();
					// cloudPrintOk is set even when the file was missing and nothing was started.
					// commit writes synchronously, and the flag stops the onResume reminder once
					// the activity is recreated.
					preferenceEditor.putBoolean("cloudPrintOk",
							true);
					preferenceEditor.commit();

				}

				log.trace("finished");

				break;

			case (R.id.menuCancelMr):

				log.debug("menuCancelMr selected");
				getApplicationContext();
				finish();
				break;

			}

			// Every item returns true, including ids neither case matches, so no selection reaches
			// the superclass.
			return true;
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	@Override
	public void onBackPressed() {
		getApplicationContext();
		super.onBackPressed();
	}

	
	/**
	 * Stores the value and returns it unchanged, so a caller can assign and use it in one
	 * expression. Both sizes stay 0 until this and setQrHeight have run, and showQrCode draws with
	 * whatever is stored.
	 */
	public static int setQrWidth(CinMrRecordActivity ref, int input) {
		
		ref.qrWidth = input;
		return input;
	}

	public static int setQrHeight(CinMrRecordActivity ref, int input) {
		
		ref.qrHeight = input;
		return input;
	}

	
	
	/**
	 * Wraps mrRecString between fixed marker fields and draws it at the stored size; if
	 * mrRecString is still null, concatenation inserts the text null. A WriterException is logged
	 * and leaves the image unchanged.
	 */
	public static void showQrCode(CinMrRecordActivity ref) {

		log.debug("started");

		// generate qr code string from mrRecord
		String qrString = "CAPINS;1.0;CINTS;Revoke;CINTE;MRRECS;" + ref.mrRecString
				+ ";MRRECE;";

		// generate QR code using generator
		QrCodeGenerator qrGen = new QrCodeGenerator(qrString, ref.qrHeight,
				ref.qrWidth);
		try {

			ref.qrImageView.setImageBitmap(qrGen.toBitmap());

		} catch (WriterException e) {
			log.error("WriterException: {}", e.getMessage());
		}

		log.trace("finished");
		
	}
	

	/**
	 * These getters expose private state to code outside the class without widening the fields'
	 * access.
	 */
	public static ImageView getQrImageView(CinMrRecordActivity ref) {
		return ref.qrImageView;
	}


	public static SharedPreferences getPreferences(CinMrRecordActivity ref) {
		return ref.preferences;
	}
	
	public static Logger getLogger() {
		return log;
	}

	/**
	 * Builds lengthFactor*4+1 characters: the first is 5568 - 3*seedOffset, and each next one is
	 * the previous minus key[keyLocation], starting at keyOffset*4+4. Every call here passes
	 * zeros, so the result has one character and the loop returns before any key byte is read.
	 */
	private static String decodeString(short seedOffset, byte lengthFactor, short keyOffset) {

		byte[] key = encodedBytes;
		int keyLocation = keyOffset * 4 + 4;
		int decodeValue = 5568 - seedOffset * 3;
		int location = 0;
		int decodeLength = lengthFactor * 4 + 1;
		char[] decodeChars = new char[decodeLength];
		if (key == null) {
			decodeValue = keyLocation + -decodeValue;
			keyLocation++;
		}

		while (true) {
			decodeChars[location++] = (char) decodeValue;

			if (location == decodeLength) {
				return new String(decodeChars);
			}

			decodeValue += -key[keyLocation];
			keyLocation++;
		}

	}

	/**
	 * The cast to T is erased at run time, so the original Throwable is thrown as is. Callers
	 * infer an unchecked T and need no throws clause, and the RuntimeException return type lets
	 * them write throw sneakyThrow(e), though the method never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
