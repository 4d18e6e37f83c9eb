/*
 * Lets the user pick a date and a 24-hour time, then sends them with the weekday to a yitijiDevice
 * when the menu's action item is tapped. The fields mYear to mWeek start from the current Calendar
 * in onContentChanged. The picker callbacks overwrite them, and each callback also rewrites
 * tv_date or tv_time. On confirm, the date text is parsed back with yyyy-MM-dd to recompute mWeek,
 * then jiaoShi is called and the activity finishes.
 */
package com.rensara.sky.activity

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import com.rensara.sky.R
import com.rensara.sky.devices.yitijiDevice
import com.rensara.sky.util.L
import kotlinx.android.synthetic.main.activity_timing.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@SuppressLint("SetTextI18n")
class TimingActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, TimingActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var mDatePickerDialog: DatePickerDialog? = null
    private var mTimePickerDialog: TimePickerDialog? = null

    private var mYear = 0
    /**
     * Zero-based, as Calendar and DatePickerDialog use it: January is 0, so the displayed text
     * adds 1.
     */
    private var mMonth = 0
    private var mDate = 0
    private var mHour = 0
    private var mMinute = 0
    /**
     * Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday.
     */
    private var mWeek = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timing)
    }

    @SuppressLint("SetTextI18n")
    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val calendar = Calendar.getInstance()
        mYear = calendar.get(Calendar.YEAR)
        mMonth = calendar.get(Calendar.MONTH)
        mDate = calendar.get(Calendar.DATE)
        // Month and day are not zero-padded, so month index 2 and day 5 end in "-3-5". The
        // yyyy-MM-dd parse on confirm still reads this, because numeric fields followed by a
        // separator accept fewer digits.
        tv_date.text = "$mYear-${mMonth + 1}-$mDate"

        mHour = calendar.get(Calendar.HOUR_OF_DAY)
        mMinute = calendar.get(Calendar.MINUTE)
        mWeek = calendar.get(Calendar.DAY_OF_WEEK)
        // %02d pads each part, so hour 9 and minute 5 show as 09:05.
        tv_time.text = "${String.format("%02d", mHour)}:${String.format("%02d", mMinute)}"

        tv_date.setOnClickListener { showDataDialog() }
        tv_time.setOnClickListener { showTimeDialog() }
    }

    private fun showDataDialog() {
        val onDateSetListener = DatePickerDialog.OnDateSetListener { view: DatePicker, year: Int, month: Int, dayOfMonth: Int ->
            mYear = year
            mMonth = month
            mDate = dayOfMonth
            tv_date.text = "$mYear-${mMonth + 1}-$mDate"
        }
        // The dialog is seeded from the fields, so it reopens on the last chosen date rather than
        // today.
        mDatePickerDialog = DatePickerDialog(this@TimingActivity, onDateSetListener, mYear, mMonth, mDate)
        mDatePickerDialog?.show()
    }


    private fun showTimeDialog() {
        val onTimeSetListener = TimePickerDialog.OnTimeSetListener { view: TimePicker, hourOfDay: Int, minute: Int ->
            mHour = hourOfDay
            mMinute = minute
            tv_time.text = "${String.format("%02d", mHour)}:${String.format("%02d", mMinute)}"
        }
        // true selects 24-hour mode, which matches the 0–23 range of HOUR_OF_DAY used for mHour.
        mTimePickerDialog = TimePickerDialog(this@TimingActivity, onTimeSetListener, mHour, mMinute, true)
        mTimePickerDialog?.setTitle("请设置定时时间")
        mTimePickerDialog?.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action -> {
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                val time = tv_date.text.toString()
                try {
                    val calendar = Calendar.getInstance()
                    // The date callback does not update mWeek, so the weekday is derived here from
                    // the displayed date. On a ParseException, mWeek keeps the value set in
                    // onContentChanged.
                    calendar.time = simpleDateFormat.parse(time)
                    mWeek = calendar.get(Calendar.DAY_OF_WEEK)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                val yitiji = yitijiDevice()
                // mMonth is passed zero-based, exactly as held in the field.
                yitiji.jiaoShi(mYear, mMonth, mDate, mHour, mMinute, mWeek)
                L.i("mWeek = $mWeek")
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Returning true marks the action item as consumed.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        val action = menu.findItem(R.id.action)
        // The title is set here, so it replaces any title defined in menu_action.
        action.title = "确定"
        return true
    }
}
