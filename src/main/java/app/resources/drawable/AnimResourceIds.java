/*
 * Defines named integer constants in a single block of consecutive values, which other code can
 * reference by name instead of writing raw numbers.
 */
package app.resources.drawable;

/**
 * Final and holding only static constants, so callers read the values through the class name and
 * never need an instance.
 */
public final class AnimResourceIds
{

	/**
	 * The 26 values run without gaps from 0x7f020000 to 0x7f020019 in declaration order. A new
	 * entry would continue at 0x7f02001a, and no two names may share a value, or they could not be
	 * told apart as integers.
	 */
	public static final int design_appbar_state_list_animator = 0x7f020000,
			design_fab_hide_motion_spec = 0x7f020001,
			design_fab_show_motion_spec = 0x7f020002,
			linear_indeterminate_line1_head_interpolator = 0x7f020003,
			linear_indeterminate_line1_tail_interpolator = 0x7f020004,
			linear_indeterminate_line2_head_interpolator = 0x7f020005,
			linear_indeterminate_line2_tail_interpolator = 0x7f020006,
			m3_btn_elevated_btn_state_list_anim = 0x7f020007,
			m3_btn_state_list_anim = 0x7f020008,
			m3_card_elevated_state_list_anim = 0x7f020009,
			m3_card_state_list_anim = 0x7f02000a,
			m3_chip_state_list_anim = 0x7f02000b,
			m3_elevated_chip_state_list_anim = 0x7f02000c,
			mtrl_btn_state_list_anim = 0x7f02000d,
			mtrl_btn_unelevated_state_list_anim = 0x7f02000e,
			mtrl_card_state_list_anim = 0x7f02000f,
			mtrl_chip_state_list_anim = 0x7f020010,
			mtrl_extended_fab_change_size_collapse_motion_spec = 0x7f020011,
			mtrl_extended_fab_change_size_expand_motion_spec = 0x7f020012,
			mtrl_extended_fab_hide_motion_spec = 0x7f020013,
			mtrl_extended_fab_show_motion_spec = 0x7f020014,
			mtrl_extended_fab_state_list_animator = 0x7f020015, mtrl_fab_hide_motion_spec = 0x7f020016,
			mtrl_fab_show_motion_spec = 0x7f020017,
			mtrl_fab_transformation_sheet_collapse_spec = 0x7f020018,
			mtrl_fab_transformation_sheet_expand_spec = 0x7f020019;
}
