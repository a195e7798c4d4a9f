/*
 * Works out where the app keeps its board data, either the app's data directory or an "A1Fox"
 * folder on external storage, and measures space there. The choice lives in the static _usePlace,
 * is saved under one shared-preferences key, and is read back by Load(). Load() falls back to main
 * storage when no external volume reports any size. getStorageDirectory() and makeFullDirName()
 * turn the choice into paths, and the ratio methods combine getTotalSpace, getFreeSpace and the
 * recursive getDirSize into 0–100 percentages. Two optional toggle buttons, registered through
 * setSwitch1/2, are kept in step with the choice.
 */
package com.welvoza.d1;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ToggleButton;

import com.welvoza.a1.Souko;

import java.io.File;

public class A1Memory {
	static final String TAG = "A1Memory";
	
	private static Context _context = null;
	/**
	 * Set only by the constructor and read nowhere in this class; the constructor does not affect
	 * the static storage methods.
	 */
	private static Souko _souko = null;
	private static ToggleButton _sw1 = null;
	private static ToggleButton _sw2 = null;

	public static final int STORAGE_MAIN = 101;
	public static final int STORAGE_EXTE = 201;

	private static final String SAVE_NAME = "defaultStorage";
	/**
	 * Holds the current choice for the whole process. It starts as main storage until Load() or
	 * setUsePlace() runs, and getStorageDirectory() treats any value other than STORAGE_MAIN as
	 * external.
	 */
	static int _usePlace  = STORAGE_MAIN;
	/**
	 * Divisor for the binary unit steps in showUnit and availableMemory, so 1 KB here is 1024
	 * bytes.
	 */
	static final int UNIT_BASE = 1024;

	/**
	 * @return true:SDカード搭載
	 */
	public static boolean canUseSD(Context con) {
		// getTotalSpace returns 0 when the external path names no partition, so a size below 1
		// byte means no card.
		if(getTotalSpace(con, STORAGE_EXTE) < 1) {
			return false;
		}
		return true;
	}

	public static int getUsePlace() {

		return _usePlace;
	}

	/**
	 * 使う場所を決めて保存する
	 * @param place STORAGE_MAIN or STORAGE_EXTE
	 */
	public static void setUsePlace(Context con, int place) {
		// Only the two known constants move the toggles, but any other int still falls through and
		// is stored and saved below.
		if(place == STORAGE_MAIN) {
			Log.w(TAG,"%% setUsePlace() MAIN");
			if(_sw1 != null)_sw1.setChecked(true);
			if(_sw2 != null)_sw2.setChecked(false);
		}
		if(place == STORAGE_EXTE) {
			Log.w(TAG,"%% setUsePlace() EXTE");
			if(_sw1 != null)_sw1.setChecked(false);
			if(_sw2 != null)_sw2.setChecked(true);
		}
		_usePlace = place;

		// ストレージ設定を保存する ////////////////////////
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putInt(SAVE_NAME, _usePlace);
		// commit() writes synchronously, so a later Load() in the same process sees the new value.
		prefEditor.commit();
	}
	// 設定を保存した場所を読み取る。あれば
	public static void Load(Context con) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		// With no saved value the default is main storage.
		_usePlace          = pref.getInt(SAVE_NAME, STORAGE_MAIN);

		// A saved external choice is checked against the device now, and is rewritten to main
		// storage when no card is present, so the fallback persists.
		if(_usePlace == STORAGE_EXTE
		&& !canUseSD(con)) {
			Log.w(TAG,"%% SD-CARDがないのでMAINにした");
			_usePlace = STORAGE_MAIN;
			// ストレージ設定を保存する ////////////////////////
			SharedPreferences.Editor prefEditor = pref.edit();
			prefEditor.putInt(SAVE_NAME, _usePlace);
			prefEditor.commit();
		}
	}
	/**
	 * @param act
	 * @param souko
	 */
	public A1Memory(Context act, Souko souko) {
		Log.w(TAG,"%% A1Memory()");
		_context = act;
		_souko   = souko;
	}
	/**
	 * ARG local
	 * @param tgl
	 */
	public static void setSwitch1(ToggleButton tgl) {
		_sw1 = tgl;
	}
	/**
	 * ARG SDCARD
	 * @param tgl
	 */
	public static void setSwitch2(ToggleButton tgl) {
		_sw2 = tgl;
	}
	// A1Foxが使っている容量割合
	public static int A1FoxUsedRatio(Context con, int place) {
		long a1f = getA1FoxUsedSpace(con, place);
		long size = getTotalSpace(con, place);

		// SDが存在しない
		if(size < 1) {
			// Reporting 100% when the place has no size also avoids dividing by zero below.
			return 100;
		}

		// Multiplying before dividing keeps integer precision: 300 bytes used of 1200 total gives
		// 100*300/1200 = 25.
		return (int)(100 * a1f / size);
	}
	//      使っている容量割合
	public static int UsedRatio(Context con, int place) {
		long ava = getFreeSpace(con, place);
		long size = getTotalSpace(con, place);

		// SDが存在しない
		if(size < 1) {
			return 100;
		}

		// The division gives the free percentage and the next line inverts it: 25 free of 100
		// total gives 25, so 75 is returned.
		int ratio = (int)(100 * ava / size);
		ratio = 100 - ratio;
		return ratio;
    }
	/**
	 * 場所の容量を返す
	 * @param con
	 * @param place STORAGE_MAIN or STORAGE_EXTE
	 * @return
	 */
	static long getTotalSpace(Context con, int place) {
		long size = 0;
		File ff = null;
		if(place == STORAGE_MAIN) {
			String path = con.getApplicationInfo().dataDir; // /data/data/com.welvoza.a1
			ff = new File(path);
		}
		else
		if(place == STORAGE_EXTE) {
			String path = "" + Environment.getExternalStorageDirectory();
			ff = new File(path);
		}
		// Reached only when place matches neither constant; the caller then sees a size of 0, the
		// same as a missing card.
		if(ff == null) {
			// 容量0は変
			return size;
		}

		size = ff.getTotalSpace();
		return size;
	}
	/**
	 * 指定場所の空きの容量を返す
	 * @param con
	 * @param place STORAGE_MAIN or STORAGE_EXTE
	 * @return
	 */
	static long getFreeSpace(Context con, int place)
	{
		long size = 0;
		File ff = null;
		if(place == STORAGE_MAIN) {
			// Data Directory《データディレクトリ》
			// データベースやファイル、その他もろもろが置かれるディレクトリ。
			// 各アプリケーションごとに割り当てられる /data/data/パッケージ名/ ディレクトリの事を指す。
			String path = con.getApplicationInfo().dataDir; // /data/data/com.welvoza.a1
			ff = new File(path);
		}
		else
		if(place == STORAGE_EXTE) {
			String path = "" + Environment.getExternalStorageDirectory();
			ff = new File(path);
		}
		if(ff == null) {
			// 容量0は変
			return size;
		}

		size = ff.getFreeSpace();
		return size;
	}
	/**
	 * 指定場所の利用中容量を返す
	 * @param con
	 * @param place place STORAGE_MAIN or STORAGE_EXTE
	 * @return
	 */
	public static long getUsedSpace(Context con, int place) {
		long free  = getFreeSpace (con, place);
		long total = getTotalSpace(con, place);
		// Counts everything used on the volume, not only this app's files, unlike
		// getA1FoxUsedSpace.
		return total - free;
	}
	/**
	 * 場所を指定してA1Foxが確保している容量を返す
	 * @param con
	 * @param place place STORAGE_MAIN or STORAGE_EXTE
	 * @return
	 */
	static long getA1FoxUsedSpace(Context con, int place) {
		long size = 0;
		if(place == STORAGE_MAIN) {
			File dd = new File(con.getApplicationInfo().dataDir);
			String path0 = dd.getPath();
			// For main storage the data directory and the cache directory are summed separately.
			size += getDirSize("  ", path0);
			File de = new File("" + con.getCacheDir());
			String path1 = de.getPath();
			size += getDirSize("  ", path1);
		}
		else
		if(place == STORAGE_EXTE) {
			// For the SD card only the A1Fox folder, as getStorageDirectory names it.
			String path = "" + Environment.getExternalStorageDirectory() + "/A1Fox";
			// A missing folder adds 0, because getDirSize then falls back to length(), which is 0
			// for a nonexistent file.
			size += getDirSize("  ", path);
		}
		return size;
	}
	/**
	 * 板を書きこむ場所指定を返す
	 * @param con
	 * @return
	 */
	public static String getStorageDirectory(Context con)
	{
		String dn = "";
		if(_usePlace == STORAGE_MAIN) {
			// Data Directory《データディレクトリ》
			// データベースやファイル、その他もろもろが置かれるディレクトリ。
			// 各アプリケーションごとに割り当てられる /data/data/パッケージ名/ ディレクトリの事を指す。
			dn = con.getApplicationInfo().dataDir; // /data/data/com.welvoza.a1
		}
		else {
			dn = "" + Environment.getExternalStorageDirectory() + "/A1Fox";
		}
		return dn;
	}
	/**
	 * SC or local のパスとホスト名と板名を受け取って、フルパスを返す
	 *   例：/mnt/sdcard/A1Fox/aoi.2ch.net/poverty
	 *
	 * @param con
	 * @param host ホスト名 aoi.2ch.net
	 * @param brd ボード名 news
	 */
	public static String makeFullDirName(Context con, String host, String brd)
	{
		String dn = getStorageDirectory(con);
		// Null or empty parts are skipped, so with both empty the result is just the storage root.
		if(host != null && host.equals("") == false)
			dn += "/" + host;
		if(brd  != null && brd.equals("")  == false)
			dn += "/" + brd;

		// 無ければ新規に作る
		if(dn.equals("") == false) {
			File dd = new File(dn);
			// Creates every missing parent directory on the way, so callers can write into the
			// returned path straight away.
			if(dd != null && !dd.exists()) {
				dd.mkdirs();
			}
		}
		return dn;
	}

	/**
	 *  ストレージの情報をログに出す
	 */
	@SuppressWarnings("deprecation") // availableMemory()
	public static void logStorageInfo(Context act) {
		Log.w(TAG,"%% logStorageInfo()");
		File fd0 = act.getFilesDir();     // 内部ストレージ
		File fd1 = act.getCacheDir();
		Log.d(TAG,"%% act.getFilesDir(): " + fd0);
		Log.d(TAG,"%% act.getCacheDir(): " + fd1);
		Log.d(TAG,"%% isExternalStorageEmulated: " + Environment.isExternalStorageEmulated());
		Log.d(TAG,"%% isExternalStorageRemovable: " + Environment.isExternalStorageRemovable());

		Log.d(TAG,"%% getExternalStorageDirectory(): " + Environment.getExternalStorageDirectory());
		String stdType = Environment.DIRECTORY_MUSIC;
		Log.d(TAG,"%% getExternalStoragePublicDirectory(DIRECTORY_MUSIC): " + Environment.getExternalStoragePublicDirectory(stdType));
		Log.d(TAG,"%% getExternalCacheDir(): " + act.getExternalCacheDir());
		Log.d(TAG,"%% getExternalFilesDir(null): " + act.getExternalFilesDir(null));
		Log.d(TAG,"%% getExternalFilesDir(A1Fox): " + act.getExternalFilesDir("A1Fox"));

// display available memory size = availMemSize
		availableMemory(act.getFilesDir()); // /data/data/com.welvoza.a1
		availableMemory(Environment.getExternalStorageDirectory()); // /mnt/sdcard

		// 外部ストレージの容量計算
		{
			File mm = new File(""+Environment.getExternalStorageDirectory());
			// Walks the whole external storage tree, which can take a while on a full card; the
			// result is only logged.
			long useSpace = getDirSize("  ", mm.getPath());

			long totalSpace  = mm.getTotalSpace ();
			long usableSpace = mm.getUsableSpace();
			long freeSpace   = mm.getFreeSpace  ();
			Log.d(TAG,"%% useSpace = "  + showUnit(useSpace));
			Log.d(TAG,"%% totalSpace = "  + showUnit(totalSpace));
			Log.d(TAG,"%% usableSpace = " + showUnit(usableSpace));
			Log.d(TAG,"%% freeSpace = " + showUnit(freeSpace));
		}

	}
	/**
	 * show available memory size = availMemSize
	 * @param path
	 */
	public static void availableMemory(File path)
	{
		StatFs sf = new StatFs(path.getPath());
		// The cast to long comes before the multiply, so the product of block count and block size
		// is computed in 64 bits.
		long availMemSize = (long) sf.getAvailableBlocks() * sf.getBlockSize();
		String unit = "B";
		// Stops at MB, so large volumes are logged as a large MB count.
		if(availMemSize > UNIT_BASE)
		{
			availMemSize /= UNIT_BASE;
			unit = "KB";
			if(availMemSize > UNIT_BASE)
			{
				availMemSize /= UNIT_BASE;
				unit = "MB";
			}
		}
		Log.w(TAG,"%% availMemSize=" + availMemSize + unit + " path=" + path);
	}
	/**
	 * @param bias
	 * @param path
	 * @return
	 */
	public static long getDirSize(String bias, String path) {
		String addBias = bias + "-- ";
		long size = 0;
		if(path == null)
			return size;
		File dir = new File(path);
		// listFiles() returns null for a plain file, an unreadable directory or a missing path,
		// and these are all counted by their own length.
		File files[] = dir.listFiles();
		if(files == null)
		{
			size = dir.length();
		}
		else
			for(File f : files)
			{
				// Recursion sums file lengths only; an empty directory adds 0, and the bias string
				// only grows with depth.
				size += getDirSize(addBias, f.getPath());
			}
		return size;
	}
	/**
	 * @param size
	 * @return
	 */
	public static String showUnit(long size)
	{
		String unit = "B";
		// Strict greater-than, so exactly 1024 prints as "1024 B", while 1500 prints as "1 KB"
		// because integer division truncates.
		if(size > UNIT_BASE) {
			size /= UNIT_BASE;
			unit = "KB";
			if(size > UNIT_BASE) {
				size /= UNIT_BASE;
				unit = "MB";
				if(size > UNIT_BASE) {
					size /= UNIT_BASE;
					unit = "GB";
				}
			}
		}
		return size + " " + unit;
	}
}
