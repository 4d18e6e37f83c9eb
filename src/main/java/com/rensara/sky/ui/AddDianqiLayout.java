/*
 * Form view for entering or editing an appliance. It inflates layout_adddianqi_dialog into itself
 * and exposes the address, channel and name fields and the type and icon spinners as public fields
 * for the owner to read. When it is given a DianqiBean, it fills them in from the bean.
 */
package com.rensara.sky.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.rensara.sky.R;
import com.rensara.sky.data.DianqiBean;

public class AddDianqiLayout extends LinearLayout {

    public EditText addr_edit;
    public EditText channel_edit;
    public EditText name_text_edit;
    public Spinner type_spinner;

    public Spinner icon_spinner;

    public AddDianqiLayout(Context context,DianqiBean dianqiBean) {
        super(context);

        LayoutInflater factory= (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.layout_adddianqi_dialog,this,true);

        type_spinner = (Spinner) findViewById(R.id.type_spinner);
        addr_edit = (EditText) findViewById(R.id.addr_text_edit);
        channel_edit = (EditText) findViewById(R.id.channel_text_edit);
        name_text_edit = (EditText) findViewById(R.id.name_text_edit);

        icon_spinner = (Spinner) findViewById(R.id.icon_spinner);
        icon_spinner.setAdapter(new SpinnerImageAdapter(context));

        if(dianqiBean != null){
            addr_edit.setText(""+dianqiBean.addr);
            channel_edit.setText(""+ dianqiBean.channel);
            name_text_edit.setText(dianqiBean.name);

            // The type is matched by text: the dianqi_types entry equal to the bean's type as a
            // string is selected. The loop does not stop at a match, so with duplicate entries the
            // last one wins, and with no match the spinner keeps its default row.
            String[] typeArray = getContext().getResources().getStringArray(R.array.dianqi_types);
            for(int i=0;i<typeArray.length;i++){
                if(typeArray[i].equals(""+dianqiBean.type)){
                    type_spinner.setSelection(i);
                }
            }

            // Icon types count from 1, so "3" selects spinner row 2.
            int iIcon = Integer.parseInt(dianqiBean.getIconType())-1;
            icon_spinner.setSelection(iIcon);
        }

    }
}
