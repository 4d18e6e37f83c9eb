/*
 * Runs a wizard of chained dialogs: the user picks a main unit type, optionally an auxiliary unit,
 * then expansion modules with hexadecimal bus addresses. Each choice appends a GuideShebei to the
 * shared shebeis list, which the inner adapter shows in the ListView. The field type carries the
 * latest choice from one dialog to the next. The save button turns the list into input entries and
 * switch, dimmer and motor DianqiBean entries in myApp.allDatas, writes the data file, opens
 * ElectricListActivity and finishes. The right nav button opens the module dialog again at any
 * time.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensara.sky.activity.ElectricListActivity;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.InputDianqiBean;
import com.rensara.sky.devices.GuideShebei;
import com.rensara.sky.devices.Shebei_Type;
import com.rensara.sky.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备向导
 */
@Deprecated
public class GuideSettingActivity extends BaseActivity{
	
	/**
	 * Set in initViews and used by the adapter's getView to inflate rows, so rows can only be
	 * built after initViews has run.
	 */
	private LayoutInflater inflater;		//加载项目布局文件
	ListView listView;
	private BaseAdapter adapter;
	/**
	 * Holds the most recently created wizard dialog; addExtend overwrites it, so closePupupDialog
	 * only dismisses the latest one.
	 */
	private AlertDialog pupUpDialog;		//控制设备选择dialog
	
	/**
	 * Shared between the dialog callbacks: each dialog reads or overwrites it before the next
	 * GuideShebei is added.
	 */
	private Shebei_Type type = Shebei_Type.None_Type;
	/**
	 * Wizard result in the order of selection; saveCur expands it and the adapter shows one row
	 * per entry.
	 */
	private List<GuideShebei> shebeis;
	
	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true,"电器列表向导");
		enableRightNav(true,"添加");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_guidesetting);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	
	/**
	 * Null check covers a call made before initDatas has built the first dialog.
	 */
	private void closePupupDialog() {
		if(pupUpDialog != null) {
			pupUpDialog.dismiss();
		}
	}
	
	@Override
	protected void initDatas() {
		super.initDatas();
		// The list is created before the dialog is shown, so the button callbacks and getCount
		// never find it null after this point.
		shebeis = new ArrayList<GuideShebei>();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle("请选择设备类型");  
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.guide_chose_type_dlg, null); 
		
		// Found in the inflated dialog view, not the activity layout, so it must be looked up on
		// view.
		final RadioGroup radiogroup = (RadioGroup)view.findViewById(R.id.type_radiogroup);
		
		// Non-cancelable so the user cannot leave the wizard without choosing a type; if no radio
		// button is checked, the click adds nothing and no further dialog opens.
		builder.setCancelable(false);
		builder.setPositiveButton("下一步",  
			     new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Buttons 1 and 3 go straight to the module question, while button 2 first
						// asks about an auxiliary unit.
						int id = radiogroup.getCheckedRadioButtonId();
						if(id == R.id.radiobutton1) {
							type = Shebei_Type.Xiaoguanjia_Type;
							shebeis.add(new GuideShebei(type));
							// Uses the adapter built in initViews, so that must have run before
							// the user can press this button.
							adapter.notifyDataSetChanged();
							choseExtendModule();
							
						}else if(id == R.id.radiobutton2) {
							type = Shebei_Type.Yitiji_Type;
							shebeis.add(new GuideShebei(type));
							adapter.notifyDataSetChanged();
							choseFUJI();
							
						}else if(id == R.id.radiobutton3) {
							type = Shebei_Type.NET_Type;
							shebeis.add(new GuideShebei(type));
							adapter.notifyDataSetChanged();
							choseExtendModule();
						}
					}
				}  
		);
		pupUpDialog  = builder.create();
		// Zero spacing lets the inflated radio group fill the dialog.
		pupUpDialog.setView(view, 0, 0, 0, 0);
		
		pupUpDialog.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 选择是否有辅机
	 */
	private void choseFUJI() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.exit_show));
		builder.setMessage("请选择是否有辅机？");
		builder.setCancelable(false);
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only a Yitiji choice is changed to Fuji and leads to the module
						// question; a Fuji entry is then added next to the Yitiji entry added
						// before.
						if(type == Shebei_Type.Yitiji_Type) {
							type = Shebei_Type.Fuji_Type;
							choseExtendModule();
						}
						shebeis.add(new GuideShebei(type));
						adapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Answering no adds nothing more and moves on to the module question.
						choseExtendModule();
					}
				});
		builder.show();
	}
	
	/**
	 * 选择是否扩展模组
	 */
	private void choseExtendModule() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.exit_show));
		builder.setMessage("请选择是否有扩展模块？");
		builder.setCancelable(false);
		// Yes opens the module form; no ends the wizard with the list as it stands.
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						addExtend();
					}
				});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}
	
	
	/**
	 * 添加扩展模块
	 */
	private void addExtend() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		LayoutInflater inflater = LayoutInflater.from(this);
		builder.setTitle("请选择要添加的扩展模块");  
		View view = inflater.inflate(R.layout.extend_setting_dlg, null); 
		// Pre-filled with a default address whenever the module kind changes, and may be edited
		// before confirming.
		final EditText switch_addr = (EditText)view.findViewById(R.id.addr_edittxt);
		final Spinner switch_spinner = (Spinner)view.findViewById(R.id.switch_spinner);
		final Spinner module_spinner = (Spinner)view.findViewById(R.id.type_spinner);
		
		// Swaps the model list and default address for the chosen module kind; for example
		// position 1 loads the light list and sets the address to 3.
		module_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
				getResources();
				if(position == 0) {
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
							GuideSettingActivity.this, R.array.switch_extend_type,
							android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					switch_spinner.setAdapter(adapter);
					switch_addr.setText("4");
				}else if(position == 1) {
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
							GuideSettingActivity.this, R.array.light_extend_type,
							android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					switch_spinner.setAdapter(adapter);
					switch_addr.setText("3");
				}else if(position == 2) {
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
							GuideSettingActivity.this, R.array.inch_extend_type,
							android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					switch_spinner.setAdapter(adapter);
					switch_addr.setText("1");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		builder.setPositiveButton("确定",  
		     new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Maps the pair of spinner positions to a type; for example kind 2 with model
					// 1 gives Extend_MT0810_Type. A pair not listed leaves type as it was before.
					if(module_spinner.getSelectedItemPosition() == 0) {
						if(switch_spinner.getSelectedItemPosition() == 0) {
							type = Shebei_Type.Extend_LK0810_Type;
						}else if(switch_spinner.getSelectedItemPosition() == 1) {
							type = Shebei_Type.Extend_LK0430_Type;
						}else if(switch_spinner.getSelectedItemPosition() == 2) {
							type = Shebei_Type.Extend_LK0210_Type;
						}
					}else if(module_spinner.getSelectedItemPosition() == 1) {
						if(switch_spinner.getSelectedItemPosition() == 0) {
							type = Shebei_Type.Extend_DM04400_Type;
						}else if(switch_spinner.getSelectedItemPosition() == 1) {
							type = Shebei_Type.Extend_DM021000_Type;
						}
					}else if(module_spinner.getSelectedItemPosition() == 2) {
						if(switch_spinner.getSelectedItemPosition() == 0) {
							type = Shebei_Type.Extend_MT0410_Type;
						}else if(switch_spinner.getSelectedItemPosition() == 1) {
							type = Shebei_Type.Extend_MT0810_Type;
						}
					}
					// The address field is read as hexadecimal, so "10" becomes 16 and "4" becomes
					// 4. An empty or non-hex entry adds nothing.
					int addr;
					try {
						addr = Integer.parseInt(switch_addr.getText().toString(),16);
					} catch (NumberFormatException e) {
						return;
					}
					// The parsed address goes into the entry and later becomes the addr of every
					// channel saveCur makes for this module.
					shebeis.add(new GuideShebei(type,addr));
					adapter.notifyDataSetChanged();
				}
			}  
		);
		builder.setNegativeButton("取消",  
			     new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}
			);
		// The module form replaces the stored dialog, so later dismiss calls act on it.
		pupUpDialog  = builder.create();
		pupUpDialog.setView(view, 0, 0, 0, 0);
		
		pupUpDialog.show();
	}
	
	/**
	 * 初始化布局
	 */
	@Override
	protected void initViews() {
		super.initViews();
		inflater = LayoutInflater.from(this);
		listView = (ListView)findViewById(R.id.inputs_list);
		// The adapter reads shebeis from the enclosing activity each time, so notifyDataSetChanged
		// is enough after any add.
		adapter = new DianqiAdapter(this);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Replaces both stored lists completely instead of merging, so entries saved earlier are lost.
	 */
	public void saveCur(){
		List<InputDianqiBean> list = myApp.allDatas.getInputs();
		list.clear();
		int count = 0;
		// The input count comes from the last main or auxiliary entry in the list; for example
		// Yitiji then Fuji gives 48, and a list without either gives 0.
		for(GuideShebei shebei : shebeis) {
			if(shebei.type == Shebei_Type.Xiaoguanjia_Type) {
				//15路输入
				count = 15;
			}else if(shebei.type == Shebei_Type.Yitiji_Type) {
				//24路输入
				count = 24;
			}else if(shebei.type == Shebei_Type.Fuji_Type) {
				//48路输入
				count = 48;
			}
		}
		for (int i = 0; i < count; i++) {
			InputDianqiBean inputdev = new InputDianqiBean(i);
			list.add(inputdev);
		}
		// An entry with index -1 is always added after the numbered inputs, even when count is 0.
		InputDianqiBean input = new InputDianqiBean(-1);
		list.add(input);
		
		List<DianqiBean> lightlist = myApp.allDatas.getGuides();
		lightlist.clear();
		// Each entry adds its own channels in list order, so two modules with the same address
		// give beans with the same addr and channel.
		for(GuideShebei shebei : shebeis) {
			if(shebei.type == Shebei_Type.Xiaoguanjia_Type) {
				String[] str = {"播放器电源","影院功放电源","KTV功放电源","无线话筒电源",
						"点歌机电源","效果器电源","屏幕电源","投影仪电源",};
				// The eight names are used in array order as channels 0 to 7 at address 7.
				for(int i = 0 ;i < 8; i ++) {
					DianqiBean sw =  new DianqiBean();
					sw.type = 1;		//选择开关控制
					sw.addr = 7;		//地址为7
					sw.channel = i;
					sw.name = str[i];
					sw.initDevice();
					lightlist.add(sw);
				}
				
			}else if(shebei.type == Shebei_Type.Yitiji_Type) {
				//14路开关
				for(int i = 0 ;i < 14; i ++) {
					DianqiBean sw =  new DianqiBean();
					sw.type = 1;		//选择开关控制
					// Splits 14 channels over two addresses; for example i=9 gives addr 2, channel
					// 1 and the name suffix 0201.
					sw.addr = i / 8 + 1;		//地址分为1和2
					sw.channel = i % 8;
					// Address is written as two hex digits and channel as two decimal digits, so
					// addr 16 with channel 3 gives the suffix 1003.
					sw.name = "开关" + String.format("%02x", sw.addr) + String.format("%02d", sw.channel);
					sw.initDevice();
					lightlist.add(sw);
				}
				//2路调光灯
				for(int i = 0 ;i < 2; i ++) {
					DianqiBean sw =  new DianqiBean();
					sw.type = 8;		//调光灯
					sw.addr = 1;		//地址都为1
					sw.channel = i;
					sw.name = "调光" + String.format("%02x", sw.addr) + String.format("%02d", sw.channel);
					sw.initDevice();
					lightlist.add(sw);
				}
				
			}else if(shebei.type == Shebei_Type.Fuji_Type) {
				//8路开关
				for(int i = 0 ;i < 8; i ++) {
					DianqiBean sw =  new DianqiBean();
					// This name is replaced by the formatted name a few lines below before
					// initDevice runs.
					sw.name = "开关" + (i+15);
					sw.type = 1;		//选择开关控制
					sw.addr = 3;		//地址也为3
					sw.channel = i;
					sw.name = "开关" + String.format("%02x", sw.addr) + String.format("%02d", sw.channel);
					sw.initDevice();
					lightlist.add(sw);
				}
				//4路调光灯
				for(int i = 0 ;i < 4; i ++) {
					DianqiBean sw =  new DianqiBean();
					sw.name = "调光" + (i + 3);
					sw.type = 8;		//调光灯
					sw.addr = 2;		//地址都为2
					sw.channel = i;
					sw.name = "调光" + String.format("%02x", sw.addr) + String.format("%02d", sw.channel);
					sw.initDevice();
					lightlist.add(sw);
				}
				//2路调光灯
				for(int i = 0 ;i < 2; i ++) {
					DianqiBean sw =  new DianqiBean();
					sw.type = 8;		//调光灯
					sw.addr = 3;		//地址都为3
					sw.channel = i;
					sw.name = "调光" + String.format("%02x", sw.addr) + String.format("%02d", sw.channel);
					sw.initDevice();
					lightlist.add(sw);
				}
			}else if(shebei.type == Shebei_Type.Extend_LK0810_Type 
					|| shebei.type == Shebei_Type.Extend_LK0430_Type
					|| shebei.type == Shebei_Type.Extend_LK0210_Type) {
				// Indexed by model: LK0810 gives 8 switches, LK0430 gives 4 and LK0210 gives 3.
				int[] lightCounts = {8, 4, 3};
				int index = 0;
				if(shebei.type == Shebei_Type.Extend_LK0810_Type) {
					index = 0;
				}else if(shebei.type == Shebei_Type.Extend_LK0430_Type) {
					index = 1;
				}else if(shebei.type == Shebei_Type.Extend_LK0210_Type) {
					index = 2;
				}
				// Channels start at 0 for each module; the modulo keeps them below 8.
				for(int i = 0 ;i < lightCounts[index]; i ++) {
					DianqiBean sw =  new DianqiBean();
					sw.type = 1;		//开关控制
					sw.addr = shebei.addr;
					sw.channel = i % 8;
					sw.name = "开关" + String.format("%02x", sw.addr) + String.format("%02d", sw.channel);
					sw.initDevice();
					lightlist.add(sw);
				}
			}else if(shebei.type == Shebei_Type.Extend_DM04400_Type) {
				// Four dimmer channels, 0 to 3, all at the address typed in for the module.
				for(int i = 0; i < 4; i ++) {		//调光灯
					DianqiBean sw =  new DianqiBean();
					sw.type = 8;		//调光灯
					sw.addr = shebei.addr;		
					sw.channel = i%8;
					sw.name = "调光" + String.format("%02x", sw.addr) + String.format("%02d", sw.channel);
					sw.initDevice();		//设置设备控制类型
					lightlist.add(sw);
				}
			}else if(shebei.type == Shebei_Type.Extend_DM021000_Type) {
				for(int i = 0; i < 2; i ++) {		//调光灯
					DianqiBean sw =  new DianqiBean();
					sw.type = 8;		//调光灯
					sw.addr = shebei.addr;
					sw.channel = i%8;
					sw.name = "调光" + String.format("%02x", sw.addr) + String.format("%02d", sw.channel);
					sw.initDevice();		//设置设备控制类型
					lightlist.add(sw);
				}
			}else if(shebei.type == Shebei_Type.Extend_MT0410_Type){
				// Type 3 beans are named with the motor prefix and use the module's address; this
				// model has four channels and MT0810 has eight.
				for(int i = 0; i < 4; i ++) {		
					DianqiBean sw =  new DianqiBean();
					sw.type = 3;		//电机控制
					sw.addr = shebei.addr;
					sw.channel = i%8;
					sw.name = "点动" + String.format("%02x", sw.addr) + String.format("%02d", sw.channel);
					sw.initDevice();		//设置设备控制类型
					lightlist.add(sw);
				}
			}else if(shebei.type == Shebei_Type.Extend_MT0810_Type){
				for(int i = 0; i < 8; i ++) {		
					DianqiBean sw =  new DianqiBean();
					sw.type = 3;		//电机控制
					sw.addr = shebei.addr;
					sw.channel = i%8;
					sw.name = "点动" + String.format("%02x", sw.addr) + String.format("%02d", sw.channel);
					sw.initDevice();		//设置设备控制类型
					lightlist.add(sw);
				}
			}
			
		}
		
		// Written before leaving so that ElectricListActivity sees the new lists.
		myApp.saveDataFile();				//保存文件
		startActivity(new Intent(this, ElectricListActivity.class));
		// Finishing removes the wizard from the back stack, so Back from the list does not return
		// here.
		finish();
	}
	
	
	@Override
	protected void initListeners() {
		super.initListeners();
		// The view with id save_btn is the wizard's save control; tapping it runs saveCur.
		Button addBtn = (Button)findViewById(R.id.save_btn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveCur();
			}
		});
		
		// Goes straight to the module form, so modules can be added without going through the type
		// dialogs.
		setOnNavRightListener(new OnNavRightListener() {
			
			@Override
			public void onNavRight() {
				L.d("onNavRight");
				addExtend();
			}
		});
		
		
	}
	
	/**
	 * Caches the row's name view in the view tag; seek_txtview is never filled in by getView.
	 */
	public final class ViewHolder { 
        public TextView name;
        public TextView seek_txtview;
	}
	
	private class DianqiAdapter extends BaseAdapter {
		Context context;
		
		
		public DianqiAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			int count = 0;
			// Guards the time before initDatas creates the list.
			if (shebeis == null) {
				count = 0;
            }else {
            	count = shebeis.size();
            }
			return count;
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder vh;
			// Reuses the recycled row and its holder; only a new row is inflated and tagged.
			if (view == null) {
				vh = new ViewHolder();
				view = inflater.inflate(R.layout.item_listguide_name, null);
				vh.name = (TextView)view.findViewById(R.id.name_txtview);
				view.setTag(vh);
			} else {
				vh = (ViewHolder)view.getTag();
			}
			String text = shebeis.get(pos).type.toString();
			// Only a positive address is shown, as two hex digits; for example addr 16 shows as
			// "Extend_... : 10".
			if(shebeis.get(pos).addr > 0) {
				text += " : " + String.format("%02x", shebeis.get(pos).addr);
			}
			vh.name.setText(text);
			return view;
		}

		
	}
	

}
