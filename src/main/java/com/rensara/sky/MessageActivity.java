/*
 * Shows the alerts held in myApp.setting.userDatas.alerts as a ListView, one "when:detail" row per
 * alert. initViews creates the adapter, and initDatas then points the alerts field at the stored
 * list and calls notifyDataSetChanged, so initViews must run before initDatas. The adapter reads
 * the activity's alerts field on every call, so assigning it and notifying is enough to redraw.
 * The right-hand "清除" button asks for confirmation and then empties the list, while back goes to
 * MainActivity.
 */
package com.rensara.sky;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rensara.sky.data.AlertBean;
import com.rensara.sky.util.L;

import java.util.List;

@Deprecated
public class MessageActivity extends BaseActivity {

    /**
     * Shared with DianqiAdapter; a null value shows as an empty list.
     */
    private List<AlertBean> alerts;
    private LayoutInflater inflater;
    private BaseAdapter adapter;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTop() {
        enableTop(true);
        enableBack(true);
        enableNormalTitle(true, "消息");
        enableRightNav(true, "清除");
    }

    @Override
    protected void initLayouts() {
        setContentView(R.layout.activity_guideresult);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        setOnBackListener(new OnBackListener() {
            @Override
            public void onBack() {
                // Back explicitly starts MainActivity and then finishes this screen.
                startActivity(new Intent(MessageActivity.this, MainActivity.class));
                finish();
            }
        });
        setOnNavRightListener(new OnNavRightListener() {
            @Override
            public void onNavRight() {
                L.d("onNavRight");
                AlertDialog.Builder builder = new AlertDialog.Builder(MessageActivity.this);
                builder.setTitle(getResources().getString(R.string.exit_show));
                builder.setMessage("请确认是否清除所有消息！");
                builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myApp.setting.userDatas.removeAllAlerts();
                        // The field is read again after removeAllAlerts so that the adapter points
                        // at whatever list userDatas holds now.
                        alerts = myApp.setting.userDatas.alerts;
                        adapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(R.string.str_cancel, null);
                builder.show();
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // If myApp, allDatas or setting is null, the activity closes instead of showing the list.
        if (myApp != null && myApp.allDatas != null
                && myApp.setting != null) {
            alerts = myApp.setting.userDatas.alerts;
            adapter.notifyDataSetChanged();
        } else
            finish();

    }

    @Override
    protected void initViews() {
        super.initViews();
        inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.inputs_list);
        adapter = new DianqiAdapter(this);
        listView.setAdapter(adapter);
    }

    private class DianqiAdapter extends BaseAdapter {

        Context context;

        public DianqiAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {

            // A null list means zero rows.
            if (alerts == null) return 0;
            return alerts.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row layout is inflated only when there is no view to reuse; its TextView is kept
            // in the tag so recycled rows skip findViewById.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_listguide_name, null);

                holder.name = (TextView) convertView.findViewById(R.id.name_txtview);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // For example, an alert with when "08:00" and detail "alarm" shows as "08:00:alarm".
            holder.name.setText(alerts.get(position).when + ":" + alerts.get(position).detail);

            return convertView;
        }
    }

    /**
     * Caches the row's views in the row's tag for reuse in getView.
     */
    public final class ViewHolder {
        public TextView name;
        public TextView seek_txtview;
    }
}
