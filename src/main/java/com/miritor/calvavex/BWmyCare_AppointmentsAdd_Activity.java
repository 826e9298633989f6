/*
 * Runs the add-or-edit screen for one care appointment of the dog held in global.myDog. The screen
 * covers a description, a date and time, a vet name, notes, an alert choice and a repetition
 * choice. onCreate reads the starting values from intent extras, sizes every row as a fraction of
 * the screen width, and calls populate to fill the fields and preselect the alert and repetition
 * buttons. The alert/repetition panel works on temp copies, which become alertTag and
 * repetitionTag only when its save button is pressed. saveAppointments validates the form, removes
 * the device calendar event named by calEventId, inserts a new event with a reminder, then POSTs
 * all values with Volley and finishes with RESULT_OK when the server answers "101".
 */
package com.miritor.calvavex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miritor.utility.TouchOnHighlight;
import com.miritor.utility.VolleySingleton;
import com.miritor.utility.global;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Needs global.myId and global.myToken to be set; without them onCreate hands off to
 * global.checkLogged and builds none of the form.
 */
public class BWmyCare_AppointmentsAdd_Activity extends Activity {

    /**
     * Request code for the calendar permission request made in permissionCalendar.
     */
    private static final int REQUEST_CALENDAR = 112;

    /**
     * Both fields point to this activity so the anonymous listeners below can reach it, since
     * inside a listener "this" is the listener.
     */
    Activity activity = this;
    Context mContext = this;

    /**
     * Every Volley request from this screen carries this tag, which lets onDestroy cancel whatever
     * is still queued.
     */
    String TAG_VOLLEY = "medicalAdd";

    //INTENT
    String typeTag = "0";
    /**
     * Server id of the appointment being edited, sent as "appoid" only when isEditMode is true.
     */
    String appoid = "";
    String description = "";
    /**
     * Date and time text shown in editDate and sent as "date"; in edit mode without a new pick it
     * is parsed back into calendarDateTime.
     */
    String dateTime = "";
    /**
     * Set only when the picker dialog is saved, so it stays empty for an edit that keeps the
     * stored date.
     */
    String date = "";
    String time = "";
    String vetname = "";
    String notes = "";
    /**
     * Alert code: "10", "11" or "12" for the three alert buttons. The default "100" matches no
     * button, so nothing is highlighted and the reminder gets no minutes.
     */
    String alertTag = "100";
    /**
     * Repetition code "20" to "26" for the seven repetition buttons; "100" matches none and adds
     * no recurrence rule.
     */
    String repetitionTag = "100";

    //picker
    private EditText editDate;
    private EditText editDescription;
    private EditText editVetname;
    private EditText editNotes;


    //layout
    RelativeLayout viewSubTitle;
    TextView txtSubTitle;
    RelativeLayout viewScrollAdd;
    RelativeLayout viewSelectAlert;
    LinearLayout viewVetname;
    LinearLayout viewNotes;
    TextView txtAlertStatus;
    TextView txtRepetitionStatus;
    RelativeLayout viewSaveHistory;
    ToggleButton tbSaveHistory;
    LinearLayout viewTitleAlert;
    LinearLayout viewTitleRepetition;
    LinearLayout viewButtonAlert;
    LinearLayout viewButtonBottomAlert;
    Button btAlertCancel;
    Button btAlertSave;
    Button btAlert1h;
    Button btAlert5h;
    Button btAlert1day;
    Button btNever;
    Button btEveryDay;
    Button btEveryWeek;
    Button btEvery2Weeks;
    Button btEveryMonth;
    Button btEvery6Months;
    Button btEveryYear;
    /**
     * "yes" or "no" from tbSaveHistory, read at save time and posted as "inhistory".
     */
    String isHistory = "no";

    //Calendar
    boolean isEditMode = false;
    /**
     * True while the alert/repetition panel is on screen; it stops editDate's focus listener from
     * opening the date picker behind the panel.
     */
    boolean showingAlert = false;
    /**
     * The four temp values are the panel's working copy; btAlertSave copies them into alertTag,
     * repetitionTag and the status texts, while the panel's cancel leaves the committed values as
     * they were.
     */
    String tempAlertStatus = "";
    String tempRepetitionStatus = "";
    String tempAlertTag = "100";
    String tempRepetitionTag = "100";
    /**
     * Id of the device calendar event linked to this appointment; readCalendar looks it up before
     * saving and it is replaced by the id of a newly inserted event.
     */
    String calEventId = "";
    /**
     * Becomes true once a date is saved in the picker; saveAppointments then uses calendarDateTime
     * as it is instead of parsing dateTime again.
     */
    boolean isCalendarSelected = false;
    /**
     * Start time for the calendar event; it holds the current time until the picker or the
     * edit-mode parse sets it.
     */
    Calendar calendarDateTime = Calendar.getInstance();


    /* ****************************************************************** DEBUG */
    void vDebug(String log){
        // Verbose and error logging under the tag "BW", with a newline added to each message.
        Log.v("BW", log+"\n");}

    void eDebug(String log){
        Log.e("BW",log+"\n");}
    /* ****************************************************************** DEBUG */


    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.bw_mycare_appointments_add_activity);

        // Screen width in pixels; every size below is a count of 32nds of it, for example on a
        // 1080 px screen the title bar is 1080*5/32 = 168 px after integer division.
        global.wid = getResources().getDisplayMetrics().widthPixels;

        // Without a stored id or token, checkLogged is called and the rest of the setup, populate
        // included, is skipped.
        if(global.myId.equals("") || global.myToken.equals("")) {
            global.checkLogged(this);
        }
        else {
            // Applies the app font to the whole view tree before any text is set.
            ViewGroup root = (ViewGroup) findViewById(android.R.id.content).getRootView();
            global.setAppFont(root, global.FONT_MULI, true);

            Intent intent = getIntent();
            try
            {
                // Every extra key is the package name plus a suffix, for example
                // "<package>.typeTag"; the caller must use the same keys.
                String Package = getPackageName();
                typeTag = intent.getStringExtra(Package + ".typeTag");
                isEditMode = intent.getBooleanExtra(Package + ".isEditMode", false);
                description = intent.getStringExtra(Package + ".description");
                vetname = intent.getStringExtra(Package + ".vetname");
                appoid = intent.getStringExtra(Package + ".appoid");
                // The "date" extra fills dateTime, the combined text; the separate date and time
                // fields stay empty.
                dateTime = intent.getStringExtra(Package + ".date");
                notes = intent.getStringExtra(Package + ".notes");
                alertTag = intent.getStringExtra(Package + ".alertTag");
                repetitionTag = intent.getStringExtra(Package + ".repetitionTag");
                calEventId = intent.getStringExtra(Package + ".eventId");


            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            /*************************************************** TITLE */
            LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
            title_bar.getLayoutParams().height = global.wid*5/32;


            /************************************************** VARIABLE */
            int wContainer = global.wid*26/32;
            // The double product is cut to int, so on a 1080 px screen a row is 1080*4.6/32 =
            // 155.25, stored as 155 px.
            int hRow = (int) (global.wid*4.6/32);
            int hSubTitle = global.wid*4/32;
            int hMargin = global.wid*5/32;


            /*************************************************** SUBTITLE */
            viewSubTitle = (RelativeLayout)findViewById(R.id.viewSubTitle);
            viewSubTitle.getLayoutParams().height = hSubTitle;
            txtSubTitle = (TextView)findViewById(R.id.txtSubTitle);

            /*************************************************** ADD LAYOUT */
            viewScrollAdd = (RelativeLayout)findViewById(R.id.viewScrollAdd);
            viewScrollAdd.setVisibility(View.VISIBLE);

            viewSelectAlert = (RelativeLayout)findViewById(R.id.viewSelectAlert);
            // The form and the alert panel take the same place on screen; the panel starts hidden
            // and showViewSelectAlert swaps the two with animations.
            viewSelectAlert.setVisibility(View.INVISIBLE);

            //description view
            LinearLayout viewDescription = (LinearLayout)findViewById(R.id.viewDescription);
            LinearLayout.LayoutParams paramsViewD = (LinearLayout.LayoutParams)viewDescription.getLayoutParams();
            paramsViewD.setMargins(0, hMargin, 0, 10);
            viewDescription.setLayoutParams(paramsViewD);
            viewDescription.getLayoutParams().width = wContainer;
            viewDescription.getLayoutParams().height = hRow;


            LinearLayout viewDate = (LinearLayout)findViewById(R.id.viewDate);
            viewDate.getLayoutParams().width = wContainer;
            viewDate.getLayoutParams().height = hRow;

            viewVetname = (LinearLayout)findViewById(R.id.viewVetname);
            viewVetname.getLayoutParams().width = wContainer;
            viewVetname.getLayoutParams().height = hRow;

            viewNotes  = (LinearLayout)findViewById(R.id.viewNotes);
            viewNotes.getLayoutParams().width = wContainer;
            // The notes row gets 13/32 of the width as height, about three times a normal row.
            viewNotes.getLayoutParams().height = global.wid*13/32;

            RelativeLayout viewAlert = (RelativeLayout)findViewById(R.id.viewAlert);
            viewAlert.getLayoutParams().width = wContainer;
            viewAlert.getLayoutParams().height = hSubTitle;

            txtAlertStatus = (TextView)findViewById(R.id.txtAlertStatus);
            txtAlertStatus.setText("");
            // The alert and repetition buttons both open the same combined panel, where either
            // choice can be changed.
            Button btnAlert = (Button)findViewById(R.id.btnAlert);
            btnAlert.setOnTouchListener(new TouchOnHighlight(btnAlert));
            btnAlert.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    global.hideKeyboard(activity);
                    showViewSelectAlert();
                }
            });

            RelativeLayout viewRepetition = (RelativeLayout)findViewById(R.id.viewRepetition);
            viewRepetition.getLayoutParams().width = wContainer;
            viewRepetition.getLayoutParams().height = hSubTitle;

            txtRepetitionStatus = (TextView)findViewById(R.id.txtRepetitionStatus);
            txtRepetitionStatus.setText("");
            Button btnRepetition = (Button)findViewById(R.id.btnRepetition);
            btnRepetition.setOnTouchListener(new TouchOnHighlight(btnRepetition));
            btnRepetition.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    global.hideKeyboard(activity);
                    showViewSelectAlert();
                }
            });

            editDescription = (EditText)findViewById(R.id.editDescription);

            editDate = (EditText) findViewById(R.id.editDate);
            editVetname = (EditText)findViewById(R.id.editVetname);
            editNotes = (EditText)findViewById(R.id.editNotes);

            // The focus listener opens the picker when editDate first gains focus; the click
            // listener below covers taps made while it already has focus.
            editDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        global.hideKeyboard(activity);
                        if(!showingAlert) showDate();
                    }
                }
            });
            editDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    global.hideKeyboard(activity);
                    showDate();
                }
            });



            LinearLayout viewButton = (LinearLayout)findViewById(R.id.viewButton);
            viewButton.getLayoutParams().width = global.wid*26/32;
            viewButton.getLayoutParams().height = (int) (global.wid*3.5/32);

            viewSaveHistory = (RelativeLayout)findViewById(R.id.viewSaveHistory);
            viewSaveHistory.getLayoutParams().width = wContainer;
            viewSaveHistory.getLayoutParams().height = hSubTitle;

            // In edit mode the save-history row is hidden, so the toggle cannot be changed for an
            // existing appointment.
            if(isEditMode) {
                viewSaveHistory.setVisibility(View.GONE);
            }

            tbSaveHistory = (ToggleButton)findViewById(R.id.tbSaveHistory);
            // The listener does nothing; the toggle state is read only when saving.
            tbSaveHistory .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });

            Button btnCancel = (Button)findViewById(R.id.btnCancel);
            btnCancel.setOnTouchListener(new TouchOnHighlight(btnCancel));
            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    global.hideKeyboard(activity);
                    // The caller gets RESULT_CANCELED with an empty intent and nothing is saved.
                    Intent data = new Intent();
                    setResult(RESULT_CANCELED, data);
                    finish();
                }
            });

            Button btnSave = (Button)findViewById(R.id.btnSave);
            btnSave.setOnTouchListener(new TouchOnHighlight(btnSave));
            btnSave.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    saveAppointments();
                }
            });




            viewTitleAlert = (LinearLayout)findViewById(R.id.viewTitleAlert);
            LinearLayout.LayoutParams paramsTitleA = (LinearLayout.LayoutParams)viewTitleAlert.getLayoutParams();
            paramsTitleA.setMargins(0, hMargin, 0, 10);
            viewTitleAlert.setLayoutParams(paramsTitleA);
            viewTitleAlert.getLayoutParams().width = wContainer;

            viewButtonAlert = (LinearLayout)findViewById(R.id.viewButtonAlert);
            viewButtonAlert.getLayoutParams().width = wContainer;

            btAlert1h = (Button)findViewById(R.id.btAlert1h);
            btAlert5h = (Button)findViewById(R.id.btAlert5h);
            btAlert1day = (Button) findViewById(R.id.btAlert1day);


            btAlert1h.getLayoutParams().width = wContainer;
            btAlert5h.getLayoutParams().width = wContainer;
            btAlert1day.getLayoutParams().width = wContainer;

            viewTitleRepetition = (LinearLayout)findViewById(R.id.viewTitleRepetition);
            viewTitleRepetition.getLayoutParams().width = wContainer;

            btNever = (Button)findViewById(R.id.btNever);
            btEveryDay = (Button)findViewById(R.id.btEveryDay);
            btEveryWeek = (Button)findViewById(R.id.btEveryWeek);
            btEvery2Weeks = (Button)findViewById(R.id.btEvery2Weeks);
            btEveryMonth = (Button)findViewById(R.id.btEveryMonth);
            btEvery6Months = (Button)findViewById(R.id.btEvery6Months);
            btEveryYear = (Button)findViewById(R.id.btEveryYear);

            btNever.getLayoutParams().width = wContainer;
            btEveryDay.getLayoutParams().width = wContainer;
            btEveryWeek.getLayoutParams().width = wContainer;
            btEvery2Weeks.getLayoutParams().width = wContainer;
            btEveryMonth.getLayoutParams().width = wContainer;
            btEvery6Months.getLayoutParams().width = wContainer;
            btEveryYear.getLayoutParams().width = wContainer;

            viewButtonBottomAlert = (LinearLayout)findViewById(R.id.viewButtonBottomAlert);
            viewButtonBottomAlert.getLayoutParams().width = wContainer;
            viewButtonBottomAlert.getLayoutParams().height = (int) (global.wid*3.5/32);

            btAlertCancel = (Button)findViewById(R.id.btAlertCancel);
            btAlertCancel.setOnTouchListener(new TouchOnHighlight(btAlertCancel));
            btAlertCancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    closeViewSelectAlert();
                }
            });

            btAlertSave = (Button)findViewById(R.id.btAlertSave);
            btAlertSave.setOnTouchListener(new TouchOnHighlight(btAlertSave));
            btAlertSave.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Commits the panel's choices; until this point alertTag and repetitionTag
                    // keep their earlier values.
                    alertTag = tempAlertTag;
                    repetitionTag = tempRepetitionTag;
                    txtAlertStatus.setText(tempAlertStatus);
                    txtRepetitionStatus.setText(tempRepetitionStatus);

                    closeViewSelectAlert();
                }
            });
            // The resets give the buttons their tag codes, which must happen before populate,
            // because chooseAlert and chooseRepetition compare codes and read the matching
            // button's text.
            resetAlert();
            resetRepetition();

            //populate
            try
            {
                // Resources.NotFoundException from the getString or getColor calls in populate is
                // caught here, leaving the form partly filled.
                populate();
            }
            catch (Resources.NotFoundException e)
            {
                e.printStackTrace();
            }
            // Asks for calendar access when the screen opens, so it is more likely granted by the
            // time the user saves.
            permissionCalendar();
        }

    }

    /**
     * Returns true when READ_CALENDAR and WRITE_CALENDAR are granted or the API level is below 23. Otherwise it starts
     * the request and returns false at once; false means "not granted yet", not "denied".
     */
    private boolean permissionCalendar(){

        // Below API 23 the permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasReadPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR);
            int hasWritePermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR);

            if (hasReadPermission == PackageManager.PERMISSION_GRANTED && hasWritePermission == PackageManager.PERMISSION_GRANTED) {

                return true;
            }
            else{

                // The request shows the system dialog without waiting for it; the next call checks
                // the granted state again.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, REQUEST_CALENDAR);

                return false;
            }
        }
        else{

            return true;
        }

    }

    /**
     * Copies the fields read from the intent into the form and sets up the subtitle, the hidden
     * rows and the preselected alert and repetition for typeTag.
     */
    public void populate() {

        editDescription.setText(description);
        editDate.setText(dateTime);
        editVetname.setText(vetname);
        editNotes.setText(notes);


        // Types "7" and "8" have no vet name, notes or history option, so those rows are hidden.
        if(typeTag.equals("7") || typeTag.equals("8")) {
            viewVetname.setVisibility(View.GONE);
            viewNotes.setVisibility(View.GONE);
            viewSaveHistory.setVisibility(View.GONE);
        }
        vDebug("TYPE: "+typeTag);
        // Each type from "1" to "8" sets its own subtitle text; any other value leaves the
        // subtitle as the layout defines it.
        if(typeTag.equals("1")) txtSubTitle.setText(getString(R.string.mycare_medical_menu_vaccinations));
        if(typeTag.equals("2")) txtSubTitle.setText(getString(R.string.mycare_medical_menu_veterinarian));
        if(typeTag.equals("3")) txtSubTitle.setText(getString(R.string.mycare_medical_menu_prevention));
        if(typeTag.equals("4")) txtSubTitle.setText(getString(R.string.mycare_medical_menu_surgeries));
        if(typeTag.equals("5")) txtSubTitle.setText(getString(R.string.mycare_medical_menu_medications));
        if(typeTag.equals("6")) txtSubTitle.setText(getString(R.string.mycare_medical_menu_fleatick));
        if(typeTag.equals("7")) {
            txtSubTitle.setText(getString(R.string.mycare_medical_menu_walkersitter));
            viewSubTitle.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_subtitle_walker));
        }
        if(typeTag.equals("8")) {
            txtSubTitle.setText(getString(R.string.mycare_medical_menu_grooming));
            viewSubTitle.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_subtitle_groomers));
        }

        //Alert
        Button tempViewAlert = new Button(mContext);
        tempViewAlert.setTag (alertTag);
        chooseAlert(tempViewAlert);
        // Only the status text is set here; alertTag already holds the value from the intent.
        txtAlertStatus.setText(tempAlertStatus);

        //repetition
        Button tempViewRepetition = new Button(mContext);
        tempViewRepetition.setTag (repetitionTag);
        chooseRepetition(tempViewRepetition);
        txtRepetitionStatus.setText(tempRepetitionStatus);

    }



    /**
     * Gives the three alert buttons their codes and the unselected colours; chooseAlert calls it
     * first so at most one button ends up highlighted.
     */
    private void resetAlert() {

        btAlert1h.setTag("10");
        btAlert5h.setTag("11");
        btAlert1day.setTag("12");

        btAlert1h.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_deselect_alert));
        btAlert5h.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_deselect_alert));
        btAlert1day.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_deselect_alert));

        btAlert1h.setTextColor(getResources().getColor(R.color.mycare_appointments_deselect_textalert));
        btAlert5h.setTextColor(getResources().getColor(R.color.mycare_appointments_deselect_textalert));
        btAlert1day.setTextColor(getResources().getColor(R.color.mycare_appointments_deselect_textalert));

    }


    /**
     * Same as resetAlert for the seven repetition buttons, with codes "20" to "26".
     */
    private void resetRepetition() {

        btNever.setTag("20");
        btEveryDay.setTag("21");
        btEveryWeek.setTag("22");
        btEvery2Weeks.setTag("23");
        btEveryMonth.setTag("24");
        btEvery6Months.setTag("25");
        btEveryYear.setTag("26");

        btNever.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_deselect_alert));
        btEveryDay.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_deselect_alert));
        btEveryWeek.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_deselect_alert));
        btEvery2Weeks.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_deselect_alert));
        btEveryMonth.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_deselect_alert));
        btEvery6Months.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_deselect_alert));
        btEveryYear.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_deselect_alert));

        btNever.setTextColor(getResources().getColor(R.color.mycare_appointments_deselect_textalert));
        btEveryDay.setTextColor(getResources().getColor(R.color.mycare_appointments_deselect_textalert));
        btEveryWeek.setTextColor(getResources().getColor(R.color.mycare_appointments_deselect_textalert));
        btEvery2Weeks.setTextColor(getResources().getColor(R.color.mycare_appointments_deselect_textalert));
        btEveryMonth.setTextColor(getResources().getColor(R.color.mycare_appointments_deselect_textalert));
        btEvery6Months.setTextColor(getResources().getColor(R.color.mycare_appointments_deselect_textalert));
        btEveryYear.setTextColor(getResources().getColor(R.color.mycare_appointments_deselect_textalert));

    }


    public void chooseAlert(View v)
    {
        resetAlert();
        tempAlertTag = v.getTag().toString();

        if(tempAlertTag.equals("10")){
            btAlert1h.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_select_alert));
            btAlert1h.setTextColor(getResources().getColor(R.color.white));
            // The status label is the selected button's own text, so the shown wording follows the
            // layout's strings.
            tempAlertStatus = btAlert1h.getText().toString();
        }

        if(tempAlertTag.equals("11")) {
            btAlert5h.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_select_alert));
            btAlert5h.setTextColor(getResources().getColor(R.color.white));
            tempAlertStatus = btAlert5h.getText().toString();
        }

        if(tempAlertTag.equals("12")) {
            btAlert1day.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_select_alert));
            btAlert1day.setTextColor(getResources().getColor(R.color.white));
            tempAlertStatus = btAlert1day.getText().toString();
        }

        // An unknown code leaves every button unselected and keeps the previous tempAlertStatus.
        vDebug("TAG: "+tempAlertTag);

    }

    /**
     * Same as chooseAlert for repetition codes "20" to "26"; an unknown code clears the highlight
     * and keeps the previous tempRepetitionStatus.
     */
    public void chooseRepetition(View v)
    {

        resetRepetition();
        tempRepetitionTag = v.getTag().toString();

        if(tempRepetitionTag.equals("20")){
            btNever.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_select_alert));
            btNever.setTextColor(getResources().getColor(R.color.white));
            tempRepetitionStatus = btNever.getText().toString();
        }

        if(tempRepetitionTag.equals("21")){
            btEveryDay.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_select_alert));
            btEveryDay.setTextColor(getResources().getColor(R.color.white));
            tempRepetitionStatus = btEveryDay.getText().toString();
        }

        if(tempRepetitionTag.equals("22")){
            btEveryWeek.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_select_alert));
            btEveryWeek.setTextColor(getResources().getColor(R.color.white));
            tempRepetitionStatus = btEveryWeek.getText().toString();
        }

        if(tempRepetitionTag.equals("23")){
            btEvery2Weeks.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_select_alert));
            btEvery2Weeks.setTextColor(getResources().getColor(R.color.white));
            tempRepetitionStatus = btEvery2Weeks.getText().toString();
        }

        if(tempRepetitionTag.equals("24")){
            btEveryMonth.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_select_alert));
            btEveryMonth.setTextColor(getResources().getColor(R.color.white));
            tempRepetitionStatus = btEveryMonth.getText().toString();
        }

        if(tempRepetitionTag.equals("25")) {
            btEvery6Months.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_select_alert));
            btEvery6Months.setTextColor(getResources().getColor(R.color.white));
            tempRepetitionStatus = btEvery6Months.getText().toString();
        }

        if(tempRepetitionTag.equals("26")) {
            btEveryYear.setBackgroundColor(getResources().getColor(R.color.mycare_appointments_select_alert));
            btEveryYear.setTextColor(getResources().getColor(R.color.white));
            tempRepetitionStatus = btEveryYear.getText().toString();
        }

        vDebug("TAG: "+tempRepetitionTag);

    }


    /**
     * Sets showingAlert before the animations start so a focus change on editDate during the
     * transition does not open the picker.
     */
    public void showViewSelectAlert()
    {
        showingAlert = true;
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
        viewSelectAlert.startAnimation(animation);
        viewSelectAlert.setVisibility(View.VISIBLE);

        Animation animationList = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        viewScrollAdd.startAnimation(animationList);
        // INVISIBLE rather than GONE keeps the form's layout in place under the panel.
        viewScrollAdd.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverses showViewSelectAlert; the form's fade-in starts 200 ms after the panel begins to
     * slide out.
     */
    public void closeViewSelectAlert()
    {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
        viewSelectAlert.startAnimation(animation);
        viewSelectAlert.setVisibility(View.INVISIBLE);

        Animation animationList = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        animationList.setStartOffset(200);
        viewScrollAdd.startAnimation(animationList);
        viewScrollAdd.setVisibility(View.VISIBLE);

        // Cleared last, after both views have swapped back.
        showingAlert = false;
    }


    /**
     * Builds a dialog holding a DatePicker and a TimePicker; the form changes only when its save
     * button is pressed.
     */
    @SuppressLint("InflateParams")
    public void showDate()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = getLayoutInflater().inflate(R.layout.datetime_picker, null);

        final DatePicker dp = (DatePicker) dialogView.findViewById(R.id.datePicker1);

        // Hides the calendar part of the DatePicker through reflection so only the spinners show;
        // any failure is ignored and the picker keeps its default look.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            try
            {
                Method m  = dp.getClass().getMethod("setCalendarViewShown", boolean.class);
                m.invoke(dp, false);
            }
            catch(Exception e)
            {
            }
        }

        final TimePicker tp = (TimePicker) dialogView.findViewById(R.id.timePicker1);
        builder.setView(dialogView).setPositiveButton(R.string.btn_save,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // DatePicker months run from 0 to 11, so the text adds 1, while
                        // Calendar.set below takes the zero-based month as it is.
                        int day = dp.getDayOfMonth();
                        int month = dp.getMonth();
                        int year = dp.getYear();
                        date = global.checkDigit(day)+"-"+global.checkDigit(month+1)+"-"+year;

                        // The hour runs from 0 to 23, which matches the HH in the "dd-MM-yyyy
                        // HH:mm" pattern that saveAppointments parses in edit mode.
                        int hour = tp.getCurrentHour();
                        int minute = tp.getCurrentMinute();
                        time = global.checkDigit(hour)+":"+global.checkDigit(minute);
                        updateDateTime();


                        Log.e("Year",""+year);
                        Log.e("Month",""+month);
                        Log.e("Day",""+day);
                        Log.e("Hour",""+hour);
                        Log.e("Min",""+minute);

                        // Calendar.set with five arguments changes only these fields; seconds and
                        // milliseconds keep the values they already had.
                        calendarDateTime.set(year, month, day, hour, minute);
                        // From here on saveAppointments uses calendarDateTime instead of parsing
                        // dateTime.
                        isCalendarSelected = true;


                    }
                }).setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog; date, time and calendarDateTime keep
                        // their values.
                        dialog.dismiss();
                    }

                });
        builder.create().show();
    }

    /**
     * Same effect as the reflective call in showDate, made directly on the given picker for API 11
     * and up.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void calendarView(DatePicker dp)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            dp.setCalendarViewShown(false);
        }
    }

    /**
     * Joins the picked date and time with one space, the form that saveAppointments splits with
     * its date pattern.
     */
    public void updateDateTime()
    {
        dateTime = date+" "+time;
        editDate.setText(dateTime);

    }

    /**
     * Returns calEventId as an int if a non-deleted event with that _id exists in the device
     * calendar, else -1. It scans every non-deleted event and compares each id with calEventId.
     */
    private int readCalendar(){

        String _id = "_id";
        String[] projection = new String[] { _id };
        int calendarIdToRead =  -1;

        Cursor calendarCursor = getContentResolver().query(
                Uri.parse("content://com.android.calendar/events"), projection,
                "deleted = ?", new String[] { "0" }, null);

        while (calendarCursor.moveToNext()) {

            int calId = calendarCursor.getInt(0);

            // A null or empty calEventId makes -1 the target, the same value as the not-found
            // result; a non-numeric calEventId throws NumberFormatException.
            if (calId == (TextUtils.isEmpty(calEventId) ? -1 : Integer.parseInt(calEventId))) {

                calendarIdToRead = calId;
            }
        }

        calendarCursor.close();
        return calendarIdToRead;

    }
    /**
     * Builds the URI ".../events/<id>" and deletes that single event row; reminders are not
     * handled here.
     */
    private void deleteEvent(int id) {

        Log.e("DeleteEventID", ""+id);

        Uri iUri = Uri.parse("content://com.android.calendar/events");
        Uri curUri = ContentUris.withAppendedId(iUri, id);
        getContentResolver().delete(curUri, null, null);

    }

    /********************************************************* SAVE APPOINTMENTS */
    public void saveAppointments()
    {

        // Stays 0 when no event is inserted, and 0 is what gets posted as "id_cal" in that case.
        long eventid=0;

        // When editing without a new pick, the start time is rebuilt from the stored 24-hour text
        // in "dd-MM-yyyy HH:mm" form.
        if(isEditMode && !isCalendarSelected) {

            // If parsing fails, date stays null and calendarDateTime keeps its earlier value,
            // which is the time the screen was created.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            String dateInString = dateTime;
            Date date = null;

            try {
                date = sdf.parse(dateInString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) calendarDateTime.setTime(date);

            Log.e("Calendar Date", "Already defined date is set");
            Log.e("min ", "  "+ calendarDateTime.get(Calendar.MINUTE));
            Log.e("hour ", "  "+ calendarDateTime.get(Calendar.HOUR_OF_DAY));
            Log.e("day ", "  "+ calendarDateTime.get(Calendar.DAY_OF_MONTH));
            Log.e("month ", "  "+ calendarDateTime.get(Calendar.MONTH));
            Log.e("year ", "  "+ calendarDateTime.get(Calendar.YEAR));
        }
        else {
            Log.e("Calendar Date", "Picked date is set");
        }


        // Fields are read only now, so edits typed after the last picker use are included.
        description = editDescription.getText().toString();
        vetname = editVetname.getText().toString();
        notes = editNotes.getText().toString();

        // A new appointment has an empty dateTime until a date is picked; an edit keeps the
        // dateTime from the intent.
        if(description.equals("") || dateTime.equals("")) {

            if(description.equals(""))
                editDescription.setError(getString(R.string.fill_error));

            // Compares the picked parts; in edit mode they are empty until the picker is used,
            // even when dateTime is filled.
            if(date.equals("") || time.equals(""))
                editDate.setError(getString(R.string.fill_error));

        }
        else {

            // The existing event is removed, once the form is valid, before a new one is inserted,
            // so an edit replaces the calendar entry instead of adding a second one.
            boolean calendarGranted = permissionCalendar();
            // Both delete and insert need the permissions already granted. While a request is
            // still pending, no event is changed and the post still runs with id_cal 0.
            if(calendarGranted && readCalendar() != -1) {
                deleteEvent(readCalendar());
            }

            // API 14 and later use CalendarContract with the owner calendar; older devices take
            // the path that queries the calendar URIs directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                if(calendarGranted)
                    eventid = addToCalendarApi14(mContext, editDescription.getText().toString(), calendarDateTime.getTimeInMillis(), calendarDateTime.getTimeInMillis(), alertTag, repetitionTag);
            }
            else{
                eventid = addToCalendar(mContext, editDescription.getText().toString(), calendarDateTime.getTimeInMillis(), calendarDateTime.getTimeInMillis(), alertTag, repetitionTag);
            }
            // Links this appointment to the new event so a later save deletes this event before
            // inserting its replacement.
            if(eventid != 0) calEventId = String.valueOf(eventid);

            // Empty vet name and notes are posted as a single space instead of an empty value.
            if(vetname.equals("")) vetname = " ";

            if(notes.equals("")) notes = " ";


            // The toggle is read only now; isHistory keeps its "no" default until then.
            isHistory = tbSaveHistory.isChecked() ? "yes" : "no";


            String url = global.urlserver + "bwMyCare_appointments_manage.php";
            // Copied into a final local so the anonymous getParams below can read it.
            final long finalEventid = eventid;

            // The login is checked again before posting; the calendar event has already been
            // written by this point.
            if(global.myId.equals("") || global.myToken.equals("")) {
                global.checkLogged(this);
            }
            else{

                // The dialog cannot be closed by tapping outside it; the response listener and the
                // error listener each dismiss it.
                final ProgressDialog pDialog = new ProgressDialog(this);
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.setMessage(getString(R.string.saving));
                pDialog.show();

                // Request a string response from the provided URL.
                StringRequest request = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                try{

                                    JSONObject jsonObj = new JSONObject(response);
                                    String successTag = jsonObj.getString("success");

                                    // "101" closes the screen with RESULT_OK; "400" and any other
                                    // code show the server's error_message and keep the screen
                                    // open.
                                    if(successTag.equals("101")) //Procedure done
                                    {
                                        vDebug("yes");
                                        Intent data = new Intent();
                                        setResult(RESULT_OK, data);
                                        finish();

                                    }
                                    else if(successTag.equals("400")) //Session error
                                    {
                                        String errorMessage = jsonObj.getString("error_message");

                                        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();

                                    }

                                    else
                                    {

                                        String errorMessage = jsonObj.getString("error_message");

                                        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();

                                    }

                                }
                                catch(Exception e)
                                {
                                    // A reply that is not JSON, or lacks "success" or
                                    // "error_message", ends here, and the dismiss below still
                                    // runs.
                                    e.printStackTrace();
                                }

                                pDialog.dismiss();
                            }


                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error or timeout is only logged; the dialog closes and the
                        // user can press save again.
                        Log.d("ERROR", "error => " + error.toString());
                        pDialog.dismiss();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("myId", global.myId);
                        params.put("myToken", global.myToken);
                        params.put("api_key", "YOUR_API_KEY");
                        params.put("dogid", global.myDog.getDogid());
                        // appoid is posted only when editing; a post without it carries no
                        // appointment id.
                        if(isEditMode) params.put("appoid", appoid);
                        params.put("description", description);
                        params.put("date", dateTime);
                        params.put("vetname", vetname);
                        params.put("notes", notes);
                        params.put("type", typeTag);
                        params.put("alert_tag", alertTag);
                        params.put("repetition_tag", repetitionTag);
                        params.put("id_cal", String.valueOf(finalEventid));
                        params.put("inhistory", isHistory);

                        return params;
                    }
                };


                // A 5000 ms timeout with 0 retries, so Volley never sends a second copy of the
                // same POST.
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Access the RequestQueue through your singleton class.
                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, TAG_VOLLEY);
            }

        }

    }

    /**
     * Cancels pending requests so their listeners do not run after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests(TAG_VOLLEY);
    }


    /**
     * Inserts into the user's own calendar with a one-hour DURATION instead of DTEND. The end
     * argument is not used here. It returns 0 when nothing was inserted.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private long addToCalendarApi14(Context myContext, String title, long start, long end, String alertTag, String repetitionTag) {

        // Returned as 0 unless an event row is inserted and its id parses.
        long eventId = 0;

        ContentResolver cr;

        // The device's own time zone id is stored with the event, so DTSTART, a UTC millisecond
        // value, is shown in local time.
        String timeZone = TimeZone.getDefault().getID();

        ContentValues values;
        try {

            cr = myContext.getContentResolver();
            values = new ContentValues();

            values.put(CalendarContract.Events.DTSTART, start);

            values.put(CalendarContract.Events.TITLE, title);
            // The event description is the dog's name and the title is the appointment
            // description.
            values.put(CalendarContract.Events.DESCRIPTION, global.myDog.getName());

            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
            // The event goes into the first calendar that the user owns; calendar ids differ from
            // device to device.
            Cursor calendars = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " = ?", new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_OWNER)}, null);
            // Only the first owner calendar returned is used; if the query finds none, CALENDAR_ID
            // is never put and the insert below is skipped.
            if (calendars != null && calendars.moveToFirst()) values.put(CalendarContract.Events.CALENDAR_ID, calendars.getLong(0));
            if (calendars != null) calendars.close();

            //repetition

            if (repetitionTag.equals("21"))  values.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
            // Codes map to rules as follows: "21" just above repeats daily with no end. "22" is
            // weekly 52 times, one year. "23" is every 2 weeks 52 times, 104 weeks. "24" is
            // monthly 24 times. "25" is every 6 months 4 times, 24 months. "26" is yearly 10
            // times. "20" and "100" add no rule.
            if (repetitionTag.equals("22")) values.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;COUNT=52");
            if (repetitionTag.equals("23")) values.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;INTERVAL=2;COUNT=52");
            if (repetitionTag.equals("24")) values.put(CalendarContract.Events.RRULE, "FREQ=MONTHLY;COUNT=24");
            if (repetitionTag.equals("25")) values.put(CalendarContract.Events.RRULE, "FREQ=MONTHLY;INTERVAL=6;COUNT=4");
            if (repetitionTag.equals("26")) values.put(CalendarContract.Events.RRULE, "FREQ=YEARLY;COUNT=10");

            // CalendarContract needs DURATION rather than DTEND for recurring events; one hour is
            // used for every event, repeating or not.
            values.put(CalendarContract.Events.DURATION, "+P1H");
            // HAS_ALARM is set even when the alert code adds no minutes to the reminder.
            values.put(CalendarContract.Events.HAS_ALARM, 1);

            // Without WRITE_CALENDAR or a calendar of the user's own nothing is inserted and eventId
            // stays 0.
            if (values.containsKey(CalendarContract.Events.CALENDAR_ID) && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {

                Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                if (uri != null) {

                // The last path segment of the returned content URI is the new event's row id.
                eventId = Long.parseLong(uri.getLastPathSegment());

                Log.e("Calendar14", "true");
                Log.e("EventID", "  " + eventId);

                ContentValues reminders = new ContentValues();
                // The reminder row points at the new event and uses an alert notification.
                reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
                reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

                // Alert
                if (alertTag.equals("10")) reminders.put(CalendarContract.Reminders.MINUTES, 60);
                // "10" gives 60 minutes before the start, "11" gives 300 minutes (5 h) and "12"
                // gives 1440 minutes (24 h); with any other code the reminder row is inserted
                // without MINUTES.
                if (alertTag.equals("11")) reminders.put(CalendarContract.Reminders.MINUTES, 300);
                if (alertTag.equals("12")) reminders.put(CalendarContract.Reminders.MINUTES, 1440);

                cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
                }

            }


        } catch (NumberFormatException e) {
            // Only a non-numeric id from parseLong is caught here; eventId then stays 0 and no
            // reminder is written.
            e.printStackTrace();
        }



        return eventId;

    }

    /**
     * Used below API 14. It inserts into the first calendar the provider lists, using DTEND
     * instead of DURATION, and returns the new event id or 0.
     */
    private long addToCalendar(Context myContext, String title, long start, long end, String alertTag, String repetitionTag) {

        long eventId = 0;

        ContentResolver cr;

        int[] calendar_id = null;
        String[] calendar_name = null;

        Cursor calendarCursor;

        ContentValues values;
        try {

            cr = myContext.getContentResolver();

            // API 8 and up use the "com.android.calendar" authority and older devices use
            // "calendar"; the same choice is repeated for events and reminders below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                calendarCursor = cr.query(Uri.parse("content://com.android.calendar/calendars"), null, null, null, null);
            else
                calendarCursor = cr.query(Uri.parse("content://calendar/calendars"), null, null, null, null);

            // An empty calendar list skips everything, so eventId stays 0 and only the cursor is
            // closed.
            if (calendarCursor.moveToFirst()) {

                calendar_id = new int[calendarCursor.getCount()];
                calendar_name = new String[calendarCursor.getCount()];

                // Copies the id and the second column of every calendar row, but only index 0 is
                // used afterwards.
                for (int i = 0; i < calendar_id.length; i++) {

                    calendar_id[i] = calendarCursor.getInt(0);
                    calendar_name[i] = calendarCursor.getString(1);

                    calendarCursor.moveToNext();
                }

                // Shows the chosen calendar's id and name to the user.
                Toast.makeText(mContext, "CALENDARIO N." + calendar_id[0] + " - NOME: " + calendar_name[0], Toast.LENGTH_LONG).show();


                values = new ContentValues();
                values.put(CalendarContract.Events.CALENDAR_ID, calendar_id[0]);
                values.put(CalendarContract.Events.TITLE, title);
                values.put(CalendarContract.Events.DTSTART, start);
                values.put(CalendarContract.Events.HAS_ALARM, 1);
                // saveAppointments passes the start time as both start and end, so the event is
                // created with zero length.
                values.put(CalendarContract.Events.DTEND, end);

                // The time zone is stored as a fixed string, not the device zone that the API 14
                // path uses.
                values.put(CalendarContract.Events.EVENT_TIMEZONE, "Italy");

                // REPETITION
                if (repetitionTag.equals("21")) values.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
                if (repetitionTag.equals("22")) values.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;COUNT=52");
                if (repetitionTag.equals("23")) values.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;INTERVAL=2;COUNT=52");
                if (repetitionTag.equals("24")) values.put(CalendarContract.Events.RRULE, "FREQ=MONTHLY;COUNT=24");
                if (repetitionTag.equals("25")) values.put(CalendarContract.Events.RRULE, "FREQ=MONTHLY;INTERVAL=6;COUNT=4");
                if (repetitionTag.equals("26")) values.put(CalendarContract.Events.RRULE, "FREQ=YEARLY;COUNT=10");


                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    uri = cr.insert(Uri.parse("content://com.android.calendar/events"), values);
                else
                    uri = cr.insert(Uri.parse("content://calendar/events"), values);


                if (uri != null) {

                    // The new event id is the last segment of the inserted row's URI, as on the
                    // API 14 path.
                    eventId = Long.parseLong(uri.getLastPathSegment());

                    ContentValues reminders = new ContentValues();


                    Log.e("Calendar", "true");
                    Log.e("EventID", "  " + eventId);

                    reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
                    reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

                    // Alert
                    if (alertTag.equals("10")) reminders.put(CalendarContract.Reminders.MINUTES, 60);
                    // Same minutes as the API 14 path: 60, 300 or 1440 for codes "10", "11" and
                    // "12".
                    if (alertTag.equals("11")) reminders.put(CalendarContract.Reminders.MINUTES, 300);
                    if (alertTag.equals("12")) reminders.put(CalendarContract.Reminders.MINUTES, 1440);

                    // A failed reminder insert is shown in an alert and a toast, but the event
                    // stays and its id is still returned.
                    try{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                            cr.insert(Uri.parse("content://com.android.calendar/reminders"), reminders);
                        else
                            cr.insert(Uri.parse("content://calendar/reminders"), reminders);
                    } catch(Exception e){
                        e.printStackTrace();
                        global.alertStatus(mContext, e.toString(), "");
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
                    }

                }



            }

            // Closed whether or not any calendar rows were found.
            calendarCursor.close();


        } catch (NumberFormatException e) {
            // Only NumberFormatException from parsing the event id is caught; it is printed and
            // shown to the user, and eventId stays 0.
            e.printStackTrace();
            global.alertStatus(mContext, e.toString(), "");
            Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
        }


        return eventId;

    }
}
