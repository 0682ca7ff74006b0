/*
 * Re-exposes a fixed set of view id resource values from R.id as constants in the nested Id2
 * class, so callers can reach them through TransitionIds.Id2.
 */
package android.support.transition;

/**
 * The outer class has no members of its own and exists only to hold Id2.
 */
public final class TransitionIds
{
  /**
   * Every field here is assigned from the R.id field of the same name, so each value always equals
   * that R.id entry; adding a constant requires the matching R.id field, otherwise this class does
   * not compile.
   */
  public static final class Id2
  {
    /**
     * Entries are kept in alphabetical order by name, and the names match R.id exactly.
     */
    public static final int action0 = R.id.action0;
    public static final int action_container = R.id.action_container;
    public static final int action_divider = R.id.action_divider;
    public static final int action_image = R.id.action_image;
    public static final int action_text = R.id.action_text;
    public static final int actions = R.id.actions;
    public static final int async = R.id.async;
    public static final int blocking = R.id.blocking;
    public static final int cancel_action = R.id.cancel_action;
    public static final int chronometer = R.id.chronometer;
    public static final int end_padder = R.id.end_padder;
    public static final int forever = R.id.forever;
    public static final int ghost_view = R.id.ghost_view;
    public static final int icon = R.id.icon;
    public static final int icon_group = R.id.icon_group;
    public static final int info = R.id.info;
    public static final int italic = R.id.italic;
    public static final int line1 = R.id.line1;
    public static final int line3 = R.id.line3;
    public static final int media_actions = R.id.media_actions;
    public static final int normal = R.id.normal;
    public static final int notification_background = R.id.notification_background;
    public static final int notification_main_column = R.id.notification_main_column;
    public static final int notification_main_column_container = R.id.notification_main_column_container;
    public static final int parent_matrix = R.id.parent_matrix;
    public static final int right_icon = R.id.right_icon;
    public static final int right_side = R.id.right_side;
    public static final int save_image_matrix = R.id.save_image_matrix;
    public static final int save_non_transition_alpha = R.id.save_non_transition_alpha;
    public static final int save_scale_type = R.id.save_scale_type;
    public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
    public static final int text = R.id.text;
    public static final int text2 = R.id.text2;
    public static final int time = R.id.time;
    public static final int title = R.id.title;
    /**
     * The transition_ prefixed ids follow the same rule as the rest: each one mirrors its R.id
     * counterpart with no renaming.
     */
    public static final int transition_current_scene = R.id.transition_current_scene;
    public static final int transition_layout_save = R.id.transition_layout_save;
    public static final int transition_position = R.id.transition_position;
    public static final int transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;
    public static final int transition_transform = R.id.transition_transform;
  }
}
