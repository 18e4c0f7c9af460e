/*
 * Edits the downloader's settings: download folder, same-name policy, notification and log
 * switches, maximum log lines and whether the service is active. It receives the current values as
 * intent extras and shows them in the widgets. On OK it reads the widgets back, saves them under
 * the same keys to the private PreferenceEx shared preferences, and finishes with RESULT_OK. When
 * no download path is supplied it opens DirectoryPicker at once. Back is always consumed, and
 * Cancel is hidden after a folder pick while no path has been saved.
 */
package com.calvinex.schedulabledownloader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class preference extends Activity {
	RadioButton rbOverwrite;
	RadioButton rbSuffix;
	RadioButton rbNothing;
	RadioButton rbNotifOn;
	RadioButton rbNotifOff;
	RadioButton rbLogOn;
	RadioButton rbLogOff;
	EditText textMaxLogLines;
	TextView textDownloadPath;
	CheckBox cbActivateService;
	Button btnCancel;

	/**
	 * These hold the values on screen; each radio handler updates one of them, and OK rereads
	 * every widget before saving.
	 */
	String strDownloadpath = "";
	String strLog = "";
	String strNotification = "";
	String strSamename = "";
	int intMaxlines = 0;
	boolean blActivateService = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference);
		
		rbLogOn = (RadioButton)findViewById(R.id.radioButton_log_on);
		rbLogOff = (RadioButton)findViewById(R.id.radioButton_log_off);
		textMaxLogLines = (EditText)findViewById(R.id.logmaxlines);
		// Typed values are limited to 1 through Integer.MAX_VALUE by the filter below.
		textMaxLogLines.setFilters(new InputFilter[]{new InputFilterMinMax("1", String.valueOf(Integer.MAX_VALUE))});
		rbNotifOn = (RadioButton)findViewById(R.id.radioButton_notification_on);
		rbNotifOff = (RadioButton)findViewById(R.id.radioButton_notification_off);
		rbOverwrite = (RadioButton)findViewById(R.id.radioButton_overwrite);
		rbSuffix = (RadioButton)findViewById(R.id.radioButton_suffix);
		rbNothing = (RadioButton)findViewById(R.id.radioButton_donothing);
		textDownloadPath = (TextView)findViewById(R.id.downloadpath);
		cbActivateService = (CheckBox)findViewById(R.id.checkBox_activateservice);
		btnCancel = (Button)findViewById(R.id.button_cancel);
		
		Intent intent = getIntent();
		// DOWNLOADPATH, SAMENAME, NOTIFICATION and LOG must all be present: the equals call and
		// the string switches below throw on null.
		strDownloadpath = intent.getStringExtra("DOWNLOADPATH");
		strSamename = intent.getStringExtra("SAMENAME");
		strNotification = intent.getStringExtra("NOTIFICATION");
		strLog = intent.getStringExtra("LOG");
		intMaxlines = intent.getIntExtra("MAXLINES", 0);
		blActivateService = intent.getBooleanExtra("ACTIVATESERVICE", false);

		// An empty path means no folder has been chosen yet, so the picker opens straight away
		// with firstRun set; the ad banner is loaded only when a path exists.
		if (strDownloadpath.equals("")) {
			Intent intent_dp = new Intent(getApplication(), DirectoryPicker.class);
			intent_dp.putExtra("startDir", strDownloadpath);
			intent_dp.putExtra("firstRun", true);
    		startActivityForResult( intent_dp, 102 );
		} else {
			/* Admob banner */
			AdView adView = (AdView)findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		
		cbActivateService.setChecked(blActivateService);
		textDownloadPath.setText(strDownloadpath);
		// A value other than the listed ones leaves these buttons in the state the layout gives
		// them.
		switch (strSamename) {
			case "OVERWRITE":
				rbOverwrite.setChecked(true);
				rbSuffix.setChecked(false);
				rbNothing.setChecked(false);
				break;
			case "SUFFIX":
				rbOverwrite.setChecked(false);
				rbSuffix.setChecked(true);
				rbNothing.setChecked(false);
				break;
			case "NOTHING":
				rbOverwrite.setChecked(false);
				rbSuffix.setChecked(false);
				rbNothing.setChecked(true);
				break;
		}
		switch (strNotification) {
		case "ON":
			rbNotifOn.setChecked(true);
			rbNotifOff.setChecked(false);
			break;
		case "OFF":
			rbNotifOn.setChecked(false);
			rbNotifOff.setChecked(true);
			break;
	    }
		switch (strLog) {
		case "ON":
			rbLogOn.setChecked(true);
			rbLogOff.setChecked(false);
			break;
		case "OFF":
			rbLogOn.setChecked(false);
			rbLogOff.setChecked(true);
			break;
	    }
		textMaxLogLines.setText(String.valueOf(intMaxlines));
	}
	
	/**
	 * Each click handler checks its own button, unchecks the others in its group and records the
	 * matching string.
	 */
	public void onRadioButtonClicked_Overwrite(View view) {
		rbOverwrite.setChecked(true);
		rbSuffix.setChecked(false);
		rbNothing.setChecked(false);
		strSamename = "OVERWRITE";
	}
	
	public void onRadioButtonClicked_Suffix(View view) {
		rbOverwrite.setChecked(false);
		rbSuffix.setChecked(true);
		rbNothing.setChecked(false);
		strSamename = "SUFFIX";
	}
	
	public void onRadioButtonClicked_NOTHING(View view) {
		rbOverwrite.setChecked(false);
		rbSuffix.setChecked(false);
		rbNothing.setChecked(true);
		strSamename = "NOTHING";
	}
	
	public void onRadioButtonClicked_NotifOn(View view) {
		rbNotifOn.setChecked(true);
		rbNotifOff.setChecked(false);
		strNotification = "ON";
	}
	
	public void onRadioButtonClicked_NotifOff(View view) {
		rbNotifOn.setChecked(false);
		rbNotifOff.setChecked(true);
		strNotification = "OFF";
	}
	
	public void onRadioButtonClicked_LogOn(View view) {
		rbLogOn.setChecked(true);
		rbLogOff.setChecked(false);
		strLog = "ON";
	}
	
	public void onRadioButtonClicked_LogOff(View view) {
		rbLogOn.setChecked(false);
		rbLogOff.setChecked(true);
		strLog = "OFF";
	}
	
	public void onButtonClicked_OK(View view) {
		blActivateService = cbActivateService.isChecked();
		strDownloadpath = textDownloadPath.getText().toString();
		// If several buttons of a group are checked, the last test wins; if none is, the value
		// from the intent or an earlier click stays.
		if (rbOverwrite.isChecked()) strSamename="OVERWRITE";
		if (rbSuffix.isChecked()) strSamename="SUFFIX";
		if (rbNothing.isChecked()) strSamename="NOTHING";
		if (rbNotifOn.isChecked()) strNotification="ON";
		if (rbNotifOff.isChecked()) strNotification="OFF";
		if (rbLogOn.isChecked()) strLog="ON";
		if (rbLogOff.isChecked()) strLog="OFF";
		// An emptied field keeps the value received in the intent.
		if (textMaxLogLines.getText().length() > 0) intMaxlines = Integer.parseInt(textMaxLogLines.getText().toString());
		// The result intent carries no extras; the values leave this screen only through the saved
		// preferences.
		Intent intent = new Intent();
		
		setResult(RESULT_OK, intent);
		
		// commit writes synchronously, so the values are stored before finish runs.
		SharedPreferences pref = getSharedPreferences("PreferenceEx", MODE_PRIVATE);
		// 設定値を保存するためのエディタを取得
		SharedPreferences.Editor edit = pref.edit();

		// 各種設定値
		edit.putString("DOWNLOADPATH", strDownloadpath);
		edit.putString("SAMENAME", strSamename);
		edit.putString("NOTIFICATION", strNotification);
		edit.putString("LOG", strLog);
		edit.putInt("MAXLINES",intMaxlines);
		edit.putBoolean("ACTIVATESERVICE", blActivateService);

		// 設定値を保存
		edit.commit();

		finish();
	}
	
	public void onButtonClicked_CANCEL(View view) {
		finish();
	}
	
	/**
	 * Request code 102 is shared with the first-run picker, so both results take the same path in
	 * onActivityResult.
	 */
	public void onButtonClicked_Folder(View view) {
		Intent intent = new Intent(getApplication(), DirectoryPicker.class);
		intent.putExtra("startDir", strDownloadpath);
    	startActivityForResult( intent, 102 );
	}
	
    /**
     * ダイレクトリーピッカーの実行結果
     */
    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
    	textDownloadPath = (TextView)findViewById(R.id.downloadpath);
    	
        // フォルダ選択    
        if ( resultCode == RESULT_OK && requestCode == 102 && data != null )
        {
            // A cancelled pick, or one without data, leaves the old path on screen.
            strDownloadpath = data.getStringExtra( "chosenDir" );
            textDownloadPath.setText(strDownloadpath);
        	
			btnCancel = (Button)findViewById(R.id.button_cancel);
        	SharedPreferences pref = getSharedPreferences("PreferenceEx", MODE_PRIVATE);
        	// While no DOWNLOADPATH has been saved, Cancel is hidden so the first setup can only
        	// end through OK.
        	if (!pref.contains("DOWNLOADPATH")){
			    btnCancel.setVisibility(Button.INVISIBLE);
        	}
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back shows a toast and is consumed by returning true; every other key gets the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
    		Toast.makeText(this, "HERE BACK BUTTON INVALIDED", Toast.LENGTH_LONG).show();
        }else{
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    
    /*
     *  入力値を min～max の範囲に制限するフィルター
     */
    public class InputFilterMinMax implements InputFilter
    {
    	private int min;
		private int max;
    
    	public InputFilterMinMax(int min, int max)
    	{
    		this.min = min;
    		this.max = max;
    	}
    
    	/**
    	 * Both strings must be decimal integers, or parseInt throws NumberFormatException.
    	 */
    	public InputFilterMinMax(String min, String max)
    	{
    		this.min = Integer.parseInt(min);
    		this.max = Integer.parseInt(max);
    	}
    
    	/**
    	 * Called for each edit, with the new characters in source and the current text in dest.
    	 * Returning null accepts the edit and returning an empty string drops it. The check parses
    	 * dest followed by source, so typing 5 after 12 tests 125. A typed 0 in an empty field
    	 * fails the minimum of 1. Text that is not a number or exceeds the int range is rejected
    	 * through NumberFormatException. A deletion passes an empty source, so the old text is
    	 * tested and passes, which lets the field be emptied.
    	 */
    	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    	{
    		try
    		{
    			int input = Integer.parseInt(dest.toString() + source.toString());
    			if (isInRange(min, max, input))
    				return null;
    		} catch (NumberFormatException nfe) { }
    		return "";
    	}
    
    	private boolean isInRange(int min, int max, int target) {
    		// The bounds may come in either order: min 1 with max 10 and min 10 with max 1 both
    		// accept 1 through 10.
    		return max > min ? target >= min && target <= max : target >= max && target <= min;
    	}
    }
    
}
