/*
 * Binds thread responses (Ch2Res) to list rows: each row gets a mark label, up to three thumbnail
 * images, header text fields and a body whose links become clickable spans. Rows live in the
 * static _resList, which addRes fills and Clear resets, and getItem runs Ch2ResSonogo on each
 * response before it is drawn. Clicks on a row's header fields, image strip or images go to
 * openGL, which turns the view id into an image index and passes it to the registered
 * resAdapterListener. Link clicks go to onClickSpan, which either loads a board, loads a thread,
 * shows a quoted response in a popup or opens a browser. The filter keeps the unfiltered rows in
 * _saveList and swaps _resList for the matches.
 */
package com.welvoza.ch2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvoza.a1.MainActivity;
import com.welvoza.a1.R;
import com.welvoza.a1.Souko;
import com.welvoza.g1.UrlImageView;
import com.welvoza.v1.MmgWebView;
import com.welvoza.w1.Dengon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ch2ResAdapter extends ArrayAdapter<Ch2Res> implements MmgWebView.mwvEventListener {
	/**
	 * Length in milliseconds of each half of the mark label's shrink-then-grow animation in
	 * setNg2.
	 */
	static final int DURATION_NG = 250;
	static final String TAG = "ResAdapter";

	/**
	 * Receives the id of the clicked view, the response, the image index chosen by openGL (-1 when
	 * no image view was hit), the clicked view and the row's list view.
	 */
	public interface resAdapterListener {
		public void onResAdapterEvent(int viewId, Ch2Res res, int pos, View v, ListView lv);
	}
		
	private MainActivity _activity = null;
	/**
	 * Static, so a new adapter's Clear() also resets the rows seen by any older instance. A
	 * copy-on-write list, as Souko's background thread walks it while new posts are added here.
	 */
	static List<Ch2Res> _resList = null;
	/**
	 * Unfiltered copy of the rows, taken on the first non-empty filter query and dropped by Clear;
	 * while it is non-null, every query searches it rather than the already narrowed _resList.
	 */
	static List<Ch2Res> _saveList = null;
	private Souko _souko = null;
	/**
	 * Text and background colors from Souko's palette, read at construction and again by
	 * changedColor.
	 */
	private int _colorFour = Color.BLACK;
	private int _colorBack = Color.WHITE;
	private LayoutInflater _inflater;
    private int _layoutId;
    /**
     * Loaded once and shared by every instance.
     */
    private static Animation _anim1 = null;
    private ListView _listView = null;
    private resAdapterListener _listener = null;
    private ResFilter _resFilter = null;
    
	/**
	 * souko must already hold its palette, as both colors are read here. The Clear() call replaces
	 * the shared static rows, so getCount and getItem read _resList rather than the objects list
	 * handed to the superclass.
	 */
	public Ch2ResAdapter(MainActivity act, Souko souko, int layoutId, List<Ch2Res> objects) {
		super(act, 0, objects);
        _activity = act;
        _souko = souko;
        _colorFour = _souko._iroRes.getColorFour();
        _colorBack = _souko._iroRes.getColorBack();
        _inflater = (LayoutInflater) _activity.getSystemService(MainActivity.LAYOUT_INFLATER_SERVICE);
        _layoutId = layoutId;
        if (_anim1 == null) _anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.f40anim1); 
        Clear();
	}
	
	/**
	 * Needed by getCurrentPos; until it is called, the position is reported as 0.
	 */
	public void setListView(ListView lv) {
		_listView = lv;
	}
	
	/**
	 * Empty text is dropped. When complete is true, Ch2ResSonogo runs at once instead of first
	 * running when getItem fetches the response.
	 */
	public void addRes(int no, String res, boolean complete) {
		if (res.equals("")) return;
		
		if (_resList == null) _resList = new CopyOnWriteArrayList<Ch2Res>();
		
		Ch2Res aRes = new Ch2Res(no, res);
		if (complete == true) aRes.Ch2ResSonogo();
		_resList.add(aRes);
	}

	/**
	 * Starts a new empty row list and drops the saved unfiltered copy, so a filter that was active
	 * before the clear cannot bring the old rows back.
	 */
	public void Clear() {
		_resList = new CopyOnWriteArrayList<Ch2Res>();
		_saveList = null;
	}
	
	/**
	 * Rereads both colors and redraws every row, since getView applies them on each bind.
	 */
	public void changedColor() {
		Log.w(TAG, "%% - changedColor() ");
		
		_colorFour = _souko._iroRes.getColorFour();
		_colorBack = _souko._iroRes.getColorBack();
		
		notifyDataSetChanged();
	}
	
	public List<Ch2Res> getDataList() {
		return _resList;
	}
	
	
	/**
	 * Index of the first visible row, or 0 before setListView.
	 */
	public int getCurrentPos() {
		if ( _listView == null) return 0;
		
		return _listView.getFirstVisiblePosition();
	}
	
	@Override
	public int getCount() {
		return _resList.size(); 
	}

	/**
	 * A position at or past the end gives null, which onClickSpan uses to detect a quoted response
	 * that has not been loaded yet. Each fetch calls Ch2ResSonogo on the response before returning
	 * it.
	 */
	@Override
	public Ch2Res getItem(int position) {
		if (position >= _resList.size()) {
			return null;
		}
		Ch2Res res = _resList.get(position);
		res.Ch2ResSonogo();

		return res; 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Shows NG for a response marked NG, the mark character when getNoI is 1, and nothing
	 * otherwise. A click collapses the label, calls addNG, grows the label back, and only then
	 * calls notifyDataSetChanged, so the changed mark is drawn after the animation ends.
	 */
	private void setNg2(View oya, Ch2Res res) {
		if (oya == null) return;
		
		TextView ng2 = (TextView) oya.findViewById(R.id.ng2);
		if (ng2 != null) {
        	if (res.isNG() == true) {
        		ng2.setText("NG");
        	} else if (res.getNoI() == 1) {
        		ng2.setText("押");
        	} else {
        		ng2.setText("");
        	}
			
			ng2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		    		Log.v(TAG, "%% onClick() ");
		    		
		    		// Scales x from 1 to 0 around the pixel point (48, 48) and keeps y; fill-after
		    		// holds the collapsed state until the second animation starts.
		    		ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, 48.0f, 48.0f);
		    		anim.setFillAfter(true);
		    		anim.setFillEnabled(true);
		    		anim.setDuration(Ch2ResAdapter.DURATION_NG);
		    		anim.setInterpolator(new LinearInterpolator());
		    	    anim.setAnimationListener(new Animation.AnimationListener() {
		    	    	  @Override
		    	    	  public void onAnimationStart(Animation animation) {
		    	    	  }

		    	    	  @Override
		    	    	  public void onAnimationEnd(Animation animation) {
				    			// Runs once the label is fully collapsed; the list refresh waits
				    			// until the regrow ends.
				    			res.addNG();
				    			ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, 48.0f, 48.0f);
		    		    		anim.setFillAfter(true);
								anim.setFillEnabled(true);
				    		    anim.setDuration(Ch2ResAdapter.DURATION_NG);
				    		    anim.setInterpolator(new LinearInterpolator());
		    		            anim.setAnimationListener(new Animation.AnimationListener() {
		    		            	  @Override
		    		            	  public void onAnimationStart(Animation animation) {
		    		            	  }

		    		            	  @Override
		    		            	  public void onAnimationEnd(Animation animation) {
		    		            		  notifyDataSetChanged();
		    		            	  }

		    		            	  @Override
		    		            	  public void onAnimationRepeat(Animation animation) {
		    		            	  }
		    		            });
		    		            
		    		            ng2.startAnimation(anim);
		    	    	  }

		    	    	  @Override
		    	    	  public void onAnimationRepeat(Animation animation) {
		    	    	  }
		    	    });
		    	    
		            ng2.startAnimation(anim);
				}
			});
		}
	}
	
	/**
	 * Reuses convertView when given, else inflates a new row without a parent. The parent is cast
	 * to ListView, so the adapter must be attached to one. Every bind resets the fields, listeners
	 * and images, since a recycled row still carries the previous response's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		if (v == null) {
			if (_activity == null) {
				Log.e(TAG, "%% getView() mMainActivity == null");
				return null;
			}
				
            LayoutInflater inflater = (LayoutInflater)_activity.getSystemService(MainActivity.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(_layoutId, null);
        }

		ListView listView = (ListView) parent;
		final Ch2Res res = getItem(position);
        
		setNg2(v, res);
		
		setGazouViews(listView, v, res);
		
		//  レス番号
		setTextAndListener(listView, v, R.id.f50La1, res.getNo(), res);
		
		//  名前
		setTextAndListener(listView, v, R.id.f50La2, res.getName(), res);
		
		//  時刻
		setTextAndListener(listView, v, R.id.textView2, res.getYmd(), res);

		//  画像の部分
		setTextAndListener(listView, v, R.id.textView3, res.getGazouText(), res);
		
		//  レス
		setLinkAndListener(listView, v, R.id.webView1, res);

		if (v == null) {
			
		} else {
			TextView tv2 = (TextView) v.findViewById(R.id.textView2);
			TextView tv3 = (TextView) v.findViewById(R.id.textView3);
			TextView wv1 = (TextView) v.findViewById(R.id.webView1);
			
			// Colors are reapplied on every bind so that changedColor also reaches recycled rows.
			v.setBackgroundColor(_colorBack);
			
			if (tv2 == null || tv3 == null) {
				
			} else {
				wv1.setBackgroundColor(_colorBack);
				wv1.setTextColor(_colorFour);
				
				if (listView.getCheckedItemPosition() == position) {
					tv3.setBackgroundColor( Color.BLACK );
				} else {
					tv3.setBackgroundColor( Color.BLACK );
				}
			}
		}
		
        return v;
	}
	
	
	/**
	 * All five image views must exist in the layout; if any is missing, an error is logged and the
	 * images keep whatever they showed before. A response without images hides every view and
	 * clears its drawable, so a recycled row shows nothing stale.
	 */
	private void setGazouViews(ListView lv, View v, Ch2Res res) {
		if (res == null) return;

		LinearLayout gl = (LinearLayout) v.findViewById(R.id.gazouLine);
		if (gl != null) {
			gl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		    		Log.w(TAG, "%% onClick(gl) ");
		    		openGL(res, v, lv);
				}
			});
		}
		
		UrlImageView iv1 = (UrlImageView)v.findViewById(R.id.imageView1);
		UrlImageView iv2 = (UrlImageView)v.findViewById(R.id.imageView2);
		UrlImageView iv3 = (UrlImageView)v.findViewById(R.id.imageView3);
		UrlImageView iv4 = (UrlImageView)v.findViewById(R.id.imageView4);
		UrlImageView iv5 = (UrlImageView)v.findViewById(R.id.imageView5);
		
		if (iv1 == null) {
			Log.e(TAG, "%% setGazouViews iv1 == null");
		} else if (iv2 == null) {
			Log.e(TAG, "%% setGazouViews iv2 == null");
		} else if (iv3 == null) {
			Log.e(TAG, "%% setGazouViews iv3 == null");
		} else if (iv4 == null) {
			Log.e(TAG, "%% setGazouViews iv4 == null");
		} else if (iv5 == null) {
			Log.e(TAG, "%% setGazouViews iv5 == null");
			
		} else if ( !res.existGazou()) {
    		iv1.setVisibility(View.GONE);
    		iv1.setImageDrawable(null);
    		iv2.setVisibility(View.GONE);
    		iv2.setImageDrawable(null);
    		iv3.setVisibility(View.GONE);
    		iv3.setImageDrawable(null);
    		iv4.setVisibility(View.GONE);
    		iv4.setImageDrawable(null);
    		iv5.setVisibility(View.GONE);
    		iv5.setImageDrawable(null);
		} else {
			// The first three URLs fill imageView1 to imageView3, and a view past the list size is
			// hidden; for example, two URLs show imageView1 and imageView2 and hide imageView3.
			List<String> list = res.getGazouList();
			int num = 0;
			if (list != null) num = list.size();

			if (num > 0) {
				iv1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openGL(res, v, lv);
					}
				});

				iv1.setVisibility(View.VISIBLE);
				iv1.setImageUrl(list.get(0));
			} else {
				iv1.setVisibility(View.GONE);
			}
			
			if (num > 1) {
				iv2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openGL(res, v, lv);
					}
				});

				iv2.setVisibility(View.VISIBLE);
				iv2.setImageUrl(list.get(1));
			} else {
				iv2.setVisibility(View.GONE);
			}
			
			if (num > 2) {
				iv3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
			    		openGL(res, v, lv);
					}
				});
				iv3.setVisibility(View.VISIBLE);
				iv3.setImageUrl(list.get(2));
			} else {
				iv3.setVisibility(View.GONE);
			}
		}
	}
	
	
	
	/**
	 * Sets the text and routes a click to openGL with the field itself as the view; its id is not
	 * one openGL maps, so the listener gets image index -1.
	 */
	private void setTextAndListener(ListView parent, View v, int id, String value, Ch2Res res) {
		TextView tv = (TextView) v.findViewById(id);
		if (tv != null) {
			tv.setText(value);

	        tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		    		Log.w(TAG, "%% onClick(tv2) ---");
		    		openGL(res, v, parent);
				}
			});
		}
	}

	/**
	 * Tests the link in a fixed order: the DatOchi prefix, then a board URL, then a thread URL
	 * (each matched when the Ch2Dat helper returns a non-empty string), then a numeric quote, and
	 * anything else opens in a browser.
	 */
	private void onClickSpan(View widget, Ch2Res res, String anc) {
        if (anc.startsWith("a1fox://2chDatOchi/")) {
        	Log.w(TAG, "%% ●Is2chDatOchi() anc = " + anc);
        	_activity.setDatOchi(anc, true);
        	
		} else if (!Ch2Dat.Is2chIta(anc).equals("")) {
			Log.v(TAG, "%% 板だ anc=" + anc);

			// Board and thread loads are skipped while Souko reports a load already running;
			// otherwise saveF50Kokomade is called before the switch.
			Souko _souko = (Souko) _activity.getApplication();
			if (!_souko.busyItaLoad(_activity)) {
				_souko.saveF50Kokomade();

				// The name comes from the text line just above the link, or is the URL itself when
				// no such line fits.
				String name = findItaName(res, anc);
				Log.w(TAG, "%% ●onItemClick name = " + name);
				
				_activity.setIta(name, anc, true);

				// Announces the board change as an A1_ACTION broadcast with JOB set to setPage.
				Intent broadcastIntent = new Intent();
	            broadcastIntent.putExtra("message", "Hello, BroadCast!");
	            broadcastIntent.putExtra("JOB", "setPage");
	            broadcastIntent.putExtra("umi", "4");
	            broadcastIntent.putExtra("host", "3");
	            broadcastIntent.setAction("A1_ACTION");
	            _activity.sendBroadcast(broadcastIntent);
	        }
			
		} else if (!Ch2Dat.Is2chDat(anc).equals("")) {
			Souko _souko = (Souko) _activity.getApplication();
			Log.v(TAG, "%% スレだ url=" + anc);
			
			if (false == _souko.busyDatLoad(_activity)) {
				_souko.saveF50Kokomade();
				_activity.setDat(anc, true);
			}
		} else {
			// For ">>12", resnoText is "12" and the popup shows item 11 (responses are 1-based). Text
			// that does not parse, or 0, falls through to the browser.
			String resnoText = anc.replaceAll(">>", "");
			int resno = -1;
			try {
				resno = Integer.parseInt(resnoText);
			} catch( NumberFormatException e) {
			}
			
			if (resno > 0) {
				Ch2Res res2 = this.getItem(resno - 1);
				if (res2 == null) {
					Log.v(TAG, "%% ClickableSpan onClick() res2 == null");
					Dengon.ShowRes(_activity, widget, "まだ " + resno + " まで行ってな～い");
					
				} else {
					// The popup receives the raw text; the Html.fromHtml result is only logged.
					String text = res2.getNo() + "\n" + res2.getName()
							+ "\n" + res2.getYmd() + "\n\n" + res2.getRes()
							+ "\n\n   　　　= 閉 =";
					CharSequence cs = Html.fromHtml(text);
					Log.v(TAG, "%% ClickableSpan onClick() cs=" + cs);
					
					Dengon.ShowRes(_activity, widget, text);
				}
				
			} else {
				String url2 = anc;
				if (anc.startsWith("ttp")) {
					url2 = "h" + anc;
				}
				Log.d(TAG, "%% ブラウザ起動だ url = " + anc);
					
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
				// When no app can open the URL, a message is shown instead of the exception
				// propagating.
				try {
					_activity.startActivity(i);
				} catch (ActivityNotFoundException e) {
					_activity.Dengon("このリンクを開けるアプリがないよ");
				}
			}
		}
	}
	
	/**
	 * Compiled on first use and shared by every instance.
	 */
	static private Pattern patternANC = null;
	
	
	/**
	 * Builds the body as styled text: each link found by patternANC becomes a green clickable
	 * span, quote links such as >>5 are also enlarged 1.5 times, and only the plain tail after the
	 * last link gets search hits in red. AA responses use text size 8, all others 16.
	 */
	private void setLinkAndListener(ListView parent, View v, int id, Ch2Res res) {
		String html = res.getResHtml();
		
		TextView tv = (TextView) v.findViewById(id);
		if (tv == null || res == null) return;

		if (res.isAA()) { tv.setTextSize(8);
		} else { tv.setTextSize(16);}

		tv.setPadding(1, 1, 1, 1);
		
		SpannableStringBuilder sb = new SpannableStringBuilder();
		
		String selectedString = Ch2Res.get_selectedString(); 
		// Highlight text for search hits. split() takes it as plain text.
		if (selectedString.length() < 1) selectedString = "2chA1Fox";
		
		// st indexes both html and sb: everything before st is appended unchanged, so sb.length()
		// equals st and spans can use st as their offset.
		int st = 0;
		// Each pass consumes one link and the text before it, and the loop is capped at 200
		// passes.
		for (int i = 0; i < 200; i++) {
			String moto = html.substring(st);
			
			Ch2Dat.extractMatchString("(>>\\d+|a1fox:[a-zA-Z0-9:&=%#;~\\+\\./\\-\\_\\?\\(\\)]+|h?ttps?:[a-zA-Z0-9:|&=%#;~\\+\\./\\-\\_\\?\\(\\)]+)", html.substring(st));
			
			// Matches a quote number, an a1fox: link, or an http or https URL whose leading h is
			// optional.
			if (patternANC == null) patternANC = Pattern.compile("(>>\\d+|a1fox:[a-zA-Z0-9:&=%#;~\\+\\./\\-\\_\\?\\(\\)]+|h?ttps?:[a-zA-Z0-9:|&=%#;~,\\+\\./\\-\\_\\?\\(\\)]+)");
			Matcher matcher = patternANC.matcher(moto);
			
			// After the last link, the rest of the text is split on the selection text and each
			// occurrence between pieces is appended in red. The limit -1 keeps trailing empty
			// pieces, so an occurrence at the very end is kept too.
			if (!matcher.find()) {
				String[] pieces = moto.split(Pattern.quote(selectedString), -1);
				
				for (int x = 0; x < pieces.length; x++) {
					String line = pieces[x];
					
					if (x != 0) {
						ForegroundColorSpan spanColor = new ForegroundColorSpan(Color.RED);
						int start = sb.length();
						sb.append(selectedString);
						sb.setSpan(spanColor, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					sb.append(line);
				}
				
				break;
			}
			
			String anc = matcher.group(1);
			
			// The match text is located with indexOf; for example, with moto "see >>3", anc is
			// ">>3" and p1 is 4, so "see " is appended and st advances by 4 before the link.
			final int p1 = moto.indexOf(anc);
			if (p1 < 0) {
				sb.append(moto);
				break;
			}
			
			String before = html.substring(st, st + p1);
			if (before.length() > 0) {
				sb.append(before);
				st += before.length();
			}
			sb.append(anc);
			
			// The span captures this res and anc, so a tap acts on the link exactly as drawn.
			sb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Log.e(TAG, "%% ClickableSpan onClick() anc=" + anc);
					onClickSpan(widget, res, anc);
				}
			}, st, st + anc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			if (anc.contains(">>")) {
				RelativeSizeSpan sz = new RelativeSizeSpan(1.5f);
				sb.setSpan(sz, st, st + anc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			ForegroundColorSpan spanColor = new ForegroundColorSpan(Color.GREEN);
			sb.setSpan(spanColor, st, st + anc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// Moves past the link so the next pass starts right after it in both html and sb.
			st += anc.length();
		}

		tv.setTextIsSelectable(true);
		
		tv.setText(sb);
		// LinkMovementMethod is what makes taps reach the ClickableSpans.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	
	private String findItaName(Ch2Res res, String url) {
		String mae = "", osiire = "";
		String[] lines = res.getRes().split("\n");
		for(String line : lines) {
			if (!line.contains(url)) {
				mae = line;
				continue;
			}
			mae = mae.replaceAll(" ", "");
			mae = mae.replaceAll("　", "");
			if (mae.length() > 0) {
				if (!mae.contains("ttp://")) osiire = mae;
			}
			break;
		}
		
		if ( ! osiire.equals("") ) return osiire;
		else return url;
	}

	/**
	 * Maps imageView1 to imageView5 to indexes 0 to 4; the image strip and every other view give
	 * -1. Without a listener, a click does nothing beyond logging.
	 */
	private void openGL(Ch2Res res, View v, ListView parent) {
		Log.w(TAG, "%% openGL() ");

		int pos = -1;
		
		int id = v.getId();
		switch (id) {
		case R.id.gazouLine:
			Log.w(TAG, "%% openGL(gazouLine) "); 
			break;
		case R.id.imageView1:
			Log.w(TAG, "%% openGL(imageView1) "); 
			pos = 0;
			break;
		case R.id.imageView2:
			Log.w(TAG, "%% openGL(imageView2) "); 
			pos = 1;
			break;
		case R.id.imageView3:
			Log.w(TAG, "%% openGL(imageView2) "); 
			pos = 2;
			break;
		case R.id.imageView4:
			Log.w(TAG, "%% openGL(imageView2) "); 
			pos = 3;
			break;
		case R.id.imageView5:
			Log.w(TAG, "%% openGL(imageView2) "); 
			pos = 4;
			break;
			
		default:
			break;
		}
		
		if (_listener != null) {
			_listener.onResAdapterEvent(id, res, pos, v, parent);
		}
	}
	
	public void setResAdapterListener(resAdapterListener listener) {
		_listener = listener;
	}
	
	/**
	 * Handles only event id 333 and shows response number resno (1-based) as HTML in a popup; a
	 * number above the current count is ignored.
	 */
	@Override
	public void onMwvEvent(View view, int eventid, int resno) {
    	String text;
    	Ch2Res res2;
    	CharSequence cs;
    	
    	if (eventid != 333) return;
    	
		Log.w(TAG, "%% onMwvEvent() resno = " + resno);
		if (resno > this.getCount()) return;
		
		res2 = this.getItem(resno - 1);
		text = res2.getNo() + "<br>\n" + res2.getName()
				+ "<br>\n" + res2.getYmd() + "<br>\n" + res2.getRes()
				+ "<br>\n";
		cs = Html.fromHtml(text);
		Dengon.ShowRes(_activity, view, cs);
	}
	
    /**
     * One filter is created on first request and reused afterwards.
     */
    @Override
    public Filter getFilter() {
    	Log.w(TAG, "%% getFilter()");
    	if (_resFilter == null)
    		_resFilter = new ResFilter();
        return _resFilter; 
    }

    /**
     * Matches a query as a case-insensitive substring of each response's HTML; for example, the
     * query abc matches HTML containing ABC, as both sides are uppercased. The first non-empty
     * query snapshots the current rows into _saveList and every later query searches that
     * snapshot, so a query can be widened as well as narrowed. An empty query returns the
     * snapshot, or the current rows if none was taken.
     */
    private class ResFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
        	Log.w(TAG, "%% performFiltering() constraint=" + constraint);

        	FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
            	if (_saveList != null) {
                	results.values = _saveList;
                	results.count = _saveList.size();
            	} else {
                	results.values = _resList;
                	results.count = _resList.size();
            	}
            } else {
            	Log.v(TAG, "%% We perform filtering operation constraint=" + constraint );

				List<Ch2Res> shiboList = new ArrayList<Ch2Res>();
				
				if (_saveList == null) {
					_saveList = new ArrayList<Ch2Res>();
					_saveList.addAll(_resList);
				}

				for (Ch2Res p : _saveList) {
					if (p.getResHtml().toUpperCase().
							contains(constraint.toString().toUpperCase())) {
						Log.w(TAG, "%% --- p.getResHtml()=" + p.getResHtml());
						shiboList.add(p);
					}
				}
            	
				results.values = shiboList;
				results.count = shiboList.size();
			}
            
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	Log.w(TAG, "%% publishResults() constraint=" + constraint);
        	
        	// The rows are always replaced; zero hits leave none and only invalidate the view.
      		_resList = (List<Ch2Res>) results.values;
        	if (results.count == 0) {
        		notifyDataSetInvalidated();
        	} else {
        		notifyDataSetChanged();
        	}
        }
    }

}
