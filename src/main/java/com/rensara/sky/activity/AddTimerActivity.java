/*
 * Edits a set of scheduled time points that act on one chosen appliance or scene. The intent's
 * "index" extra decides the starting point: a fresh DeviceTimersBean when it is negative or
 * absent, or else the bean held on the application object. The list adapter reads and writes that
 * bean's timers list directly, so the time picker, row toggles, checkboxes, seek bar and
 * select-all box all change one shared list. The target appliance or scene comes back through
 * onActivityResult from the selection screen. Saving folds the seven weekday buttons into a bit
 * mask, stores the bean on the application and returns result code 1024 with the original index.
 */
package com.rensara.sky.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rensara.sky.R;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DeviceTimersBean;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.data.TimerBean;
import com.rensara.sky.util.L;
import com.zcw.togglebutton.ToggleButton;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Objects;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public class AddTimerActivity extends BaseActivity {

    /**
     * Request code passed to the device/scene selection screen and matched again in
     * onActivityResult.
     */
    private static final int SELECT_REQUEST_CODE = 512;

    CheckBox selectall_btn;
    Button addtimer_btn;
    ListView times_list;
    /**
     * Weekday buttons: the day choice lives in their selected state, not a checked state;
     * check_listener flips it and save reads it.
     */
    Button timer_checkbox1, timer_checkbox2, timer_checkbox3;
    Button timer_checkbox4, timer_checkbox5, timer_checkbox6, timer_checkbox7;
    Button setting_btn;

    private TimePickerDialog tpd = null;

    private BaseAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Index received through the "index" extra, where -1 means a new timer set; it is passed back
     * unchanged on save.
     */
    int timer_index;
    /**
     * Working bean that every listener edits in place; for an existing entry it is the same object
     * as myApp.deviceTimersBean.
     */
    DeviceTimersBean devtimer_bean;
    /**
     * Row whose time the picker is editing; it is set just before tpd_init builds the dialog.
     */
    private int select_timer_index;

    private MingouApplication myApp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the application object, which holds the shared timer bean and the room data looked
        // up in onActivityResult.
        myApp = MingouApplication.getInstance().setContext(this);
        // setContentView triggers onContentChanged, so views, data and listeners are all set up
        // from there rather than here.
        setContentView(R.layout.activity_add_timer);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The action bar must exist before requireNonNull on the next line, so the toolbar is
        // installed first.
        setSupportActionBar((Toolbar) findViewById(com.luck.picture.lib.R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tv_title)).setText("时间设置");

        setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

        // Order matters: initViews finds the views that initDatas fills, and initListeners
        // attaches to those views and uses the adapter that initDatas creates.
        initViews();
        initDatas();
        initListeners();
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        int id = item.getItemId();
        // The single menu action confirms; the event is consumed even when save stays on screen
        // after a failed check.
        if (id == R.id.action) {
            save();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action, menu);
        menu.findItem(R.id.action).setTitle(R.string.str_ok);
        return true;
    }

    /**
     * Builds a new picker on every tap of a row's time, preset to that row's stored time, or to
     * the current local time when the index is out of range.
     */
    void tpd_init() {
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                // The bounds check guards against the row having been deleted between opening the
                // picker and confirming it.
                if ((select_timer_index >= 0) && (select_timer_index < devtimer_bean.timers.size())) {
                    devtimer_bean.timers.get(select_timer_index).hour = i;
                    devtimer_bean.timers.get(select_timer_index).minute = i1;
                }
                tpd.dismiss();
                // The refresh redraws the edited row with its new HH:MM text.
                adapter.notifyDataSetChanged();
            }
        };

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        if ((select_timer_index >= 0) && (select_timer_index < devtimer_bean.timers.size())) {
            hour = devtimer_bean.timers.get(select_timer_index).hour;
            minute = devtimer_bean.timers.get(select_timer_index).minute;
        }

        // The last argument selects 24-hour mode, matching the 0–23 hour taken from HOUR_OF_DAY.
        tpd = new TimePickerDialog(this, listener, hour, minute, true);
        tpd.setTitle("请设置定时时间");
    }

    private void initViews() {
        inflater = LayoutInflater.from(this);
        times_list = findViewById(R.id.times_list);

        timer_checkbox1 = findViewById(R.id.timer_checkbox1);
        timer_checkbox2 = findViewById(R.id.timer_checkbox2);
        timer_checkbox3 = findViewById(R.id.timer_checkbox3);
        timer_checkbox4 = findViewById(R.id.timer_checkbox4);
        timer_checkbox5 = findViewById(R.id.timer_checkbox5);
        timer_checkbox6 = findViewById(R.id.timer_checkbox6);
        timer_checkbox7 = findViewById(R.id.timer_checkbox7);

        addtimer_btn = findViewById(R.id.addtimer_btn);
        selectall_btn = findViewById(R.id.selectall_btn);

        setting_btn = findViewById(R.id.setting_btn);
    }

    /**
     * Chooses the bean, then shows only timer 0's weekday mask on the seven day buttons; save
     * later writes one mask back for the whole bean.
     */
    private void initDatas() {
        Intent intent = getIntent();
        // A missing extra yields -1, so a new empty bean is created.
        timer_index = intent.getIntExtra("index", -1);
        if (timer_index < 0) {
            devtimer_bean = new DeviceTimersBean();
        } else {
            devtimer_bean = myApp.deviceTimersBean;
        }

        if ((devtimer_bean.timers != null) && (devtimer_bean.timers.size() > 0)) {
            TimerBean bean = devtimer_bean.timers.get(0);
            L.i("weekCircle = " + bean.weekCircle);

            timer_checkbox1.setSelected(bean.isWeekSelected(0));
            timer_checkbox2.setSelected(bean.isWeekSelected(1));
            timer_checkbox3.setSelected(bean.isWeekSelected(2));
            timer_checkbox4.setSelected(bean.isWeekSelected(3));
            timer_checkbox5.setSelected(bean.isWeekSelected(4));
            timer_checkbox6.setSelected(bean.isWeekSelected(5));
            timer_checkbox7.setSelected(bean.isWeekSelected(6));

            // Starts checked and clears as soon as one timer is disabled, e.g. three timers with
            // the second disabled leave it unchecked. No listener is attached yet, so this does
            // not rewrite any onOff value.
            selectall_btn.setChecked(true);
            for (TimerBean b : devtimer_bean.timers) {
                if (!b.isEnable()) {
                    selectall_btn.setChecked(false);
                    break;
                }
            }
        }

        // The button shows the bean's name, or a prompt to pick an appliance when no name is set.
        String name = getDianqiName();
        setting_btn.setText(name);

        adapter = new DianqiAdapter(this);
        times_list.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data, such as leaving the selector with back, is ignored.
        if (data == null) {
            return;
        }
        L.i("onActivityResult = " + requestCode + "/" + resultCode);
        switch (requestCode) {
            case SELECT_REQUEST_CODE:
                // The selector returns either an appliance index or a scene index; -1 marks an
                // absent one, and the appliance branch is tried first.
                int roomIndex = data.getIntExtra("roomIndex", 0);
                int dianqiIndex = data.getIntExtra("dianqiIndex", -1);
                int sceneIndex = data.getIntExtra("sceneIndex", -1);

                if (dianqiIndex >= 0) {
                    DianqiBean bean = myApp.getRoomDianqiBean_Without_AIR_QUALITY(roomIndex, dianqiIndex);
                    // With no timers yet, one default timer is created for the chosen target;
                    // existing timers are kept and only retargeted through setBean.
                    if (devtimer_bean.timers.size() == 0) {
                        devtimer_bean.createNewTimerBean(bean);
                    }

                    if (bean != null) {
                        setting_btn.setText(bean.name);
                        devtimer_bean.name = bean.name;
                        devtimer_bean.setBean(bean);
                    }
                } else if (sceneIndex >= 0) {
                    // Scene entries for the room are cast to SceneBean and picked by the returned
                    // index.
                    SceneBean bean = (SceneBean) myApp.allDatas.getRoomSceneBeans(roomIndex).get(sceneIndex);

                    if (devtimer_bean.timers.size() == 0) {
                        devtimer_bean.createNewSceneTimerBean(bean);
                    }

                    if (bean != null) {
                        setting_btn.setText(bean.name);
                        devtimer_bean.setBean(bean);
                        devtimer_bean.name = bean.name;
                    }
                }

                // The refresh is needed because a timer may have just been added and each row's
                // controls depend on the bean's target.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    public String getDianqiName() {
        if ((devtimer_bean != null) && (devtimer_bean.name != null)) {
            return devtimer_bean.name;
        }
        return "选择电器";
    }

    private void initListeners() {
        timer_checkbox1.setOnClickListener(check_listener);
        timer_checkbox2.setOnClickListener(check_listener);
        timer_checkbox3.setOnClickListener(check_listener);
        timer_checkbox4.setOnClickListener(check_listener);
        timer_checkbox5.setOnClickListener(check_listener);
        timer_checkbox6.setOnClickListener(check_listener);
        timer_checkbox7.setOnClickListener(check_listener);

        // Rows are not tappable as a whole: a long press asks to delete the row, and taps go to
        // the time text inside it.
        times_list.setClickable(false);
        times_list.setLongClickable(true);

        times_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddTimerActivity.this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(getResources().getString(R.string.exit_show));
                builder.setMessage("请确认是否删除此定时？");
                builder.setNegativeButton(R.string.str_cancel, null);
                builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // pos is the long-pressed row; removing it shifts later rows up, and their
                        // numbers are renumbered on refresh.
                        devtimer_bean.timers.remove(pos);
                        adapter.notifyDataSetChanged();
                    }
                });
                builder.show();
                return true;
            }
        });

        addtimer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends a time point; after the refresh it appears with the next index number.
                devtimer_bean.createNewTimerBean(null);
                adapter.notifyDataSetChanged();
            }
        });

        setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectDeviceSceneActivity.Companion.start(AddTimerActivity.this, SELECT_REQUEST_CODE);
            }
        });

        selectall_btn.setOnCheckedChangeListener(checkListener);
    }

    /**
     * Shared by all seven day buttons; it only flips the selected state, which save reads.
     */
    View.OnClickListener check_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Button btn = (Button) view;
            btn.setSelected(!btn.isSelected());
        }
    };

    /**
     * Select-all: checked sets every timer's onOff to 1, unchecked sets it to 2, and the row
     * checkboxes then show checked only where onOff == 1. A null list is left alone.
     */
    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (devtimer_bean.timers == null) {
                // 没有
            } else {
                for (TimerBean b : devtimer_bean.timers) {
                    b.onOff = isChecked ? 1 : 2;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Checks run in order: a target must be chosen first, then at least one time point must exist.
     */
    private void save() {
        if (devtimer_bean.name == null) {
            MingouApplication.toast("请选择定时器所控制的电器！");
            return;
        }

        if ((devtimer_bean.timers == null) || (devtimer_bean.timers.size() < 1)) {
            MingouApplication.toast("请设置定时时间点！");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("index", timer_index);

        // Each selected day ORs in its TimerBean flag, e.g. days 1 and 3 give WEEK_1 | WEEK_3; no
        // selected day leaves 0.
        int weekCircle = 0;
        if (timer_checkbox1.isSelected()) {
            weekCircle |= TimerBean.WEEK_1;
        }
        if (timer_checkbox2.isSelected()) {
            weekCircle |= TimerBean.WEEK_2;
        }
        if (timer_checkbox3.isSelected()) {
            weekCircle |= TimerBean.WEEK_3;
        }
        if (timer_checkbox4.isSelected()) {
            weekCircle |= TimerBean.WEEK_4;
        }
        if (timer_checkbox5.isSelected()) {
            weekCircle |= TimerBean.WEEK_5;
        }
        if (timer_checkbox6.isSelected()) {
            weekCircle |= TimerBean.WEEK_6;
        }
        if (timer_checkbox7.isSelected()) {
            weekCircle |= TimerBean.WEEK_7;
        }

        L.i("weekCircle = " + weekCircle);
        // The single mask is handed to the bean as a whole rather than to each timer here.
        devtimer_bean.setBeanWeekCircle(weekCircle);

        // The caller gets the edited bean from this application field; the intent carries only the
        // index.
        myApp.deviceTimersBean = devtimer_bean;
        // 1024 is the result code this screen returns on a successful save.
        setResult(1024, intent);
        finish();
    }

    /**
     * The row count follows the timers list; getItem and getItemId return just the position, and
     * rows read their timer by position.
     */
    private class DianqiAdapter extends BaseAdapter {

        Context context;

        public DianqiAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (devtimer_bean.timers == null) {
                return 0;
            }
            return devtimer_bean.timers.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row views are recycled through ViewHolder, so every listener is set again on each bind
         * to capture the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_list_add_timer, null);
                holder.time = view.findViewById(R.id.time_btn);
                holder.seek_txtview = view.findViewById(R.id.seek_txtview);
                holder.index_txtview = view.findViewById(R.id.index_txtview);
                holder.command_btn = view.findViewById(R.id.onoff_btn);
                holder.inuse_cb = view.findViewById(R.id.inuse_cb);
                holder.back_layout = view.findViewById(R.id.back_layout);
                holder.light_seekBar = view.findViewById(R.id.light_seekBar);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            final ViewHolder curHolder = holder;

            // Values are zero-padded, e.g. hour 7 and minute 5 give "07:05".
            String hh = String.format("%02d", devtimer_bean.timers.get(position).hour);
            String mm = String.format("%02d", devtimer_bean.timers.get(position).minute);
            holder.time.setText(hh + ":" + mm);

            // 是否显示开关?
            if (devtimer_bean.isShowCommandBtn()) {
                holder.command_btn.setVisibility(View.VISIBLE);

                // commandCode 1 shows the toggle on and any other value off; toggling writes back
                // 1 or 0.
                if (devtimer_bean.timers.get(position).commandCode == 1) {
                    holder.command_btn.setToggleOn();   // 开
                } else {
                    holder.command_btn.setToggleOff();  // 关
                }
            } else {
                holder.command_btn.setVisibility(View.INVISIBLE);
            }

            // 是否显示亮度?
            if (devtimer_bean.isShowSeekBar()) {
                holder.light_seekBar.setVisibility(View.VISIBLE);
                // The stored light value is halved for the bar, so a stored 100 shows 50; on
                // release, setLightCommand receives the bar's progress.
                holder.light_seekBar.setProgress(devtimer_bean.timers.get(position).light / 2);

                holder.light_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The text shows the live progress only while dragging and is hidden again
                        // on release.
                        curHolder.seek_txtview.setText("" + progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        curHolder.seek_txtview.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int data = seekBar.getProgress();
                        devtimer_bean.timers.get(position).setLightCommand(data);
                        curHolder.seek_txtview.setVisibility(View.GONE);
                    }
                });
            } else {
                holder.light_seekBar.setVisibility(View.INVISIBLE);
            }

            // The listener is cleared before setChecked so that binding a recycled row does not
            // fire the previous row's listener and overwrite that timer.
            holder.inuse_cb.setOnCheckedChangeListener(null);
            holder.inuse_cb.setChecked(devtimer_bean.timers.get(position).onOff == 1);

            holder.index_txtview.setText("" + (position + 1));

            holder.command_btn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                @Override
                public void onToggle(boolean on) {
                    devtimer_bean.timers.get(position).commandCode = on ? 1 : 0;
                }
            });

            holder.inuse_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Unchecking a row unchecks select-all with its listener detached, since
                    // checkListener would otherwise turn off every timer. Checking a row never
                    // re-checks select-all.
                    devtimer_bean.timers.get(position).setEnable(b);

                    if (!b) {
                        selectall_btn.setOnCheckedChangeListener(null);
                        selectall_btn.setChecked(false);
                        selectall_btn.setOnCheckedChangeListener(checkListener);
                    }
                }
            });

            holder.time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured for this bind tells the picker which timer to edit.
                    select_timer_index = position;
                    tpd_init();
                    tpd.show();
                }
            });
            return view;
        }
    }

    /**
     * Holds one row's views between binds, stored as the row view's tag.
     */
    public final class ViewHolder {
        public ToggleButton command_btn;
        public TextView time;
        public TextView seek_txtview;
        public TextView index_txtview;
        public CheckBox inuse_cb;
        public RelativeLayout back_layout;
        public SeekBar light_seekBar;
    }
}
