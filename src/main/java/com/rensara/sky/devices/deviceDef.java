/*
 * Shared numeric vocabulary for the device layer: device manager connection states, device type
 * and module numbers, option bit flags, value tables for sound source, air-conditioner wind and
 * mode, AD and dimming speed steps, and two parallel command tables. The DEVICE_COMMAND_* numbers
 * each name one action inside the program, while the DEVICE_COMMAND_CODE_* values reuse one number
 * for several actions. Translating between the two tables therefore needs an explicit mapping that
 * also considers the device kind. Fields declared final are compile-time constants; the rest are
 * plain static ints that any code can reassign at runtime.
 */
package com.rensara.sky.devices;

/**
 * The class has only static fields and no methods, so values are read through the class name.
 * Nothing here checks or converts a value; range checks against the MAX entries are left to
 * callers.
 */
public class deviceDef {
	
	//log
	public static boolean bPrintLog 										= 		false;
	/**
	 * Final int constants like this one are copied into each referencing class when that class is
	 * compiled. Changing the value here therefore requires recompiling every user; the non-final
	 * fields are read at runtime instead.
	 */
	public static final int DEVICE_DEBUG									= 		0;
	/**
	 * Not final, so it starts at 0 and any code can overwrite it while the program runs.
	 */
	public static int VERSION                                   			=       0;
	public static final int SCENE_ALLOW_COPY                                =       1;
	
	//设备状态
	public static int DEVICEMGR_STATUS_DISCONNECTED                         =       0;
	public static int DEVICEMGR_STATUS_CONNECTING                           =       1;
	public static int DEVICEMGR_STATUS_CONNECTED                            =       2;
	public static int DEVICEMGR_STATUS_MAX                                  =       3;
	
	//设备的基本属性
	public static final int DEVICE_TYPE_NONE									    =       0;
	public static final int DEVICE_TYPE_INPUT									    =       30;			//传感器
	public static final int DEVICE_TYPE_SIMPLELIGHT                                	=       1;			//简单的灯光调整
	public static final int DEVICE_TYPE_INCHING_CURTAIN								=	 	3;			//点动窗帘
	public static final int DEVICE_TYPE_LIGHT										=       8;			//灯光设备
	public static final int DEVICE_TYPE_BACKGROUNDMUSIC								=       9;			//背景音乐
	public static final int DEVICE_TYPE_WIRELESS_CUSTOM								=       14;			//无线自定义
	public static final int DEVICE_TYPE_WIRELESS_CURTAIN							=       22;			//无线窗帘设备
	public static final int DEVICE_TYPE_WIRELESS_LIGHT								=       23;			//无线灯光控制器
	public static final int DEVICE_TYPE_DOOR										=       10;			//门
	public static final int DEVICE_TYPE_ALERT										=       18;			//报警
	public static final int DEVICE_TYPE_SPECIAL_LED								    =       16;		//特殊单灯
	public static final int DEVICE_TYPE_COMBO										=       17;   		//组合按键
	/**
	 * Shares the value 17 with DEVICE_TYPE_COMBO, so a type of 17 matches both names. Java rejects
	 * duplicate case labels, so the two cannot both appear as labels in one switch.
	 */
	public static final int DEVICE_TYPE_RED_PANEL									=       17;   		//远程红外面板
	public static final int DEVICE_TYPE_STATUS								        =       15;		//状态
	public static final int DEVICE_TYPE_BACKUP										=       47;		//按键广播
	
	public static final int DEVICE_TYPE_YITIJI								        =       20;		//一体机
	public static final int DEVICE_TYPE_AIR_QUALITY								    =       31;		//空气质量
	
	public static final int DEVICE_TYPE_FLOORHEATING                                =       4;		//地暖
	public static final int DEVICE_TYPE_XINFENG                                     =       7;		//新风
	public static final int DEVICE_TYPE_AIRCONDITION                                =       2;		//空调
	public static final int DEVICE_TYPE_WINDOW                                      =       6;		//窗帘
	public static final int DEVICE_TYPE_GAUZE                                       =       5;		//窗纱
	public static final int DEVICE_TYPE_REDMAKU                                     =       21;		//远离幕布
	public static final int DEVICE_TYPE_AD                                          =       13;		//AD
	public static final int DEVICE_TYPE_RING                                        =       11;		//核心
	public static final int DEVICE_TYPE_DIMMING_RGB                                 =       54;		//调光设备
	public static final int DEVICE_TYPE_DIMMING_DOUBLE                              =       53;		//调光设备
	public static final int DEVICE_TYPE_ADDR									    =       36;		//联动
	
	//协议设备
	public static final int DEVICE_TYPE_PROJECTOR									=       24;		//投影机
	public static final int DEVICE_TYPE_PROTOCOL_CURTAIN							=       25;
	public static final int DEVICE_TYPE_PROTOCOL_LIGHT								=       26;
	public static final int DEVICE_TYPE_PROTOCOL_DOOR								=       27;
	public static final int DEVICE_TYPE_PROTOCOL_TV									=       28;
	public static final int DEVICE_TYPE_PROTOCOL_MUBU								=       29;
	public static final int DEVICE_TYPE_PROTOCOL_GONGFANG							=       39;
	public static final int DEVICE_TYPE_PROTOCOL_BOFANGQI							=       40;
	public static final int DEVICE_TYPE_PROTOCOL_DIANGE								=       46;
	
	//红外设备
	public static final int DEVICE_TYPE_RED_BUTTON									=       33;
	public static final int DEVICE_TYPE_RED_AIRCONDITION							=       37;
	public static final int DEVICE_TYPE_RED_HEAT									=       38;
	public static final int DEVICE_TYPE_RED_PROJECTOR								=       41;
	public static final int DEVICE_TYPE_RED_GONGFANG								=       42;
	public static final int DEVICE_TYPE_RED_BOFANGQI								=       43;
	public static final int DEVICE_TYPE_RED_TV										=       44;
	public static final int DEVICE_TYPE_RED_DIANGE									=       45;
	
	//电影模式
	public static final int DEVICE_TYPE_CINEMA_PROJ									=       48;		//电影模式：投影机
	public static final int DEVICE_TYPE_CINEMA_GONGFANG								=       49;		//电影模式：功放
	public static final int DEVICE_TYPE_CINEMA_BOFANGQI								=       50;		//电影模式：蓝光
	public static final int DEVICE_TYPE_CINEMA_DIANGEJI								=       51;		//电影模式：电格机
	public static final int DEVICE_TYPE_CINEMA_TV									=       52;		//电影模式：电视
	
	public static final int DEVICE_TYPE_MAX									        =       48;
	
	
	//自定义设备类型
	public static final int DEVICE_TYPE_WIRELESS_ZIDINYI 							=		32;		//无线自定义	WIRELESS_ZIDINYI
	public static final int DEVICE_TYPE_PROTOCOL_ZIDINYI 							=		34;		//红外自定义	RED_ZIDINYI
	public static final int DEVICE_TYPE_WIRELESS_ZHUANFAQI 							=		35;		//无线转发器	ZIDINYI_WIRELESS
	//免协议设备 属性
	public static final int DEVICE_FLAG_ISSIMPLE 									= 		0x40;
	
	//可选属性
	public static final int DEVICE_FLAG_SELPROP_ONOFF								= 		1;
	public static final int DEVICE_FLAG_SELPROP_TEMPERATURE							= 		2;
	public static final int DEVICE_FLAG_SELPROP_MODE								= 		4;
	public static final int DEVICE_FLAG_SELPROP_WIND								= 		8;
	public static final int DEVICE_FLAG_SELPROP_VOLUME								= 		16;
	public static final int DEVICE_FLAG_SELPROP_SOURCE								= 		32;
	
	//背景音乐声源
	public static int BG_SOURCE_FM													= 		1;
	public static int BG_SOURCE_DVD													= 		2;
	public static int BG_SOURCE_AUX													= 		3;	
	public static int BG_SOURCE_MP3													= 		0;
	public static int BG_SOURCE_MAX													= 		BG_SOURCE_AUX+1;

	//风速模式
	public static int AC_WIND_LOWEST												= 		0;
	public static int AC_WIND_LOW													= 		1;
	public static int AC_WIND_MID													= 		2;
	public static int AC_WIND_HIGH													= 		3;
	public static int AC_WIND_HIGHEST												= 		4;
	public static int AC_WIND_AUTO													= 		5;
	public static int AC_WIND_STOP													= 		6;
	public static int AC_WIND_MAX													= 		7;
	
	//AD设备挡位
	public static int ADDEVICE_SPEED_0												= 		0;
	public static int ADDEVICE_SPEED_1												= 		16;
	public static int ADDEVICE_SPEED_2												= 		32;  
	public static int ADDEVICE_SPEED_3												= 		48;
	public static int ADDEVICE_SPEED_4												= 		64;
	public static int ADDEVICE_SPEED_5												= 		80;	
	public static int ADDEVICE_SPEED_MAX											= 		81;
	
	//空调模式
	public static int AC_MODE_COLD													=       0;
	public static int AC_MODE_HOT													=       1;
	public static int AC_MODE_WIND													=       2;
	public static int AC_MODE_WET													=       3;
	public static int AC_MODE_AUTO													=       4;
	public static int AC_MODE_MAX													=       5;
	
	//场景存储属性
	public static int ADDRDEVICE_SCENE_INSTRUCTION_SIZE                             =       16;
	
	//调光设备
	public static int LIGHTDEVICE_SPEED_1											= 		16;
	public static int LIGHTDEVICE_SPEED_2											= 		32;
	public static int LIGHTDEVICE_SPEED_3											= 		48;
	public static int LIGHTDEVICE_SPEED_4											= 		64;
	public static int LIGHTDEVICE_SPEED_5											= 		80;
	public static int LIGHTDEVICE_SPEED_MAX											= 		81;
	
	//空调的初始化温度
	public static int KONGTIAO_CHUSHI_WENDU											= 		16;
	//地暖的初始化温度
	public static int DINUAN_CHUSHI_WENDU											= 		18;
	//空调的进度条的max温度
	public static int KONGTIAO_PROGRESS_MAX											= 		17;
	
	
	//设备的模块
	public static final int DEVICE_MODULE_NONE										= 		0;
	public static final int DEVICE_MODULE_SWITCHER									= 		1;			//开关
	public static final int DEVICE_MODULE_INCHING									= 		2;			//点动
	public static final int DEVICE_MODULE_LIGHT										= 		3;			//调色
	public static final int DEVICE_MODULE_IR										= 		4;			//红外
	public static final int DEVICE_MODULE_ADDR										= 		5;			//地址解析类的
	public static final int DEVICE_MODULE_STATUS									= 		6;			//状态信息解析类的
	public static final int DEVICE_MODULE_PROTOCOL									= 		8;			//协议
	public static final int DEVICE_MODULE_AD										= 		10;			//模拟量
	public static final int DEVICE_MODULE_ALERT 									= 		20;			//警报
	public static final int DEVICE_MODULE_RED 										= 		22;			//远离幕布
	public static final int DEVICE_MODULE_AIR_QUALITY								= 	 	23;			//空气质量
	public static final int DEVICE_MODULE_YITIJI									= 	    32;			//一体机
	public static final int DEVICE_MODULE_TIMER										=		240;		//定时器
	public static final int DEVICE_MODULE_WIRELESS									=		33;			//自定义
	public static final int DEVICE_MODULE_BACKUP									=		64;			//按键广播
	public static final int DEVICE_MODULE_DIMMING_DOUBLE							=		70;			//双通道调光设备
	public static final int DEVICE_MODULE_CINEMA_PROJ								=		65;			//电影模式：投影机
	public static final int DEVICE_MODULE_CINEMA_GONGFANG							=		66;			//电影模式：功放
	public static final int DEVICE_MODULE_CINEMA_BOFANGQI							=		67;			//电影模式：蓝光
	public static final int DEVICE_MODULE_CINEMA_DIANGEJI							=		68;			//电影模式：电格机
	public static final int DEVICE_MODULE_CINEMA_TV									=		69;			//电影模式：电视
	public static final int DEVICE_MODULE_MAX 										= 		36;
	
	//命令码
	public static final int DEVICE_COMMAND_CODE_OPEN								= 		0x01;		//开
	public static final int DEVICE_COMMAND_CODE_CLOSE								= 		0x02;		//关
	public static final int DEVICE_COMMAND_CODE_STOP								= 		0x03;		//停
	/**
	 * Code numbering does not match the DEVICE_COMMAND numbering below. Ping-pong is code 0x04 but
	 * command 9, and open-stop is code 0x05 but command 4, so neither value can stand in for the
	 * other.
	 */
	public static final int DEVICE_COMMAND_CODE_PINGPONG							= 		0x04;		//来回
	public static final int DEVICE_COMMAND_CODE_OPENSTOP							= 		0x05;		//开停
	public static final int DEVICE_COMMAND_CODE_CLOSESTOP							= 		0x06;		//关停
	public static final int DEVICE_COMMAND_CODE_RESTORE								= 		0x02;		//复位
	public static final int DEVICE_COMMAND_CODE_READ_SECTOR							= 		0x47;		//读取地址
	public static final int DEVICE_COMMAND_CODE_BACKUP								= 		0x01;		//按键广播
	public static final int DEVICE_COMMAND_CODE_ALERT								= 		0x05;		//报警
	public static final int DEVICE_COMMAND_CODE_EXECUTE								= 		0x0E;		//执行场景
	public static final int DEVICE_COMMAND_CODE_LOOP_EXECUTE						= 		0x0F;		//执行循环场景
	public static final int DEVICE_COMMAND_CODE_CURTAIN_PAUSE						= 		0x10;		//窗帘暂停
	public static final int DEVICE_COMMAND_CODE_SET_BRIGHTNESS						= 		0x07;		//设置亮度
	public static final int DEVICE_COMMAND_CODE_SET_QUALITY							= 		0x11;
	public static final int DEVICE_COMMAND_CODE_SET_VOLUME							= 		0x15;		//设置音量
	/**
	 * 0x32 is shared by set button type, wireless learn and curtain learn, and 0x33 by cinema
	 * write and read button type, so these codes must be interpreted per device.
	 */
	public static final int DEVICE_COMMAND_CODE_SET_BUTTON_TYPE						= 		0x32;		//设置按键的类型
	
	public static final int DEVICE_COMMAND_CODE_WIRELESS_LEARN						= 		0x32;		//学习
	public static final int DEVICE_COMMAND_CODE_WIRELESS_ZDY						= 		0x41;		//无线自定义
	public static final int DEVICE_COMMAND_CODE_WIRELESS_ZHUANFAQI_HONGWAI_STUDY	= 		0x44;		//转发器面板红外学习
	public static final int DEVICE_COMMAND_CODE_WIRELESS_ZHUANFAQI_ADDR_STUDY		= 		0x43;		//转发器地址学习读取
	public static final int DEVICE_COMMAND_CODE_WIRELESS_ZHUANFAQI_HONGWAI_SEND		= 		0x45;		//转发器红外发送
	public static final int DEVICE_COMMAND_CODE_WIRELESS_ZHUANFAQI_WIRELESS_SEND	= 		0x46;		//转发器无线发送
	public static final int DEVICE_COMMAND_CODE_PROTOCOL_ZDY_SAVE					=		0x40;		//红外通信协议保存
	public static final int DEVICE_COMMAND_CODE_PROTOCOL_ZDY_SEND					=		0x41;		//红外通信协议发送
	public static final int DEVICE_COMMAND_CODE_PROTOCOL_ZDY_READ					=		0x42;		//红外通信协议读取
	public static final int DEVICE_COMMAND_CODE_PROTOCOL_CURTAIN_SET_PERCENT		= 		0x07;		//通用接口 窗帘开合百分比设置
	public static final int DEVICE_COMMAND_CODE_PROTOCOL_CURTAIN_SetXingcheng		= 		0x08;		//通用接口 窗帘设置行程
	public static final int DEVICE_COMMAND_CODE_PROTOCOL_CURTAIN_Study				= 		0x32;		//通用接口 窗帘学习
	
	/**
	 * Infrared codes overlap the basic ones: send and heat are 0x01 like open, learn is 0x03 like
	 * stop, and air-condition is 0x05 like open-stop and alert.
	 */
	public static final int DEVICE_COMMAND_CODE_IR_SEND								=		0x01;		//空调发送
	public static final int DEVICE_COMMAND_CODE_IR_LEARN							=		0x03;		//空调学习
	public static final int DEVICE_COMMAND_CODE_IR_HEAT								=		0x01;		//空调发送
	public static final int DEVICE_COMMAND_CODE_IR_AIRCONDITION						=		0x05;		//空调发送
	public static final int DEVICE_COMMAND_CODE_NEW_EXECUTE_SCENE					=		0x10;		//新加的执行场景
	public static final int DEVICE_COMMAND_CODE_PROTOCOL_TV_BASE					=		0x00;		//TV的
	public static final int DEVICE_COMMAND_CODE_PROTOCOL_GONGFANG_BASE				=		0x00;		//功放的
	public static final int DEVICE_COMMAND_CODE_WRITE_SECTOR						=		0x46;		//传感器写地址
	
	public static final int DEVICE_COMMAND_CODE_MODIFY_REMOTEPWD					=		0x02;		//遥控修改密码
	public static final int DEVICE_COMMAND_CODE_HOLDTIME							=		0x31;		//锁定时间
	/**
	 * 0xFD is 253, above Byte.MAX_VALUE, so if it is stored in a Java byte it reads back as -3.
	 * Compare received bytes as (b & 0xFF) against this value.
	 */
	public static final int DEVICE_COMMAND_CODE_UNLOCK 								= 		0xFD;
	
	public static final int DEVICE_COMMAND_CODE_READ_TIMER						    =       0x66;		//读取所有的定时

	public static final int DEVICE_COMMAND_CODE_JIAOSHI								= 		0x06;		//校时
	public static final int DEVICE_COMMAND_CODE_SYN_LOOP_COUNTER					= 		0x36;		//同步次数
	
	public static final int DEVICE_COMMAND_CODE_CINEMA_WRITE						= 		0x33;		//电影模式写入
	public static final int DEVICE_COMMAND_CODE_CINEMA_READ							= 		0x63;		//电影模式读取
	public static final int DEVICE_COMMAND_CODE_READ_BUTTON_TYPE					= 		0x33;		//读取特殊单灯的按键类型
	/**
	 * 0x82 and 0x81 also exceed 127; stored as signed bytes they become -126 and -127.
	 */
	public static final int DEVICE_COMMAND_CODE_JIHUO								= 		0x82;		//激活
	public static final int DEVICE_COMMAND_CODE_QUERYJIHUO							= 		0x81;		//查询激活
	
	public static final int DEVICE_COMMAND_CODE_READ_FIRM_VERFSION					= 		0x69;		//读取固件版本
	/**
	 * 0x61 stands for four queries in this table: status, on/off, air quality and brightness. The
	 * query codes mostly lie between 0x61 and 0x6D, while the set codes for temperature, mode,
	 * wind, source and volume lie between 0x10 and 0x15.
	 */
	public static final int DEVICE_COMMAND_CODE_QUERY_STATUS						= 		0x61;		//工控统一状态查询
	public static final int DEVICE_COMMAND_CODE_QUERY_CHEBUFANG						= 		0x62;		//查询设定布防和撤防
	public static final int DEVICE_COMMAND_CODE_BUFANG								= 		0x10;		//布防
	public static final int DEVICE_COMMAND_CODE_CHEFANG								= 		0x11;		//撤防
	public static final int DEVICE_COMMAND_CODE_QUERY_ONOFF							= 		0x64;		//查询空调开关
	public static final int DEVICE_COMMAND_CODE_QUERY_ONOFF2						= 		0x61;		//查询开关
	public static final int DEVICE_COMMAND_CODE_SET_TEMPERATURE						= 		0x10;		//空调温度
	public static final int DEVICE_COMMAND_CODE_QUERY_ROOMTEMPERATURE				= 		0x65;		//查询空调室温
	public static final int DEVICE_COMMAND_CODE_QUERY_TEMPERATURE					= 		0x66;		//查询空调设定温度
	public static final int DEVICE_COMMAND_CODE_SET_MODE							= 		0x11;		//空调制冷模式
	public static final int DEVICE_COMMAND_CODE_QUERY_MODE							= 		0x67;		//查询空调制冷模式
	public static final int DEVICE_COMMAND_CODE_SET_WIND							= 		0x12;		//空调风速模式
	public static final int DEVICE_COMMAND_CODE_QUERY_WIND							= 		0x68;		//查询空调风速模式	
	public static final int DEVICE_COMMAND_CODE_QUERY_SOURCE						= 		0x6A;		//查询当前播放
	public static final int DEVICE_COMMAND_CODE_SET_SOURCE							= 		0x14;		//设置播放
	public static final int DEVICE_COMMAND_CODE_VOLUME_PLUS							= 		0x0B;		//音量+
	public static final int DEVICE_COMMAND_CODE_VOLUME_MINUS						= 		0x0C;		//音量-
	public static final int DEVICE_COMMAND_CODE_QUERY_VOLUME						= 		0x6B;		//查询当前音量
	public static final int DEVICE_COMMAND_CODE_PREVIOUS							= 		0x1E;		//上一首
	public static final int DEVICE_COMMAND_CODE_NEXT								= 		0x1F;		//下一首
	public static final int DEVICE_COMMAND_CODE_PLAY								= 		0x22;		//播放
	public static final int DEVICE_COMMAND_CODE_MUSIC_PAUSE							= 		0x23;		//暂停
	public static final int DEVICE_COMMAND_CODE_PROJECTOR_QIEHUAN					= 		0x10;		//投影机切换
	
	//定时器定义
	public static final int DEVICE_COMMAND_CODE_WRITE_TIMER 						=	 	0x17;		//定时
	public static final int DEVICE_COMMAND_CODE_QUERY_AIR_QUALITY					=		0x61;		//查询空气质量
	public static final int DEVICE_COMMAND_CODE_QUERY_BRIGHTNESS					=		0x61;		//查询位置/亮度
	/**
	 * 0x6D serves both the positioning upload and the inching-curtain port query, and 0x69 both
	 * the firmware read and the PM2.5 query, so the device kind decides which meaning applies.
	 */
	public static final int DEVICE_COMMAND_CODE_INPUT_DINGWEI						=		0x6D;		//一体机定位信息上传	
	public static final int DEVICE_COMMAND_CODE_QUERY_PORTINFO						=		0x6D;		//查询门磁及脱碎检测的状态（点动窗帘）
	public static final int DEVICE_COMMAND_CODE_QUERY_AREA							=		0x6C;		//查询区域划分
	public static final int DEVICE_COMMAND_CODE_QUERY_QUALITY						=		0x69;		//查询PM2.5的质量
	
	//命令
	public static final int DEVICE_COMMAND_OPEN										= 		1;		//开
	public static final int DEVICE_COMMAND_CLOSE									= 		2;		//关
	public static final int DEVICE_COMMAND_STOP										= 		3;		//停
	public static final int DEVICE_COMMAND_OPENSTOP									= 		4;		//开停
	public static final int DEVICE_COMMAND_CLOSESTOP								= 		5;		//关停
	/**
	 * Number 6 here is the hold-time setting, whereas code 0x06 above is both close-stop and time
	 * calibration; the two tables do not line up by value.
	 */
	public static final int DEVICE_COMMAND_SET_HOLDTIME								=		6;		//渐变时间
	public static final int DEVICE_COMMAND_SET_BRIGHTNESS							= 		7;		//设置亮度
	public static final int DEVICE_COMMAND_QUERY_BRIGHTNESS							= 		8;		//查询位置/亮度
	public static final int DEVICE_COMMAND_PINGPONG									= 		9;		//来回
	public static final int DEVICE_COMMAND_QUERY_STATUS								= 		10;		//一体机的工程状态
	public static final int DEVICE_COMMAND_QUERY_ONOFF								= 		11;		//查询开关
	public static final int DEVICE_COMMAND_SCENE_EXECUTE  							= 		12;		//执行场景
	public static final int DEVICE_COMMAND_SCENE_EXECUTELOOP 					 	= 		13;		//执行循环场景
	public static final int DEVICE_COMMAND_READ_SECTOR								=		14;		//读取地址
	public static final int DEVICE_COMMAND_WRITE_SECTOR								=		15;		//写入地址
	public static final int DEVICE_COMMAND_SET_POWEROFFSCENE				  		= 		16;		//设置执行场景
	public static final int DEVICE_COMMAND_SET_CLOCK								= 		17;		//设定时钟
	public static final int DEVICE_COMMAND_SET_ALARM								= 		18;		//写报警
	public static final int DEVICE_COMMAND_QUERY_BACKGROUNDSOUND					= 		19;		//背景音乐查询地址
	public static final int DEVICE_COMMAND_QUERY_CLOCK								= 		20;		//查询时钟
	public static final int DEVICE_COMMAND_SET_TEMPERATURE							= 		21;		//设置空调温度
	public static final int DEVICE_COMMAND_SET_MODE									= 		22;		//设置模式
	public static final int DEVICE_COMMAND_SET_WIND									= 		23;		//设置空调风量
	public static final int DEVICE_COMMAND_QUERY_TEMPERATURE						= 		24;		//空调设定温度
	public static final int DEVICE_COMMAND_QUERY_ROOMTEMPERATURE					= 		25;		//查询空调室内温度
	public static final int DEVICE_COMMAND_QUERY_MODE								= 		26;		//查询空调制冷方式
	public static final int DEVICE_COMMAND_QUERY_WIND								= 		27;		//空调风速
	public static final int DEVICE_COMMAND_QUERY_SOURCE								= 		28;		//查询声源
	public static final int DEVICE_COMMAND_SET_SOURCE								= 		29;     //设置声源
	public static final int DEVICE_COMMAND_SET_VOLUME								= 		30;		//设置音量
	public static final int DEVICE_COMMAND_QUERY_VOLUME								= 		31;		//查询音量
	public static final int DEVICE_COMMAND_EXECUTE									= 		32;		//执行场景
	public static final int DEVICE_COMMAND_QUALITY									= 		33;		//PM2.5质量
	public static final int DEVICE_COMMAND_SIMPLE_INSTRUCTION 						= 		34;		//简单指令
	public static final int DEVICE_COMMAND_QUERY_PORTINFO							=		35;		//读取端口信息
	public static final int DEVICE_COMMAND_PLAY	 									= 		36;		//播放
	public static final int DEVICE_COMMAND_QUERY_TEMPERATURE_ADDITIONAL				=		37;		//设备温度附属信息（高8位）
	public static final int DEVICE_COMMAND_SYN_LOOP_COUNTER							=		38;		//同步循环时间
	public static final int DEVICE_COMMAND_IR_SEND									= 		39;		//空调发送
	public static final int DEVICE_COMMAND_IR_LEARN									=		40;		//空调学习
	public static final int DEVICE_COMMAND_UNLOCK 									= 		41;
	public static final int DEVICE_COMMAND_NEXT										= 		42;		//下一首
	public static final int DEVICE_COMMAND_PREVIOUS									= 		43;		//上一首
	public static final int DEVICE_COMMAND_MUSIC_PAUSE	 							= 		44;		//音乐暂停
	public static final int DEVICE_COMMAND_CURTAIN_PAUSE		 					= 		45;		//窗帘暂停
	public static final int DEVICE_COMMAND_READ_BUTTON_TYPE							=		46;		//获取按键的类型
	public static final int DEVICE_COMMAND_SET_BUTTON_TYPE 							= 		47;		//设置按键的类型
	public static final int DEVICE_COMMAND_WIRELESS_LEARN							= 		48;		//学习
	public static final int DEVICE_COMMAND_QUERY_AIR_QUALITY         				= 		49;		//空气质量
	public static final int DEVICE_COMMAND_READ_FIRM_VERFSION                       =       50;     //读取固件版本
	public static final int DEVICE_COMMAND_WRITE_TIMER								=		51;		//写定时器
	public static final int DEVICE_COMMAND_JIAOSHI									= 		52;		//校时
	public static final int DEVICE_COMMAND_INPUT_DINGWEI							= 		53;  	//一体机定位坐标传输
	public static final int DEVICE_COMMAND_VOLUME_MINUS								= 		54;		//音量-
	public static final int DEVICE_COMMAND_VOLUME_PLUS								= 		55;		//音量+
	public static final int DEVICE_COMMAND_WIRELESS_ZDY								= 		56;		//无线自定义发送
	public static final int DEVICE_COMMAND_PROTOCOL_ZDY_SEND						= 		57;		//红外通信协议发送
	public static final int DEVICE_COMMAND_PROTOCOL_ZDY_SAVE						= 		58;		//红外通信协议保存
	public static final int DEVICE_COMMAND_PROTOCOL_ZDY_READ						= 		59;		//红外通信协议读取
	public static final int DEVICE_COMMAND_PROJECTOR_QIEHUAN						= 		60;		//投影机切换
	public static final int DEVICE_COMMAND_WIRELESS_ZHUANFAQI_HONGWAI_STUDY			= 		61;		//转发器面板红外学习
	public static final int DEVICE_COMMAND_WIRELESS_ZHUANFAQI_HONGWAI_SEND			= 		62;		//转发器红外发送
	public static final int DEVICE_COMMAND_WIRELESS_ZHUANFAQI_ADDR_STUDY			= 		63;		//转发器地址学习读取
	public static final int DEVICE_COMMAND_WIRELESS_ZHUANFAQI_WIRELESS_SEND			= 		64;		//转发器无线发送
	public static final int DEVICE_COMMAND_PROTOCOL_CURTAIN_SET_PERCENT 			= 		65; 	//通用接口 窗帘开合百分比设置
	public static final int DEVICE_COMMAND_PROTOCOL_CURTAIN_Study			 		= 		66; 	//通用接口 窗帘学习
	public static final int DEVICE_COMMAND_PROTOCOL_CURTAIN_SetXingcheng 			= 		67; 	//通用接口 窗帘设置行程
	public static final int DEVICE_COMMAND_BUFANG									= 		68;		//布防
	public static final int DEVICE_COMMAND_CHEFANG									= 		69;		//撤防
	public static final int DEVICE_COMMAND_ALERT									= 		70;		//写报警
	public static final int DEVICE_COMMAND_MODIFY_REMOTEPWD							= 		71;		//遥控修改密码
	public static final int DEVICE_COMMAND_NEW_EXECUTE_SCENE						= 		72;		//新加的执行场景
	public static final int DEVICE_COMMAND_READ_TIMER								= 		73;		//读取定时器
	public static final int DEVICE_COMMAND_IR_HEAT									= 		74;		//空调发送
	public static final int DEVICE_COMMAND_IR_AIRCONDITION							= 		75;		//空调发送
	public static final int DEVICE_COMMAND_PROTOCOL_TV								= 		76;		//TV
	public static final int DEVICE_COMMAND_PROTOCOL_GONGFANG						= 		77;		//功放
	public static final int DEVICE_COMMAND_INPUT_JIHUO								= 		78;		//写激活
	public static final int DEVICE_COMMAND_INPUT_QUERYJIHUO							= 		79;		//读取激活状态
	public static final int DEVICE_COMMAND_BACKUP									= 		80;		//按键广播
	public static final int DEVICE_COMMAND_RESTORE									= 		81;		//复位
	public static final int DEVICE_COMMAND_MAX										= 		81;
	public static final int DEVICE_COMMAND_CINEMA_WRITE								= 		82;		//电影模式写入
	public static final int DEVICE_COMMAND_CINEMA_READ								= 		83;		//电影模式读取
	public static final int DEVICE_COMMAND_READ_MUSIC 								= 		84;		//回复音乐地址
}
