/*
 * Lets the user lay out, edit and teach the buttons of an infrared remote, working on the button
 * list held in the application object (myApp.yktbtns). Setting the content view triggers
 * onContentChanged, which wires the views, the mode radio group and the data load. The load posts
 * a delayed message whose handler inflates one draggable button per stored entry, scaling its
 * percentage position to container pixels. The radio group switches between move, edit and study
 * modes; leaving by back or home asks whether to save, and saving converts positions back to
 * percentages, rewrites the shared list and finishes with RESULT_OK.
 */
package com.rensara.sky.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.YaokongqiBtnBean;
import com.rensara.sky.devices.irDevice;
import com.rensara.sky.ui.DraggableTextView;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class YaokongqiSettingActivity extends BaseActivity {

    private RadioGroup mode_group;
    private FrameLayout dragLayout;

    /**
     * Container that places buttons at absolute pixel coordinates; it has no onMeasure of its own,
     * so each child is measured by the caller before being added.
     */
    private class HelloViewGroup extends ViewGroup {
        Context mContext;
        private float mTouchStartX;
        private float mTouchStartY;
        private int x = 0;
        private int y = 0;
        private int mSelectView = -1;

        public HelloViewGroup(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            if (mSelectView != -1) {
                View childView = getChildAt(mSelectView);
                if (childView != null) {
                    childView.layout(x , y ,
                            x  + 300, y + 500);
                }
                return;
            }

            // Each DraggableTextView is laid out at its stored mx/my with the size from its
            // earlier measure; children of any other type are not laid out.
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = getChildAt(i);
                if (childView != null && childView instanceof DraggableTextView) {
                    DraggableTextView v = (DraggableTextView)childView;
                    L.i( " onLayout x = " + v.getMx() + " y = " + v.getMy() + " w = " + v.getMeasuredWidth() + " h = " + v.getMeasuredHeight());
                    childView.layout(v.getMx(), v.getMy(), v.getMx() + v.getMeasuredWidth(), v.getMy() +v.getMeasuredHeight());
                }
            }
        }
    }

    private HelloViewGroup group;

    private MingouApplication myApp;

    /**
     * Current mode: 1 move (buttons draggable), 2 edit (tap opens the edit dialog), 3 study (tap
     * sends a learn command); starts in move mode.
     */
    private int mode = 1;

    /**
     * Buttons in the order added; each button's view id equals its index here, and saveButtons
     * writes out this list.
     */
    private List<DraggableTextView> subViews = new ArrayList<>();
    private View.OnClickListener editClick = view -> {
        if ((view instanceof DraggableTextView)) {
            DraggableTextView t = (DraggableTextView)view;
            editButtonDialog(t);
        }
    };

    /**
     * Only message 1 is handled, and it builds the buttons from the shared list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                initButtons();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = MingouApplication.getInstance().setContext(this);
        setContentView(R.layout.activity_yaokongqisetting);
    }

    private void initLayouts() {
        mode_group = findViewById(R.id.bottom_group);
        dragLayout = findViewById(R.id.move_frameLayout);

        group = new HelloViewGroup(this);
        dragLayout.addView(group);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        TextView title = findViewById(R.id.title);
        title.setText("红外按键设置");

        // Order matters: initListeners needs mode_group from initLayouts, and initDatas eventually
        // adds buttons to the container initLayouts creates.
        initLayouts();
        initListeners();
        initDatas();
    }

    private void initListeners() {

        mode_group.setOnCheckedChangeListener((group, checkedId) -> {
            // This lambda's group is the RadioGroup, shadowing the field; the checked button is
            // looked up by id to map it to a mode number.
            RadioButton rb = findViewById(group.getCheckedRadioButtonId());
            if (rb.getId() == R.id.move_radiobutton) {
                mode = 1;
            } else if (rb.getId() == R.id.edit_radiobutton) {
                mode = 2;
            } else if (rb.getId() == R.id.study_radiobutton) {
                mode = 3;
            }

            // Every existing button is rewired to the new mode: dragging only in move mode, and
            // the click listener swapped to match or cleared.
            for (DraggableTextView v : subViews) {
                v.enableTouch(mode == 1);
                if (mode == 2) {
                    v.setOnClickListener(editClick);
                } else if (mode == 3) {
                    v.setOnClickListener(studyClick);
                } else {
                    v.setOnClickListener(null);
                }
            }
        });
    }

    private void initDatas() {
        Intent intent = this.getIntent();
        int count = intent.getIntExtra("SIZE", 0);
        int type = intent.getIntExtra("TYPE", 0);

        if (count > 0 && myApp.yktbtns != null) {
            // The 1000 ms delay gives the container time to be laid out before initButtons reads
            // its measured size; were that size still 0, every button would land at 0,0.
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    private void initButtons() {
        LayoutInflater inflater = LayoutInflater.from(this);

        for (YaokongqiBtnBean b : myApp.yktbtns) {
            DraggableTextView v = (DraggableTextView)inflater.inflate(R.layout.yaokongqi_button, null);
            v.setText(b.name);
            v.setAddr(b.addr);
            v.setChannel(b.channel);
            v.enableTouch(mode == 1);

            L.i("name = " +b.name + " b.x = " + b.x + " b.y = " + b.y);
            L.i(" w= " + group.getMeasuredWidth() + " h = " + group.getMeasuredHeight());

            // Stored positions are percentages of the container: b.x 25 on a 1000 px wide
            // container gives mx = (int)(25 * 1000 / 100.0) = 250.
            v.setMy((int)(b.y * group.getMeasuredHeight() / 100.0F));
            v.setMx((int)(b.x * group.getMeasuredWidth() / 100.0F));
            L.i("pos -----  x = " + v.getMx() + " y = " + v.getMy());
            v.setOnClickListener(null);
            v.setId(subViews.size());

            // A measure spec of 0 is UNSPECIFIED with size 0, so the button takes its own wanted
            // size, which onLayout then uses.
            v.measure(0, 0);

            subViews.add(v);
            group.addView(v);
        }
    }

    /**
     * Builds a button from dialog input like initButtons does, but gives it the current mode's
     * click listener; its mx/my are left at DraggableTextView's starting values.
     */
    private void createButton(String name, int addr, int channel) {
        LayoutInflater inflater = LayoutInflater.from(this);
        DraggableTextView v = (DraggableTextView)inflater.inflate(R.layout.yaokongqi_button, null);
        v.setText(name);
        v.setAddr(addr);
        v.setChannel(channel);
        v.enableTouch(mode == 1);
        if (mode == 2) {
            v.setOnClickListener(editClick);
        } else if (mode == 3) {
            v.setOnClickListener(studyClick);
        } else {
            v.setOnClickListener(null);
        }
        v.setId(subViews.size());
        v.measure(0, 0);
        subViews.add(v);
        group.addView(v);
    }

    protected void saveButtons() {
        Intent intent = new Intent();
        intent.putExtra("count", subViews.size());

        // The shared list is emptied and refilled from subViews, so it ends up holding exactly the
        // on-screen buttons in subViews order.
        myApp.yktbtns.clear();
        for (DraggableTextView v : subViews) {
            YaokongqiBtnBean b = new YaokongqiBtnBean();
            b.name = v.getText().toString();
            b.addr = v.getAddr();
            b.channel = v.getChannel();
            // Integer division truncates: mx 259 on a 1000 px container saves as 259 * 100 / 1000
            // = 25 and reloads as 250 px, so positions snap to whole percents; a zero measured
            // size would throw ArithmeticException.
            b.x = v.getMx() * 100 / group.getMeasuredWidth();
            b.y = v.getMy() * 100 / group.getMeasuredHeight();
            L.i("name = " + b.name + " x = " + b.x + " y = " + b.y);
            myApp.yktbtns.add(b);
        }

        YaokongqiSettingActivity.this.setResult(RESULT_OK, intent);
        YaokongqiSettingActivity.this.finish();
    }

    private void showSaveAlertDlg() {
        new AlertDialog.Builder(this).setTitle("请确认")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("是否要保存此遥控器设置？")
                .setPositiveButton("确定", (dialogInterface, which) -> saveButtons())
                .setNegativeButton("取消", (dialogInterface, which) -> {
                    // Cancel finishes without touching the shared list, discarding all changes.
                    finish();
                }).show();
    }

    private void editButtonDialog(DraggableTextView v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(YaokongqiSettingActivity.this).inflate(R.layout.layout_addyaokongqi_dialog, null);
        EditText addr_edit = view.findViewById(R.id.yt_addr_edit);
        EditText channel_edit = view.findViewById(R.id.yt_channel_edit);
        EditText name_edit = view.findViewById(R.id.yt_name_edit);

        name_edit.setText(v.getText());
        channel_edit.setText(v.getChannel()+"");
        // The address is shown in hexadecimal and parsed back with radix 16, while the channel
        // stays decimal; address 255 appears as "ff".
        addr_edit.setText(Integer.toHexString(v.getAddr()));

        builder.setTitle("按键编辑")
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String addr_str = addr_edit.getText().toString().trim();
                        String ch_str = channel_edit.getText().toString().trim();
                        int addr;
                        int channel;
                        // Empty or malformed input throws NumberFormatException; the dialog then
                        // closes with the button unchanged, and the name is applied only when both
                        // numbers parse.
                        try {
                            addr = Integer.parseInt(addr_str, 16);
                            channel = Integer.parseInt(ch_str);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        String name = name_edit.getText().toString();

                        v.setText(name);
                        v.setAddr(addr);
                        v.setChannel(channel);
                    }
                }).setNegativeButton(R.string.str_cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    private View.OnClickListener studyClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ((view instanceof DraggableTextView)) {
                DraggableTextView t = (DraggableTextView) view;
                // A new irDevice is made for each tap and asked to learn the button's address and
                // channel; the toast is anchored to the mode radio group.
                irDevice infrared = new irDevice();
                infrared.learnInstruction(t.getAddr(), t.getChannel());
                SBUtil.showToast(mode_group, "'" + t.getText().toString() + "'学习指令已执行");
            }
        }
    };

    private void addButtonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = LayoutInflater.from(YaokongqiSettingActivity.this).inflate(R.layout.layout_addyaokongqi_dialog, null);
        EditText addr_edit = view.findViewById(R.id.yt_addr_edit);
        EditText channel_edit = view.findViewById(R.id.yt_channel_edit);
        EditText name_edit = view.findViewById(R.id.yt_name_edit);

        builder.setTitle("新按键添加")
                .setPositiveButton(R.string.str_ok, (dialog, which) -> {
                    String addr_str = addr_edit.getText().toString().trim();
                    String ch_str = channel_edit.getText().toString().trim();
                    int addr;
                    int channel;
                    // Same parsing rules as the edit dialog: bad numbers drop the input and no
                    // button is created.
                    try {
                        addr = Integer.parseInt(addr_str, 16);
                        channel = Integer.parseInt(ch_str);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    String name = name_edit.getText().toString();

                    createButton(name, addr, channel);
                }).setNegativeButton(R.string.str_cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The dialog finishes the activity itself, whichever button is chosen
        showSaveAlertDlg();
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through the same save prompt as back, so either way out asks
            // first.
            case android.R.id.home:
                showSaveAlertDlg();
                return true;
            // The action item, retitled in onCreateOptionsMenu, opens the add-button dialog.
            case R.id.action:
                addButtonDialog();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_action, menu);
        menu.findItem(R.id.action).setTitle("添加");
        return true;
    }

    /**
     * SIZE must be above 0 for initDatas to load the stored buttons.
     */
    public static void start(Context context, int type, int size) {
        Intent starter = new Intent(context, YaokongqiSettingActivity.class);
        starter.putExtra("SIZE", size);
        starter.putExtra("TYPE", type);
        context.startActivity(starter);
    }
}
