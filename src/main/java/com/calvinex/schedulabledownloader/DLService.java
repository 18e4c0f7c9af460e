/*
 * Runs one scheduled download per intent. It reads the URL, target folder, naming mode, same-name
 * policy and log settings from the intent extras, and derives the local file name. It can append a
 * time-stamped STARTED line to the Logtext table and trim that table to the configured line count.
 * If the target file exists, it deletes it, renames the target with a time stamp, or skips the
 * download. Otherwise it hands the request to the system DownloadManager and sends a media scanner
 * broadcast for the target file.
 */
package com.calvinex.schedulabledownloader;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.Calendar;

/**
 * IntentService queues incoming intents and handles them one at a time on a worker thread,
 * stopping itself once the queue is empty.
 */
public class DLService extends IntentService {
    public DLService() {
        super("DLService");
    }
	/**
	 * These fields are set anew for every intent; file may be replaced by the suffixed name before
	 * it becomes the destination.
	 */
	DownloadManager downloadmanager;
    Uri uri;
    File file;
    Long reference;
    
	@Override
    protected void onHandleIntent(Intent intent) {
		
    	int intAlmRCD;
    	int intIntentId;
    	String strDownloadpath;
    	String strSamename;
    	String strNotification;
    	String strUrl;
   		String strFileNameMode;
   		String strFilename;
   		String strLog;
   		int intMaxlines;
   		boolean blActivateService;

   		/* 各種パラメーター取得 */
   		intAlmRCD = intent.getIntExtra("ALM_RCD",0);
   		intIntentId = intent.getIntExtra("intentId", 0);
   		strDownloadpath = intent.getStringExtra("DOWNLOADPATH");
   		strSamename = intent.getStringExtra("SAMENAME");
   		strNotification = intent.getStringExtra("NOTIFICATION");
   		// The clock is read once, so the log line and any file suffix share the same minute;
   		// Calendar.MONTH is zero-based, hence the +1.
   		Calendar calendar = Calendar.getInstance();
   		int intYear = calendar.get(Calendar.YEAR);
   		int intMonth = calendar.get(Calendar.MONTH) + 1;
   		int intDay = calendar.get(Calendar.DATE);
   		int intHh = calendar.get(Calendar.HOUR_OF_DAY);
   		int intMm = calendar.get(Calendar.MINUTE);
   		strUrl = intent.getStringExtra("URL");
   		strFileNameMode = intent.getStringExtra("FILENAMEMODE");
   		strFilename = intent.getStringExtra("FILENAME");
   		strLog = intent.getStringExtra("LOG");
   		intMaxlines = intent.getIntExtra("MAXLINES", 0);
   		blActivateService = intent.getBooleanExtra("ACTIVATESERVICE", false);
   		
   		
   		// The name stays empty when FILENAMEMODE matches neither case. For URLDEFAULT it is
   		// everything after the last slash, so ".../media/b.mp3" gives "b.mp3" and a URL ending in
   		// a slash gives an empty name.
   		String strRemoteFilename = "";
   		int intLenUrl = strUrl.length();
   		switch (strFileNameMode) {
   			case "URLDEFAULT":
   				strRemoteFilename = strUrl.substring(strUrl.lastIndexOf("/")+1, intLenUrl);
   				break;
   			case "DEFBYUSER":
   				strRemoteFilename = strFilename;
   				break;
   		}
   		
        downloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        uri = Uri.parse(strUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Both Wi-Fi and mobile data are allowed for this download.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        
        file = new File(strDownloadpath+'/', strRemoteFilename);

        SQLiteDatabase db = null;
    	String strSQL;
		// Logging runs before the same-name check, and any exception inside it is swallowed so
		// that a database problem does not stop the download.
		if (strLog.equals("ON")) {
		    try {
		    	LogDB logDB = new LogDB(this);
		    	db = logDB.getWritableDatabase();
		    	strSQL = "INSERT INTO Logtext(Logline) VALUES(?);";
		    	// The stored line reads YYYY-MM-DD HH:MM, then the URL and STARTED, with month,
		    	// day, hour and minute padded to two digits.
		    	db.execSQL(strSQL, new Object[]{
		    	String.valueOf(intYear) + "-"
		    	+ String.format("%02d", intMonth) + "-"
		    	+ String.format("%02d", intDay) + " "
		    	+ String.format("%02d", intHh) + ":"
		    	+ String.format("%02d", intMm) + " "
		    	+ strUrl
		    	+ " STARTED"});
		    	
		    	Cursor c = db.rawQuery("SELECT MAX(ROWID) FROM Logtext", null);
		    	c.moveToFirst();
			    int intMaxROWID = c.getInt(0);
		    	// Keeps the newest MAXLINES rows: with a highest ROWID of 120 and MAXLINES 100,
		    	// rows with ROWID up to 20 are removed; with MAXLINES 0 every row, including the
		    	// one just written, is deleted.
		    	db.execSQL("DELETE FROM Logtext WHERE ROWID <="+String.valueOf(intMaxROWID-intMaxlines)+";");
		    	c.close();
		    }
   		    catch (Exception e) {
	        }
		    finally {
		    	if (db!=null){
		    		db.close();
		    	}
		    }
		}
        
		// 同名ファイルがあればOVERWRITE/SUFFIX/NOTHING
        if ( file.exists() == true) {
        	
        	switch (strSamename) {
        		case "OVERWRITE":
        			/* File delete */
            		file.delete();
            		break;
        		case "SUFFIX":
        			/* ファイル名にサフィックスを付加する */
        			int intLenRmtFn = strRemoteFilename.length();
        			// The suffix goes before the last dot, so for "a.b.mp3" only ".mp3" stays as
        			// the extension. Year, month, day, hour and minute are appended unpadded, so
        			// month 3 and day 7 read "37".
        			int intDotPos = strRemoteFilename.lastIndexOf(".");
        			// 拡張子が無い場合は末尾に付加する
        			if (intDotPos < 0) intDotPos = intLenRmtFn;
        			strRemoteFilename = strRemoteFilename.substring(0, intDotPos) 
        					+ "_" 
        					+ String.valueOf(intYear) 
        					+ String.valueOf(intMonth)
        					+ String.valueOf(intDay)
        					+ String.valueOf(intHh)
        					+ String.valueOf(intMm)
        					+ strRemoteFilename.substring(intDotPos, intLenRmtFn); 
        			// From here file points at the suffixed name, which both the download
        			// destination and the scan broadcast use.
        			file = new File(strDownloadpath+'/', 
        					strRemoteFilename);
        			break;
        		case "NOTHING":
        			// Returns before enqueue, so nothing is downloaded when a file of that name
        			// exists.
        			return;
        	}
        }
        
        request.setDestinationUri(Uri.fromFile(file));
        // The file does not exist until the download ends, so DownloadManager scans it into the
        // media library then; the broadcast below comes too early to find it.
        request.allowScanningByMediaScanner();
        // enqueue returns the DownloadManager id of the new download, kept in reference.
        reference = downloadmanager.enqueue(request);

        /* Media Library Update Trigger */
        getApplicationContext().sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
