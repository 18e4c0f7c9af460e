/*
 * Keeps a user-edited list of scheduled downloads, shows it in a list view, and turns each enabled
 * entry into AlarmManager alarms that start DLService. The list is stored as Gson JSON under the
 * key "dlitem" in the "dllist" preferences, and download settings are read from the "PreferenceEx"
 * preferences. Tapping a row or calling addDlItem opens setting_item. Its result comes back
 * through onActivityResult, which adds or edits the entry, saves and reloads the list, rebuilds
 * the view, and then cancels and reschedules every alarm. Deleting goes through a confirm dialog
 * whose OK calls onActivityResult again with RESULT_DELETE as the request code, so the same alarm
 * rebuild runs.
 */
package com.calvinex.schedulabledownloader;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends Activity {
	/**
	 * These hold one entry's values at a time. onActivityResult first fills them from a
	 * setting_item result, then overwrites them entry by entry while scheduling alarms, so after a
	 * rebuild they hold the last list entry's values and not those of any chosen row.
	 */
	int intYear;
	int intMonth;
	int intDay;
	int intHh;
	int intMm;
	/**
	 * Set to the list size just before the alarm rebuild. It bounds both the cancel loop and the
	 * scheduling loop.
	 */
	int intMaxCount = 0;
	/**
	 * Row index a result applies to. It is a field rather than a local because the delete dialog's
	 * OK listener reads it after onActivityResult has returned. A missing POSITION extra gives 0,
	 * the first row.
	 */
	int intPosition;
	boolean blOnoff = false;
	boolean blSun = false;
	boolean blMon = false;
	boolean blTue = false;
	boolean blWed = false;
	boolean blThu = false;
	boolean blFri = false;
	boolean blSat = false;
	/**
	 * Only feeds the POSITION extra in addDlItem. ADD results are appended whatever that value is.
	 */
	int intDlitemSize = 0;
	/**
	 * Mode string returned by setting_item. Only "ADD" and "EDIT" change the list.
	 */
	String strMode = "";
	/**
	 * Starts true, but onCreate and onActivityResult overwrite it from PreferenceEx, where a
	 * missing key reads as false. When it is false, the cancel loop still clears every slot and
	 * nothing is rescheduled, so saving any entry stops all download alarms.
	 */
	boolean blActivateService = true;
	/**
	 * Download settings mirrored from PreferenceEx. They are reread on every result so that a
	 * preference screen that has just closed takes effect. They are handed to that screen as
	 * starting values and copied into every alarm intent for DLService.
	 */
	String strDownloadpath = "";
	String strLog = "";
	String strNotification = "";
	String strSamename = "";
	int intMaxlines = 0;
	/**
	 * RESULT_SUBACTIVITY is the request code for setting_item, and RESULT_DELETE is a result code
	 * that screen returns. The delete dialog's OK passes RESULT_DELETE back in as the request code
	 * to rebuild the alarms. Both must stay apart from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	static final int RESULT_SUBACTIVITY = 1000;
	static final int RESULT_DELETE = 1001;
	
	/**
	 * Schedule kind of an entry. The alarm switch acts only on "WEEKLY" and "ONCE", so any other
	 * value gets no alarm.
	 */
	String strWkl;
	String strUrl;

	/**
	 * File naming choice and name, passed through to setting_item and to DLService. addDlItem
	 * seeds the mode with "URLDEFAULT" and an empty name.
	 */
	String strFileNameMode;
	String strFilename;

    /**
     * Backs both the list view and the saved JSON. Reloads use clear plus addAll so the same list
     * object stays in use, and positions from the view index directly into it.
     */
    ArrayList<DLItem> alstDlitem = new ArrayList<DLItem>();
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent;
		final int intRequestCode;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Both screens start for a result, so closing either one calls onActivityResult, which
        // rereads the stored settings. Request codes 101 and 201 match neither alarm condition
        // there, so no alarms are rebuilt.
        switch (id){
        case R.id.action_preference:
        	// preferenceLoad
        	intent = new Intent(getApplication(),preference.class);
        	// The in-memory settings go over as starting values. The outcome is read back from the
        	// PreferenceEx store, not from returned extras.
        	intent.putExtra("DOWNLOADPATH",strDownloadpath);
            intent.putExtra("SAMENAME",strSamename);
            intent.putExtra("NOTIFICATION",strNotification);
            intent.putExtra("LOG",strLog);
            intent.putExtra("MAXLINES", intMaxlines);
            intent.putExtra("ACTIVATESERVICE", blActivateService);
        	intRequestCode = 101; //Your choice, just try to avoid 0
        	startActivityForResult(intent, intRequestCode);
        	break;
		case R.id.action_logfile:
			intent = new Intent(getApplication(),logdisplay.class);
			intRequestCode = 201; //Your choice, just try to avoid 0
			startActivityForResult(intent, intRequestCode);
			break;
		default:
			break;
        }
        // The superclass still receives the item after the screen is launched, and its answer is
        // returned.
        return super.onOptionsItemSelected(item);
    }

 	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the saved list. The anonymous TypeToken subclass keeps the ArrayList<DLItem>
        // element type that Gson needs at runtime. With no "dlitem" key the list starts empty.
        Gson gson = new Gson();
        // getSharedPerferences(strKeyName , Context.mode)
        SharedPreferences sharedPreferences = getSharedPreferences("dllist", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("dlitem")) {
            String json = sharedPreferences.getString("dlitem", null);
            Type type = new TypeToken<ArrayList<DLItem>>() {}.getType();
            ArrayList<DLItem> alstTemp = gson.fromJson(json, type);
            alstDlitem.addAll(alstTemp);
        }

        // Missing keys give empty strings, 0 log lines and a disabled service.
        SharedPreferences pref = getSharedPreferences("PreferenceEx", Context.MODE_PRIVATE);
        strDownloadpath = pref.getString("DOWNLOADPATH", "");
        strSamename = pref.getString("SAMENAME", "");
        strNotification = pref.getString("NOTIFICATION", "");
        strLog = pref.getString("LOG", "");
        intMaxlines = pref.getInt("MAXLINES", 0);
        blActivateService = pref.getBoolean("ACTIVATESERVICE", false);

        // An empty download path is treated as a first run. The preference screen opens with
        // defaults of 1000 log lines and the service switched on, instead of the empty or zero
        // values read above.
        if(strDownloadpath.equals("")) {
        	Intent intent_preference = new Intent(getApplication(),preference.class);
        	intent_preference.putExtra("DOWNLOADPATH","");
        	intent_preference.putExtra("SAMENAME","");
        	intent_preference.putExtra("NOTIFICATION","");
        	intent_preference.putExtra("LOG","");
        	intent_preference.putExtra("MAXLINES",1000);
        	intent_preference.putExtra("ACTIVATESERVICE",true);
        	int intRequestCode = 101; //Your choice, just try to avoid 0
        	startActivityForResult(intent_preference, intRequestCode);
        }
        // requestFeature has to run before setContentView, because the window rejects feature
        // requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(R.layout.activity_main);
        final ListView lv1 = (ListView) findViewById(R.id.custom_list);
        // Rows come from alstDlitem. Later list changes are shown by installing a fresh adapter in
        // onActivityResult.
        lv1.setAdapter(new CustomListAdapter(this, alstDlitem));

        //		        リスト項目をクリックした時の処理を追加
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // タップされたアイテムを取得します
                // The cast assumes the adapter yields DLItem entries. The position sent along is
                // the list index the edit result writes back to.
                DLItem dlData = (DLItem)lv1.getItemAtPosition(position);

                // Every field of the tapped entry is sent under the same keys that
                // onActivityResult reads back, so an edit round-trips all of them, including ones
                // the user leaves unchanged.
                Intent intent = new Intent(getApplication(), setting_item.class);
                intent.putExtra("WEEKLY", dlData.getstrWkl());
                intent.putExtra("URL", dlData.getstrUrl());
                intent.putExtra("YEAR", dlData.getintYear());
                intent.putExtra("MONTH", dlData.getintMonth());
                intent.putExtra("HH", dlData.getintHh());
                intent.putExtra("MM", dlData.getintMm());
                intent.putExtra("DAY", dlData.getintDay());
                intent.putExtra("SUN", dlData.getblSun());
                intent.putExtra("MON", dlData.getblMon());
                intent.putExtra("TUE", dlData.getblTue());
                intent.putExtra("WED", dlData.getblWed());
                intent.putExtra("THU", dlData.getblThu());
                intent.putExtra("FRI", dlData.getblFri());
                intent.putExtra("SAT", dlData.getblSat());
                intent.putExtra("ACTIVATE", dlData.getblOnoff());
                intent.putExtra("FILENAMEMODE", dlData.getStrFileNameMode());
                intent.putExtra("FILENAME", dlData.getStrFilename());

                // EDIT mode plus the row index lets onActivityResult overwrite this entry in place
                // rather than append a copy.
                intent.putExtra("POSITION", position);
                intent.putExtra("MODE", "EDIT");

                // RESULT_SUBACTIVITY is the only request code whose results change the list and
                // lead to an alarm rebuild.
                int intRequestCode = RESULT_SUBACTIVITY;//Your choice, just try to avoid 0
                startActivityForResult(intent, intRequestCode);
            }
        });

		// Requests a banner ad for the layout's ad view. It does not touch the download list.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest ad = new AdRequest.Builder().build();
		mAdView.loadAd(ad);
    }

	/**
	 * Handles every sub-screen result in three stages: reload settings, apply a setting_item
	 * outcome (save or delete prompt), then rebuild alarms when the list may have changed. The
	 * delete dialog calls it again with RESULT_DELETE as the request code and a null intent. That
	 * call skips both list-changing branches and reaches only the settings reload and the rebuild.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Rereading here covers the preference screen's result too, so the settings put into alarm
		// intents below are current.
		SharedPreferences pref = getSharedPreferences("PreferenceEx", Context.MODE_PRIVATE);
        strDownloadpath = pref.getString("DOWNLOADPATH", "");
        strSamename = pref.getString("SAMENAME", "");
        strNotification = pref.getString("NOTIFICATION", "");
        strLog = pref.getString("LOG", "");
		intMaxlines = pref.getInt("MAXLINES", 0);
        blActivateService = pref.getBoolean("ACTIVATESERVICE", false);
		// Save branch for an OK from setting_item that carries data. For example, addDlItem sent
		// MODE "ADD", so the entry is appended. A tap on row 3 sent "EDIT" with POSITION 3, so
		// that row is overwritten field by field.
		if (resultCode == RESULT_OK &&
				requestCode == RESULT_SUBACTIVITY &&
				null != intent)
		{
			strWkl= intent.getStringExtra("WEEKLY");
			strUrl = intent.getStringExtra("URL");
			intYear = intent.getIntExtra("YEAR", 0);
			intMonth = intent.getIntExtra("MONTH", 0);
			intDay = intent.getIntExtra("DAY", 0);
			intHh = intent.getIntExtra("HH", 0);
			intMm = intent.getIntExtra("MM", 0);
			blOnoff = intent.getBooleanExtra("ACTIVATE", false);

			blSun = intent.getBooleanExtra("SUN", false);
			blMon = intent.getBooleanExtra("MON", false);
			blTue = intent.getBooleanExtra("TUE", false);
			blWed = intent.getBooleanExtra("WED", false);
			blThu = intent.getBooleanExtra("THU", false);
			blFri = intent.getBooleanExtra("FRI", false);
			blSat = intent.getBooleanExtra("SAT", false);

			strFileNameMode = intent.getStringExtra("FILENAMEMODE");
			strFilename = intent.getStringExtra("FILENAME");

			// For ADD this value is not used, because setListData always appends.
			intPosition = intent.getIntExtra("POSITION",0);
			strMode = intent.getStringExtra("MODE");

			if(strMode.equals("ADD")){
				setListData(strWkl, strUrl, intYear, intMonth, intDay, intHh, intMm, blOnoff,
                        blSun, blMon, blTue, blWed, blThu, blFri, blSat, strFileNameMode, strFilename);
			}
			if(strMode.equals("EDIT")){
				// Each setter writes into the existing DLItem, so the entry keeps its index and
				// therefore its block of alarm request codes.
				alstDlitem.get(intPosition).setstrWkl(strWkl);
				alstDlitem.get(intPosition).setstrUrl(strUrl);
				alstDlitem.get(intPosition).setintYear(intYear);
				alstDlitem.get(intPosition).setintMonth(intMonth);
				alstDlitem.get(intPosition).setintDay(intDay);
				alstDlitem.get(intPosition).setintHh(intHh);
				alstDlitem.get(intPosition).setintMm(intMm);
				alstDlitem.get(intPosition).setblOnoff(blOnoff);
				alstDlitem.get(intPosition).setblSun(blSun);
				alstDlitem.get(intPosition).setblMon(blMon);
				alstDlitem.get(intPosition).setblTue(blTue);
				alstDlitem.get(intPosition).setblWed(blWed);
				alstDlitem.get(intPosition).setblThu(blThu);
				alstDlitem.get(intPosition).setblFri(blFri);
				alstDlitem.get(intPosition).setblSat(blSat);
				alstDlitem.get(intPosition).setStrFileNameMode(strFileNameMode);
				alstDlitem.get(intPosition).setStrFilename(strFilename);
			}

            // Saves the list, then reads it back and refills alstDlitem from the stored JSON, so
            // memory matches exactly what a restart would load. apply updates the in-memory
            // preferences at once, so the read that follows already sees the new string.
            Gson gson = new Gson();
            // getSharedPerferences(strKeyName , Context.mode)
            SharedPreferences sharedPreferences = getSharedPreferences("dllist", Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = sharedPreferences.edit();
        	editor.putString("dlitem", gson.toJson(alstDlitem));
        	editor.apply();

            String json = sharedPreferences.getString("dlitem", null);
            Type type = new TypeToken<ArrayList<DLItem>>() {}.getType();
            ArrayList<DLItem> alstTemp = gson.fromJson(json, type);
            alstDlitem.clear();
            alstDlitem.addAll(alstTemp);

            // A new adapter over the refilled list is installed so the view shows the change.
            final ListView lv1 = (ListView) findViewById(R.id.custom_list);
            CustomListAdapter adapter = new CustomListAdapter(this, alstDlitem);
            adapter.notifyDataSetChanged();
            lv1.setAdapter(adapter);
		}
		else if(resultCode == RESULT_DELETE &&
				requestCode == RESULT_SUBACTIVITY &&
				null != intent)
		{
			// 削除ボタン処理
			intPosition = intent.getIntExtra("POSITION",0);
			// Delete branch for a RESULT_DELETE from setting_item. Nothing is removed until the
			// user confirms. This outer call does not reach the alarm rebuild, because its result
			// code is not RESULT_OK and its request code is not RESULT_DELETE.
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(MainActivity.this);
			alertDlg.setMessage("DELETE THE ITEM");
			// setPositiveButton：OKが押された時の設定
			alertDlg.setPositiveButton(
					"OK",
					new DialogInterface.OnClickListener() {
						// Runs after onActivityResult has returned, so it relies on the
						// intPosition field stored before the dialog was shown.
						public void onClick(DialogInterface dialog, int which) {
                            // OK ボタンクリック処理
                            alstDlitem.remove(intPosition);

                            // Same save, reload and alarm rebuild as the edit path, run after the
                            // item has left the list.
                            Gson gson = new Gson();

                            SharedPreferences sharedPreferences = getSharedPreferences("dllist", Context.MODE_PRIVATE);
                        	SharedPreferences.Editor editor = sharedPreferences.edit();
                        	editor.putString("dlitem", gson.toJson(alstDlitem));
                        	editor.apply();

                            String json = sharedPreferences.getString("dlitem", null);
                            Type type = new TypeToken<ArrayList<DLItem>>() {}.getType();
                            ArrayList<DLItem> alstTemp = gson.fromJson(json, type);
                            alstDlitem.clear();
                            alstDlitem.addAll(alstTemp);

                            final ListView lv1 = (ListView) findViewById(R.id.custom_list);
                            CustomListAdapter adapter = new CustomListAdapter(MainActivity.this, alstDlitem);
                            adapter.notifyDataSetChanged();
                            lv1.setAdapter(adapter);
                            // Re-entry with RESULT_DELETE as the request code and a null intent
                            // runs only the settings reload and the alarm rebuild. It has to come
                            // after the removal so that the rebuild sees the shorter list and
                            // shifted indexes.
                            onActivityResult(RESULT_DELETE, RESULT_OK, null);
						}
					});
			// setNegativeButton：NO（キャンセル）が押された時の設定
			alertDlg.setNegativeButton(
					"Cancel",
					new DialogInterface.OnClickListener() {
						// Cancel leaves both the entry and its alarms as they were.
						public void onClick(DialogInterface dialog, int which) {
							// Cancel ボタンクリック処理

						}
					});
			// 表示
			alertDlg.create().show();
		}

		// The inner check limits the alarm rebuild to setting_item results that carry data and to
		// the delete dialog's OK.
		if(resultCode == RESULT_OK ||
				requestCode == RESULT_DELETE)
		{
			if((requestCode == RESULT_SUBACTIVITY &&
				null != intent) || requestCode == RESULT_DELETE){
				// Alarm request codes are count*100 plus a slot: 1 to 7 for Sunday to Saturday and
				// 8 for a one-time alarm. For example, the entry at index 2 set for Wednesdays
				// uses 2*100+4 = 204. Every alarm uses the same DLService intent, and extras do
				// not count when PendingIntents are matched, so the request code alone tells them
				// apart.
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				Intent almintent = new Intent(getApplicationContext(), DLService.class);
				// cancel the olel alarms.
				intMaxCount = alstDlitem.size();
				// Cancels all eight slots for indexes 0 through size+1. For example, with 3
				// entries, deleting one leaves size 2 and the loop runs count 0 to 3, so the
				// now-vacant index 2 is cleared too. With flags 0, getService returns the matching
				// PendingIntent or makes one, and the two cancel calls drop both the PendingIntent
				// and any alarm using it.
				for(int count = 0; count <= intMaxCount+1; count ++)
				{
					PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), (count * 100)+1, almintent,0);
					//--cacel
					pendingIntent.cancel();
					alarmManager.cancel(pendingIntent);

					// SUN MON TUE WED THU FRI SAT ONCE
					pendingIntent = PendingIntent.getService(getApplicationContext(), (count * 100)+2, almintent,0);
					//--cacel
					pendingIntent.cancel();
					alarmManager.cancel(pendingIntent);

					pendingIntent = PendingIntent.getService(getApplicationContext(), (count * 100)+3, almintent,0);
					//--cacel
					pendingIntent.cancel();
					alarmManager.cancel(pendingIntent);

					pendingIntent = PendingIntent.getService(getApplicationContext(), (count * 100)+4, almintent,0);
					//--cacel
					pendingIntent.cancel();
					alarmManager.cancel(pendingIntent);

					pendingIntent = PendingIntent.getService(getApplicationContext(), (count * 100)+5, almintent,0);
					//--cacel
					pendingIntent.cancel();
					alarmManager.cancel(pendingIntent);

					pendingIntent = PendingIntent.getService(getApplicationContext(), (count * 100)+6, almintent,0);
					//--cacel
					pendingIntent.cancel();
					alarmManager.cancel(pendingIntent);

					pendingIntent = PendingIntent.getService(getApplicationContext(), (count * 100)+7, almintent,0);
					//--cacel
					pendingIntent.cancel();
					alarmManager.cancel(pendingIntent);

					pendingIntent = PendingIntent.getService(getApplicationContext(), (count * 100)+8, almintent,0);
					//--cacel
					pendingIntent.cancel();
					alarmManager.cancel(pendingIntent);
				}

				// Schedules from the current list. Entries that are switched off, or all entries
				// when the service setting is off, get nothing and keep their slots cancelled.
				for(int count = 0; count < intMaxCount; count ++)
				{
					strWkl = String.valueOf(alstDlitem.get(count).getstrWkl());
					strUrl = String.valueOf(alstDlitem.get(count).getstrUrl());
					intYear = alstDlitem.get(count).getintYear();
					intMonth = alstDlitem.get(count).getintMonth();
					intDay = alstDlitem.get(count).getintDay();
					intHh = alstDlitem.get(count).getintHh();
					intMm = alstDlitem.get(count).getintMm();
					blOnoff = alstDlitem.get(count).getblOnoff();

					blSun = alstDlitem.get(count).getblSun();
					blMon = alstDlitem.get(count).getblMon();
					blTue = alstDlitem.get(count).getblTue();
					blWed = alstDlitem.get(count).getblWed();
					blThu = alstDlitem.get(count).getblThu();
					blFri = alstDlitem.get(count).getblFri();
					blSat = alstDlitem.get(count).getblSat();

					strFileNameMode = String.valueOf(alstDlitem.get(count).getStrFileNameMode());
					strFilename = String.valueOf(alstDlitem.get(count).getStrFilename());
					
					int ALARM_REQUEST_CD;
					if(blOnoff) {
						if(blActivateService) {
							// A switch on a String compares with equals. "WEEKLY" sets one
							// repeating alarm per checked day, and "ONCE" sets a single alarm.
							switch(strWkl){
								case "WEEKLY":
									if(blSun){
										ALARM_REQUEST_CD = (count*100)+1;
										// The Calendar starts at the current moment. Setting
										// DAY_OF_WEEK moves it to that weekday within the
										// calendar's current week, and the entry's time of day is
										// then applied with seconds and milliseconds zeroed.
										Calendar calendar = Calendar.getInstance();
										calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
										calendar.set(Calendar.HOUR_OF_DAY, intHh);
										calendar.set(Calendar.MINUTE, intMm);
										calendar.set(Calendar.SECOND, 0);
										calendar.set(Calendar.MILLISECOND, 0);

										// almintent is one Intent reused for all entries. Each
										// block rewrites the same full set of extras before
										// building its PendingIntent, so no value from an earlier
										// entry is left behind.
										almintent.putExtra("DOWNLOADPATH", strDownloadpath);
										almintent.putExtra("SAMENAME", strSamename);
										almintent.putExtra("NOTIFICATION", strNotification);
										almintent.putExtra("YEAR", intYear);
										almintent.putExtra("MONTH", intMonth);
										almintent.putExtra("DAY", intDay);
										almintent.putExtra("HH", intHh);
										almintent.putExtra("MM", intMm);
										almintent.putExtra("URL", strUrl);
										almintent.putExtra("FILENAMEMODE", strFileNameMode);
										almintent.putExtra("FILENAME", strFilename);
										almintent.putExtra("LOG", strLog);
										almintent.putExtra("MAXLINES", intMaxlines);
										almintent.putExtra("ACTIVATESERVICE", blActivateService);

										// Where weeks start on Sunday: on a Wednesday at 10:00,
										// Sunday 09:00 of this week is already past, so 7 days are
										// added. A Saturday 09:00 setting still lies ahead and is
										// kept.
										if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
											// It's time over.
											//
											// alarm time = today and time
											// if time over,
											// alarm time = today+7 (for every week.)
											calendar.add(Calendar.DAY_OF_YEAR, 7);
										}

										// FLAG_UPDATE_CURRENT makes the PendingIntent for this
										// code carry the extras just written, even if one already
										// exists.
										PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);

										// The first trigger is the computed time and later ones
										// follow about a week apart. Inexact delivery lets the
										// system shift the time to batch alarms, and RTC_WAKEUP
										// uses wall-clock time and wakes the device.
										alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
												calendar.getTimeInMillis(),
												AlarmManager.INTERVAL_DAY * 7, // for every week.
												pendingIntent);
									}
									// Monday repeats the Sunday steps with slot 2. Each day is a
									// separate if, so every checked day gets its own alarm.
									if(blMon){
										ALARM_REQUEST_CD = (count*100)+2;
										Calendar calendar = Calendar.getInstance();
										calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
										calendar.set(Calendar.HOUR_OF_DAY, intHh);
										calendar.set(Calendar.MINUTE, intMm);
										calendar.set(Calendar.SECOND, 0);
										calendar.set(Calendar.MILLISECOND, 0);

										almintent.putExtra("DOWNLOADPATH", strDownloadpath);
										almintent.putExtra("SAMENAME", strSamename);
										almintent.putExtra("NOTIFICATION", strNotification);
										almintent.putExtra("YEAR", intYear);
										almintent.putExtra("MONTH", intMonth);
										almintent.putExtra("DAY", intDay);
										almintent.putExtra("HH", intHh);
										almintent.putExtra("MM", intMm);
										almintent.putExtra("URL", strUrl);
										almintent.putExtra("FILENAMEMODE", strFileNameMode);
										almintent.putExtra("FILENAME", strFilename);
										almintent.putExtra("LOG", strLog);
										almintent.putExtra("MAXLINES", intMaxlines);
										almintent.putExtra("ACTIVATESERVICE", blActivateService);

										if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
											// It's time over.
											//
											// alarm time = today and time
											// if time over,
											// alarm time = today+7 (for every week.)
											calendar.add(Calendar.DAY_OF_YEAR, 7);
										}

										PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);
										alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
												calendar.getTimeInMillis(),
												AlarmManager.INTERVAL_DAY * 7, // for every week.
												pendingIntent);
									}
									// Tuesday, slot 3, with the same calendar, extras and weekly
									// repeat as Sunday.
									if(blTue){
										ALARM_REQUEST_CD = (count*100)+3;
										Calendar calendar = Calendar.getInstance();
										calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
										calendar.set(Calendar.HOUR_OF_DAY, intHh);
										calendar.set(Calendar.MINUTE, intMm);
										calendar.set(Calendar.SECOND, 0);
										calendar.set(Calendar.MILLISECOND, 0);

										almintent.putExtra("DOWNLOADPATH", strDownloadpath);
										almintent.putExtra("SAMENAME", strSamename);
										almintent.putExtra("NOTIFICATION", strNotification);
										almintent.putExtra("YEAR", intYear);
										almintent.putExtra("MONTH", intMonth);
										almintent.putExtra("DAY", intDay);
										almintent.putExtra("HH", intHh);
										almintent.putExtra("MM", intMm);
										almintent.putExtra("URL", strUrl);
										almintent.putExtra("FILENAMEMODE", strFileNameMode);
										almintent.putExtra("FILENAME", strFilename);
										almintent.putExtra("LOG", strLog);
										almintent.putExtra("MAXLINES", intMaxlines);
										almintent.putExtra("ACTIVATESERVICE", blActivateService);

										if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
											// It's time over.
											//
											// alarm time = today and time
											// if time over,
											// alarm time = today+7 (for every week.)
											calendar.add(Calendar.DAY_OF_YEAR, 7);
										}

										PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);
										alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
												calendar.getTimeInMillis(),
												AlarmManager.INTERVAL_DAY * 7, // for every week.
												pendingIntent);

									}
									// Wednesday, slot 4, with the same steps.
									if(blWed){
										ALARM_REQUEST_CD = (count*100)+4;
										Calendar calendar = Calendar.getInstance();
										calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
										calendar.set(Calendar.HOUR_OF_DAY, intHh);
										calendar.set(Calendar.MINUTE, intMm);
										calendar.set(Calendar.SECOND, 0);
										calendar.set(Calendar.MILLISECOND, 0);

										almintent.putExtra("DOWNLOADPATH", strDownloadpath);
										almintent.putExtra("SAMENAME", strSamename);
										almintent.putExtra("NOTIFICATION", strNotification);
										almintent.putExtra("YEAR", intYear);
										almintent.putExtra("MONTH", intMonth);
										almintent.putExtra("DAY", intDay);
										almintent.putExtra("HH", intHh);
										almintent.putExtra("MM", intMm);
										almintent.putExtra("URL", strUrl);
										almintent.putExtra("FILENAMEMODE", strFileNameMode);
										almintent.putExtra("FILENAME", strFilename);
										almintent.putExtra("LOG", strLog);
										almintent.putExtra("MAXLINES", intMaxlines);
										almintent.putExtra("ACTIVATESERVICE", blActivateService);

										if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
											// It's time over.
											//
											// alarm time = today and time
											// if time over,
											// alarm time = today+7 (for every week.)
											calendar.add(Calendar.DAY_OF_YEAR, 7);
										}

										PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);
										alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
												calendar.getTimeInMillis(),
												AlarmManager.INTERVAL_DAY * 7, // for every week.
												pendingIntent);

									}
									// Thursday, slot 5, with the same steps.
									if(blThu){
										ALARM_REQUEST_CD = (count*100)+5;
										Calendar calendar = Calendar.getInstance();
										calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
										calendar.set(Calendar.HOUR_OF_DAY, intHh);
										calendar.set(Calendar.MINUTE, intMm);
										calendar.set(Calendar.SECOND, 0);
										calendar.set(Calendar.MILLISECOND, 0);

										almintent.putExtra("DOWNLOADPATH", strDownloadpath);
										almintent.putExtra("SAMENAME", strSamename);
										almintent.putExtra("NOTIFICATION", strNotification);
										almintent.putExtra("YEAR", intYear);
										almintent.putExtra("MONTH", intMonth);
										almintent.putExtra("DAY", intDay);
										almintent.putExtra("HH", intHh);
										almintent.putExtra("MM", intMm);
										almintent.putExtra("URL", strUrl);
										almintent.putExtra("FILENAMEMODE", strFileNameMode);
										almintent.putExtra("FILENAME", strFilename);
										almintent.putExtra("LOG", strLog);
										almintent.putExtra("MAXLINES", intMaxlines);
										almintent.putExtra("ACTIVATESERVICE", blActivateService);

										if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
											// It's time over.
											//
											// alarm time = today and time
											// if time over,
											// alarm time = today+7 (for every week.)
											calendar.add(Calendar.DAY_OF_YEAR, 7);
										}

										PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);
										alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
												calendar.getTimeInMillis(),
												AlarmManager.INTERVAL_DAY * 7, // for every week.
												pendingIntent);
									}
									// Friday, slot 6, with the same steps.
									if(blFri){
										ALARM_REQUEST_CD = (count*100)+6;
										Calendar calendar = Calendar.getInstance();
										calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
										calendar.set(Calendar.HOUR_OF_DAY, intHh);
										calendar.set(Calendar.MINUTE, intMm);
										calendar.set(Calendar.SECOND, 0);
										calendar.set(Calendar.MILLISECOND, 0);

										almintent.putExtra("DOWNLOADPATH", strDownloadpath);
										almintent.putExtra("SAMENAME", strSamename);
										almintent.putExtra("NOTIFICATION", strNotification);
										almintent.putExtra("YEAR", intYear);
										almintent.putExtra("MONTH", intMonth);
										almintent.putExtra("DAY", intDay);
										almintent.putExtra("HH", intHh);
										almintent.putExtra("MM", intMm);
										almintent.putExtra("URL", strUrl);
										almintent.putExtra("FILENAMEMODE", strFileNameMode);
										almintent.putExtra("FILENAME", strFilename);
										almintent.putExtra("LOG", strLog);
										almintent.putExtra("MAXLINES", intMaxlines);
										almintent.putExtra("ACTIVATESERVICE", blActivateService);

										if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
											// It's time over.
											//
											// alarm time = today and time
											// if time over,
											// alarm time = today+7 (for every week.)
											calendar.add(Calendar.DAY_OF_YEAR, 7);
										}

										PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);
										alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
												calendar.getTimeInMillis(),
												AlarmManager.INTERVAL_DAY * 7, // for every week.
												pendingIntent);
									}
									// Saturday, slot 7, the last weekday block before the case
									// ends.
									if(blSat){
										ALARM_REQUEST_CD = (count*100)+7;
										Calendar calendar = Calendar.getInstance();
										calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
										calendar.set(Calendar.HOUR_OF_DAY, intHh);
										calendar.set(Calendar.MINUTE, intMm);
										calendar.set(Calendar.SECOND, 0);
										calendar.set(Calendar.MILLISECOND, 0);

										almintent.putExtra("DOWNLOADPATH", strDownloadpath);
										almintent.putExtra("SAMENAME", strSamename);
										almintent.putExtra("NOTIFICATION", strNotification);
										almintent.putExtra("YEAR", intYear);
										almintent.putExtra("MONTH", intMonth);
										almintent.putExtra("DAY", intDay);
										almintent.putExtra("HH", intHh);
										almintent.putExtra("MM", intMm);
										almintent.putExtra("URL", strUrl);
										almintent.putExtra("FILENAMEMODE", strFileNameMode);
										almintent.putExtra("FILENAME", strFilename);
										almintent.putExtra("LOG", strLog);
										almintent.putExtra("MAXLINES", intMaxlines);
										almintent.putExtra("ACTIVATESERVICE", blActivateService);

										if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
											// It's time over.
											//
											// alarm time = today and time
											// if time over,
											// alarm time = today+7 (for every week.)
											calendar.add(Calendar.DAY_OF_YEAR, 7);
										}

										PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);
										alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
												calendar.getTimeInMillis(),
												AlarmManager.INTERVAL_DAY * 7, // for every week.
												pendingIntent);
									}
									break;

								case "ONCE":
									// One-time alarm in slot 8 of this entry's code block.
									ALARM_REQUEST_CD = (count*100)+8;
									Calendar calendar = Calendar.getInstance();
									calendar.set(intYear, intMonth, intDay, intHh, intMm, 0);
									// The field sets that follow decide the final date. MONTH gets
									// intMonth-1 because entries store months from 1 (addDlItem
									// sends month+1) while Calendar counts from 0. For example, a
									// stored 3 for March becomes Calendar month 2.
									calendar.set(Calendar.YEAR, intYear);
									calendar.set(Calendar.MONTH, intMonth-1);
									calendar.set(Calendar.DAY_OF_MONTH, intDay);
									calendar.set(Calendar.HOUR_OF_DAY, intHh);
									calendar.set(Calendar.MINUTE, intMm);
									calendar.set(Calendar.SECOND, 0);
									calendar.set(Calendar.MILLISECOND, 0);

									almintent.putExtra("DOWNLOADPATH", strDownloadpath);
									almintent.putExtra("SAMENAME", strSamename);
									almintent.putExtra("NOTIFICATION", strNotification);
									almintent.putExtra("YEAR", intYear);
									almintent.putExtra("MONTH", intMonth);
									almintent.putExtra("DAY", intDay);
									almintent.putExtra("HH", intHh);
									almintent.putExtra("MM", intMm);
									almintent.putExtra("URL", strUrl);
									almintent.putExtra("FILENAMEMODE", strFileNameMode);
									almintent.putExtra("FILENAME", strFilename);
									almintent.putExtra("LOG", strLog);
									almintent.putExtra("MAXLINES", intMaxlines);
									almintent.putExtra("ACTIVATESERVICE", blActivateService);

									// A date already past gets no alarm. Its slot stays cancelled,
									// so the entry does nothing until it is edited to a future
									// time.
									if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
										// It's time over.
										// nothing.
									} else {
										PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);

										// A one-time alarm fires once and does not repeat.
										alarmManager.set(AlarmManager.RTC_WAKEUP,
												calendar.getTimeInMillis(),
												pendingIntent);
									}

									break;

							}
						}
					}
				}

			}
		}
	}

	/**
	 * Builds a new DLItem from the given values and appends it. It is called only for ADD results,
	 * so a new entry always takes the last index and the code block that follows the existing
	 * ones.
	 */
	private void setListData(String strWkl,
							 String strUrl,
							 int intYear,
							 int intMonth,
							 int intDay,
							 int intHh,
							 int intMm,
							 boolean blOnoff,
							 boolean blSun,
							 boolean blMon,
							 boolean blTue,
							 boolean blWed,
							 boolean blThu,
							 boolean blFri,
							 boolean blSat,
							 String strFileNameMode,
							 String strFilename
	){

		DLItem dlData = new DLItem();
		dlData.setstrWkl(strWkl);
		dlData.setstrUrl(strUrl);
		dlData.setintYear(intYear);
		dlData.setintMonth(intMonth);
		dlData.setintDay(intDay);
		dlData.setintHh(intHh);
		dlData.setintMm(intMm);
		dlData.setblOnoff(blOnoff);

		dlData.setblSun(blSun);
		dlData.setblMon(blMon);
		dlData.setblTue(blTue);
		dlData.setblWed(blWed);
		dlData.setblThu(blThu);
		dlData.setblFri(blFri);
		dlData.setblSat(blSat);

		dlData.setStrFileNameMode(strFileNameMode);
		dlData.setStrFilename(strFilename);

		alstDlitem.add(dlData);
    }

    /**
     * Takes a View so it can serve as a click handler. Opens setting_item in ADD mode, prefilled
     * with the current date and time as an enabled one-time entry with no weekdays checked.
     */
    public void addDlItem(View view) {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        intDlitemSize = alstDlitem.size();
        Intent  intent   =   new  Intent(getApplication(),setting_item.class);
        intent.putExtra("WEEKLY", "ONCE");
        intent.putExtra("URL", "");
        intent.putExtra("YEAR", year);
        // Sent 1-based (Calendar's 0-based month plus 1), which matches the intMonth-1 applied
        // when the one-time alarm is built.
        intent.putExtra("MONTH", month + 1);
        intent.putExtra("HH", hour);
        intent.putExtra("MM", minute);
        intent.putExtra("DAY", day);
        intent.putExtra("SUN", false);
        intent.putExtra("MON", false);
        intent.putExtra("TUE", false);
        intent.putExtra("WED", false);
        intent.putExtra("THU", false);
        intent.putExtra("FRI", false);
        intent.putExtra("SAT", false);
        intent.putExtra("ACTIVATE", true);
        intent.putExtra("FILENAMEMODE", "URLDEFAULT");
        intent.putExtra("FILENAME", "");

        // The ADD result path appends and does not read this position.
        intent.putExtra("POSITION", intDlitemSize + 1);
        intent.putExtra("MODE", "ADD");

        int intRequestCode = RESULT_SUBACTIVITY;//Your choice, just try to avoid 0
        startActivityForResult(intent, intRequestCode);
    }
    
}
