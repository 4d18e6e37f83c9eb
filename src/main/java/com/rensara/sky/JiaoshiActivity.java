/*
 * Lets the user pick a date and a time, shows them in two text views, and on confirm passes them
 * with the day of the week to yitijiDevice.jiaoShi and closes the screen. The year-to-minute
 * fields start from the current clock in initDatas, each picker dialog is seeded from them and
 * writes back to them, and the weekday is worked out again from the shown date text on confirm.
 */
package com.rensara.sky;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rensara.sky.devices.yitijiDevice;
import com.rensara.sky.util.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

@Deprecated
public class JiaoshiActivity extends BaseActivity{

    /**
     * Shared by initDatas, the two pickers and the confirm handler; month is 0-based as in
     * Calendar, and week uses Calendar.DAY_OF_WEEK values (1 is Sunday, 7 is Saturday).
     */
    int year;
    int month;
    int date;
    int hour;
    int minute;
    int week;

    private DatePickerDialog dpd = null;
    private TimePickerDialog tpd = null;

    @Override
    protected void initTop(){
        enableTop(true);
        enableBack(true);
        enableNormalTitle(true, "校时");
        enableRightNav(true,R.string.str_ok);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void initLayouts() {
        setContentView(R.layout.activity_jiaoshi);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        RelativeLayout dateLayout = (RelativeLayout)findViewById(R.id.date_layout);
        // Both rows route their clicks to this activity's onClick, which opens the matching
        // picker.
        dateLayout.setOnClickListener(this);
        RelativeLayout timeLayout = (RelativeLayout)findViewById(R.id.time_layout);
        timeLayout.setOnClickListener(this);

        setOnNavRightListener(new OnNavRightListener() {
            @Override
            public void onNavRight() {

                // year - month - day
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                // Parses the shown text such as "year-3-5"; the month there is already 1-based, so
                // the parsed date matches the chosen one. If parsing fails, week keeps its earlier
                // value.
                String time = date_txtview.getText().toString();
                Calendar calendar = Calendar.getInstance();
                try {
                    calendar.setTime(df.parse(time));
                    week = calendar.get(Calendar.DAY_OF_WEEK);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                yitijiDevice yd = new yitijiDevice();
                // month is passed 0-based, as stored, not as displayed.
                yd.jiaoShi(year, month, date, hour, minute, week);
                L.i("week = " + week);

                finish();

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_layout: {
                dpd_init();
                dpd.show();
                break;
            }

            case R.id.time_layout: {
                tpd_init();
                tpd.show();
                break;
            }

            default:
                // Clicks on any other view go to the base class handler.
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    TextView date_txtview;
    TextView time_txtview;

    @Override
    protected void initViews() {

        super.initViews();

        date_txtview = (TextView) findViewById(R.id.date_item);
        time_txtview = (TextView) findViewById(R.id.time_item);
    }


    @Override
    protected void initDatas() {
        super.initDatas();

        // One Calendar instance fills the date, time and weekday, so all fields come from the same
        // moment.
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        date = cal.get(Calendar.DATE);
        showDate();

        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        week = cal.get(Calendar.DAY_OF_WEEK);
        showtime();
    }

    private void showDate() {

        // Adds 1 to the 0-based month for display, e.g. month 2 shows as 3; day and month are not
        // zero-padded.
        date_txtview.setText(year + "-" + (month + 1) + "-" + date);

    }

    private void showtime() {

        // Zero-pads to two digits, e.g. hour 9 and minute 5 show as "09:05".
        String strHour = String.format("%02d", hour);
        String strMinute = String.format("%02d", minute);
        time_txtview.setText(strHour + ":" + strMinute);
    }

    /**
     * Builds a new dialog each time, seeded with the current fields, so it reopens at the last
     * chosen date.
     */
    void dpd_init() {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year2, int month2,
                                  int dayOfMonth) {
                dpd.dismiss();
                year = year2;
                month = month2;
                date = dayOfMonth;
                showDate();
            }
        };
        dpd = new DatePickerDialog(this, dateSetListener, year, month, date);
        dpd.setTitle("请设置日期");
    }

    /**
     * Builds a new 24-hour time dialog each time, seeded with the stored hour and minute rather
     * than the current clock.
     */
    void tpd_init() {
        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute2) {
                hour = hourOfDay;
                minute = minute2;
                tpd.dismiss();
                showtime();
            }
        };
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        int rightnow_hour = now.get(Calendar.HOUR_OF_DAY);
        int rightnow_minute = now.get(Calendar.MINUTE);
        tpd = new TimePickerDialog(this, timeSetListener, hour, minute,
                true);
        tpd.setTitle("请设置定时时间");
    }
}
