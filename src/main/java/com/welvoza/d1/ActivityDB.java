/*
 * Shows a debug screen listing rows of the DAT-okini table. The activity inflates its layout, adds
 * one placeholder fragment and offers a menu item that closes it. The fragment opens the table
 * through DatOkiniHelper, formats up to 30 rows as text and puts the text in one TextView.
 */
package com.welvoza.d1;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvoza.a1.R;
import com.welvoza.a1.Souko;
import com.welvoza.ch2.DatOkiniHelper;

import java.util.Calendar;

/**
 * @see res/menu/setting.xml
 * @see res/layout/activity_db.xml
 * @see com.welvoza.a1.R
 *
 */
public class ActivityDB extends ActionBarActivity {
	static final String TAG = "DB";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_db);
		// Only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}
	/**
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// ActionBarにアイテムが追加される
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}
	/**
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The single handled menu item just closes the screen.
		if (item.getItemId() == R.id.action_kaeru) {
			Log.w(TAG, "%% action_settings");
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_db, container,
					false);
			if(rootView == null)
				return null;

			String targetTable = DatOkiniHelper.TBL_DAT_OKINI;

			String dbStr = "---\n";
			// The Application object is cast to Souko, so this fragment expects to run inside that
			// application class.
			DatOkiniHelper dbHelper = new DatOkiniHelper(getActivity(), (Souko) getActivity().getApplication());
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if(db == null)
			{
				// DB使ってない
			}
			else
			{
				// 取得			// テーブル名
				Cursor c = db.query(		targetTable
						, new String[] { 	"type"  // 0
										,	"time"  // 1
										,	"subj"  // 2
										,	"url"   // 3
										,	"pos"
										,	"okiniF"
										,	"pos3"
										,	"pos4"
										,	"pos5"
										}
						, null
						, null
						, null, null,
						// 並び
						"time asc"
						,	"30");           // limit(読み取り最大値)
				// The query keeps the 30 oldest rows by time ascending; walking from last to first
				// lists those 30 newest-first. An empty table makes moveToLast() false, so the
				// loop never runs and only the header line is shown.
				for( boolean isNext=c.moveToLast() ; isNext ; isNext=c.moveToPrevious() ){
					Calendar cal = Calendar.getInstance();
					// 1 time
					cal.setTimeInMillis( c.getLong( 1 ) );
					// Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so
					// 9:05:03 appears as "9:5:3".
					String dateTime = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH)
					           + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND)
							;
					// Indexes follow the projection order above; column 4, "pos", is fetched but
					// not shown.
					dbStr +=       c.getString( 0 )                 // type
							+ " " + dateTime
							+ "\n";
					// 2 subj
					dbStr += 		 " subject=" + c.getString( 2 )
							+ "\n";
					// 3 url
					dbStr += 		 " url="     + c.getString( 3 )
							+ "\n";
					// 5 okiniF
					dbStr += 		 " okiniF="  + c.getString( 5 )
							+ "  ";
					// 6 pos3
					dbStr += 		 " pos3="    + c.getString( 6 )
							+ " ";

					// 7 pos4
					dbStr += 		 " pos4="    + c.getString( 7 )
							+ " ";

					// 8 pos5
					dbStr += 		 " pos5="    + c.getString( 8 )
							+ "\n\n";

				}	// for(
				// The cursor is closed before its database, and the helper is closed last.
				c.close();

				db.close();
			} // else
			dbHelper.close();


			TextView tv  = (TextView) rootView.findViewById(R.id.dbDump);
			if(tv != null)
				tv.setText(dbStr);


			return rootView;
		} // public View onCreateView(

	} // public static class PlaceholderFragment extends Fragment {

}
