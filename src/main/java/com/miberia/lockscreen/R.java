package com.miberia.lockscreen;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f060000;
        public static final int ga_reportUncaughtExceptions=0x7f060001;
    }
    public static final class color {
        public static final int background=0x7f070000;
        public static final int btn_normal_not_ok=0x7f070008;
        public static final int btn_normal_ok=0x7f070006;
        public static final int btn_pressed_not_ok=0x7f070009;
        public static final int btn_pressed_ok=0x7f070007;
        public static final int button_select_image=0x7f07000e;
        public static final int digit_normal=0x7f070012;
        public static final int digit_pressed=0x7f070013;
        public static final int divider=0x7f070014;
        public static final int editor=0x7f07000f;
        public static final int grid_background=0x7f070010;
        public static final int item_background_pressed=0x7f070015;
        public static final int notice_color=0x7f070018;
        public static final int number_passcode=0x7f070011;
        public static final int plugin_calendar_color=0x7f07000a;
        public static final int plugin_count_down_color=0x7f07000d;
        public static final int plugin_count_up_color=0x7f07000c;
        public static final int plugin_only_text_color=0x7f07000b;
        public static final int save_complete=0x7f070016;
        public static final int save_fail=0x7f070017;
        public static final int select_image_color=0x7f070005;
        public static final int style_bg=0x7f070002;
        public static final int style_seg=0x7f070003;
        public static final int title_bg=0x7f070001;
        public static final int umeng_backgroud=0x7f070004;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int btn_add_normal=0x7f02000c;
        public static final int btn_add_pressed=0x7f02000d;
        public static final int btn_free_normal=0x7f02000e;
        public static final int btn_free_pressed=0x7f02000f;
        public static final int button_add_selector=0x7f020000;
        public static final int button_free_selector=0x7f020001;
        public static final int half_transparent=0x7f02000b;
        public static final int home_up=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int ic_shortcut=0x7f020004;
        public static final int ic_suspend=0x7f020005;
        public static final int ic_tattoo=0x7f020006;
        public static final int main_menu=0x7f020007;
        public static final int notice_button_bg=0x7f020008;
        public static final int title_icon=0x7f020009;
        public static final int transparent=0x7f02000a;
    }
    public static final class id {
        public static final int add_shortcut=0x7f0a0002;
        public static final int button_know=0x7f0a0001;
        public static final int free_layout=0x7f0a0003;
        public static final int icon=0x7f0a0004;
        public static final int open_popup=0x7f0a0000;
        public static final int tattoo_locker=0x7f0a0006;
        public static final int title=0x7f0a0005;
    }
    public static final class layout {
        public static final int activity_notice=0x7f030000;
        public static final int preference_add_shortcut=0x7f030001;
        public static final int preference_recommend=0x7f030002;
    }
    public static final class string {
        public static final int about=0x7f050012;
        public static final int add=0x7f050013;
        public static final int app_name=0x7f050001;
        public static final int btn_know=0x7f05000e;
        public static final int download=0x7f050014;
        public static final int for_help=0x7f050007;
        public static final int for_help_detail=0x7f050008;
        public static final int ga_trackingId=0x7f050000;
        public static final int general_settings=0x7f050011;
        public static final int no_market=0x7f050015;
        public static final int onekey_lock_error_active_again=0x7f050003;
        public static final int onekey_lock_prompt=0x7f050002;
        public static final int open_show_popup_windows=0x7f05000d;
        public static final int recommend_tattoo_locker=0x7f05000f;
        public static final int recommend_tattoo_locker_desc=0x7f050010;
        public static final int send_shortcut=0x7f05000b;
        public static final int shortcut_name=0x7f050004;
        public static final int start_lock_screen=0x7f050005;
        public static final int start_lock_screen_desc=0x7f050006;
        public static final int uninstall=0x7f050009;
        public static final int uninstallfailed=0x7f05000a;
        public static final int use_suspend_icon=0x7f05000c;
    }
    public static final class style {
        public static final int my_actionbar_overflow=0x7f090003;
        public static final int my_actionbar_style=0x7f090001;
        public static final int my_actionbar_text_style=0x7f090002;
        public static final int my_actionbar_theme=0x7f090000;
    }
    public static final class xml {
        public static final int fragment_preferences=0x7f040000;
        public static final int lock_screen_admin=0x7f040001;
    }
}
