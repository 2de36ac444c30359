package com.elmedor.android.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.Rotate;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.lamerman.FileDialog;
import com.elmedor.android.facebook.FacebookFriendsListActivity;
import com.elmedor.android.facebook.Model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;

public class NotesList extends ListActivity implements
		TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {
	

	// A Critical mean OCR confidence; below this the result is questionable.
	private static final int CRITICAL_MEAN_CONFIDENCE = 50;

	// for logging and debugging.  Should be set to false while releasing the production version.
	private static boolean logEnabled = false;

	/**
	 * This is static, so the mute state is shared by every instance and lasts for the life of the
	 * process.
	 */
	private static boolean mStopUtterance = false;
	// The OCR engine
	private static TessBaseAPI baseApi = new TessBaseAPI();
	
	// The Text to speech(TTS) engine.
	private static final int MY_TTS_ENGINE_READY = 1234;
	/**
	 * This is static so speak and stopSpeaking work without an instance. It is null until the
	 * voice data check passes, and again after onDestroy.
	 */
	private static TextToSpeech mTts;
	private static MenuItem toggleUtteranceMenu;

	private static final String TESSBASE_PATH = Environment.getExternalStoragePublicDirectory("tesseract").getAbsolutePath() + File.separator;
	private static final String TESSDATA_BASE_PATH = TESSBASE_PATH + "tessdata" + File.separator;
	private static final String TRAINING_DATA_FILE = TESSDATA_BASE_PATH + "trainingdata.zip";

    private static File mediaStorageDir = new File( Environment.getExternalStoragePublicDirectory(
			  Environment.DIRECTORY_PICTURES), "readItAloud");
	
	// Version marker file, copied last from the assets.  While it is missing, the asset files are copied again.
	public static final File versionFileName = new File(TESSBASE_PATH + "ver1_1.jpg");
	
	private static final String imagesDirName = mediaStorageDir.getAbsolutePath();
	
	private static int default_PSM = 1;

	/**
	 * COLUMN_INDEX_TITLE depends on this order.
	 */
	private static final String[] PROJECTION = new String[] {
		"_id", "title", "note", };

	private static final String TAG = "NotesList";

	private static final String DEFAULT_LANGUAGE = "eng";
	/**
	 * This index points into PROJECTION: 0 is _id, 1 is title, 2 is note.
	 */
	private static final int COLUMN_INDEX_TITLE = 1;
	public static final int MENU_ITEM_EN_US = Menu.FIRST + 6;
	public static final int MENU_ITEM_EN_UK = Menu.FIRST + 7;
	public static final int MENU_ITEM_DE_DE = Menu.FIRST + 8;
	public static final int MENU_ITEM_FR_FR = Menu.FIRST + 9;
	public static final int MENU_ITEM_IT_IT = Menu.FIRST + 10;
	public static final int MENU_ITEM_SP_SP = Menu.FIRST + 11;
	/**
	 * This menu id is also the request code for the friends list result in onActivityResult.
	 */
	public static final int MENU_ITEM_FACEBOOK_SYNC = Menu.FIRST + 12;
	public static final int MENU_ITEM_DELETE = Menu.FIRST;
	public static final int MENU_ITEM_INSERT = Menu.FIRST + 1;
	/**
	 * This menu id is also the request code for the camera capture result.
	 */
	public static final int MENU_ITEM_INSERT_CAMERA = Menu.FIRST + 3;
	/**
	 * This menu id is also the request code for the file picker result.
	 */
	public static final int MENU_ITEM_INSERT_IMAGE_FILE = Menu.FIRST + 2;
	public static final int MENU_ITEM_TOGGLE_SPEECH = Menu.FIRST + 4;
	public static final int MENU_LANGUAGES = Menu.FIRST + 5;

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

    private File mCurrentCameraImageFileName = null;

    private static SharedPreferences mPrefs;
    
    
    // Facebook application id.
    private static Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    private static AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		Intent intent = getIntent();

		// If no data was given in the intent (because we were started
		// as a MAIN activity), then use our default content provider.
		if (intent.getData() == null) {
			// The data URI must be set before managedQuery, and before every later
			// getIntent().getData() call. All inserts, deletes and edit URIs are built from it.
			intent.setData(NotePad.Notes.CONTENT_URI);
		}

		getListView().setOnCreateContextMenuListener(this);

		// The "modified DESC" sort puts the newest note first. The column order must match
		// PROJECTION, because COLUMN_INDEX_TITLE is read by position.
		Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null,
				null, "modified DESC");

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(
				this, 
				R.layout.noteslist_item, 
				cursor, 
				new String[] { "title" },
				new int[] { android.R.id.text1 });
		setListAdapter(adapter);
		
		// initialize the Text To Speech engine.
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, MY_TTS_ENGINE_READY);

		// Initializing the OCR engine.
		// Initialize API with a language tesseract is trained for.
		try {
			File imagesDir = new File(imagesDirName);
			if (!imagesDir.exists()) {
				imagesDir.mkdirs();
			}
			// These copies run only while the version marker is missing. A failed copy is logged
			// and skipped and does not stop OCR setup.
			String[] testImageFileNames = new String[] { "testImage1.jpg",
					"testImage2.jpg", "testImage3.jpg", "testImage4.jpg", };
			for (String fName : testImageFileNames) {
				try{
					copyFileFromAssets(fName, imagesDirName + File.separator + fName, 0);
				} catch( IOException ioex ){
					Log.e( TAG, "Could not copy " + fName +": " + ioex.getMessage() );
				}
			}
			
			// Copy the zipped training data out of the assets and unpack it.
			try {
				// The order matters. Copying the zip creates the tessdata directory that
				// uncompressFile writes into. The marker is copied last, so if the copy or unpack
				// fails the marker stays missing and every asset is copied again on the next
				// launch.
				copyFileFromAssets("trainingdata.jpg", TRAINING_DATA_FILE, 0);
				uncompressFile(TRAINING_DATA_FILE);
				// Copy the version marker file last.
				copyFileFromAssets(versionFileName.getName(), versionFileName.getAbsolutePath(), 0);
			} catch (IOException ioex) {
				Log.e( TAG, "Could not copy language data eng.traineddata", ioex );
				// Rethrowing skips the marker copy and baseApi.init. The outer catch only logs, so
				// OCR stays uninitialised for this run.
				throw ioex;
			}

			// The path is the parent of tessdata, where Tesseract looks for the language data.
			// DEFAULT_LANGUAGE must match a traineddata file unpacked from the zip.
			baseApi.init(TESSBASE_PATH, DEFAULT_LANGUAGE);
			baseApi.setPageSegMode(default_PSM);

		} catch (Exception ex) {
			Log.w(TAG, "Language data not loaded. OCR will not function: " + ex.getMessage() );
			Log.w(TAG,	"Make sure that you've copied training data to " + TRAINING_DATA_FILE);
		}
		
		
		// Initialize the Facebook related things
	    mPrefs = getPreferences(MODE_PRIVATE);
	    // Log in using the "mPrefs" that are preserved across the "Sessions".
	    String access_token = mPrefs.getString("access_token", null);
	    // A value of 0 means no expiry was stored, so the session keeps whatever expiry the
	    // Facebook object already had.
	    long expires = mPrefs.getLong("access_expires", 0);

	    if(access_token != null) {
	        facebook.setAccessToken(access_token);
	    }
	    if(expires != 0) {
	        facebook.setAccessExpires(expires);
	    }
	    // When no stored token is valid, the login dialog opens on every create. A successful
	    // login stores the token and posts a message to the user's feed.
	    if( !facebook.isSessionValid() ){
	    	final NotesList list = this;
		    facebook.authorize(
		    	this,
		    	new String[] { "create_note", "user_notes", "friends_notes" }, 
		    	new Facebook.DialogListener() {
		    		public void onComplete(Bundle values) {
		    			SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString("access_token", facebook.getAccessToken());
						editor.putLong("access_expires", facebook.getAccessExpires());
						editor.commit();
		    			if( logEnabled )
		    				Log.i( TAG, "Successfully logged in with facebook");
						Bundle params = new Bundle();
						String message = "I am using the Android app sharenote. " +
								"Using this App, you can create notes by taking pictures of pages of your books, newspaper articles, screen shots, perform Optical Character Recognition (OCR) and then read them out using Text To Speech (TTS). " +
								"You can even save the notes on your facebook notes. " +
								"Visit http://play.google.com/store/apps/details?id=com.elmedor.android.notepad for details.";
						params.putString("message", message);
						AsyncFacebookRunner.RequestListener listener = new MyPostRequestListener(list);
						mAsyncRunner.request("/me/feed", params, "POST", listener, "Posting user joining the app message on user's feed");
		    		  }
		
		    		  public void onFacebookError(FacebookError error) {
		    			  showAlertDialog(list, "Failed: " + error.toString(), true );
			  			  // This clears every preference of this activity, not just the two token
			  			  // keys.
			  			  mPrefs.edit().clear().commit();
		    		  }
		
		    		  public void onError(DialogError e) {
		    			  showAlertDialog(list, "Failed: " + e.getMessage(), false );
		    		  }
		
		    		  public void onCancel() {
		    			  showAlertDialog(list, "Failed: " + "User cancelled.", false );
		    		  }
		    	}
		    );
	    }

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so a stored token is refreshed while the app is in use.
		facebook.extendAccessTokenIfNeeded(this, null);
	}

	
	/**
	 * Both branches post to the UI thread, so this can be called from any thread. When showAlert
	 * is true a dialog with OK is shown; otherwise a long Toast is shown.
	 */
	private static void showAlertDialog(final Activity thisActivity, final String message, boolean showAlert) {
		if( showAlert ){
			thisActivity.runOnUiThread(new Runnable() {
			    public void run() {
					 AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
					 AlertDialog alert = builder.setCancelable(true)
							 .setTitle("Facebook Note")
							 .setInverseBackgroundForced(true)
							 .setMessage(message)
						 	 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						  		public void onClick(DialogInterface dialog, int which) {
							 		dialog.dismiss();
							 	}
							 })
							 .create();
					 alert.show();
			    }
			});
		} else {
			thisActivity.runOnUiThread(new Runnable() {
			    public void run() {
					Toast.makeText(thisActivity, message, Toast.LENGTH_LONG).show();
		    	}
			});
		}
	}


	/**
	 * The state object is the label passed to mAsyncRunner.request. It prefixes every message, for
	 * example "Posting note as requested: Message Posted Successfully".
	 */
	private static class MyPostRequestListener implements AsyncFacebookRunner.RequestListener {
		private Activity thisActivity = null;

		public MyPostRequestListener(Activity activity) {
			thisActivity = activity;
		}
		
		public void onComplete(final String response, final Object state) {
			speak(state + ": Message Posted successfully", null );
			showAlertDialog(thisActivity, state + ": Message Posted Successfully", false );
		}
		
		public void onIOException(IOException e, Object state) {
			showAlertDialog(thisActivity, state + ": Failed: " + e.getMessage(), false );
		}
		
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			showAlertDialog(thisActivity, state + ": Failed: " + e.getMessage(), false );
		}
		
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			showAlertDialog(thisActivity, state + ": Failed: " + e.getMessage(), false );
		}
		
		public void onFacebookError(FacebookError e, Object state) {
			showAlertDialog(thisActivity, state + ": Failed: " + e.getMessage(), false );
		}
	}

	/**
	 * Posts asynchronously. The result is reported later through MyPostRequestListener on the
	 * given activity.
	 */
	public static void publishNote(Activity activity, String title, String noteMessage){
		Bundle params = new Bundle();
		params.putString("subject", title  );
		params.putString("message", noteMessage);
		AsyncFacebookRunner.RequestListener listener = new MyPostRequestListener(activity);
		mAsyncRunner.request("/me/notes", params, "POST", listener, "Posting note as requested");
	}
	
	@Override
	protected void onDestroy(){
		// Don't forget to shutdown!
		if( mTts != null ){
			mTts.stop();
	        mTts.shutdown();
	        mTts = null;
		}
		super.onDestroy();
	}


	/**
	 * Unpacks every zip entry directly into TESSDATA_BASE_PATH under its entry name. The directory
	 * must already exist; copying the zip in onCreate creates it. This runs on every onCreate,
	 * even after the marker exists, so the stored zip is unpacked again each time. An entry whose
	 * name leads outside TESSDATA_BASE_PATH stops the unpacking with an IOException.
	 */
	private void uncompressFile(String zipFileName) throws IOException {
		ZipFile zipFile = new ZipFile(zipFileName);
		String tessdataPath = new File(TESSDATA_BASE_PATH).getCanonicalPath() + File.separator;
		Enumeration<? extends ZipEntry> zipEnumeration = zipFile.entries();
		try {
			while (zipEnumeration.hasMoreElements()) {
				ZipEntry zEntry = zipEnumeration.nextElement();
				File outFile = new File(TESSDATA_BASE_PATH + zEntry.getName());
				if (!outFile.getCanonicalPath().startsWith(tessdataPath))
					throw new IOException("Zip entry outside " + TESSDATA_BASE_PATH + ": " + zEntry.getName());
				InputStream zIn = zipFile.getInputStream(zEntry);
				FileOutputStream fOut = new FileOutputStream(outFile);
				copyIn2Out(zIn, fOut);
			}
		} finally {
			zipFile.close();
		}
    }


	/**
	 * Copies until read returns 0 or -1 and returns the byte count. It closes both streams, also
	 * when the copy fails, so callers must not use either stream afterwards.
	 */
	private int copyIn2Out(InputStream zIn, OutputStream fOut) throws IOException {
    	int numBytes = 0;
    	byte[] buff = new byte[4096];
		try {
			while(true){
				int nBytes = zIn.read(buff);
				if( nBytes <= 0 )
					break;
				numBytes += nBytes;
				fOut.write(buff, 0, nBytes);
			}
		} finally {
			fOut.close();
			zIn.close();
		}
		return numBytes;
	}


	/**
	 * Writes the asset to targetFileName and creates missing parent directories. An existing
	 * target is overwritten, because only the version marker is checked. recursionLevel does not
	 * affect the copy.
	 */
	private void copyFileFromAssets(final String assetFileName,
            final String targetFileName, int recursionLevel) throws IOException {
		File targetFile = new File(targetFileName);
		// Nothing is copied once the version marker file is in place.
    	if( !versionFileName.exists() ){
    		Log.i(TAG, "File " + targetFileName + " does not exist. Will be created from assets.");
    		InputStream in = getBaseContext().getAssets().open(assetFileName);
    		// Returns without copying and without an exception, so the caller carries on as if the
    		// copy had worked.
    		if( in == null ){
    			Log.e( TAG, "Could not load resource "+ assetFileName + " from assets.");
    			return;
    		}
    		File parentFile = targetFile.getParentFile();
    		if( !parentFile.exists() )
    			parentFile.mkdirs();
    		final FileOutputStream fOut = new FileOutputStream(targetFileName);
    		int totalBytesRead = copyIn2Out(in, fOut);
    		Log.i( TAG, "Copied resource " + assetFileName + " to file " + targetFileName+", size " + totalBytesRead);
    	}
    }

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// if TTS engine was launced, then let's continute the show.
		if( requestCode == MY_TTS_ENGINE_READY ){
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// success, create the TTS instance
				mTts = new TextToSpeech(getBaseContext(), this);
				mTts.setOnUtteranceCompletedListener(this);
			} else {
				// missing data, install it
				Intent installIntent = new Intent();
				installIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		} 
		// An image file was picked, extract the text out of it with OCR.
		else if (requestCode == MENU_ITEM_INSERT_IMAGE_FILE ) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				String filePath = data.getStringExtra("RESULT_PATH");
				performOcrAndInsertNote(filePath);
			} 
		// A photo was taken, now pick the photo and use OCR to extract the text out of it	
		} else if (requestCode == MENU_ITEM_INSERT_CAMERA) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				// This is only set by getOutputMediaFileUri, when the capture starts. If it is
				// null, the camera result is dropped.
				if( mCurrentCameraImageFileName != null ){
					performOcrAndInsertNote(mCurrentCameraImageFileName.getAbsolutePath());
				}
			} 
		} else if (MENU_ITEM_FACEBOOK_SYNC == requestCode) {
			// SELECTED_ITEMS must be an ArrayList of Model. Only entries marked selected get a
			// notes request, one request per friend.
			if( data != null && (resultCode == RESULT_OK) ){
				@SuppressWarnings("unchecked")
				ArrayList<Model> list = (ArrayList<Model>) data.getSerializableExtra("SELECTED_ITEMS");
				if( logEnabled) Log.i( TAG, list.toString());
				for( Model m: list ){
					if( m.isSelected() ){
						String id = m.getId();
						String request = "/" + id + "/notes";
						final NotesList notesList = this;
						AsyncFacebookRunner.RequestListener listener = new AsyncFacebookRunner.RequestListener() {
							public void onComplete(final String response, final Object state) {
								if( logEnabled )
									Log.i( TAG, "response("+response.length()+"): " + response );
								try {
									JSONArray returnedObject = Util.parseJson(response).getJSONArray("data");
									showAlertDialog(notesList, returnedObject.length() + " Notes retrieved for " + state, false);
									for( int i = 0 ; i < returnedObject.length() ; i ++ ){
										String subject = returnedObject.getJSONObject(i).getString("subject");
										String message = returnedObject.getJSONObject(i).getString("message");
										String from = returnedObject.getJSONObject(i).getJSONObject("from").getString("name");
										ContentValues values = new ContentValues();
										subject = cleanString(unescape(subject));
										message = cleanString(unescape(message));
										if( logEnabled ){
											Log.i( TAG, "Inserting note: subject: " + subject + ", message: " + message );
										}
										// The title is the subject followed by the author name in
										// parentheses, e.g. subject "Trip" from "X" gives
										// "Trip(X)". Each note is inserted again on every sync;
										// nothing here checks for an existing copy.
										values.put("title",	subject + "(" + from + ")");
										values.put("note", message);
										notesList.getContentResolver().insert(getIntent().getData(), values);
									}
								} catch( FacebookError e ){
									showAlertDialog(notesList, "FB Error" + e, false);
									Log.i( TAG, "FB Error", e);
								} catch( JSONException e ){
									showAlertDialog(notesList, "parsing Error" + e, false);
									Log.i( TAG, "JSON parsing Error", e);
								}
							}
							// Only a successful response is handled. The failure callbacks do
							// nothing.
							public void onIOException(IOException e, Object state) {}
							public void onFileNotFoundException(FileNotFoundException e, Object state) {}
							public void onMalformedURLException(MalformedURLException e, Object state) {}
							public void onFacebookError(FacebookError e, Object state) {}
						};
						mAsyncRunner.request( request, new Bundle(), "GET", listener, m.getName() + "(" + request + ")");
					}
				}
			}
		}
	    // Every result is passed on, so the Facebook object can pick out the one from its own
	    // authorize request.
	    facebook.authorizeCallback(requestCode, resultCode, data);
	}


	public void performOcrAndInsertNote(String filePath) {
		try {
			// The mode is left set on the shared baseApi for later calls.
			String fullText = getTextFromImageFile(filePath, default_PSM );

			if (fullText != null && fullText.trim().length() != 0) {
				ContentValues values = new ContentValues();
				// The title ends at the first line break or period, whichever comes first.
				int titleEndPosition = fullText.indexOf('\n');
				int dotPosition = fullText.indexOf('.');
				// A period before the first line break wins. For example, "Hi there. Bye\nNext"
				// gives the title "Hi there".
				if( titleEndPosition == -1 || (dotPosition != -1 && dotPosition < titleEndPosition) ){
					titleEndPosition = dotPosition;
				}
				// With no line break and no period, the title is the first 30 characters, or the
				// whole text if it is shorter. A text starting with "." or "\n" yields an empty
				// title, and the file path is used instead.
				if( titleEndPosition == -1 )
					titleEndPosition = Math.min(30, fullText.length());
				String title = fullText.substring(0, titleEndPosition);
				if( title.trim().length() == 0 )
					title = filePath;
				
				values.put("title",	title);
				values.put("note", fullText);

				getContentResolver().insert(getIntent().getData(), values);
			}
		} catch (Exception ex) {
			Log.e( TAG, "Error in processing " + filePath, ex );
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		toggleUtteranceMenu = menu
				.add(Menu.NONE, MENU_ITEM_TOGGLE_SPEECH, Menu.NONE,
						mStopUtterance ? R.string.menu_enable_speech : R.string.menu_disable_speech).setShortcut('3',	'a').setIcon(android.R.drawable.ic_btn_speak_now);

		menu.add(Menu.NONE, MENU_ITEM_INSERT_IMAGE_FILE, Menu.NONE, R.string.menu_insert_image_file).setShortcut('4', 
				'b').setIcon(android.R.drawable.ic_menu_add);
		
		// Lauching Camera "activity"
		menu.add(Menu.NONE, MENU_ITEM_INSERT_CAMERA, Menu.NONE, R.string.menu_insert_camera).setShortcut('5', 
				'c').setIcon(android.R.drawable.ic_menu_add);

		// Inserting new note manually
		menu.add(Menu.NONE, MENU_ITEM_INSERT, Menu.NONE, R.string.menu_insert)
				.setShortcut('6', 'd').setIcon(android.R.drawable.ic_menu_add);

		// Syncing with facebook: reading notes from friends
		menu.add(Menu.NONE, MENU_ITEM_FACEBOOK_SYNC, Menu.NONE, R.string.sync_facebook).setShortcut('7', 'f');

		// Languages for the text to speech engine.
		SubMenu languagesMenu = menu.addSubMenu(Menu.NONE, MENU_LANGUAGES, Menu.NONE, R.string.menu_languages);
		languagesMenu.add(Menu.NONE, MENU_ITEM_EN_US, Menu.NONE, R.string.menu_en_us);
		languagesMenu.add(Menu.NONE, MENU_ITEM_EN_UK, Menu.NONE, R.string.menu_en_uk);
		languagesMenu.add(Menu.NONE, MENU_ITEM_DE_DE, Menu.NONE, R.string.menu_de_de);
		languagesMenu.add(Menu.NONE, MENU_ITEM_FR_FR, Menu.NONE, R.string.menu_fr_fr);
		languagesMenu.add(Menu.NONE, MENU_ITEM_IT_IT, Menu.NONE, R.string.menu_it_it);
		languagesMenu.add(Menu.NONE, MENU_ITEM_SP_SP, Menu.NONE, R.string.menu_sp_sp);

		// Alternative actions available for the list of notes.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions( Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, NotesList.class), null, intent, 0, null );

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// When the list is empty, the alternative actions group is removed instead of being built
		// for a selection.
		final boolean haveItems = getListAdapter().getCount() > 0;

		// If there are any notes in the list (which implies that one of
		// them is selected), then we need to generate the actions that
		// can be performed on the current selection.  This will be a combination
		// of our own specific actions along with any extensions that can be
		// found.
		if (haveItems) {
			// This is the selected notes.
			Uri uri = ContentUris.withAppendedId(getIntent().getData(),	getSelectedItemId());

			// let's see what alternative actions are available for this note that is selected.
			Intent[] specifics = new Intent[1];
			specifics[0] = new Intent(Intent.ACTION_EDIT, uri);
			MenuItem[] items = new MenuItem[1];

			// Search for, and populate the menu with acceptable offered actions
			Intent intent = new Intent(null, uri);
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			menu.addIntentOptions( Menu.CATEGORY_ALTERNATIVE, 0, 0,
					null, specifics, intent, 0, items);

			if (items[0] != null) {
				// Setting the shortcut for the action:
				items[0].setShortcut('1', 'e');
			}

		} else {
			// No items, so no options being selected to perform any operation
			menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case MENU_ITEM_INSERT:
			// Launch activity to insert a new item
			startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
			break;
		// Opening up the image from file
		case MENU_ITEM_INSERT_IMAGE_FILE:
			Intent intentFile = new Intent( getBaseContext(), FileDialog.class);
			intentFile.putExtra("START_PATH", imagesDirName );
			intentFile.putExtra("CAN_SELECT_DIR", false );
			intentFile.putExtra("SELECTION_MODE", 1 );
			intentFile.putExtra("FORMAT_FILTER", new String[] {"tiff", "png", "jpg", "jpeg", "bmp", "gif" } );
			startActivityForResult(intentFile, MENU_ITEM_INSERT_IMAGE_FILE);
			break;
		// Taking the photo using camera
		case MENU_ITEM_INSERT_CAMERA:
	        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // create a file to save the image
	        Uri fileUri = getOutputMediaFileUri( imagesDirName, MEDIA_TYPE_IMAGE);
	        intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
	        // start the image capture Intent
	        startActivityForResult(intentCapture, MENU_ITEM_INSERT_CAMERA);
			
			break;
			    
		case MENU_ITEM_TOGGLE_SPEECH:
			toggleStopUtterance();
			break;

		case MENU_ITEM_FACEBOOK_SYNC:
			syncNotesWithFacebook();
			break;
			
		case MENU_LANGUAGES: break;
    
		case MENU_ITEM_EN_US: {
			// change the langauge of the text to speech....
			if( mTts!= null && 
					mTts.isLanguageAvailable(Locale.US) != TextToSpeech.LANG_MISSING_DATA && 
					mTts.isLanguageAvailable(Locale.US) != TextToSpeech.LANG_NOT_SUPPORTED ){
				mTts.setLanguage(Locale.US);
			}
			break;
		}
		
		case MENU_ITEM_EN_UK: {
			if( mTts!= null && 
					mTts.isLanguageAvailable(Locale.UK) != TextToSpeech.LANG_MISSING_DATA && 
					mTts.isLanguageAvailable(Locale.UK) != TextToSpeech.LANG_NOT_SUPPORTED ){
				mTts.setLanguage(Locale.UK);
			}
			break;
		}
		case MENU_ITEM_DE_DE: {
			if( mTts!= null && 
					mTts.isLanguageAvailable(Locale.GERMANY) != TextToSpeech.LANG_MISSING_DATA && 
					mTts.isLanguageAvailable(Locale.GERMANY) != TextToSpeech.LANG_NOT_SUPPORTED ){
				mTts.setLanguage(Locale.GERMANY);
			}
			break;
		}
		case MENU_ITEM_FR_FR: {
			if( mTts!= null 
					&& mTts.isLanguageAvailable(Locale.FRANCE) != TextToSpeech.LANG_MISSING_DATA 
					&& mTts.isLanguageAvailable(Locale.FRANCE) != TextToSpeech.LANG_NOT_SUPPORTED ){
				mTts.setLanguage(Locale.FRANCE);
			}
			break;
		}
		case MENU_ITEM_IT_IT: {
			if( mTts!= null 
					&& mTts.isLanguageAvailable(Locale.ITALY) != TextToSpeech.LANG_MISSING_DATA 
					&& mTts.isLanguageAvailable(Locale.ITALY) != TextToSpeech.LANG_NOT_SUPPORTED ){
				mTts.setLanguage(Locale.ITALY);
			}
			break;
		}
		case MENU_ITEM_SP_SP: {
			Locale l_SP = new Locale( "spa", "ESP" );
			if( mTts!= null && 
					mTts.isLanguageAvailable(l_SP) != TextToSpeech.LANG_MISSING_DATA && 
					mTts.isLanguageAvailable(l_SP) != TextToSpeech.LANG_NOT_SUPPORTED ){
				mTts.setLanguage(l_SP);
			}
			break;
		}
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	
    private void syncNotesWithFacebook() {
		AsyncFacebookRunner.RequestListener listener = new AsyncFacebookRunner.RequestListener() {
			public void onComplete(final String response, final Object state) {
		    	NotesList.speak("Friends data retrieved from facebook", null);
		    	Intent intent = new Intent( getBaseContext(), FacebookFriendsListActivity.class);
		    	intent.putExtra("INPUT_LIST_JSON", response);
		    	startActivityForResult(intent, MENU_ITEM_FACEBOOK_SYNC);
			}
			public void onIOException(IOException e, Object state) {}
			public void onFileNotFoundException(FileNotFoundException e, Object state) {}
			public void onMalformedURLException(MalformedURLException e, Object state) {}
			public void onFacebookError(FacebookError e, Object state) {}
		};
		mAsyncRunner.request("/me/friends", new Bundle(), "GET", listener, "/me/friends");
	}
    
    // unescapes java string
    public static String unescape(String str) {
       int i=0, len=str.length();
       char c;
       StringBuffer outBuffer = new StringBuffer(len);

       while (i < len){
          c = str.charAt(i++);
          if (c == '\\' && i<len) {
             c = str.charAt(i++);

             if (c == 'u' && i + 4 <= len && str.substring(i, i+4).matches("[0-9a-fA-F]{4}")) {
                c = (char) Integer.parseInt(str.substring(i, i+4), 16);
                i += 4;
             } 
          } 
          outBuffer.append(c);
       } 
       return outBuffer.toString();
    }


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// Get the info on which item was selected
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e(TAG, "bad menuInfo", e);
			return;
		}

		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);

		if (cursor == null) {
			// For some reason the requested item isn't available, do nothing
			return;
		}

		// Setup the menu header
		menu.setHeaderTitle(cursor.getString(COLUMN_INDEX_TITLE));

		// Add a menu item to delete the note
		menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_delete);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// Get the info on which item was selected
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e(TAG, "bad menuInfo", e);
			return false;
		}

		switch (item.getItemId()) {
		// info.id is the row _id from the cursor, so the delete URI targets exactly that note.
		case MENU_ITEM_DELETE: {
			// Delete the note that the context menu is for
			Uri noteUri = ContentUris.withAppendedId(getIntent().getData(),
					info.id);
			getContentResolver().delete(noteUri, null, null);
			return true;
		}
		}

		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), id);

		String action = getIntent().getAction();
		// For pick and get-content callers the note URI is returned as the result. Every other
		// action opens the editor.
		if (Intent.ACTION_PICK.equals(action)
				|| Intent.ACTION_GET_CONTENT.equals(action)) {
			// The caller is waiting for us to return a note selected by
			// the user.  The have clicked on one, so return it now.
			setResult(RESULT_OK, new Intent().setData(uri));
		} else {
			// Launch activity to view/edit the currently selected item
			startActivity(new Intent(Intent.ACTION_EDIT, uri));
		}
	}

	/**
	 * The status is not checked. Speech starts only if mTts has already been assigned, and
	 * QUEUE_FLUSH drops anything queued before it.
	 */
	public void onInit(int status) {
		if (mTts != null) {
			mTts.setLanguage(Locale.US);
			String myText1 = "Speaking notepad... \u0930\u0935\u093f.";
			String myText2 = "Click on any note to speak it out.";
			mTts.speak(myText1, TextToSpeech.QUEUE_FLUSH, null);
			mTts.speak(myText2, TextToSpeech.QUEUE_ADD, null);
		}
	}



	public static boolean isOnMute(){
		return mStopUtterance;
	}
	

	/**
	 * A non-null locale stays set on the engine for later calls. The text is queued after any
	 * current speech. Nothing is spoken while speech is turned off.
	 */
	public static void speak( String text, Locale locale ){
		if( mStopUtterance )
			return;
		if( mTts != null ){
			if( locale != null )
				mTts.setLanguage(locale);
			mTts.speak(text, TextToSpeech.QUEUE_ADD, null);
		} else {
			Log.w( TAG, "Can not speak at the moment. The TTS engine is not initialized" );
		}
	}

	/**
	 * Needs onCreateOptionsMenu to have run, since it retitles toggleUtteranceMenu. Turning speech
	 * off also stops anything queued.
	 */
	public static void toggleStopUtterance() {
		mStopUtterance = !mStopUtterance;
		toggleUtteranceMenu
				.setTitle(mStopUtterance ? R.string.menu_enable_speech
						: R.string.menu_disable_speech);
		if (mStopUtterance && mTts!=null )
			mTts.stop();
	}
	
	public static void stopSpeaking(){
		if( mTts != null )
			mTts.stop();
	}

	public void onUtteranceCompleted(String uttId) {
	}

	/**
	 * Throws when the file is missing or unreadable. Returns null when decoding fails or any later
	 * step throws.
	 */
	public static String getTextFromImageFile( String filePath, int mode ) throws IOException {
		
		File f = new File(filePath);
		if (!f.exists())
			throw new FileNotFoundException(f.getAbsolutePath() + " not found.");
		if (!f.canRead())
			throw new IOException(f.getAbsolutePath() + " is does not have read permission.");
		
		
		// The mode is set on the single static engine, so it stays in effect for every later call.
		baseApi.setPageSegMode(mode);
		try {
			
			// Rotate the image upright according to its EXIF orientation.
			
			ExifInterface exif = new ExifInterface(filePath);
			// Only the 90, 180 and 270 orientations rotate the image. Every other value, including
			// a missing tag, leaves the angle at 0.
			int exifOrientationId = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			int imageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0 );
			int imageLength = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0 );
			if(logEnabled) Log.i( TAG, "Orientation: " + orientation + ", width: " + imageWidth + ", length: " + imageLength );
			
			int rotateAngle = 0;
			switch( exifOrientationId ){
				case ExifInterface.ORIENTATION_ROTATE_90: rotateAngle = 90; break;
				case ExifInterface.ORIENTATION_ROTATE_180: rotateAngle = 180; break;
				case ExifInterface.ORIENTATION_ROTATE_270: rotateAngle = 270; break;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// leptonica reads the bitmap as ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			// BitmapFactory returns null for files it cannot decode, such as the tiff files the
			// picker allows.
			if( myBitmap == null)
				return null;
			Pix image = ReadFile.readBitmap(myBitmap);
			myBitmap.recycle();
			if( image == null )
				return null;
			
			if( rotateAngle != 0 ){
				if(logEnabled) Log.i( TAG, "Rotating the image by " + rotateAngle + " degrees.");
				// The unrotated Pix is recycled once the rotated copy replaces it. From here on
				// only upRight is used.
				Pix upRight = Rotate.rotate(image, rotateAngle);
				image.recycle();
				image = upRight;
			}

			baseApi.setImage(image);
			String text = baseApi.getUTF8Text();
			int meanConfidence = baseApi.meanConfidence();
			image.recycle();

			speak( "OCR Complete: mean accuracy: " + meanConfidence, null );

			// Text below the threshold is still returned; the low score is only logged as a
			// warning.
			if (meanConfidence < CRITICAL_MEAN_CONFIDENCE) {
				Log.w( TAG, "OCR confidence: " + meanConfidence );
			} else {
				if(logEnabled) Log.i( TAG, "OCR confidence: " + meanConfidence );
			}

			return text;
		} catch (Exception ex) {
			Log.i( TAG, "Error in extracting text from image.", ex);
		}
		return null;
		
	}

	
	/** Create a file Uri for saving an image or video */
    private Uri getOutputMediaFileUri(String createNewInDirectory, int type){
          // The chosen file is kept in this field so the camera result handler can find it. It
          // holds only the most recent capture.
          mCurrentCameraImageFileName = getOutputMediaFile(createNewInDirectory, type);
          return Uri.fromFile(mCurrentCameraImageFileName);
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile( String createNewInDirectory, int type){
        // To be safe, you should check that the SDCard is mounted
          // using Environment.getExternalStorageState() before doing this.

          File mediaFile = null;
          // Create a media file name
          String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
          // Names are timestamped to the second, as IMG_yyyyMMdd_HHmmss.jpg. Two captures within
          // one second get the same name. Any type other than image or video gives null.
          if (type == MEDIA_TYPE_IMAGE){
                mediaFile = new File(createNewInDirectory + File.separator +
                          "IMG_"+ timeStamp + ".jpg");
          } else if(type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(createNewInDirectory + File.separator +
                          "VID_"+ timeStamp + ".mp4");
          } else {
                return null;
          }

          return mediaFile;
    }

    /**
     * Turns closing paragraph, div and break tags into newlines and opening p and div tags into
     * spaces, then unescapes. For example, "<p>a</p>" becomes " a\n". The caller unescapes first
     * as well, so the text passes through unescape twice.
     */
    public static String cleanString( String originalString ){
		return unescape(originalString.replace("<p>", " ").replace("</p>", "\n").replace("<div>", " ").replace("</div>", "\n").replace("<br>", "\n").replace("<br/>", "\n").replace("<br />", "\n"));
	}
}
