/*
 * Form view for creating or editing a scene, built from layout_addscene_dialog. For an existing
 * SceneBean it shows the address in hex, the channel, the name and the icon. It also labels the
 * type button with a scene number derived from the address, the channel and the size of the
 * application's input list. For a new scene it fills in a default address and channel instead. Its
 * buttons open a preset-name popup, a scene-type picker, an advanced address/channel dialog and
 * SceneEditListActivity2. Every dialog writes back into the public edit fields, which the owner
 * reads.
 */
package com.rensara.sky.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.activity.SceneEditListActivity2;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.InputDianqiBean;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.util.L;

import java.util.List;

@SuppressLint("ViewConstructor")
public class AddSceneLayout extends LinearLayout{


    public EditText addr_edit;
    public EditText channel_edit;
    public EditText name_text_edit;
    public EditText sector_edit;
    public Spinner icon_spinner;
    private Button type_btn;
    private int mRoomIndex = 0;
    private int mSecneIndex = 0;
    private SceneBean scene;
    Context mContext;
    TextView gaoji_btn;
    MingouApplication myApp = null;

    public AddSceneLayout(Context context, SceneBean sceneBean, int roomIndex, int secneIndex) {
        super(context);
        mContext = context;
        scene = sceneBean;
        mRoomIndex = roomIndex;
        mSecneIndex = secneIndex;
        myApp = MingouApplication.getInstance();
        LayoutInflater factory= (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.layout_addscene_dialog,this,true);

        addr_edit = (EditText) findViewById(R.id.addr_text_edit);
        channel_edit = (EditText) findViewById(R.id.channel_text_edit);
        name_text_edit = (EditText) findViewById(R.id.name_text_edit);
        sector_edit = (EditText) findViewById(R.id.sector_text_edit);
        gaoji_btn = (TextView) findViewById(R.id.gaoji_btn);
        type_btn = (Button) findViewById(R.id.type_btn);

        Button btn = (Button) findViewById(R.id.dropdrown_btn);


        // Preset scene names. Picking an entry in the modal popup anchored under the name field
        // copies the entry into that field and closes the popup.
        final String[] itmes = context.getResources().getStringArray(R.array.scene_default_names);
        final ListPopupWindow dianqiListPopupWindow = new ListPopupWindow(context);
        dianqiListPopupWindow.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, itmes));
        dianqiListPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        dianqiListPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dianqiListPopupWindow.setModal(true);
        dianqiListPopupWindow.setAnchorView(name_text_edit);
        dianqiListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                name_text_edit.setText(itmes[position]);
                dianqiListPopupWindow.dismiss();
            }
        });
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dianqiListPopupWindow.show();
            }
        });

        icon_spinner = (Spinner) findViewById(R.id.icon_spinner);
        icon_spinner.setAdapter(new SceneSpinnerImageAdapter(context));


        // The input-list size selects the addressing scheme used here and in showSelectTypeDlg;
        // sizes 16, 25 and 49 are handled explicitly.
        List<InputDianqiBean> lInpusList = myApp.allDatas.getInputs();
        if(sceneBean != null){
            // The address is shown in hexadecimal, matching the base-16 parse in the settings
            // button handler, e.g. 10 is shown as "a".
            String addrStr = Integer.toHexString(sceneBean.addr);
            addr_edit.setText(addrStr);
            channel_edit.setText(""+ sceneBean.channel);
            name_text_edit.setText(sceneBean.name);
            // Icon types count from 1, so "1" selects the first spinner row.
            int iIcon = Integer.parseInt(sceneBean.getIconType())-1;
            icon_spinner.setSelection(iIcon);

            // index stays -1 when the list size or the address falls outside the ranges below,
            // which leaves the bare label on the button.
            int index = -1;
            L.d("inputs.size() = "+lInpusList.size()+ " addr = " + sceneBean.addr + " channel = " + sceneBean.channel);
            if(lInpusList.size() == 16){
                if(sceneBean.addr >= 3 && sceneBean.addr <= 6){
                    // With 16 inputs, addresses 3 to 6 hold 8 scenes each, e.g. addr 4 channel 2
                    // gives (4-3)*8+2 = 10, shown as number 11.
                    index = (sceneBean.addr-3) * 8 + sceneBean.channel;
                }
            }
            else if(lInpusList.size() == 25){
                if(sceneBean.addr >= 4 && sceneBean.addr <= 6){
                    index = (sceneBean.addr-4) * 8 + sceneBean.channel;
                }
            }
            else if(lInpusList.size() == 49){
                if(sceneBean.addr >= 4 && sceneBean.addr <= 6){
                    index = (sceneBean.addr-4) * 8 + sceneBean.channel;
                }
                else if(sceneBean.addr >= 10 && sceneBean.addr <= 12){
                    // With 49 inputs, addresses 10 to 12 continue after the 24 scenes of addresses
                    // 4 to 6, e.g. addr 11 channel 3 gives (11-10)*8+24+3 = 35, shown as number
                    // 36.
                    index = (sceneBean.addr-10) * 8 + 24 + sceneBean.channel;
                }
            }

            L.d("index = " + index);
            if(index >= 0){
                // The label counts from 1, so index 0 shows number 1.
                type_btn.setText("情景" + (index+1) );
            }else{
                type_btn.setText("情景");
            }

        }else{
            // A new scene starts at address 3 when there are 16 inputs and at address 4 for any
            // other size, always with channel 0.
            if(lInpusList.size() == 16){
                addr_edit.setText("3");
            }else{
                addr_edit.setText("4");
            }


            channel_edit.setText("0");
        }

        gaoji_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showGaojiDlg();
            }
        });

        type_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showSelectTypeDlg();
            }
        });

        // Channels written by showSelectTypeDlg stay within 0 to 7, where decimal and hex text
        // agree, so the hex parse below reads them unchanged.
        findViewById(R.id.dianqisetting_btn).setOnClickListener(v -> {
                    String addr = addr_edit.getText().toString();
                    String channel = channel_edit.getText().toString();
                    // Both fields are parsed as base 16. A blank or non-hex value is ignored and
                    // nothing is opened.
                    try {
                        SceneEditListActivity2.Companion.start(getContext(), Integer.valueOf(addr,16), Integer.valueOf(channel,16), -1);
                    } catch (NumberFormatException e) {
                        L.d("invalid addr = " + addr + " channel = " + channel);
                    }
                });

    }

    /**
     * Lists scene slots for the current input count: 32 for 16 inputs or any unmatched size, 24
     * for 25 and 48 for 49. Picking a slot writes its address and channel into the form and uses
     * its label as both the button text and the name.
     */
    public void showSelectTypeDlg(){

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("类型选择");

        List<InputDianqiBean> lInpusList = myApp.allDatas.getInputs();
        int secnceCount = 32;
        if(lInpusList.size() == 16){
            secnceCount = 32;
        }
        else if(lInpusList.size() == 25){
            secnceCount = 24;
        }
        else if(lInpusList.size() == 49){
            secnceCount = 48;
        }

        // The first 14 slots take these preset labels. Later slots are numbered by their 1-based
        // position, e.g. slot 15 gets the scene prefix followed by 15.
        String[] PresetName = {"观影","KTV","离开","电视","观影2","KTV2","离开2","电视2","感应","播放","暂停","感应2","播放2","暂停2",};


        String[] Secences = new String[secnceCount];
        for(int i = 1; i<=secnceCount; i++){
            if(i<=PresetName.length){
                Secences[i-1] = PresetName[i-1];
            }else{
                Secences[i-1] = "情景" + i;
            }

        }


        builder.setItems(Secences, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Slots map to addresses 7, 8, 9 and up in groups of four, but the group that
                // would be address 10 folds into 9, which therefore takes eight channels. E.g.
                // which 5 gives addr 8 channel 1; which 13 gives 7+3 = 10, changed to 9, with
                // channel 13 % 8 = 5; which 16 gives addr 11 channel 0.
                int addr = 7 + which/4;
                if(addr == 10) addr = 9;
                int channel = which % 4;
                if(addr == 9){
                    channel = which % 8;
                }

                // The address is written as hex, e.g. 14 (from which 31) becomes "e", to match how
                // the form shows and parses addresses.
                String addrStr = Integer.toHexString(addr);
                addr_edit.setText(addrStr);
                channel_edit.setText(""+channel);
                type_btn.setText(Secences[which]);
                name_text_edit.setText((Secences[which]));
            }
        });
        builder.create().show();
    }

    /**
     * Edits the address and channel in a separate dialog filled with the current values. Only the
     * OK button copies them back, so cancelling leaves the form unchanged, and nothing is checked
     * here.
     */
    private void showGaojiDlg(){

        LayoutInflater inflater = LayoutInflater.from(mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        View view =inflater.inflate(R.layout.layout_add_addr_channel_dialog,null);
        final EditText addr = (EditText) view.findViewById(R.id.addr_text_edit);
        final EditText channel = (EditText) view.findViewById(R.id.channel_text_edit);

        addr.setText(addr_edit.getText().toString());
        channel.setText(channel_edit.getText().toString());

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                addr_edit.setText(addr.getText().toString());
                channel_edit.setText(channel.getText().toString());

            }
        });
        builder.setTitle("高级设置");
        builder.setNegativeButton("取消", null);

        final AlertDialog mAlertDialog = builder.create();
        // The zero spacing lets the inflated layout fill the dialog without the default padding.
        mAlertDialog.setView(view, 0,0,0, 0);
        mAlertDialog.show();

    }

}
