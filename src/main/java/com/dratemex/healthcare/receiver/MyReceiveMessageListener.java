/*
 * Listens for incoming RongIM messages. Each arrival first wakes the screen briefly if it is off.
 * For a text message with a JSON extra, it stores the INFO_TYPE value in the shared
 * GlobalVar.MsgContent. When that type is "52", it reads the STRUTS, ZXTYPE, ZXID and PATIENT_CARD
 * fields into instance fields and records the arrival time.
 */
package com.dratemex.healthcare.receiver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.widget.LinearLayout;

import com.dratemex.healthcare.util.GlobalVar;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiveMessageListener implements
		RongIMClient.OnReceiveMessageListener {
	private String time = null;
	private String zxid = null;
	private String struts = null;
	private String zxtype = null;
	private String fromtype = null;
	private String idnumber = null;
	private Context context;
	private SQLiteDatabase db;
	private LinearLayout ext_main_bar;
	JSONObject jsonObject = null;

	public MyReceiveMessageListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onReceived(Message message, int left) {
		AcquireWakeLock();

		// Only messages with object name RC:TxtMsg are parsed; every other kind only triggers the
		// wake step.
		if (message.getObjectName().equals("RC:TxtMsg")) {
			TextMessage textContent = (TextMessage) message.getContent();

			if (textContent.getExtra() != null) {
				try {
					jsonObject = new JSONObject(textContent.getExtra());
					// GlobalVar.MsgContent is static, so the type of the latest parsed message is
					// visible to other code.
					GlobalVar.MsgContent = jsonObject.getString("INFO_TYPE");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (GlobalVar.MsgContent.equals("52")) {
					try {
						struts = jsonObject.getString("STRUTS");
						zxtype = jsonObject.getString("ZXTYPE");
						zxid = jsonObject.getString("ZXID");
						idnumber = jsonObject.getString("PATIENT_CARD");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());
					// The arrival time is kept to the second, in the pattern year-month-day
					// hour:minute:second, using the device's default time zone.
					time = formatter.format(curDate);




				}

			}
		}

		return false;
	}

	private void AcquireWakeLock() {

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		boolean ifOpen = pm.isScreenOn();
		// The wake lock is taken only when the screen is off. ACQUIRE_CAUSES_WAKEUP turns the
		// screen on, and SCREEN_BRIGHT/FULL make it bright.
		if (!ifOpen) {
			PowerManager.WakeLock m_wakeObj = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.FULL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.ON_AFTER_RELEASE,
					"");
			// The 5000 ms timeout caps the hold. The release that follows ends it at once, and
			// ON_AFTER_RELEASE then keeps the screen lit for a short time.
			m_wakeObj.acquire(5000);
			m_wakeObj.release();
		}
	}

}
