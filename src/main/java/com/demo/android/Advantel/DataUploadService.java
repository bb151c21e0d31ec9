/*
 * Runs a one-shot database cleanup on a worker thread while a partial wake lock keeps the CPU
 * awake. doUpload acquires the shared lock before starting the service, and onStartCommand starts
 * an UploaderThread holding the same lock. The thread fetches data as XML and calls clean only
 * when that text is long enough, then quits. A handler timeout also quits it after three minutes,
 * and onUnlocked stops the service.
 */
package com.demo.android.Advantel;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.demo.android.Advantel.Core.DBManager;
import com.demo.android.Advantel.Core.WakefulThread;

/**
 * Background service that cleans collected data from the database
 * once enough of it has accumulated, then stops itself.
 * 
 */
public class DataUploadService extends Service {
	private UploaderThread uploaderThread;
	/**
	 * Milliseconds for postDelayed: 180000 ms is three minutes.
	 */
	private final static int TIMEOUT = 180000;
	private static PowerManager.WakeLock lockStatic = null;
	private static TelephonyManager telMgr;

	private static final String LOCK_NAME_STATIC = "com.demo.android.Advantel.DataUploader";

	/**
	 * Synchronized so that concurrent first calls create only one lock, which the caller and the
	 * worker thread then share.
	 */
	synchronized private static PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);

			// Reference counted, so each acquire needs its own release and the CPU stays awake
			// until the count returns to zero.
			lockStatic.setReferenceCounted(true);
		}

		return (lockStatic);
	}

	public static void doUpload(Context context, Intent intent) {
		PowerManager.WakeLock lock = getLock(context);
		// Acquired before startService so the device cannot sleep between this call and the worker
		// thread starting.
		lock.acquire();

		intent.setClass(context, DataUploadService.class);
		context.startService(intent);
		telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public void onCreate() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command creates a new thread, and all of them share the one static lock.
		uploaderThread = new UploaderThread(getLock(this), this);
		uploaderThread.start();
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return (null);
	}

	@Override
	public void onDestroy() {
	}

	private class UploaderThread extends WakefulThread {
		private Runnable onTimeout = null;
		private Handler handler = new Handler();
		private DBManager mDBManager;

		UploaderThread(PowerManager.WakeLock lock, Context context) {
			super(lock, "DataUploader-UploaderThread");
			mDBManager = new DBManager(context);
		}

		@Override
		protected void onPreExecute() {
			onTimeout = new Runnable() {
				public void run() {
					// We'll get called here when our
					// timeout is reached.
					Log.d("[Advantel]", "*** UploaderThread: Timeout !");

					quit();
				}
			};
			// The Handler belongs to the thread that built UploaderThread, so onTimeout runs
			// there.
			handler.postDelayed(onTimeout, TIMEOUT);

			Log.d("[Advantel]", "*** UploaderThread: onPreExecute() - UploaderThread Started");

			upload();
		}

		@Override
		protected void onPostExecute() {
			Log.i("[Advantel]", "*** UploaderThread: onPostExecute() - Uploading Thread Finished");

			if (mDBManager != null) {
				mDBManager = null;
			}
			super.onPostExecute();
		}

		/**
		 * Container for the actual logic 
		 */
		public void upload() {

			try {
				// Get data from database
				mDBManager.open();
				String data = mDBManager.getDataAsXmlAllButN(MainActivity.nPointsOnMap);
				mDBManager.close();

				// For example, 150 characters of XML logs "No data to upload." and removes
				// nothing.
				if (data.length() > 200) {
					mDBManager.open();
					// Remove previously fetched data.
					mDBManager.clean();
					mDBManager.close();
				} else {
					Log.d("[Advantel]", "No data to upload.");
				}

			} catch (Exception e) {
				Log.e("[Advantel]", "Error exporting/uploading data. Details: " + e.getMessage());
			} finally {
				Log.d("[Advantel]", "*** UploaderThread: upload() - Upload completed.");
				
				// Stop timeout runnable.
				handler.removeCallbacks(onTimeout);
				
				// Inside finally, so the thread quits even after an exception.
				quit();
			}
		}
		
		@Override
		protected void onUnlocked() {
			Log.d("[Advantel]", "Stopping upload background service - stopSelf.");

			DataUploadService.this.stopSelf();
		}
	}
}
