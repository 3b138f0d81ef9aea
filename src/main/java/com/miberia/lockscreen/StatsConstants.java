/*
 * String labels for category, action and event names; RecommendPreference passes the first three
 * to GaStatistics.sendEvent.
 */
package com.miberia.lockscreen;

public class StatsConstants {
	public static final String APP_CATEGORY_AD = "APP_AD";
	public static final String AD_PAGE_SETTINGS = "PAGE_SETTINGS";
	
	public static final String SETTINGS_FREE = "TATTOO LOCKER";


	public static final String APP_ACTION = "APP_CHANNEL";
    public static final String APP_CATEGORY ="APP_ACTIVE";
	public static final String APP_CHANNEL_GOOGLE= "GOOGLE";
}
