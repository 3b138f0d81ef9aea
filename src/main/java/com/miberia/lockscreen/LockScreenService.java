/*
 * Keeps a draggable floating icon on screen as a system-alert overlay while running as a
 * foreground service. MyImageView turns touches into messages that MainHandler applies: drags move
 * the window, release snaps it to an edge and saves the position, and a long touch opens settings.
 * While ScreenOnOffHelper reports true, a message repeated every second adds the icon when
 * Util.isTopHomeApp is true and removes it otherwise. onCreate finds the foreground API by
 * reflection before init builds the window, and each start request puts the service in the
 * foreground under the notification id that onDestroy clears.
 */
package com.miberia.lockscreen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

public class LockScreenService extends Service implements Observer {

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowManagerParams;
	private MyImageView mImageView;
	private Context mContext;
	private MainHandler mHandler;
	final static String ACTION_FOREGROUND = "com.example.android.apis.FOREGROUND";
	final static String ACTION_BACKGROUND = "com.example.android.apis.BACKGROUND";
	private PreferenceManagers mPreferenceMgr;
	private DisplayMetrics mDm = null;

	/**
	 * Message codes carried in Message.what. MyImageView sends DOWN, MOVE, UP and LONG_TOUCH;
	 * HIDE_WINDOW is posted by update and by MainHandler itself.
	 */
	public final static int MOTIONEVENT_ACTION_DOWN = 1;
	public final static int MOTIONEVENT_ACTION_MOVE = 2;
	public final static int MOTIONEVENT_ACTION_UP = 3;
	public final static int MOTIONEVENT_LONG_TOUCH = 4;
	public final static int MOTIONEVENT_HIDE_WINDOW = 5;
	/**
	 * Screen size in pixels. getPixels is called only from init, so these keep the size seen at
	 * creation; snapping and the default position use them.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * True while mImageView is attached to the window manager. Every addView and removeView is
	 * paired with it, since adding an attached view or removing a detached one throws.
	 */
	private boolean mShowWindow;
    private NotificationManager mNM;
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * Argument arrays reused for every reflective call; their slots are overwritten before each
     * invoke.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    
	
	private void getPixels() {
    	if (null == mDm) {
    		mDm = new DisplayMetrics();
    	}
    	
    	mDm = mContext.getResources().getDisplayMetrics();
    	mWidth = mDm.widthPixels;
    	mHeight = mDm.heightPixels;
    }

	/**
	 * Called last in onDestroy, after the view is removed and pending HIDE_WINDOW messages are
	 * cancelled.
	 */
	private void release() {
		mWindowManager = null;
		mWindowManagerParams = null;
		mContext = null;
		mHandler = null;
		mImageView = null;
	}

	/**
	 * init reads the same two keys to restore the position the next time the service is created.
	 */
	private void save() {
		mPreferenceMgr.putIntPref(PreferenceManagers.POSITION_X,
				mWindowManagerParams.x);
		mPreferenceMgr.putIntPref(PreferenceManagers.POSITION_Y,
				mWindowManagerParams.y);
	}

	/**
	 * Static and holding the service only weakly, so queued messages don't keep a destroyed
	 * service reachable; a message returns early once the service has been collected.
	 */
	private static class MainHandler extends Handler {
		private final WeakReference<LockScreenService> mServiceWeakRef;

		public MainHandler(LockScreenService service) {
			mServiceWeakRef = new WeakReference<LockScreenService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mServiceWeakRef.get() == null)
				return;
			switch (msg.what) {
			// arg1 and arg2 are window coordinates that MyImageView has already offset for the
			// icon size and the status bar.
			case LockScreenService.MOTIONEVENT_ACTION_MOVE:
				mServiceWeakRef.get().mWindowManagerParams.x = msg.arg1;
				mServiceWeakRef.get().mWindowManagerParams.y = msg.arg2;
				mServiceWeakRef.get().mWindowManager.updateViewLayout(
						mServiceWeakRef.get().mImageView,
						mServiceWeakRef.get().mWindowManagerParams);
				break;
			case LockScreenService.MOTIONEVENT_ACTION_UP:
				int moveX = msg.arg1;
				int moveY = msg.arg2;
				int shortestX = 0;
				int shortestY = 0;
				int distanceX;
				int distanceY;
				
				if (moveX > mServiceWeakRef.get().mWidth / 2) {
					shortestX = mServiceWeakRef.get().mWidth;
					distanceX = mServiceWeakRef.get().mWidth - moveX;
				} else {
					shortestX = 0;
					distanceX = moveX;
				}
				
				if (moveY > mServiceWeakRef.get().mHeight / 2) {
					shortestY = mServiceWeakRef.get().mHeight;
					distanceY = mServiceWeakRef.get().mHeight - moveY;
				} else {
					shortestY = 0;
					distanceY = moveY;
				}
				
				// Snap to the nearest screen edge, keeping the other coordinate.
				if (distanceX > distanceY) {
					shortestX = moveX;
				} else {
					shortestY = moveY;
				}
				
				// Example on a 1080x1920 screen with release at (900, 600): x is past 540, so
				// shortestX is 1080 and distanceX is 180; y is below 960, so shortestY is 0 and
				// distanceY is 600. Since 180 is not greater than 600, y keeps 600 and the icon
				// lands at (1080, 600) on the right edge. On a tie, x is snapped.
				mServiceWeakRef.get().mWindowManagerParams.x = shortestX;
				mServiceWeakRef.get().mWindowManagerParams.y = shortestY;
				
				mServiceWeakRef.get().mWindowManager.updateViewLayout(
						mServiceWeakRef.get().mImageView,
						mServiceWeakRef.get().mWindowManagerParams);
				// Restores the resting translucency after the full opacity set on ACTION_DOWN.
				mServiceWeakRef.get().mImageView.setAlpha(150);
				// Saving only on release writes preferences once per drag rather than on every
				// move.
				mServiceWeakRef.get().save();
				break;
			case LockScreenService.MOTIONEVENT_ACTION_DOWN:
				mServiceWeakRef.get().mImageView.setAlpha(255);
				break;
			case LockScreenService.MOTIONEVENT_LONG_TOUCH:
				mServiceWeakRef.get().mImageView.setAlpha(150);
				// The settings screen opens only when Util.getTopApp reports a package other than
				// Util.SELF_PACKAGE_NAME.
				String top = Util.getTopApp(mServiceWeakRef.get());
				if (!Util.SELF_PACKAGE_NAME.equals(top)) {
					Intent intent = new Intent(mServiceWeakRef.get(), SettingsFragment.class);
					// NEW_TASK is required to start an activity from a service context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mServiceWeakRef.get().startActivity(intent);
				}
				break;
			case LockScreenService.MOTIONEVENT_HIDE_WINDOW:
				// In each polling step, mShowWindow keeps addView and removeView from repeating
				// when the state hasn't changed.
				if (Util.isTopHomeApp(mServiceWeakRef.get().mContext)) {
					if (!mServiceWeakRef.get().mShowWindow) {
						mServiceWeakRef.get().mWindowManager.addView(mServiceWeakRef.get().mImageView,
								mServiceWeakRef.get().mWindowManagerParams);
						mServiceWeakRef.get().mShowWindow = true;
					}
				} else {
					if (mServiceWeakRef.get().mShowWindow) {
						mServiceWeakRef.get().mWindowManager
								.removeView(mServiceWeakRef.get().mImageView);
						mServiceWeakRef.get().mShowWindow = false;
					}
				}
				// Reschedules itself every second. The loop continues until update(false) or
				// onDestroy removes the pending HIDE_WINDOW messages.
				sendEmptyMessageDelayed(LockScreenService.MOTIONEVENT_HIDE_WINDOW, 1000);
				break;
			default:
				break;
			}
		}
	}
	
    /**
     * Parameter lists used to look up setForeground(boolean), startForeground(int, Notification)
     * and stopForeground(boolean) by reflection.
     */
    private static final Class<?>[] mSetForegroundSignature = new Class[] {
        boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class[] {
        int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[] {
        boolean.class};
    
    /**
     * An InvocationTargetException or IllegalAccessException is logged and swallowed, so the
     * service keeps running even if the foreground change failed.
     */
    private void invokeMethod(Method method, Object[] args) {
        try {
        	method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        }
    }
    
    /**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    void startForegroundCompat(int id, Notification notification) {
        // onCreate leaves this non-null only when both startForeground and stopForeground exist;
        // otherwise mSetForeground holds the older method.
        if (mStartForeground != null) {
           
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
        } else {
            // Fall back on the old API.
            mSetForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mSetForeground, mSetForegroundArgs);
            // setForeground takes no notification, so this path posts the notification itself
            // under the same id.
            mNM.notify(id, notification);
        }
    }
    
    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    void stopForegroundCompat(int id) {
        if (mStopForeground != null) {
            
            mStopForegroundArgs[0] = Boolean.TRUE;
            // TRUE asks stopForeground to remove the notification as well.
            invokeMethod(mStopForeground, mStopForegroundArgs);
        } else {
            // Fall back on the old API; cancel before changing the foreground state.
            mNM.cancel(id);
            mSetForegroundArgs[0] = Boolean.FALSE;
            invokeMethod(mSetForeground, mSetForegroundArgs);
        }
    }
    @Override
    public void onCreate() {
        // Fetched first because the fallback paths of both compat methods post and cancel through
        // it.
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        
        try {
            mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
            // init runs only after the needed methods are found. If neither API exists, creation
            // fails before any window is added.
            init();
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
            try {
                mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
                init();
            } catch (NoSuchMethodException ee) {
                throw new IllegalStateException(
                        "OS doesn't have Service.startForeground OR Service.setForeground!");
            }
        }
    }
	
	
	public void init() {
		mContext = getApplicationContext();
		mPreferenceMgr = PreferenceManagers.getInstance(mContext);
		getPixels();
		
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mWindowManagerParams = new WindowManager.LayoutParams();
		// A system-alert window type makes the icon float above other apps.
		mWindowManagerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mWindowManagerParams.format = PixelFormat.RGBA_8888;
		mWindowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Top-left gravity makes x and y offsets from the screen corner, matching the raw
		// coordinates MyImageView sends.
		mWindowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
		// NOT_FOCUSABLE leaves key input with the window below, and NOT_TOUCH_MODAL lets touches
		// outside the icon pass through.
		mWindowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// Without a saved position, the icon starts at x = mWidth and a quarter of the way down,
		// e.g. y 480 on a 1920-pixel screen. save() then stores it, so the keys exist from then
		// on.
		mWindowManagerParams.x = mPreferenceMgr.getIntPref(
				PreferenceManagers.POSITION_X, mWidth);
		mWindowManagerParams.y = mPreferenceMgr.getIntPref(
				PreferenceManagers.POSITION_Y, mHeight / 4);
		save();

		mImageView = new MyImageView(mContext);
		mImageView.setImageResource(R.drawable.ic_suspend);
		mImageView.setAlpha(150);
		
		mHandler = new MainHandler(this);
		// Must be set before the view receives touches, since MyImageView sends to the handler
		// without a null check.
		mImageView.setHandler(mHandler);
		mImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				// Returning true consumes the long click; MyImageView decides whether a LONG_TOUCH
				// message is actually sent.
				mImageView.setIsLongClick(true);
				return true;
			}
		});
		mShowWindow = true;
		mWindowManager.addView(mImageView, mWindowManagerParams);
		
		// From here on, screen-state changes drive the HIDE_WINDOW polling through update.
		ScreenOnOffHelper.getInstance(getApplicationContext()).addObserver(this);
	}

	@Override
	public void onDestroy() {
       // Uses the same id that handleCommand passes to startForegroundCompat.
       stopForegroundCompat(R.string.app_name);
		
		ScreenOnOffHelper.getInstance(getApplicationContext()).deleteObserver(this);
		if (mHandler != null) {
			mHandler.removeMessages(LockScreenService.MOTIONEVENT_HIDE_WINDOW);
		}
		// Removing a detached view throws, hence the check.
		if (mShowWindow) {
			mWindowManager.removeView(mImageView);
		}
		release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Older platforms deliver start requests here; both entry points share handleCommand.
		handleCommand(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	private void handleCommand(Intent intent) {
	    // Each start request calls startForegroundCompat again with a new empty Notification under
	    // the same id.
	    startForegroundCompat(R.string.app_name, new Notification());
	}

	@Override
	public void update(Observable o, Object data) {
		if (o instanceof ScreenOnOffHelper) {
			// data is cast to Boolean, so ScreenOnOffHelper must pass a non-null Boolean. True
			// starts polling after one second; false cancels pending polls and leaves the icon as
			// it was.
			if ((Boolean) data) {
				mHandler.sendEmptyMessageDelayed(
						LockScreenService.MOTIONEVENT_HIDE_WINDOW, 1000);
			} else {
				mHandler.removeMessages(LockScreenService.MOTIONEVENT_HIDE_WINDOW);
			}
		}
	}
}
