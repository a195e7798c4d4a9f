/*
 * A Button that is its own click, long-click and touch listener so it can be dragged after a long
 * press. A long press sets a flag, tints the background and plays a short grow animation. While
 * the flag is set, move events shift and stretch the view by the finger's travel. Lifting the
 * finger restores color and scale and clears the flag.
 */
package com.welvoza.t1;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.welvoza.a1.R;

public class FatButton extends Button implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	static final String TAG = "FatButton";
	Context mContext = null;

	/**
	 * currentX/currentY hold the view's left/top in its parent; offsetX/offsetY hold the last raw
	 * screen touch point.
	 */
	int currentX, currentY;
	int offsetX, offsetY;
	private View move_view;
	private boolean longClickFlg=false;

	public FatButton(Context context) {
		super(context);

		mContext = context;
		Log.d(TAG, "%% FatButton() ");
		setListener();
	}

	public FatButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor the context is not kept.
		if (!isInEditMode()) {
			mContext = context;
		}
		setListener();
	}

	@Override
	public void onClick(View view) {
		Log.d(TAG, "%% onClick() ");
	}

	@Override
	public boolean onLongClick(View view) {
		Log.d(TAG, "%% onLongClick() ");

		longClickFlg = true;
		//選択されたときのアニメーション
		view.setBackgroundResource(R.color.view_color_select);

		AnimationSet animationSet = new AnimationSet(false);

		// Grows by 5% from the top-left corner over 100 ms.
		ScaleAnimation scale = new ScaleAnimation(
			1.0f, 1.05f,
			1.0f, 1.05f,
			0f, 0f);

		scale.setDuration(100);
		animationSet.addAnimation(scale);
		view.startAnimation(animationSet);

		// Returning false leaves the press unconsumed, so a click can still be performed when the
		// finger lifts.
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Raw coordinates are screen-based, so they stay steady while the view moves under the
		// finger.
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currentX = view.getLeft();
			currentY = view.getTop();
			offsetX = x;
			offsetY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (longClickFlg) {
				view.setBackgroundResource(R.color.view_color);
				// ドラッグ中の拡大を戻す
				setScaleX(1.0f);
				setScaleY(1.0f);
			}
			longClickFlg = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (longClickFlg) {
				setScaleX(2.0f);
				setScaleY(3.0f);
				// Example: the finger moving from raw x 300 to 310 gives diffX -10, so currentX
				// grows by 10 and the view follows 10 pixels right.
				int diffX = offsetX - x;
				int diffY = offsetY - y;

				currentX = currentX - diffX;
				currentY = currentY - diffY;

				view.layout(currentX, currentY, currentX + view.getWidth(),
						currentY + view.getHeight());
				offsetX = x;
				offsetY = y;
			}
			break;
		default:
			break;
		}
		// Returning false lets the button's own touch handling run, which is what detects the
		// click and long press.
		return false;
	}

	private void setListener() {
		setOnClickListener(this);
		setOnLongClickListener(this);
		setOnTouchListener(this);
	}
}
