/*
 * Static tables of resource ids and colours for the operate panel, one row per button. The pad and
 * phone tables differ only in the last row, and the text colour state list is built from
 * TEXT_COLORS when the class loads.
 */
package com.sc.lk.room.view;

import android.content.res.ColorStateList;

import com.sc.lk.education.R;

/**
 * The operate panel's images, pairs of {checked or pressed, normal}, by index: 0 pen, 1 text, 2 select-move,
 * 3 scroll-board, 4 cloud disk, 5 share image, 6 share screen, 7 answer question, 8 save, 9 chat, 10 settings,
 * 11 user list (pad) / extend button (phone: [11][0] open, [11][1] closed).
 */
public class OperatePanelResource {
    /**
     * Row order fixes which button each index means, so inserting a row shifts every later index.
     */
    public static final int[][] PAD_RES_IDS = {
            {R.mipmap.icon_layout_room_operate_pen_click, R.mipmap.icon_layout_room_operate_pen_normal},
            {R.mipmap.icon_layout_room_operate_text_click, R.mipmap.icon_layout_room_operate_text_normal},
            {R.mipmap.icon_layout_room_operate_move_click, R.mipmap.icon_layout_room_operate_move_normal},
            {R.mipmap.icon_layout_room_operate_scroll_click, R.mipmap.icon_layout_room_operate_scroll_normal},
            {R.mipmap.icon_layout_room_operate_cloud_click, R.mipmap.icon_layout_room_operate_cloud_normal},
            {R.mipmap.icon_layout_room_operate_share_img_click, R.mipmap.icon_layout_room_operate_share_img_normal},
            {R.mipmap.icon_layout_room_operate_share_screen_click, R.mipmap.icon_layout_room_operate_share_screen_normal},
            {R.mipmap.icon_layout_room_operate_answer_click, R.mipmap.icon_layout_room_operate_answer_normal},
            {R.mipmap.icon_layout_room_operate_save_click, R.mipmap.icon_layout_room_operate_save_normal},
            {R.mipmap.icon_layout_room_operate_chat_click, R.mipmap.icon_layout_room_operate_chat_normal},
            {R.mipmap.icon_layout_room_operate_settings_click, R.mipmap.icon_layout_room_operate_settings_normal},
            {R.mipmap.icon_layout_room_operate_user_list_click, R.mipmap.icon_layout_room_operate_user_list_normal},
    };
    /**
     * The first eleven rows are the very arrays of PAD_RES_IDS rather than copies, so writing into
     * a row of one table changes the other too.
     */
    public static final int[][] PHONE_RES_IDS = {
            PAD_RES_IDS[0], PAD_RES_IDS[1], PAD_RES_IDS[2], PAD_RES_IDS[3], PAD_RES_IDS[4], PAD_RES_IDS[5],
            PAD_RES_IDS[6], PAD_RES_IDS[7], PAD_RES_IDS[8], PAD_RES_IDS[9], PAD_RES_IDS[10],
            {R.mipmap.icon_layout_room_operate_extend_click, R.mipmap.icon_layout_room_operate_extend_normal},
    };
    /** The frames of the granted hand-up. */
    public static final int[] VOICE_STATE = {R.mipmap.icon_sound_intensity_2, R.mipmap.icon_sound_intensity_4,
            R.mipmap.icon_sound_intensity_6, R.mipmap.icon_sound_intensity_8};
    /** {checked, normal} text colours. */
    public static final int[] TEXT_COLORS = {0xFF1E7FE0, 0xFF333333};
    /**
     * Rows match in order: a checked view takes TEXT_COLORS[0] (0xFF1E7FE0) and any other state
     * falls to the empty set and takes TEXT_COLORS[1] (0xFF333333), so the two arrays must stay in
     * the same order.
     */
    public static final ColorStateList TEXT_COLOR_STATE_LIST = new ColorStateList(
            new int[][]{{android.R.attr.state_checked}, {}}, TEXT_COLORS);
}
