/*
 * Shows a form for one scheduled download entry. It reads the entry's fields from the launching
 * Intent, fills the views, lets the user change them, and returns them as an activity result.
 * onCreate copies the extras into fields, binds the views, applies the WEEKLY/ONCE and
 * URLDEFAULT/DEFBYUSER display states, and installs the click listeners. The four radio handlers
 * and the date and time dialogs update the same fields that the OK listener later packs back under
 * the same extra keys. OK validates the file name, URL and weekday choice before returning
 * RESULT_OK, CANCEL returns RESULT_CANCELED, and DELETE returns RESULT_DELETE carrying only the
 * position.
 */
package com.calvinex.schedulabledownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

/**
 * The fields below hold the form state shared by onCreate, the dialog callbacks, the radio
 * handlers and the OK listener.
 */
public class setting_item extends Activity {

    TextView  textUrl, textDate, textTime, textFilename;
    LinearLayout layoutExecDay, layoutExecTime, layoutFilename ;
    CheckBox cbOnoff, cbSun, cbMon, cbTue, cbWed, cbThu, cbFri, cbSat;
    Button buttonOK, buttonCANCEL, buttonDELETE;
    RadioButton rbWeekly, rbOnce, rbUrlDefault, rbDefByUser;
    RadioGroup rgFileNameMode;
    RadioButton rbFileNameModeSelected;

    String strUrl = "";
    /**
     * Set from the Intent and then by onRadioButtonClicked_weekly or onRadioButtonClicked_once; OK
     * requires at least one checked weekday only while it equals "WEEKLY".
     */
    String strWkl= ""; //WEEKLY  or ONCE?
    String strFilename="";

    int intYear = 0; //for holding date from parent activity
    /**
     * Holds 1 to 12, not Calendar's zero-based month, because onDateSet adds one before storing
     * it.
     */
    int intMonth = 0;
    int intDay = 0;
    int intHh = 0;
    int intMm = 0;
    /**
     * The bl* flags are only used to set the checkboxes in onCreate; OK reads the checkboxes
     * themselves, so these fields go stale once the user toggles a box.
     */
    boolean blOnoff = false; //checkbox onoff
    boolean blSun = false; //checkbox sun
    boolean blMon = false;
    boolean blTue = false;
    boolean blWed = false;
    boolean blThu = false;
    boolean blFri = false;
    boolean blSat = false;
    /**
     * Expected to be "EDIT" or "ADD": it only controls whether the delete button shows, and it is
     * returned unchanged on OK.
     */
    String strMode = "";
    /**
     * Either "URLDEFAULT" or "DEFBYUSER"; the file name is validated on OK only in the DEFBYUSER
     * case.
     */
    String strFileNameMode = "";
    /**
     * 1001 differs from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a
     * delete request apart from a save or a cancel.
     */
    static final int RESULT_DELETE = 1001; //RESULT for task delete
    /**
     * Not editable on this screen; it is echoed back on OK and DELETE so the caller can find the
     * entry it refers to.
     */
    int intPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_item);

        // A missing int or boolean extra falls back to the 0 or false default given in each call
        // below.
        Intent intent = getIntent( );
        strUrl = intent.getStringExtra("URL"); //get previous data from intent
        strWkl = intent.getStringExtra("WEEKLY");
        intYear = intent.getIntExtra("YEAR",0);
        intMonth = intent.getIntExtra("MONTH",0);
        intDay = intent.getIntExtra("DAY",0);
        intHh = intent.getIntExtra("HH",0);
        intMm = intent.getIntExtra("MM",0);
        blSun = intent.getBooleanExtra("SUN",false);
        blMon = intent.getBooleanExtra("MON",false);
        blTue = intent.getBooleanExtra("TUE",false);
        blWed = intent.getBooleanExtra("WED",false);
        blThu = intent.getBooleanExtra("THU",false);
        blFri = intent.getBooleanExtra("FRI",false);
        blSat = intent.getBooleanExtra("SAT",false);
        blOnoff = intent.getBooleanExtra("ACTIVATE",false);
        intPosition = intent.getIntExtra("POSITION",0);
        strMode = intent.getStringExtra("MODE");
        strFileNameMode = intent.getStringExtra("FILENAMEMODE");
        strFilename = intent.getStringExtra("FILENAME");

        textUrl = (EditText)findViewById( R.id.url );
        textUrl.setText(strUrl);

        textFilename = (EditText)findViewById( R.id.textFilename );
        textFilename.setText(strFilename);

        textDate = (TextView)findViewById( R.id.execday );
        // The year is printed unpadded and the month and day are padded to two digits, so month 3
        // and day 5 end in "-03-05".
        textDate.setText(intYear + "-" + String.format("%02d",intMonth) + "-" + String.format("%02d",intDay));

        textTime = (TextView)findViewById( R.id.exectime );
        // Both parts are padded to two digits: hour 7 and minute 5 show as "07:05".
        textTime.setText(String.format("%02d",intHh) + ":"  + String.format("%02d",intMm));

        layoutExecDay = (LinearLayout) findViewById(R.id.layout_execday);
        layoutExecTime = (LinearLayout) findViewById(R.id.layout_exectime);
        layoutFilename = (LinearLayout) findViewById(R.id.layout_Filename);

        cbOnoff = (CheckBox) findViewById( R.id.checkBox_activate );
        cbSun = (CheckBox) findViewById( R.id.checkBox_sun );
        cbMon = (CheckBox) findViewById( R.id.checkBox_mon );
        cbTue = (CheckBox) findViewById( R.id.checkBox_tue );
        cbWed = (CheckBox) findViewById( R.id.checkBox_wed );
        cbThu = (CheckBox) findViewById( R.id.checkBox_thu );
        cbFri = (CheckBox) findViewById( R.id.checkBox_fri );
        cbSat = (CheckBox) findViewById( R.id.checkBox_sat );

        cbOnoff.setChecked(blOnoff);
        cbSun.setChecked(blSun);
        cbMon.setChecked(blMon);
        cbTue.setChecked(blTue);
        cbWed.setChecked(blWed);
        cbThu.setChecked(blThu);
        cbFri.setChecked(blFri);
        cbSat.setChecked(blSat);

        buttonDELETE = (Button)findViewById(R.id.button_delete);
        // Delete is offered only when editing an existing entry. INVISIBLE keeps the button's
        // space in the layout. Any other mode leaves the layout's own visibility unchanged.
        switch(strMode){
            case "EDIT":
                buttonDELETE.setVisibility(View.VISIBLE);
                break;
            case "ADD":
                buttonDELETE.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        textDate.setOnClickListener(new View.OnClickListener() {

                                        public void onClick(View v) {

                                            DatePickerDialog.OnDateSetListener DateSetListener = new DatePickerDialog.OnDateSetListener() {

                                                @Override

                                                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                                                    intYear = year;
                                                    intMonth = monthOfYear+1; //because it starts from zero
                                                    intDay = dayOfMonth;

                                                    // Redraws the label in the same padded format that
                                                    // onCreate uses.
                                                    textDate.setText(intYear + "-" + String.format("%02d",intMonth) + "-" + String.format("%02d",intDay));
                                                }

                                            };


                                            // The dialog opens on today's date, not on the stored
                                            // intYear/intMonth/intDay. The zero-based
                                            // Calendar.MONTH is passed straight through, because
                                            // DatePickerDialog also counts months from zero.
                                            Calendar calendar = Calendar.getInstance();

                                            int year = calendar.get(Calendar.YEAR);

                                            int monthOfYear = calendar.get(Calendar. MONTH);

                                            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                                            DatePickerDialog datePickerDialog = new DatePickerDialog(setting_item.this,DateSetListener,year,monthOfYear,dayOfMonth);

                                            datePickerDialog.show();

                                        }

                                    }

        );

        textTime.setOnClickListener(new View.OnClickListener() {

                                        public void onClick(View v) {

                                            TimePickerDialog.OnTimeSetListener TimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                                                @Override

                                                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                                    intHh = hour;
                                                    intMm = minute;
                                                    textTime.setText(String.format("%02d",intHh) + ":"  + String.format("%02d",intMm));
                                                }

                                            };

                                            // Unlike the date dialog, this one opens on the stored
                                            // time. The true argument selects the 24-hour view, so
                                            // the hour is 0 to 23, matching the HH field.
                                            TimePickerDialog timePickerDialog = new TimePickerDialog(setting_item.this,TimeSetListener,intHh,intMm,true);

                                            timePickerDialog.show();

                                        }

                                    }
        );

        rbWeekly = (RadioButton) findViewById(R.id.radioButton_weekly);
        rbOnce = (RadioButton) findViewById(R.id.radioButton_once);

        // This runs after the click listeners are set. setOnClickListener marks a view clickable,
        // so the setClickable(false) calls here must come later for the date label to stay inert
        // in WEEKLY mode.
        switch(strWkl){
            case "WEEKLY":
                //weekly
                rbWeekly.setChecked(true);
                rbOnce.setChecked(false);
                // In weekly mode the date row is greyed and locked, while the seven day boxes are
                // shown normally and accept taps. This matches onRadioButtonClicked_weekly.
                layoutExecDay.setBackgroundColor(Color.GRAY);
                textDate.setClickable(false);

                cbSun.setBackgroundColor(Color.TRANSPARENT);
                cbMon.setBackgroundColor(Color.TRANSPARENT);
                cbTue.setBackgroundColor(Color.TRANSPARENT);
                cbWed.setBackgroundColor(Color.TRANSPARENT);
                cbThu.setBackgroundColor(Color.TRANSPARENT);
                cbFri.setBackgroundColor(Color.TRANSPARENT);
                cbSat.setBackgroundColor(Color.TRANSPARENT);
                cbSun.setClickable(true);
                cbMon.setClickable(true);
                cbTue.setClickable(true);
                cbWed.setClickable(true);
                cbThu.setClickable(true);
                cbFri.setClickable(true);
                cbSat.setClickable(true);
                break;
            case "ONCE":
                //once
                rbWeekly.setChecked(false);
                rbOnce.setChecked(true);
                // The reverse of the weekly case: the date label accepts taps, and the day boxes
                // are greyed and locked but keep their checked state.
                layoutExecDay.setBackgroundColor(Color.TRANSPARENT);
                textDate.setClickable(true);
                cbSun.setBackgroundColor(Color.GRAY);
                cbMon.setBackgroundColor(Color.GRAY);
                cbTue.setBackgroundColor(Color.GRAY);
                cbWed.setBackgroundColor(Color.GRAY);
                cbThu.setBackgroundColor(Color.GRAY);
                cbFri.setBackgroundColor(Color.GRAY);
                cbSat.setBackgroundColor(Color.GRAY);
                cbSun.setClickable(false);
                cbMon.setClickable(false);
                cbTue.setClickable(false);
                cbWed.setClickable(false);
                cbThu.setClickable(false);
                cbFri.setClickable(false);
                cbSat.setClickable(false);
                break;
            default:
                break;
        }

        rbUrlDefault = (RadioButton) findViewById(R.id.radioButton_UrlDefault);
        rbDefByUser = (RadioButton) findViewById(R.id.radioButton_DefByUser);
        rgFileNameMode = (RadioGroup) findViewById(R.id.radiogpFilename);

        // URLDEFAULT turns off enabled, clickable, focusable and focusable-in-touch-mode together,
        // so the field cannot take taps or keyboard input. DEFBYUSER turns all four back on.
        switch(strFileNameMode){
            case "URLDEFAULT":
                rbUrlDefault.setChecked(true);
                rbDefByUser.setChecked(false);
                layoutFilename.setBackgroundColor(Color.GRAY);
                textFilename.setEnabled(false);
                textFilename.setClickable(false);
                textFilename.setFocusable(false);
                textFilename.setFocusableInTouchMode(false);
                break;
            case "DEFBYUSER":
                rbUrlDefault.setChecked(false);
                rbDefByUser.setChecked(true);
                layoutFilename.setBackgroundColor(Color.TRANSPARENT);
                textFilename.setEnabled(true);
                textFilename.setClickable(true);
                textFilename.setFocusable(true);
                textFilename.setFocusableInTouchMode(true);
                break;
            default:
                break;
        }

        buttonOK = (Button) findViewById(R.id.button_ok);
        //get current selected radio button
        rbFileNameModeSelected = (RadioButton)findViewById(rgFileNameMode.getCheckedRadioButtonId());

        buttonOK.setOnClickListener(new View.OnClickListener() {

                                        public void onClick(View v) {

                                            // The URL and file name are read from the edit fields
                                            // at click time, so typed changes are picked up here
                                            // rather than in onCreate.
                                            strUrl = textUrl.getText().toString();
                                            strFilename = textFilename.getText().toString();


                                            // The label maps to a mode string. When it matches
                                            // neither case, strFileNameMode keeps the value last
                                            // set by the radio handlers or the Intent.
                                            switch(rbFileNameModeSelected.getText().toString()){
                                                case "radioButton_UrlDefault":
                                                    strFileNameMode = "URLDEFAULT";
                                                    break;
                                                case "radioButton_DefByUser":
                                                    strFileNameMode = "DEFBYUSER";
                                                    break;
                                                default:
                                                    break;
                                            }

                                            AlertDialog.Builder builder;
                                            AlertDialog dialog;
                                            // The file name is rejected only in DEFBYUSER mode,
                                            // and only when it contains any of < > : * ? " / \ |,
                                            // is empty, or is exactly ".". For example "a:b", ""
                                            // and "." fail, while "report.zip" passes. In
                                            // URLDEFAULT mode the name is never checked.
                                            if(strFileNameMode.equals("DEFBYUSER")
                                                    &&
                                                    !(strFileNameMode.equals("DEFBYUSER")
                                                    && strFilename.indexOf("<")==-1 && strFilename.indexOf(">")==-1 && strFilename.indexOf(":")==-1
                                                     && strFilename.indexOf("*")==-1 && strFilename.indexOf("?")==-1
                                                    && strFilename.indexOf("\"")==-1&& strFilename.indexOf("/")==-1
                                                     && strFilename.indexOf("\\")==-1&& strFilename.indexOf("|")==-1
                                                     && strFilename.length() >0
                                                    && !strFilename.equals(".")
                                                     )
                                                    ) {
                                                // A failed check shows a dialog and returns nothing,
                                                // so the form stays open for correction.
                                                builder = new AlertDialog.Builder(setting_item.this);
                                                builder.setTitle("CAUTION");
                                                builder.setMessage("FILE NAME FIELD INVALIDED");
                                                dialog = builder.create();

                                                dialog.show();
                                            }else if(   (  strUrl.indexOf("http://") != 0)  && (  strUrl.indexOf("https://") != 0)  ){
                                                builder = new AlertDialog.Builder(setting_item.this);
                                                builder.setTitle("CAUTION");
                                                builder.setMessage("URL MUST START WITH http:// OR https://");
                                                dialog = builder.create();
                                                dialog.show();
                                            }else if(strWkl.equals("WEEKLY") && !cbSun.isChecked() && !cbMon.isChecked() && !cbTue.isChecked() && !cbWed.isChecked() && !cbThu.isChecked() && !cbFri.isChecked() && !cbSat.isChecked()){
                                                builder = new AlertDialog.Builder(setting_item.this);
                                                builder.setMessage("IN CASE OF WEEKLY, YOU NEED TO CHECK DAY(S).")
                                                        .setTitle("ALERT")
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            // The empty handler only closes the dialog and
                                                            // leaves the form as it was.
                                                            public void onClick(DialogInterface dialog, int id) {
                                                            }
                                                        });

                                                builder.show();
                                            }else{
                                                // The result uses the same extra keys that onCreate
                                                // reads, so the caller can parse input and output
                                                // alike. Day and activation values come from the
                                                // checkboxes, not from the bl* fields.
                                                Intent intent = new Intent();
                                                intent.putExtra("URL",strUrl);
                                                intent.putExtra("WEEKLY", strWkl);
                                                intent.putExtra("YEAR",intYear);
                                                intent.putExtra("MONTH",intMonth);
                                                intent.putExtra("DAY",intDay);
                                                intent.putExtra("HH",intHh);
                                                intent.putExtra("MM",intMm);
                                                intent.putExtra("SUN",cbSun.isChecked());
                                                intent.putExtra("MON",cbMon.isChecked());
                                                intent.putExtra("TUE",cbTue.isChecked());
                                                intent.putExtra("WED",cbWed.isChecked());
                                                intent.putExtra("THU",cbThu.isChecked());
                                                intent.putExtra("FRI",cbFri.isChecked());
                                                intent.putExtra("SAT",cbSat.isChecked());
                                                intent.putExtra("ACTIVATE",cbOnoff.isChecked());
                                                intent.putExtra("POSITION",intPosition);
                                                intent.putExtra("MODE", strMode);
                                                intent.putExtra("FILENAMEMODE", strFileNameMode);
                                                intent.putExtra("FILENAME", strFilename);

                                                // setResult must come before finish for the caller
                                                // to receive this Intent.
                                                setResult(RESULT_OK, intent );
                                                finish();
                                            }


                                        }

                                    }
        );

        buttonCANCEL = (Button) findViewById(R.id.button_cancel);
        buttonCANCEL.setOnClickListener(new View.OnClickListener() {

                                            public void onClick(View v) {
                                                // The Intent carries no extras; the caller learns
                                                // only that the edit was abandoned.
                                                Intent intent = new Intent();
                                                setResult(RESULT_CANCELED, intent );
                                                finish();
                                            }

                                        }
        );

        buttonDELETE.setOnClickListener(new View.OnClickListener()

                                        {

                                            public void onClick(View v) {
                                                // Only the position is sent back; the caller uses it
                                                // to pick which entry to remove.
                                                Intent intent = new Intent();
                                                intent.putExtra("POSITION", intPosition);
                                                setResult(RESULT_DELETE, intent); //specifying task number to be deleted

                                                finish();
                                            }

                                        }
        );

        //ad added
        AdView adView = (AdView) this.findViewById(R.id.adView);
        // Builds a default ad request and loads it into the banner declared in the layout.
        AdRequest adRequest = new AdRequest.Builder().build(); //for ad;
        adView.loadAd(adRequest); //for ad;
    }

    /**
     * Switches the form to weekly mode: it locks and greys the date label and unlocks the day
     * boxes. The stored date is not cleared, so OK still returns it.
     */
    public void onRadioButtonClicked_weekly(View view) {
        strWkl = "WEEKLY";
        layoutExecDay.setBackgroundColor(Color.GRAY);
        textDate.setClickable(false);

        cbSun.setBackgroundColor(Color.TRANSPARENT);
        cbMon.setBackgroundColor(Color.TRANSPARENT);
        cbTue.setBackgroundColor(Color.TRANSPARENT);
        cbWed.setBackgroundColor(Color.TRANSPARENT);
        cbThu.setBackgroundColor(Color.TRANSPARENT);
        cbFri.setBackgroundColor(Color.TRANSPARENT);
        cbSat.setBackgroundColor(Color.TRANSPARENT);
        cbSun.setClickable(true);
        cbMon.setClickable(true);
        cbTue.setClickable(true);
        cbWed.setClickable(true);
        cbThu.setClickable(true);
        cbFri.setClickable(true);
        cbSat.setClickable(true);

    }

    /**
     * Switches the form to one-time mode. The day boxes keep their checked state and are still
     * returned on OK; they are only greyed and made untappable.
     */
    public void onRadioButtonClicked_once(View view) {

        strWkl = "ONCE";
        layoutExecDay.setBackgroundColor(Color.TRANSPARENT);
        textDate.setClickable(true);
        cbSun.setBackgroundColor(Color.GRAY);
        cbMon.setBackgroundColor(Color.GRAY);
        cbTue.setBackgroundColor(Color.GRAY);
        cbWed.setBackgroundColor(Color.GRAY);
        cbThu.setBackgroundColor(Color.GRAY);
        cbFri.setBackgroundColor(Color.GRAY);
        cbSat.setBackgroundColor(Color.GRAY);
        cbSun.setClickable(false);
        cbMon.setClickable(false);
        cbTue.setClickable(false);
        cbWed.setClickable(false);
        cbThu.setClickable(false);
        cbFri.setClickable(false);
        cbSat.setClickable(false);
    }

    /**
     * Locks the file name field. Its text is kept and still returned on OK, but it is no longer
     * validated.
     */
    public void onRadioButtonClicked_UrlDefault(View view) {
        strFileNameMode = "URLDEFAULT";
        rbUrlDefault.setChecked(true);
        rbDefByUser.setChecked(false);
        layoutFilename.setBackgroundColor(Color.GRAY);
        textFilename.setEnabled(false);
        textFilename.setClickable(false);
        textFilename.setFocusable(false);
        textFilename.setFocusableInTouchMode(false);
    }

    /**
     * Unlocks the file name field. From now on OK checks its text against the forbidden characters
     * and the empty and "." cases.
     */
    public void onRadioButtonClicked_DefByUser(View view) {
        strFileNameMode = "DEFBYUSER";
        rbUrlDefault.setChecked(false);
        rbDefByUser.setChecked(true);
        layoutFilename.setBackgroundColor(Color.TRANSPARENT);
        textFilename.setEnabled(true);
        textFilename.setClickable(true);
        textFilename.setFocusable(true);
        textFilename.setFocusableInTouchMode(true);
    }
}
