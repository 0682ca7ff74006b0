package android.support.v7.d;

public final class R
{
  public static final class Dimen
  {
    public static final int compat_button_inset_horizontal_material = 2131296352;
    public static final int compat_button_inset_vertical_material = 2131296353;
    public static final int compat_button_padding_horizontal_material = 2131296354;
    public static final int compat_button_padding_vertical_material = 2131296355;
    public static final int compat_control_corner_material = 2131296356;
    public static final int fastscroll_default_thickness = 2131296403;
    public static final int fastscroll_margin = 2131296404;
    public static final int fastscroll_minimum_range = 2131296405;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296431;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131296432;
    public static final int item_touch_helper_swipe_escape_velocity = 2131296433;
    public static final int notification_action_icon_size = 2131296434;
    public static final int notification_action_text_size = 2131296435;
    public static final int notification_big_circle_margin = 2131296436;
    public static final int notification_content_margin_start = 2131296285;
    public static final int notification_large_icon_height = 2131296437;
    public static final int notification_large_icon_width = 2131296438;
    public static final int notification_main_column_padding_top = 2131296286;
    public static final int notification_media_narrow_margin = 2131296287;
    public static final int notification_right_icon_size = 2131296439;
    public static final int notification_right_side_padding_top = 2131296283;
    public static final int notification_small_icon_background_padding = 2131296440;
    public static final int notification_small_icon_size_as_large = 2131296441;
    public static final int notification_subtext_size = 2131296442;
    public static final int notification_top_pad = 2131296443;
    public static final int notification_top_pad_large_text = 2131296444;
  }

  public static final class Styleable
  {
    public static final int FontFamilyFont_font = 1;
    public static final int FontFamilyFont_fontStyle = 0;
    public static final int FontFamilyFont_fontWeight = 2;
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 3;
    public static final int FontFamily_fontProviderFetchStrategy = 4;
    public static final int FontFamily_fontProviderFetchTimeout = 5;
    public static final int FontFamily_fontProviderPackage = 1;
    public static final int FontFamily_fontProviderQuery = 2;
    public static final int[] FontFamily = { 2130772293, 2130772294, 2130772295, 2130772296, 2130772297, 2130772298 };
    public static final int[] FontFamilyFont = { 2130772299, 2130772300, 2130772301 };
    public static final int RecyclerView_android_descendantFocusability = 1;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 6;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 9;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 10;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
    public static final int RecyclerView_layoutManager = 2;
    public static final int RecyclerView_reverseLayout = 4;
    public static final int RecyclerView_spanCount = 3;
    public static final int RecyclerView_stackFromEnd = 5;
    public static final int[] RecyclerView = { 16842948, 16842993, 2130772384, 2130772385, 2130772386, 2130772387, 2130772388, 2130772389, 2130772390, 2130772391, 2130772392 };
  }
}
