/*
 * Holds a fixed int id for each named constant, each value one greater than the one before; the
 * class is final and only declares these constants.
 */
package proxy.aidl;

/**
 * Resource id constants.
 */
public final class ResourceIds {
    /**
     * These are compile-time constants, so code that uses them gets the values inlined and must be
     * recompiled if they change.
     */
    public static final int abc_action_bar_embed_tabs = 2130968576;
    public static final int abc_config_actionMenuItemAllCaps = 2130968577;
    public static final int enable_system_alarm_service_default = 2130968578;
    public static final int enable_system_job_service_default = 2130968579;
    public static final int intercom_composer_fits_system_windows = 2130968580;
    public static final int intercom_composer_keyboard_takes_full_screen_in_landscape = 2130968581;
    public static final int is_disable_admob_show = 2130968582;
    public static final int is_support_intercom = 2130968583;
    public static final int mtrl_btn_textappearance_all_caps = 2130968584;
    public static final int workmanager_test_configuration = 2130968585;
}
