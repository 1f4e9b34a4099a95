/*
 * Scans for nearby Bluetooth devices, lists the named ones and opens GravidaTaiXinActivity for the
 * row the user taps. onCreate registers the found and finished receivers and posts message 3,
 * which gets the adapter, binds the list and turns Bluetooth on. Tapping the icon starts a 500 ms
 * blink (message 1) and sends message 0, which makes sure Bluetooth is on and then starts
 * discovery. The found receiver appends to bluetoothsList and deviceBt together, so a row position
 * indexes the matching device. The finished receiver unregisters both receivers.
 */
package com.dratemex.healthcare.gravida;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.application.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaiXinActivity extends Activity {

	ArrayList<String> bluetoothsList;
	TextView inforTv;
	TextView tv_info;
	Context context;
	List<BluetoothDevice> deviceBt;
	BluetoothAdapter mBluetoothAdapter;
	BluetoothDevice mBtDevice;
	public static BluetoothSocket btSocket; // 通过bluetoothDevice的“连接”而建立的通讯线连接
	BluetoothService mBluetoothService = null;
	private Timer timer;
	private ScheduledFuture<?> blink;
	private ImageView im_bluetooth,im_single;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	ArrayAdapter<String> listAdapter;
	ProgressDialog pro;
	private Drawable drawable;
	private Drawable drawable1;
	TextView bluetooth;
	
	private ListView blue_list;
	/**
	 * Stays true until discovery finishes and that receiver has unregistered itself; onDestroy
	 * uses it so the receivers are unregistered only once.
	 */
	private boolean searchingFlag = true;
	
	boolean serveiceBindFlag = false;
	List<String> lstDevices = new ArrayList<String>();
	private FrameLayout frameLayout;
	/**
	 * Runs on the thread that created the activity. The what codes are 0 start scan, 1 blink step,
	 * 2 start discovery and 3 first setup.
	 */
	private Handler handler = new Handler() {
		// Counts blink steps; i % 2 alternates 0 and 1 to swap the two icons.
		int i = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				lianjieBluetooth();														
				break;
				
			case 1:
				i++;
				move(i % 2);
				break;
			
			case 2:
				startBlueTooth();
				break;
				
			case 3:
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				listAdapter = new ArrayAdapter<String>(context,
			                R.layout.item_yunfu,bluetoothsList);
				blue_list.setAdapter(listAdapter);
				if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter.enable();
				}		
				break;				
			default:
				break;

			}

			super.handleMessage(msg);
		}

	};
	
	int xianshi = 0;
	String Daul = null;
	String gravida = null;
	String TopData = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taixin);
		context = this;
		bluetoothsList = new ArrayList<String>();
		init();
		regesiterBroadcastReceiver();	
		// A missing or empty "datas" extra falls back to the default title, which is forwarded to
		// the next screen.
		if(TextUtils.isEmpty(getIntent().getStringExtra("datas"))){
			TopData = "胎心监护";
		}else{
			TopData = getIntent().getStringExtra("datas");
		}
		LogUtils.d("TaiXinActivity="+TopData);
		
		im_bluetooth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					im_bluetooth.setVisibility(View.GONE);
					im_single.setVisibility(View.VISIBLE);
					tv_info.setText("正在搜索蓝牙设备......");	
					// Posts message 1 every 500 ms starting at once; the future is kept so
					// onDestroy can stop the blinking.
					blink = ThreadPoolManager.getInstance().getScheduledExcutorService().scheduleAtFixedRate(new Runnable() {
						
						@Override
						public void run() {
							handler.sendEmptyMessage(1);
						}
					}, 0, 500, TimeUnit.MILLISECONDS);
					handler.sendEmptyMessage(0);					
				} catch (NullPointerException e) {
							
				}
			}
		});		
	}
	public void init() {
		frameLayout = (FrameLayout) findViewById(R.id.blue_fram);	
		timer = new Timer();
		im_bluetooth = (ImageView) findViewById(R.id.im_bluetooth);
		im_single = (ImageView) findViewById(R.id.im_single);
		tv_info = (TextView) findViewById(R.id.tv_info);
		blue_list = (ListView) findViewById(R.id.blue_list);
		bluetooth = (TextView) findViewById(R.id.bluetooth);
		// Found devices are appended here in the same order as the rows in bluetoothsList.
		deviceBt = BluetoothList.run();
	}
	
	public void lianjieBluetooth() {
		try {
			//如果本地蓝牙设备尚未开启，自动开启设备
			if (!mBluetoothAdapter.isEnabled()) {	
				new Thread(){
					public void run() {
						try {
							mBluetoothAdapter.enable();		
							Thread.sleep(1000);
							startBlueTooth();								
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
					};
				}.start();	
			}else{
				startBlueTooth();
			}
		} catch (NullPointerException e) {
			
		}
	}
	
	/**
	 * 开始搜索蓝牙设备并设置列表的点击事件
	 */
	public void startBlueTooth() {
		try {
			_searchStart.start();
			blue_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Discovery is stopped before leaving, because this screen does not unregister
					// its receivers when the next activity starts.
					if (mBluetoothAdapter.isDiscovering()) {
						mBluetoothAdapter.cancelDiscovery();
					}
					Intent intent = new Intent(context,GravidaTaiXinActivity.class);
					// The row position is also the device's index in deviceBt, since both lists
					// are appended together.
					intent.putExtra("position", position);
					intent.putExtra("datas",TopData);
					startActivity(intent);
				}			
			});
		} catch (NullPointerException e) {
			
		}
	}
	
	
	/**
	 * 0 shows the white icon and 1 shows the blue one; any other value leaves the foreground
	 * unchanged.
	 */
	private void move(int i) {
		drawable = getResources().getDrawable(R.drawable.bluetooth_white);
		drawable1 = getResources().getDrawable(R.drawable.bluetooth_blue);
		switch (i) {
		case 0:
			frameLayout.setForeground(drawable);
			break;

		case 1:
			frameLayout.setForeground(drawable1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * listAdapter wraps bluetoothsList, so setting it again after clearing shows an empty list.
	 */
	protected void cleanList() {
		deviceBt.clear();	
		bluetoothsList.clear();
		blue_list.setAdapter(listAdapter);
	}
	
	
	public void regesiterBroadcastReceiver() {
		IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(_foundReceiver,foundFilter);

		IntentFilter finishedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(_finishedReceiver,finishedFilter);
		
		// Setup runs as a message, after onCreate has returned, so all views from init() are
		// already in place.
		Message msg1 = new Message();
		msg1.what = 3;
		handler.sendMessage(msg1);
	}

	
	public void unregisterBroadcastReceiver() {
		unregisterReceiver(_foundReceiver);
		unregisterReceiver(_finishedReceiver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Stops discovery and clears both shared lists before finishing; super.onKeyDown then also
		// handles the back key.
		case KeyEvent.KEYCODE_BACK:
			if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}
			cleanList();
			finish();
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (blink != null) {
			// false lets a blink step that is already running finish, but no further ones are
			// scheduled.
			blink.cancel(false);
		}
		if (searchingFlag) {
			unregisterBroadcastReceiver();
		}
		super.onDestroy();
	}
	

	   
		private BroadcastReceiver _foundReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {

				try {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// ACTION_FOUND can arrive more than once for the same device; the contains
					// check keeps it from being listed twice.
					if (!deviceBt.contains(device)) {
						String mdeviceName = device.getName();
						LogUtils.d("mdeviceName="+mdeviceName);
						String mdeviceAddress = device.getAddress();
						LogUtils.d("mdeviceAddress="+mdeviceAddress);
						// Devices without a name are not listed, so deviceBt keeps the row order of the list.
						if (mdeviceName != null) {
							addToList(mdeviceName);
							deviceBt.add(device);
						}
					}
				} catch (NullPointerException e) {
					
				}
			}

			protected void addToList(String mdevice) {
				try {
					bluetoothsList.add(mdevice);
					// If the broadcast arrives before message 3 has created listAdapter, the
					// NullPointerException is swallowed and the name stays in bluetoothsList.
					listAdapter.notifyDataSetChanged();
				} catch (NullPointerException e) {
					
				}
			}
		};

		private BroadcastReceiver _finishedReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {		
				// The flag is cleared before unregistering, so onDestroy does not unregister a
				// second time.
				searchingFlag = false;			
				unregisterBroadcastReceiver();		
			}
		};
		
		/**
		 * Calls startDiscovery off the main thread; if the adapter is still null, it only logs.
		 */
		Thread _searchStart = new Thread() {
			public void run() {			
				Log.d("搜索线程", "");
				if (TaiXinActivity.this.mBluetoothAdapter == null) {
					Log.d("搜索线程11111", "");
				} else {
					TaiXinActivity.this.mBluetoothAdapter.startDiscovery();
					Log.d("搜索线程2222", "");
				}
			}
		};	
}
