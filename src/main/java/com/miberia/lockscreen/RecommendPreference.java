/*
 * Preference row whose widget comes from the preference_recommend layout; both clickable areas in
 * it open a store listing through Util.freeTattooLocker, and only the tattoo_locker area first
 * records an ad event.
 */
package com.miberia.lockscreen;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class RecommendPreference extends Preference {

    public RecommendPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_recommend);
    }


    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Listeners are attached on every bind because the row's views can be created anew each
        // time the list is shown.
        view.findViewById(R.id.tattoo_locker).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						// The event carries the ad category, settings page and label constants
						// with no value, before the store page is opened.
						GaStatistics.getInstance(getContext()).sendEvent(StatsConstants.APP_CATEGORY_AD,
										   StatsConstants.AD_PAGE_SETTINGS,
										   StatsConstants.SETTINGS_FREE,
										   null);
                        Util.freeTattooLocker(getContext());
                    }
                }
        );

        view.findViewById(R.id.free_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.freeTattooLocker(getContext());
                    }
                }
        );
    }
}
