/*
 * Turns touches on the floating icon into messages for LockScreenService's handler: DOWN on press,
 * MOVE once the finger leaves a 20-pixel box, UP after a drag, and LONG_TOUCH through
 * setIsLongClick. A quick tap starts MainActivity instead. setHandler must be called before any
 * touch or configuration change, since mHandler is used unchecked.
 */
package com.miberia.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class MyImageView extends ImageView {

	private Handler mHandler;
	private float mX, mY;
	private float mMoveX, mMoveY;
	private float mUpX, mUpY;
	private int mIconWidth = 0;
	private int mIconHeight = 0;
	private long mActionDownTime = 0;
	private long mActionUpTime = 0;
	/**
	 * Set once LONG_TOUCH is sent; later moves in the same gesture are ignored, so a long press
	 * can't turn into a drag.
	 */
	public boolean mHasLongClicked = false;
	private boolean mHasMoveEventDone = false;
	public boolean mIsLongClick = false;
	/**
	 * Cleared when a drag starts, so a long-click callback arriving after the drag sends nothing.
	 */
	public boolean mIsLongClickable = true;
	private int mStatusBarHeight = 0;
	private Context mContext;
	
	public MyImageView(Context context) {
		super(context);
		mContext = context;
		
		mStatusBarHeight = getStatusBarHeight(mContext);
	}
	
	private void reset() {
		mActionDownTime = 0;
		mActionUpTime = 0;
		mIsLongClick = false;
		mIsLongClickable = true;
		mHasLongClicked = false;
		mHasMoveEventDone = false;
	}
	
	/**
	 * Reads the platform's internal status_bar_height dimension id by reflection and converts it
	 * to pixels. Any failure returns 0, and the y offsets then ignore the status bar.
	 */
	public int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		mHandler.sendEmptyMessage(265);
		super.onConfigurationChanged(newConfig);
	}
	
	public boolean onTouchEvent(android.view.MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Clears the previous gesture's state at every press.
			reset();
			mX = event.getRawX();
			mY = event.getRawY();
			mIconWidth = this.getWidth();
			mIconHeight = this.getHeight();
			mActionDownTime = System.currentTimeMillis();
			mHandler.sendEmptyMessage(LockScreenService.MOTIONEVENT_ACTION_DOWN);
			break;
		case MotionEvent.ACTION_UP:
			 mUpX = event.getRawX();
	         mUpY = event.getRawY();
			mActionUpTime = System.currentTimeMillis();
			// A tap takes under 500 ms and moves under 20 pixels on each axis, e.g. down at 1000
			// ms and up at 1300 ms after a 5-pixel drift.
			if (mActionUpTime - mActionDownTime < 500
					&& Math.abs(mUpX - mX) < 20
					&& Math.abs(mUpY - mY) < 20) {
				setAlpha(150);
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} 
			if (mHasMoveEventDone) {
				Message message = new Message();
				message.what = LockScreenService.MOTIONEVENT_ACTION_UP;
				message.arg1 = (int) mMoveX;
				// arg1 is the raw finger x, without the half-width offset used for MOVE; the
				// handler only compares it with half the screen width.
				message.arg2 = (int) mMoveY - mIconHeight / 2 - mStatusBarHeight;
				mHandler.sendMessage(message);
				mHasMoveEventDone = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveX = event.getRawX();
			mMoveY = event.getRawY();
			if (mHasLongClicked)
				break;
			if (Math.abs(mMoveX - mX) > 20
					|| Math.abs(mMoveY - mY) > 20) {
				mIsLongClickable = false;
				mHasMoveEventDone = true;
				Message message = new Message();
				message.what = LockScreenService.MOTIONEVENT_ACTION_MOVE;
				// Centers the icon under the finger: raw (500, 800) with a 100x100 icon and a
				// 50-pixel status bar gives window (450, 700).
				message.arg1 = (int) mMoveX - mIconWidth / 2;
				message.arg2 = (int) mMoveY - mIconHeight / 2 - mStatusBarHeight;
				mHandler.sendMessage(message);
			}
			break;
		}
		// Passing the event on keeps the view's own long-press detection, which fires the
		// long-click listener set by the service.
		return super.onTouchEvent(event);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setIsLongClick(boolean isLongClick) {
		mIsLongClick = isLongClick;
		if (mIsLongClick && mIsLongClickable && !mHasLongClicked) {
			mHandler.sendEmptyMessage(LockScreenService.MOTIONEVENT_LONG_TOUCH);
			mHasLongClicked = true;
		}
	}
}
