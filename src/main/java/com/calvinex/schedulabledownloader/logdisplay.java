/*
 * Shows the download log stored in the Logtext table and lets the user clear it. On creation it
 * reads every Logline in ascending ROWID order into one string, puts that into the LogArea view,
 * then loads a banner ad. The Clear button asks for confirmation before deleting every row, and OK
 * closes the screen.
 */
package com.calvinex.schedulabledownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class logdisplay extends Activity {
	SQLiteDatabase db = null;
	/**
	 * Accumulates text, because displayLogArea appends to it without resetting it.
	 */
	String strLogdisplay = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logdisplay);
        displayLogArea();
        
        /* Admob banner */
		AdView adView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
    }
    
    public void displayLogArea() {
    	TextView textLogArea;
    	try {
	        LogDB logDB = new LogDB(this);
	        db = logDB.getReadableDatabase();
	        
	        Cursor c = null;
	        // Errors while reading are swallowed here, so any lines gathered before a failure are
	        // still shown.
	        try {
	        	c = db.query("Logtext",
		            new String[] {"Logline"},  /* query Logline */
		            null, null,                   /* no where */
		            null, null, "ROWID");    
	            while(c.moveToNext()){
	            	// Each line is preceded by a newline, so the text starts with an empty line;
	            	// an empty table leaves the string empty.
	            	strLogdisplay = strLogdisplay +"\n"+c.getString(0);
	            }
	            
	        } catch (Exception e) {
	        } finally {
	        	if (c != null) c.close();
	        }
	        
	    } catch (Exception e){
	    	// Reached when opening the database fails: the handle is closed and set to null, and
	    	// the collected text is shown before returning, so the finally block finds nothing
	    	// left to close.
	    	if (db != null){
	    		db.close();
                db = null;
	    	}
    		textLogArea = (TextView)findViewById(R.id.LogArea);
        	textLogArea.setText(strLogdisplay);
        	return;
	    } finally {
	    	if (db != null){
	    		db.close();
                db = null;
	    	}
		}
		// Normal path: shows the whole collected log.
		textLogArea = (TextView)findViewById(R.id.LogArea);
    	textLogArea.setText(strLogdisplay);
    }
    
    public void onButtonClicked_OK(View view) {
    	finish();
    }
    
    public void onButtonClicked_CLEAR(View view) {
    	// Rows are deleted only when OK is pressed; Cancel dismisses the dialog with no action.
    	AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setMessage("DELETE LOG TEXT");
        alertDlg.setPositiveButton(
            "OK",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// Uses its own local connection, separate from the db field, and closes it
                	// right after the delete.
                	LogDB logDB = new LogDB(getApplicationContext());
                	SQLiteDatabase db = logDB.getWritableDatabase();
                	db.execSQL("DELETE FROM Logtext;");
                	db.close();
                	TextView textLogArea = (TextView)findViewById(R.id.LogArea);
                	// The view is blanked directly instead of re-reading the emptied table.
                	textLogArea.setText("");
                }
            });
        alertDlg.setNegativeButton(
            "Cancel",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        alertDlg.create().show();
    }
}
