/*
 * Bound service: a client gets it through BluetoothBinder, sets the device and callback, then
 * calls start, which launches one ReadThread. That thread opens an RFCOMM socket and syncs on each
 * 0x55 0xAA marker. It then reads the rate, battery and a fixed-size audio block, reports the text
 * to the callback, appends the audio to any open recording and plays it. recordStart reserves a
 * 44-byte header, which recordFinished fills once the data length is known. cancel, also run on
 * unbind, stops the thread, closes the socket, ends any recording and releases playback.
 */
package com.dratemex.healthcare.gravida;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.dratemex.healthcare.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 胎心仪蓝牙服务：通过串口(SPP)连接选中的胎心仪，把读数以 "心率电量等级"（如 "140电量3"）交给界面，
 * 实时播放胎心音，并在 recordStart/recordFinished 之间把胎心音录成 luckcome/data/&lt;fileName&gt;.wav。
 *
 * 胎心仪约每 294 毫秒发一帧：0x55 0xAA、心率(0-255 次/分)、电量(0-4)、1176 字节 8 位单声道 4000Hz 的胎心音。
 */
public class BluetoothService extends Service {
	/**
	 * The standard Serial Port Profile UUID.
	 */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	static final int SAMPLE_RATE = 4000;
	/**
	 * At 8-bit mono 4000 Hz, one frame's audio lasts 1176 / 4000 s, about 294 ms.
	 */
	static final int AUDIO_BYTES = 1176;

	public interface Callback {
		void dispInfor(String infor);

		void dispServiceStatus(String status);
	}

	public class BluetoothBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	private final IBinder binder = new BluetoothBinder();
	private BluetoothDevice device;
	private Callback callback;
	/**
	 * volatile because the read thread sets it while cancel, on another thread, closes it to
	 * unblock a pending read.
	 */
	private volatile BluetoothSocket socket;
	/**
	 * Set true after each complete frame and false when the read thread ends.
	 */
	private volatile boolean reading = false;
	private ReadThread readThread;
	private AudioTrack audioTrack;
	private RandomAccessFile recordFile;
	private int recordBytes;
	/** 录音文件名（不含 .wav），recordStart 时生成 */
	public String fileName;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		cancel();
		return super.onUnbind(intent);
	}

	public void setBluetoothDevice(BluetoothDevice device) {
		this.device = device;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** 连接胎心仪并开始接收数据 */
	public synchronized void start() {
		// At most one read thread exists at a time; start works again only after cancel clears
		// this field.
		if (readThread == null) {
			readThread = new ReadThread();
			readThread.start();
		}
	}

	/** 断开连接 */
	public synchronized void cancel() {
		reading = false;
		if (readThread != null) {
			// Interrupting does not wake a blocked read; closeSocket below makes that read throw,
			// which ends the loop.
			readThread.interrupt();
			readThread = null;
		}
		closeSocket();
		// Finishes the header of any recording in progress so the file stays playable.
		recordFinished();
		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}
	}

	/** 是否正在接收胎心数据 */
	public boolean getReadingStatus() {
		return reading;
	}

	/** 开始录音 */
	public synchronized void recordStart() {
		// Any earlier recording is finished first, so at most one file is open.
		recordFinished();
		// The name is the time to the second; setLength(0) empties a file that already has that
		// name.
		fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/luckcome/data");
		dir.mkdirs();
		try {
			recordFile = new RandomAccessFile(new File(dir, fileName + ".wav"), "rw");
			recordFile.setLength(0);
			// Placeholder bytes for the header, overwritten in recordFinished once recordBytes is
			// known.
			recordFile.write(new byte[44]);
			recordBytes = 0;
		} catch (IOException e) {
			// If the file cannot be opened, record ignores incoming audio, though fileName already
			// holds the new name.
			recordFile = null;
		}
	}

	/** 结束录音，写好 wav 文件头 */
	public synchronized void recordFinished() {
		if (recordFile == null) {
			return;
		}
		try {
			// Rewinding overwrites only the 44 placeholder bytes; the audio after them stays as
			// written.
			recordFile.seek(0);
			recordFile.write(wavHeader(recordBytes));
			recordFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cleared even when writing failed, so later calls do not touch the same file again.
		recordFile = null;
	}

	/**
	 * Shares the service's lock with recordStart and recordFinished, so a frame is never written
	 * while the file is being closed or replaced.
	 */
	private synchronized void record(byte[] audio) {
		if (recordFile != null) {
			try {
				recordFile.write(audio);
				// An int count at 4000 bytes per second lasts about 149 hours before it overflows.
				recordBytes += audio.length;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 44 字节的 PCM wav 文件头：8 位单声道 4000Hz */
	static byte[] wavHeader(int dataBytes) {
		byte[] h = new byte[44];
		putText(h, 0, "RIFF");
		// The RIFF size is the file length minus 8, that is 36 plus the data; for example, 1176
		// data bytes give 1212.
		putInt(h, 4, 36 + dataBytes);
		putText(h, 8, "WAVEfmt ");
		putInt(h, 16, 16);
		h[20] = 1; // PCM
		h[22] = 1; // 单声道
		putInt(h, 24, SAMPLE_RATE);
		// Byte rate = sample rate × channels × bytes per sample = 4000 × 1 × 1.
		putInt(h, 28, SAMPLE_RATE); // 每秒字节数
		h[32] = 1; // 每个采样的字节数
		h[34] = 8; // 位深
		putText(h, 36, "data");
		putInt(h, 40, dataBytes);
		return h;
	}

	/**
	 * Each char is cut to its low byte, which is exact for the ASCII chunk tags used here.
	 */
	private static void putText(byte[] b, int at, String text) {
		for (int i = 0; i < text.length(); i++) {
			b[at + i] = (byte) text.charAt(i);
		}
	}

	/**
	 * Little-endian, lowest byte first; for example, 4000 (0x0FA0) is written as A0 0F 00 00.
	 */
	private static void putInt(byte[] b, int at, int value) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (value >> (8 * i));
		}
	}

	private void closeSocket() {
		// The field is read and cleared first, so a second call sees null; a close error is
		// ignored because the socket is dropped either way.
		BluetoothSocket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private void status(int resId) {
		if (callback != null) {
			// Called on the caller's thread, the read thread for connection states, so the
			// callback must switch to the UI thread itself if it needs to.
			callback.dispServiceStatus(getString(resId));
		}
	}

	private void play(byte[] audio) {
		try {
			if (audioTrack == null) {
				// Created lazily on the first frame, with a buffer of four frames (4704 bytes).
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_8BIT, AUDIO_BYTES * 4, AudioTrack.MODE_STREAM);
				audioTrack.play();
			}
			// In stream mode, write blocks until the data fits in the buffer, which paces the read
			// loop to playback speed.
			audioTrack.write(audio, 0, audio.length);
		} catch (RuntimeException e) {
			// 没有声音输出时只显示数据
		}
	}

	/** 连接并按帧读取胎心仪数据 */
	private class ReadThread extends Thread {
		@Override
		public void run() {
			status(R.string.device_connectting);
			try {
				// device must be set before start; the socket is published before connect so
				// cancel can close it during a slow connect.
				BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
				socket = s;
				s.connect();
				status(R.string.device_connected);
				InputStream in = s.getInputStream();
				byte[] audio = new byte[AUDIO_BYTES];
				int last = 0;
				while (!isInterrupted()) {
					int b = in.read();
					if (b < 0) {
						break;
					}
					// last holds the previous byte. Example: for bytes 12 55 AA, 12 and then 55
					// are stored, and AA after 55 starts a frame.
					if (last != 0x55 || b != 0xAA) {
						last = b;
						continue;
					}
					// Reset so this frame's bytes cannot pair with the next byte read into a false
					// marker.
					last = 0;
					int rate = in.read();
					int battery = in.read();
					int n = 0;
					// read may return fewer bytes than asked; the loop continues until all 1176
					// bytes are in the buffer.
					while (n < AUDIO_BYTES) {
						int got = in.read(audio, n, AUDIO_BYTES - n);
						if (got < 0) {
							throw new IOException("closed");
						}
						n += got;
					}
					reading = true;
					if (callback != null) {
						callback.dispInfor(rate + "电量" + battery);
					}
					// record receives a copy; play uses the buffer itself before the next frame
					// overwrites it.
					record(audio.clone());
					play(audio);
				}
			} catch (IOException e) {
				// Reached alike for a failed connect, an ended stream and a socket closed by
				// cancel.
				status(R.string.device_connect_failed);
			} finally {
				// reading becomes false on every exit from the thread.
				reading = false;
			}
		}
	}
}
