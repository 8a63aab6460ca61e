/*
 * Adapts the 2D scan module to the BarcodeDecoder interface through BarcodeUtility, which delivers
 * scan results as broadcasts. open() stores the context, points result broadcasts at SCAN_ACTION,
 * powers the module, turns off sounds, vibration and affixes, waits one second, marks itself open
 * and registers ResultReceiver. startScan and stopScan trigger the module. Each result broadcast
 * becomes a BarcodeEntity passed to the callback. close() unregisters, powers off and drops the
 * context, so open() must precede the other calls.
 */
package com.rscja.team.mtk.barcode.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.utility.LogUtility_mtk;

public class KeyboardEmulator2DDecoder extends BarcodeDecoder {
	private static String TAG = "KeyboardEmulator2DDecoder";


	/**
	 * Only read and written through isEnabled/setEnabled; nothing else in this class checks it.
	 */
	private static boolean enabled = true;
	private static KeyboardEmulator2DDecoder INSTANCE = new KeyboardEmulator2DDecoder();

	private BarcodeUtility barcodeUtility = BarcodeUtility.getInstance();
	/**
	 * Set by open() and cleared by close(); every BarcodeUtility call passes it.
	 */
	private Context context = null;
	private BroadcastReceiver receiver = null;
	/**
	 * When null, ResultReceiver drops incoming results without building an entity.
	 */
	private DecodeCallback decodeCallback = null;

	/**
	 * Used both in setScanResultBroadcast and in the receiver's IntentFilter, so both sides must
	 * use this same action.
	 */
	private final static String SCAN_ACTION = "com.scanner.broadcast";
	private static final String DATA_EXTRA = "data";

	private KeyboardEmulator2DDecoder() {
	}

	public static KeyboardEmulator2DDecoder getInstance() {
		return INSTANCE;
	}

	private void registerReceiver() {
		// Skips registration when a receiver already exists, so calling open() twice without
		// close() does not register twice.
		if (receiver == null && context != null) {
			receiver = new ResultReceiver();
			IntentFilter intFilter = new IntentFilter();
			intFilter.addAction(SCAN_ACTION);
			context.registerReceiver(receiver, intFilter);
		}
	}

	private void unregisterReceiver() {
		if (receiver != null && context != null) {
			context.unregisterReceiver(receiver);
			// Cleared so that a later open() can register a fresh receiver.
			receiver = null;
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}

	@Override
	public synchronized void close() {
		LogUtility_mtk.myLogInfo(TAG, "close()");
		// Unregistering before powering off stops further results from reaching the callback once
		// close() starts.
		unregisterReceiver();
		//关闭扫描头电源
		barcodeUtility.close(context, BarcodeUtility.ModuleType.BARCODE_2D);
		setOpen(false);
		if (context != null) {
			context = null;
		}
	}

	@Override
	public synchronized boolean open(Context context) {
		LogUtility_mtk.myLogInfo(TAG, "open()");

		// Returns early without changing any state or powering the module.
		if (context == null) {
			return false;
		}
		this.context = context;
		//设置接收广播action
		barcodeUtility.setScanResultBroadcast(context, SCAN_ACTION, DATA_EXTRA);
		//打开扫描头电源
		barcodeUtility.open(context, BarcodeUtility.ModuleType.BARCODE_2D);
		//是否广播输出无法解码的消息
		barcodeUtility.setScanFailureBroadcast(context, true);
		barcodeUtility.setReleaseScan(context, false);
		//是否开启解码成功的提示音
		barcodeUtility.enablePlaySuccessSound(context, false);
		//解码失败是否播放声音
		barcodeUtility.enablePlayFailureSound(context, false);
		//解码成功是否开启震动
		barcodeUtility.enableVibrate(context, false);
		//设置2D输出模式
		barcodeUtility.setOutputMode(context, 2);
		//设置解码输出是否附带回车
		barcodeUtility.enableEnter(context,false);
		//设置解码输出是否附带制表符
		barcodeUtility.enableTAB(context,false);
		//设置二维图像的输出编码格式
		barcodeUtility.setBarcodeEncodingFormat(context, 0);
		//设置解码结果加的前缀字符
		barcodeUtility.setPrefix(context,"");
		//设置解码结果加的后缀字符
		barcodeUtility.setSuffix(context,"");
		//设置解码结果去除前面几位字符
		barcodeUtility.interceptTrimLeft(context,0);
		//设置解码结果去除后面几位字符
		barcodeUtility.interceptTrimRight(context,0);
		//设置解码结果去除指定的字符
		barcodeUtility.filterCharacter(context,"");
		//设置是否开启连续扫描（非触发扫描）
		barcodeUtility.enableContinuousScan(context,false);


		// Blocks the calling thread for one second; the decoder is marked open and begins
		// receiving results only after this pause.
		SystemClock.sleep(1000);
		setOpen(true);

		registerReceiver();

		return true;
	}

	@Override
	public void setDecodeCallback(DecodeCallback callback) {
		decodeCallback = callback;
	}

	@Override
	public synchronized boolean setParameter(int paramNum, int paramVal) {
		LogUtility_mtk.myLogDebug(TAG, "setParameter() paramNum=" + paramNum +
				"  paramVal=" + paramVal);
		// Passes the pair straight through and reports true whatever the module does with it.
		barcodeUtility.setParam_zebra(context,paramNum,paramVal);
		return true;
	}

	@Override
	public void setTimeOut(int timeOut) {
		LogUtility_mtk.myLogDebug(TAG, "setTimeOut timeOut=" + timeOut);
		// Accepts 1 to 10 inclusive; for example 0 or 11 throws before anything reaches the
		// module.
		if (timeOut < 1 || timeOut > 10) {
			throw new IllegalArgumentException("invalid argument!");
		}
		//设置2D扫描超时时间，设置范围【1-10】
		barcodeUtility.setScanOutTime(context,timeOut);
	}

	@Override
	public synchronized boolean startScan() {
		LogUtility_mtk.myLogDebug(TAG, "startScan()");
		barcodeUtility.startScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
		return true;
	}

	@Override
	public synchronized void stopScan() {
		LogUtility_mtk.myLogDebug(TAG, "stopScan()");
		barcodeUtility.stopScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
	}

	/**
	 * Non-static inner class, so it reads the outer decodeCallback at the moment each broadcast
	 * arrives.
	 */
	class ResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (decodeCallback != null) {
				BarcodeEntity barcodeEntity = new BarcodeEntity();
				// -2 remains the result code when neither branch finds data.
				int resultCode = -2;
				String barcodeStr = "";
				int decodeTime = -1;
				int barcodeType = -1;
				String barcodeNAME = "";
				byte[] byteData = null;

				String status = intent.getStringExtra("resultStatus");
				// A resultStatus extra selects the layout with named result extras; without it,
				// the fallback keys below are read.
				if ((status != null)) {
					LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  new ");
					resultCode = intent.getIntExtra("barcodeResultCode",  -2);
					barcodeStr = intent.getStringExtra("barcodeStringData");
					byteData = intent.getByteArrayExtra("barcodeByteData");
					decodeTime = intent.getIntExtra("barcodeDecodeTime", -1);
					barcodeType = intent.getIntExtra("barcodeCode", -1);
					barcodeNAME = intent.getStringExtra("barcodeNAME");
				} else {
					// 兼容老版本
					LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  old ");
					barcodeStr = intent.getStringExtra("data");
					byteData = intent.getByteArrayExtra("dataBytes");
					status = intent.getStringExtra("SCAN_STATE");
					decodeTime = intent.getIntExtra("DecodeTime", -1);
					barcodeNAME = intent.getStringExtra("CODE_TYPE");
					// In the fallback, resultCode becomes 1 only when a data string exists;
					// barcodeType always stays -1 there, because no symbology is read.
					if (barcodeStr != null) {
						resultCode = 1;
					}
				}

				barcodeEntity.setBarcodeBytesData(byteData);
				barcodeEntity.setBarcodeSymbology(barcodeType);
				barcodeEntity.setBarcodeData(barcodeStr);
				barcodeEntity.setBarcodeName(barcodeNAME);
				barcodeEntity.setDecodeTime(decodeTime);
				barcodeEntity.setResultCode(resultCode);

				if (LogUtility_mtk.isDebug()) {
					LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeCode ="
							+ barcodeEntity.getBarcodeSymbology());
					LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeData ="
							+ barcodeEntity.getBarcodeData());
					LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeName ="
							+ barcodeEntity.getBarcodeName());
					LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getDecodeTime ="
							+ barcodeEntity.getDecodeTime());
					LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getResultCode ="
							+ barcodeEntity.getResultCode());
					LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeBytesData ="
							+ barcodeEntity.getBarcodeBytesData());
				}

				// Only a status of exactly "cancel" suppresses delivery; a null status, such as a
				// fallback intent without SCAN_STATE, still reaches the callback.
				if (!"cancel".equals(status)) {
					decodeCallback.onDecodeComplete(barcodeEntity);
				}
			}
		}
	}

	public static void setEnabled(boolean enabled) {
		KeyboardEmulator2DDecoder.enabled = enabled;
	}

}
