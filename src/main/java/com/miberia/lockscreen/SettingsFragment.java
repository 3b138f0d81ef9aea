/*
 * Settings screen whose PreferenceFragment toggles the device-admin lock and the LockScreenService
 * floating icon. The activity sets the shared PreferenceManagers before the fragment exists; the
 * fragment then stores its two checkboxes in static fields that the activity's onActivityResult
 * updates, so results can only be handled after the fragment's onCreate has run. Toggles start
 * system screens through startActivityForResult with Util's request codes, and onActivityResult
 * reads the real admin state back, stores it and starts or stops the service to match.
 */
package com.miberia.lockscreen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Toast;

public class SettingsFragment extends Activity {




    /**
     * Static so the nested fragment can assign them and the activity's onActivityResult can update
     * them; they point at the checkboxes of the most recently created fragment.
     */
    private static CheckBoxPreference mStartLockPref;
    private static CheckBoxPreference mSuspendPref;

    private static LayoutInflater mInflater;
    private static PreferenceManagers mPreferenceManagers;
	private GaStatistics mGaStatistics;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which runs the onCreate of a fragment restored from saved
        // state; commit() below only schedules the new fragment.
        mPreferenceManagers = PreferenceManagers.getInstance(this);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(false);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGaStatistics = GaStatistics.getInstance(getApplicationContext());
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
    }

	@Override
	public void onStart(){
		super.onStart();
		mGaStatistics.onStart(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		mGaStatistics.onStop(this);

	}
	

	/**
	 * The admin state is read from DevicePolicyManager instead of resultCode, so whether the user
	 * accepted or cancelled the system screen, the stored value and the checkbox end up matching
	 * the device.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == Util.REQUEST_ACTIVE_LOCKSCREEN){
		   final  boolean isActive = Util.isOneKeyLockActive(getApplicationContext());

            mPreferenceManagers.putBooleanPref(PreferenceManagers.START_LOCK_SCREEN, isActive);
			
            mStartLockPref.setChecked(isActive);
			//允许启动窗口悬浮，并且锁屏插件激活时候，启动窗口悬浮服务
			if(isActive && mSuspendPref.isChecked()){
				startService(new Intent(this,LockScreenService.class));
			}
			
		}else if(requestCode == Util.REQUEST_INACTIVE_LOCKSCREEN){

		    // Also reached when the uninstall screen returns, since uninstallSelf uses this request
		    // code.
		    final boolean isActive = Util.isOneKeyLockActive(getApplicationContext());

            mPreferenceManagers.putBooleanPref(PreferenceManagers.START_LOCK_SCREEN, isActive);
			
            mStartLockPref.setChecked(isActive);
			//锁屏插件反激活时候，停止窗口悬浮服务
			if(!isActive){
				stopService(new Intent(this,LockScreenService.class));
			}		
		}else if(requestCode == Util.REQUEST_OPEN_POPUP_WINDOW){
			if(!MIUIV5Helper.disableWindowAlter(getApplicationContext())){
				mSuspendPref.setChecked(true);
				startService(new Intent(this,LockScreenService.class));
				mSuspendPref.setChecked(true);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
        // Back is consumed and closes the screen; USE_SUSPEND_ICON counts as true when never
        // stored, so the broadcast goes out unless the user turned the icon off.
        boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当use_suspend_icon设置可用时，从系统设置点返回，发start_monitor广播
            if(mPreferenceManagers.getBooleanPref(
                        PreferenceManagers.USE_SUSPEND_ICON, true)){
				Intent intent = new Intent();
				intent.setAction(Util.ACTION_START_MONITOR);
				sendBroadcast(intent);
            }
            finish();
		}else{
            ret = super.onKeyDown(keyCode, ev);
        }
        
        return ret;
    }
	
    /**
     * Handles the two checkbox changes and the two click-only rows; every state change it makes
     * goes through the outer class's static fields and services.
     */
    public static class PrefsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

		@Override
		public void onCreate(Bundle savedInstanceState) { 
			super.onCreate(savedInstanceState); 			
			// Stored before the preferences are inflated, so the START_LOCK_SCREEN value reflects
			// the current device-admin state when the checkboxes are built.
			mPreferenceManagers.putBooleanPref(
			PreferenceManagers.START_LOCK_SCREEN, Util
					.isOneKeyLockActive(getActivity().getApplicationContext()));
			addPreferencesFromResource(R.xml.fragment_preferences);
			
			mStartLockPref = (CheckBoxPreference) findPreference(PreferenceManagers.START_LOCK_SCREEN);
			mStartLockPref.setOnPreferenceChangeListener(this);
			mSuspendPref = (CheckBoxPreference) findPreference(PreferenceManagers.USE_SUSPEND_ICON);
			mSuspendPref.setOnPreferenceChangeListener(this);
			
			// miui启动窗口悬浮需要另外一个开关，这里做判断处理
			if(mPreferenceManagers.getBooleanPref(PreferenceManagers.FIRST_INSTALL, true) && MIUIV5Helper.isMiui()){
				mPreferenceManagers.putBooleanPref(PreferenceManagers.USE_SUSPEND_ICON,false);
				mPreferenceManagers.putBooleanPref(PreferenceManagers.FIRST_INSTALL, false);
				mSuspendPref.setChecked(false);
			}

			findPreference(PreferenceManagers.UNINSTALL).setOnPreferenceClickListener(this);
			findPreference(PreferenceManagers.SEND_SHORTCUT).setOnPreferenceClickListener(this);

			//根据当前设置启动悬浮框服务
			if(mStartLockPref.isChecked() && mSuspendPref.isChecked()){
			
				getActivity().startService(new Intent(getActivity(),LockScreenService.class));
			}
			
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (PreferenceManagers.START_LOCK_SCREEN.equals(preference.getKey())) {
				// Enabling only opens the admin dialog when not yet active; the checkbox is ticked
				// later by onActivityResult from the real state.
				if ((Boolean)newValue) { 
					if(!Util.isOneKeyLockActive(getActivity().getApplicationContext())){
						Util.enableLockScreen(getActivity());
					}
				}else{
					//关闭快速锁屏的时候，要关闭minilock
					Util.unActiveOneKeyLock(getActivity());
					mStartLockPref.setChecked(false);
					getActivity().stopService(new Intent(getActivity(),LockScreenService.class));
				}				
			}else if (PreferenceManagers.USE_SUSPEND_ICON.equals(preference.getKey())) {
				if((Boolean)newValue){
					// When disableWindowAlter reports true, the app's details page opens and
					// NoticeActivity is started over it; its result comes back as
					// REQUEST_OPEN_POPUP_WINDOW for a recheck.
					if(MIUIV5Helper.disableWindowAlter(getActivity())){
						MIUIV5Helper.showInstalledAppDetails(getActivity(), Util.SELF_PACKAGE_NAME);
						Intent intent = new Intent(getActivity(),NoticeActivity.class);
						getActivity().startActivityForResult(intent,Util.REQUEST_OPEN_POPUP_WINDOW);
					}else{
					 	getActivity().startService(new Intent(getActivity(),LockScreenService.class));
						mSuspendPref.setChecked(true);
                   }
                }else{
			       getActivity().stopService(new Intent(getActivity(),LockScreenService.class));
			       mSuspendPref.setChecked(false);
			    }
			}
			
			// Returning false keeps the framework from storing newValue, so each branch sets the
			// checkbox itself or leaves it as it was.
			return false;
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (PreferenceManagers.UNINSTALL.equals(preference.getKey())) {
				try {
					// An active device admin can't be uninstalled, so the admin is removed first;
					// unActiveOneKeyLock returns true whenever it doesn't throw.
					if (Util.unActiveOneKeyLock(getActivity())) {
						Util.uninstallSelf(getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(),getString(R.string.uninstallfailed), Toast.LENGTH_SHORT).show();
				}
			}else if (PreferenceManagers.SEND_SHORTCUT.equals(preference.getKey())) {
				Util.sendShortcut(getActivity());
			}
			
			// Every click counts as handled, including keys not matched above.
			return true;
		}
    }

    
	
}
