package com.dratemex.healthcare.util;

/**
 * 血压计 "Bluetooth BP" 的 GATT 服务与特征值 UUID
 */
public class SampleGattAttributes {
	/** 血压计服务 */
	public static final String SERVICE_UU = "0000fff0-0000-1000-8000-00805f9b34fb";
	/** 血压计发出数据帧（通知） */
	public static final String NOTIFY_UU = "0000fff1-0000-1000-8000-00805f9b34fb";
	/** 向血压计写命令（开始测量） */
	public static final String WRITE_UU = "0000fff2-0000-1000-8000-00805f9b34fb";
	/** 打开通知用的描述符 */
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
