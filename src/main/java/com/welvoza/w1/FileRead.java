/*
 * Connects MainActivity and Souko to the background file tasks. read loads a file from the
 * directory built by A1Memory.makeFullDirName and passes its text to Souko according to mode.
 * write saves content to that directory, and delete removes a file on the calling thread. During a
 * read, a progress dialog taken from the activity is shown and then hidden when the read finishes.
 * The activity and Souko are held in static fields, so each new instance replaces them for the
 * callbacks of every instance.
 */
package com.welvoza.w1;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.welvoza.a1.MainActivity;
import com.welvoza.a1.Souko;
import com.welvoza.d1.A1Memory;

import java.io.File;

public class FileRead {
    static final String TAG = "FileRead";
	private static MainActivity _activity = null;
	private ProgressDialog _pd = null;
	private static Souko _souko = null;
	
	public FileRead( MainActivity activity , Souko souko ) {
		super();
		_activity = activity;
		_souko = souko;
	}

	/*
	 * mode	"bbsmenu" / "pageIta" / "pageDat"
	 */	
	public void read( String charset , String mode , String file, String host , String brd ) {
		Toast.makeText( _activity, "読み込み中 " + file , Toast.LENGTH_SHORT).show();
		Log.d( TAG, "%% read() charset = " + charset  + " file = " + file );

		String dir = "";
		_pd = _activity.getProgressDialog();
		// A null dialog is tolerated because every callback checks _pd before using it.
		if( _pd == null ){
			Log.d( TAG, "bbs%% read() _pd == null" );
		}

		dir = A1Memory.makeFullDirName( _activity ,host,brd );
		AsyncFileRead asyncFR = new AsyncFileRead( _activity , charset , new AsyncCallback() {
			@Override
            public void onPreExecute() {
				if( _pd != null ){
	    		    _pd.setTitle("データ読み込み中。");
		    	    _pd.setMessage("前回取得したデータを読み込んでまーす");
			        _pd.setIndeterminate(true);
    		        _pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        		    _pd.setMax(10000);
            		_pd.setCancelable(false);
                    _pd.show(); 
					Log.d( TAG, "%% onPreExecute() ProgressDialogでたはず" );
				}
			}
	
			@Override
            public void onProgressUpdate(int progress) {
				if( _pd != null ){
					_activity.setProgress( progress * 100 );
					_pd.incrementProgressBy(progress);
				}
			}
	
			@Override
			public void onPostExecute(String string, String mode , String file , String dir , String host , String brd ) {
				// An unrecognised mode sends the text nowhere but still ends the progress bar
				// below.
				if(mode.equals("bbsmenu")){
					_souko.setPageBbsMenu( string );
				}
				else if(mode.equals("pageIta")){
					_souko.setDataF40( false , string , host , dir );
				}
				else if(mode.equals("pageDat")){
					// The path is rebuilt from board and file, so board news and file 123.dat give
					// /news/dat/123.dat.
					_souko.makePageDat( string , host , "/" + brd + "/dat/" + file , 
						true , -1 , false );
				}
				_activity.setProgress( Window.PROGRESS_END );
				_activity.setProgressBarVisibility(false);
				if( _pd != null ){
					_pd.hide();
					// The dialog is dropped after hiding; the next read fetches it from the
					// activity again.
					_pd = null;
				}
			}
		
			@Override
            public void onCancelled( String p0 , String p1 , String p2 , String fileName , String host , String brd ) {
				Log.d( TAG, "%% onCancelled= " );
				_activity.setProgressBarVisibility(false);
				if( _pd != null ){
					Log.d( TAG, "%% onPostExecute() pd != null" );
					_pd.hide();
					_pd = null;
				}
			}
		});
		asyncFR.execute( mode , file , dir, host , brd );
	}

	public void write( boolean append , String charset , String host , String file , String brd ,
			String content ) {

		// Empty content returns before any task is created, so nothing is written and the file is
		// neither created nor truncated.
		if( content.length() < 1 ){
			return;
		}

		String dir = A1Memory.makeFullDirName( _activity ,host,brd );
		
		AsyncFileWrite asyncFW = new AsyncFileWrite( _activity , append , charset , new AsyncCallback() {
			@Override
			public void onPreExecute() {
				_activity.setProgressBarVisibility(true);
			}
	
			@Override
            public void onProgressUpdate(int progress) {
				_activity.setProgress( progress * 100);
			}
	
			@Override
            public void onPostExecute(String string, String p1 , String p2 , String fileName, String host,	String brd ) {
				_activity.setProgress( Window.PROGRESS_END );
				_activity.setProgressBarVisibility(false);
			}
		
			@Override
            public void onCancelled( String p0 , String p1 , String p2 , String fileName ,
					String host , String brd ) {
				Log.d( TAG, "%% write onCancelled= " );
				
				_activity.setProgressBarVisibility(false);
			}
		});
		// Empty strings fill the two slots that AsyncFileWrite only passes back to the callback.
		asyncFW.execute( "" , dir , file , "" , content );
	}

	public static void delete( Context context , String host , String datOrItaFile , String board ) {

		String dir = A1Memory.makeFullDirName( context ,host,board );
		File f = new File( dir , datOrItaFile );
		// A missing file is left alone; the check and the deletion run synchronously on the
		// caller's thread.
		if( f.exists() ){
			f.delete();
		}
	}
}
