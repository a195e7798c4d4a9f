/*
 * Shows the image and video links found in a thread's posts as a swipeable pager, one page per
 * link, using data the application object hands over. The activity owns the shared link list _list
 * and its count _cnt; the adapter sizes the pager from _cnt, and each page fragment reads its own
 * entry by a 1-based section number. A page can widen the list to every post's links with
 * findAllGazou, or start check404, which probes each URL over HTTP on a worker thread. That check
 * reports progress through keika on the main thread and, at its end, drops the URLs that failed.
 * Plain URLs load into a UrlImageView, links of three video hosts become small HTML in a WebView,
 * and taps open the URL in another app.
 */
package com.welvoza.g1;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.welvoza.a1.R;
import com.welvoza.a1.Souko;
import com.welvoza.ch2.Ch2Dat;
import com.welvoza.ch2.Ch2Res;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GazouActivity extends FragmentActivity
{
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	static final String TAG = "GActivity";

	Souko _souko = null;
	Ch2Dat _dat = null;
	Ch2Res _res = null;

	/**
	 * Posts of the current thread, taken from the application's adapter; findAllGazou scans all of
	 * them.
	 */
	List<Ch2Res> _resList = null;

	int _pos = -1;
	/**
	 * Number of entries in _list, reset to _list.size() after each rebuild or removal; the pager
	 * and the "page / total" label both read it.
	 */
	int _cnt = 0;

	// とりあえずな
	String _subject = "読みたいスレを先に読み込んでね";

	/**
	 * The links the pages show; page n shows index n-1.
	 */
	List<String> _list = null;
	/**
	 * URLs that failed the current 404 check, collected on the worker thread and removed from
	 * _list when the check ends.
	 */
	private List<String> _404list = null;
	private boolean _checking404 = false; // 404チェック中
	/**
	 * Created on the main thread, so runnables posted to it from the check thread run where views
	 * may be touched.
	 */
	Handler _handler = new Handler();
	/**
	 * Fragment and progress TextViews registered by setKeikaTV; keika uses them, so they must be
	 * set before check404 runs.
	 */
	private PlaceholderFragment _fragment = null;

	private TextView _tvKeika1 = null;
	private TextView _tvKeika2 = null;


    @Override
    protected void onStart() {
        Log.w(TAG, "%% onStart()" );
        super.onStart();
        // Starts the analytics session for this screen; onStop ends it before super.onStop.
        EasyTracker.getInstance(this).activityStart(this);
      }

    @Override
    protected void onStop() {
        Log.w(TAG, "%% onStop()" );
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
      }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gazou);

		// Create the adapter that will return a fragment for each image page.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);


		// The application object carries the thread, the tapped post and the post list over from
		// the previous screen.
		_souko = (Souko)getApplication();
		if ( _souko != null ) {
			_dat = _souko.getDatGG();
			if ( _dat != null ) {
				_subject = _souko._subject; // リンクから開いたスレの dat は題名が空なので、4ページ目と同じ題名
				Log.w(TAG, "%% - onCreate() subject=" + _dat.getSubject() );
			}
			else
			{
				Log.w(TAG, "%% - onCreate() _dat == null" );
			}
			_res = _souko.getResGG();
			_pos = _souko.getPosGG();
			// Kept so findAllGazou can later scan every post, not just the one that was opened.
			_resList = _souko.getAdapterGG().getDataList();
			Log.w(TAG, "%% - onCreate() _pos = " + _pos );
			Log.w(TAG, "%% - onCreate() _cnt = " + _cnt );
		}
		else
		{
			Log.e(TAG, "%% - onCreate() _souko == null" );
		}
		// Starts with only the opened post's links; with no post, the list stays empty and the
		// pager still shows one page.
		_list = new ArrayList<String>();
		if ( _res != null ) {
			_list.addAll(_res.getGazouList());
		}
		_cnt = _list.size();

		// SectionsPagerAdapterのnotifyDataSetChangedを呼ぶ
		mSectionsPagerAdapter.notifyDataSetChanged();

		// とりあえず指定されたページに
		int sPage = getIntent().getIntExtra("PAGE",0);
		Log.w(TAG, "%% onCreate() sPage=" + sPage);
		// Page index from the intent's PAGE extra, 0 when absent; it is applied after the adapter
		// has been told the count.
		mViewPager.setCurrentItem(sPage);
	}

	/**
	 * このスレ全部の画像を検索する
	 */
	public int findAllGazou()
	{
		// Rebuilds the link list from scratch, so links shown before are replaced, not appended
		// to.
		_list = new ArrayList<String>();

		int num = _resList.size();
		for ( int i=0; i<num; i++ )
		{
			Ch2Res res = _resList.get(i);
			// check96 gives a 1-based post number; after the decrement it is used as an index only
			// when it lies in 0..num-1. For example, 3 becomes index 2 and that post gets
			// set96(3), while 0 gives -1 and is skipped.
			int no = res.check96();
			if ( --no >= 0 && num > no ) // IDindex取得
			{
				Ch2Res gro = _resList.get(no);
				gro.set96(no+1); // IDのindexを１のIDに変換
			}
		}
		
		// Second pass collects links in post order, so page numbers follow the order of the posts.
		for ( int i=0; i<num; i++ )
		{
			Ch2Res res = _resList.get(i);
			List<String> list = res.getGazouList();
			if ( list != null && list.size() >= 1 )
			{
				_list.addAll(list);
			}
		}
		_cnt = _list.size();

		// SectionsPagerAdapterのnotifyDataSetChangedを呼ぶ
		mSectionsPagerAdapter.notifyDataSetChanged();

		Log.v(TAG, "%% - findAllGazou() _cnt = " + _cnt );

		return _cnt;
	}

	/**
	 * 表示しようとするものが404の時にスキップするための事前チェック
	 */
	public void check404()
	{
		// A second check would share _404list and _list with the running one: it waits its end.
		if ( _checking404 ) return;
		_checking404 = true;
		_404list = new ArrayList<String>();
		// The probing runs off the main thread because each URL can block for up to two one-second
		// timeouts.
		new Thread(new Runnable() { public void run() { check404x(); } }).start();
	}
	/**
	 * Runs on the worker thread; for each link it posts a progress line and records the URL if
	 * is404 reports it as failing. The final keika call with two empty strings is the signal that
	 * ends the check.
	 */
	public void check404x()
	{
		int num = _list.size();
		Log.v(TAG, "%% - check404x() num = " + num );
		for ( int i=0; i<num; i++ )
		{
			String url = _list.get(i);
			// The counter is 1-based, so the first line reads "1 " followed by the URL.
			keika( (i+1) + " " + url,"" );
			if ( is404(i+1,url) )
			{
				_404list.add(url);
			}
		}
		Log.v(TAG, "%% - check404x() num = " + _404list.size() );
		keika( "","" );
	}
	// fragmentに情報を入れる
	public void setKeikaTV( PlaceholderFragment f, TextView tv1, TextView tv2)
	{
		Log.v(TAG, "%% - setKeikaTV() tv1 = " + tv1 );
		_fragment = f;
		_tvKeika1 = tv1;
		_tvKeika2 = tv2;
	}
	// 404チェックの経過を表示したり(空文字でリストクリアすることにした)
	public void keika( final String mes1, final String mes2 )
	{
		_handler.post(new Runnable(){
			@Override
			public void run() {
				// Two empty strings mean the check is done, so a progress message that is itself
				// empty can never be shown.
				if ( mes1.equals("") && mes2.equals("") )
				{
					for ( int i=0; i<_404list.size(); i++ )
					{
						// Removes by value, taking the first match each time; a URL listed twice
						// in _list was probed twice and added twice here, so both copies go.
						_list.remove(_404list.get(i));
					}
					_cnt = _list.size();
					// Cleared only here, on the main thread, after the list has been pruned, so a
					// new check cannot start while the old one is still removing entries.
					_checking404 = false;

					// SectionsPagerAdapterのnotifyDataSetChangedを呼ぶ
					mSectionsPagerAdapter.notifyDataSetChanged();
					// Only the fragment that started the check is refreshed here.
					_fragment.setData();
				}
				else
				{
					if ( ! mes1.equals(""))
					{
						_tvKeika1.setText(mes1);
					}
					if ( ! mes2.equals(""))
					{
						_tvKeika2.setText(mes2);
					}
				}
			}
		});
	}

	/**
	 * 指定URLが200以外を返すか、接続できなければtrue
	 */
	private boolean is404(int no, String target){
		// Stays true unless the server answers 200, so every failure path below reports the URL as
		// failing.
		boolean ret = true;

		URL url = null;
		try {
			url = new URL(target);
		} catch (MalformedURLException e) {
			Log.e(TAG, "%% ■ is404(1) MalformedURLException = " + e.getMessage() );
			e.printStackTrace();
			return true;
		}

		HttpURLConnection con = null;

		try {
			con = (HttpURLConnection) url.openConnection();
			con.setReadTimeout(1000); // タイムアウト（msec単位）read
			con.setConnectTimeout(1000); // タイムアウト（msec単位）connect
			// Redirects are not followed, so a 301 or 302 reply counts as a failure just like a
			// 404.
			con.setInstanceFollowRedirects(false);
		} catch (IOException e) {
			Log.e(TAG, "%% ■ is404(2) IOException = " + e.getMessage() );
			e.printStackTrace();
			return true;
		}

		try {
			con.connect();
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "%% ■ is404(3) SocketTimeoutException = " + e.getMessage() );
			if (con!=null) { con.disconnect(); }
			return true;
		} catch (UnknownHostException e) {
			Log.e(TAG, "%% ■ is404(3) UnknownHostException = " + e.getMessage() );
			if (con!=null) { con.disconnect(); }
			return true;
		} catch (IOException e) {
			Log.e(TAG, "%% ■ is404(3) IOException = " + e.getMessage() );
			e.printStackTrace();
			if (con!=null) { con.disconnect(); }
			return true;
		}

		if ( con == null ){
			Log.e(TAG, "%% con == null");
		} else {

			int status = -1;
			String resMess = "";
			try {
				// getResponseCode sends the request and reads the status line, and can time out on
				// its own.
				status = con.getResponseCode();
				resMess = con.getResponseMessage();
			}catch (SocketTimeoutException e) {
				Log.e(TAG, "%% ■ is404(4) SocketTimeoutException = " + e.getMessage() );
				if (con!=null) { con.disconnect(); }
				return true;
			}  catch (IOException e) {
				Log.e(TAG, "%% ■ is404(4) IOException = " + e.getMessage() );
				e.printStackTrace();
				if (con!=null) { con.disconnect(); }
				return true;
			}

			// 進捗状況を表示
			keika( "" , " + " + status );

			// Only 200 clears the flag; any other code, such as 403 or 500, is logged and leaves
			// ret true.
			switch (status) {
				case HttpURLConnection.HTTP_OK:
					ret = false;
					break;
				default:
					Log.e(TAG, "%%  status = " + status + "  " + resMess );
					break;
			}
			con.disconnect();

		}

		return ret;
	}

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.setting, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean ret = false;

        // This menu item closes the viewer and returns to the previous screen.
        if ( item.getItemId() == R.id.action_kaeru ){
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected( item );
        }

        return ret;
    }

	// ------------------------------------------------------------------------------------------------------------------
	/**
	 * {@link FragmentPagerAdapter} that returns one page per image (at least one page).
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			// Assigns the outer activity's _souko field from the application.
			_souko = (Souko)getApplication();
		}

		@Override
		public Fragment getItem(int position)
		{
			// getItem is called to instantiate the fragment for the given page.
			// Return a PlaceholderFragment (defined as a static inner class
			// below).
			return PlaceholderFragment.newInstance(position + 1);
		}

		@Override
		public int getCount()
		{
			// At least one page, so an empty list still shows a page with the subject and the
			// buttons.
			return (_cnt > 0) ? _cnt : 1;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Only positions 0 to 2 have titles from string resources, upper-cased in the default
			// locale; all others get null.
			Locale l = Locale.getDefault();
			switch (position)
			{
				case 0:
					return getString(R.string.title_section1).toUpperCase(l);
				case 1:
					return getString(R.string.title_section2).toUpperCase(l);
				case 2:
					return getString(R.string.title_section3).toUpperCase(l);
			}
			return null;
		}
	}

	// ------------------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------------------
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment implements
			View.OnClickListener, UrlImageView.OnImageLoadListener
	{
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Set in onCreateView; setData and onClick read the activity's _list, _cnt and _subject
		 * through it.
		 */
		GazouActivity _activity = null;

		private Button _findGazou = null;
		private Button _404 = null;
		private Button _reLoad = null;
		private Button _send = null;
		private TextView _lavel = null;
		private TextView _gazouNum = null;
		private TextView _gazouUrl = null;
		private UrlImageView _gazou = null;
		private WebView _gazouWeb = null;
		private TextView _tv404_1 = null;
		private TextView _tv404_2 = null;

		private View _rootView = null;

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber)
		{
			// The section number goes into the arguments bundle, so it is still there when the
			// framework recreates the fragment.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment()
		{
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.fragment_gazou,
					container, false);

			_rootView = rootView;
			getArguments().getInt(ARG_SECTION_NUMBER);
			_activity = (GazouActivity)getActivity();

			findViews(rootView);
			setData();
			
			return rootView;
		}

		private void setData()
		{
			// Fetches the entry for this page; when the page is past the end of the list, url
			// stays empty and the image is cleared.
			int page = getArguments().getInt(ARG_SECTION_NUMBER);
			List<String> list = _activity._list;
			String url = "";
			if ( list != null && list.size() > 0 && list.size() >= page )
			{
				url = list.get(page-1);
			}

			if (_lavel != null)      { _lavel.setText( _activity._subject ); }
			// For example, page 3 of 5 links reads "3 / 5"; with an empty list it reads "1 / 0".
			if (_gazouNum != null)   { _gazouNum.setText( page + " / " + _activity._cnt ); }
			if (_gazouUrl != null)   { _gazouUrl.setText( url ); }
			if (_gazou != null)      {
				if ( url.equals("") )
				{
					_gazou.setImageDrawable(null);
				}
				else
				{
					// 前に別の種類の URL を出していたページでも、ここで両方出してから片方を隠す
					_gazou.setVisibility(View.VISIBLE);
					_gazouWeb.setVisibility(View.VISIBLE);
					// youtubeチェック
					if ( url.contains("youtube.com") )
					{
						_gazou.setVisibility(View.GONE);

						// h?ttp://www.youtube.com/watch?v=M0EljDvq_bY
						String html = "";
						html += "<html><body>\n";
						html += "<center>\n";
						String youtube = Ch2Dat.extractMatchString("h?ttp:\\/\\/www.youtube.com\\/watch\\?v=([\\-\\_a-zA-Z0-9]+)",url);
						// The HTML body is added only when the extraction does not return the
						// literal compared here; otherwise the page is blank.
						if ( ! youtube.equals("are") )
						{
							html += "●youtube v=" + youtube + "●<br>\n";
							html += "<a href=\"http://www.youtube.com/watch?v=" + youtube +"\">\n";
							html += "<img src=\"http://i.ytimg.com/vi/"+ youtube + "/default.jpg\">\n";
							html += "</a><br>\n";
						}
						html += "</center>\n";
						html += "" ;
						html += "" ;
						html += "" ;
						html += "</body></html>\n";
						_gazouWeb.loadDataWithBaseURL( null, html, "text/html", "utf-8", null );
					}
					else if ( url.contains("xvideos.") )
					{
						_gazou.setVisibility(View.GONE);

						String html = "";
						html += "<html><body>\n";
						html += "<center>\n";
						// For this host, the first run of digits followed by a slash is taken as
						// the id for an embedded frame.
						String xvideos = Ch2Dat.extractMatchString("(\\d+)/",url);
						if ( ! xvideos.equals("are") )
						{
							html += "●xvideos v=" + xvideos + "●<br>\n";
							html += "<iframe src=\"http://flashservice.xvideos.com/embedframe/" + xvideos + "\""
								+ " frameborder=0 width=255 height=200 scrolling=no></iframe>";
						}
						html += "</center>\n";
						html += "" ;
						html += "" ;
						html += "" ;
						html += "</body></html>\n";
						_gazouWeb.loadDataWithBaseURL( null, html, "text/html", "utf-8", null );
					}
					else if ( url.contains("nicovideo.") )
					{
						_gazou.setVisibility(View.GONE);

						// http://www.nicovideo.jp/watch/sm19380492 
						String html = "";
						html += "<html><body>\n";
						html += "<center>\n";
						// The first run of digits in the URL is used for the thumbnail, while the
						// link keeps the full URL, HTML-escaped.
						String nicovideo = Ch2Dat.extractMatchString("(\\d+)",url);
						if ( ! nicovideo.equals("are") )
						{
							html += "●nicovideo v=" + nicovideo + "●<br>\n";
							html += "<a href=\"" + TextUtils.htmlEncode(url) +"\">\n";
							html += "<img src=\"http://tn-skr1.smilevideo.jp/smile?i="+ nicovideo + "\">\n";
							html += "</a><br>\n";
						}
						html += "</center>\n";
						html += "" ;
						html += "" ;
						html += "" ;
						html += "</body></html>\n";
						_gazouWeb.loadDataWithBaseURL( null, html, "text/html", "utf-8", null );
					}
					else
					{
						// Any other URL is treated as an image: the WebView is hidden and
						// UrlImageView loads it.
						_gazouWeb.setVisibility(View.GONE);
						_gazou.setImageUrl(url);
					}
				}
			}
		}
		
		private void findViews(View v)
		{
			_lavel = (TextView)v.findViewById(R.id.section_label);
			if ( _lavel == null ) { Log.e(TAG, "%% - findViews() _lavel == null" ); }
			_findGazou = (Button)v.findViewById(R.id.button);
			if ( _findGazou == null ) { Log.e(TAG, "%% - findViews() _findGazou == null" ); }
			_gazouNum = (TextView)v.findViewById(R.id.textView1);
			if ( _gazouNum == null ) { Log.e(TAG, "%% - findViews() _gazouNum == null" ); }
			_gazouUrl = (TextView)v.findViewById(R.id.textView2);
			if ( _gazouUrl == null ) { Log.e(TAG, "%% - findViews() _gazouUrl == null" ); }
			_gazou = (UrlImageView)v.findViewById(R.id.imageView1);
			if ( _gazou == null ) { Log.e(TAG, "%% - findViews() _gazou == null" ); }
			_gazouWeb = (WebView)v.findViewById(R.id.webView1);
			if ( _gazouWeb == null ) { Log.e(TAG, "%% - findViews() _gazouWeb == null" ); }
			_404 = (Button)v.findViewById(R.id.button404);
			if ( _404 == null ) { Log.e(TAG, "%% - findViews() _404 == null" ); }
			_tv404_1 = (TextView)v.findViewById(R.id.textView404_1);
			if ( _tv404_1 == null ) { Log.e(TAG, "%% - findViews() _tv404_1 == null" ); }
			_tv404_2 = (TextView)v.findViewById(R.id.textView404_2);
			if ( _tv404_2 == null ) { Log.e(TAG, "%% - findViews() _tv404_2 == null" ); }
			_reLoad = (Button)v.findViewById(R.id.reload);
			if ( _reLoad == null ) { Log.e(TAG, "%% - findViews() _reLoad == null" ); }
			_send = (Button)v.findViewById(R.id.send);
			if ( _send == null ) { Log.e(TAG, "%% - findViews() _send == null" ); }

			// A single listener handles all four buttons and the image, and onClick tells them
			// apart by view id.
			_findGazou.setOnClickListener( this );
			_404.setOnClickListener( this );
			_reLoad.setOnClickListener( this );
			_send.setOnClickListener( this );
			_gazou.setOnClickListener( this );
			_gazou.setOnImageLoadListener( this );
			_gazouWeb.setWebViewClient( new WebViewClient()  
			{  
				@Override  
				public boolean shouldOverrideUrlLoading(WebView view, String url)   
					{  
						// Links tapped in the WebView are not opened inside it; they go to an
						// external viewer. Returning true tells the WebView the load is handled.
						view.stopLoading();
						Log.d(TAG, "%% ブラウザ起動だ url = " + url );
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( url ) );
	                    getActivity().startActivity(i); 
						return true;  
					}  
				}  
			);
		}

		@Override
		public void onClick( View view )
		{
			// The section number picks the link that the send and image taps act on.
			int page = getArguments().getInt(ARG_SECTION_NUMBER);

			switch ( view.getId() )
			{
			case R.id.button : // 画像拾う
				Log.v(TAG, "%% - onClick() button:" );
				Toast.makeText( _activity, "動画も拾ってくるよー", Toast.LENGTH_LONG  ).show();
				// Rebuilds the list from all posts, then refreshes only this page; the adapter has
				// already been told the new count.
				_activity.findAllGazou();
				setData();
				break;
			case R.id.button404 : // 404チェック
				Log.v(TAG, "%% - onClick() button404:" );
				Toast.makeText( _activity, "404とか現在見(ら)れない画像はスキップしようと企んでみたが、", Toast.LENGTH_LONG  ).show();
				// This registers the page's progress views first, because the check writes to them
				// while it runs.
				_activity.setKeikaTV(this, _tv404_1, _tv404_2 );
				_activity.check404();
				break;
			case R.id.reload:
				Log.v(TAG, "%% - onClick() reload:" );
				setData();
				break;
			case R.id.send:
			case R.id.imageView1:
				Log.v(TAG, "%% - onClick() send:" );
				Toast.makeText( _activity, "ここで他の画像処理アプリを起動する予定だ", Toast.LENGTH_LONG  ).show();
				List<String> list = _activity._list;
				// The same bounds check as in setData, so a tap on a page with no link does
				// nothing.
				if ( list != null && list.size() > 0 && list.size() >= page )
				{
					String url = list.get(page-1);
					Log.d(TAG, "%% ブラウザ起動だ url = " + url );
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( url ) );
                     _activity.startActivity(i);
					}
				break;
			default:
				Log.e(TAG, "%% - onClick() default:" );
				break;
			}
		}

		@Override
		public void onStart( String url ) { }

		@Override
		public void onComplete( String url ) { }
	}
}
