/*
 * Static lookup tables for the drawing chooser and the voice-level icons. Most are fixed, but the
 * contents of PEN_SIZES are overwritten by init with device-scaled values, so init has to run
 * before pen sizes are read. Until then, readers get the defaults in pixels.
 */
package com.sc.lk.room.view;

import android.content.Context;

import com.sc.lk.education.App;
import com.sc.lk.education.R;
import com.sc.lk.education.utils.ScreenUtils;

public class ResourceConstants {
    /**
     * 声音强度各级的资源id
     */
    static final int[] CAMERA_VIEW_RES_IDS = {R.mipmap.icon_sound_intensity_1, R.mipmap.icon_sound_intensity_2,
            R.mipmap.icon_sound_intensity_3, R.mipmap.icon_sound_intensity_4, R.mipmap.icon_sound_intensity_5,
            R.mipmap.icon_sound_intensity_6, R.mipmap.icon_sound_intensity_7, R.mipmap.icon_sound_intensity_8,};

    /**
     * 画笔大小（单位：px），在init中按设备类型重新设置
     */
    public static final int PEN_SIZES[] = {10, 14, 21, 28};
    /**
     * 文字大小（单位：px）
     */
    public static final int TEXT_SIZES[] = {24, 36, 48, 54};
    /**
     * PenChooserView画笔size可选图片
     */
    static final int[] COLOR_SIZE_CHOOSE_PEN_BACKGROUND_RES_IDS = {R.drawable.selector_room_pen_size_one,
            R.drawable.selector_room_pen_size_two, R.drawable.selector_room_pen_size_three,
            R.drawable.selector_room_pen_size_four};
    /**
     * 画笔size选项的控件id
     */
    static final int[] COLOR_SIZE_CHOOSE_SIZE_IDS = {R.id.penSizeOne, R.id.penSizeTwo, R.id.penSizeThree,
            R.id.penSizeFour};
    /**
     * 画笔颜色选项的控件id
     */
    static final int[] COLOR_SIZE_CHOOSE_COLOR_IDS = {R.id.penColorWhite, R.id.penColorGray, R.id.penColorGrayDark,
            R.id.penColorBlack, R.id.penColorRed, R.id.penColorOrange, R.id.penColorYellow, R.id.penColorGreen,
            R.id.penColorBlueLight, R.id.penColorBlue, R.id.penColorViolet, R.id.penColorPink};

    /**
     * PenChooserView画笔颜色可选颜色
     */
    public static final int[] COLOR_SIZE_CHOOSE_COLORS = {
            0xFFFFFFFF, 0xFF585A5F, 0xFF708090, 0xFF000000,// 白灰灰黑
            0xFFFD2C0A, 0xFFFF6E00, 0xFFFFD400, 0xFF98CD46,// 红橙黄绿
            0xFF00D7D1, 0xFF0097F0, 0xFF8B6DC2, 0xFFFF9B9E// 浅蓝蓝紫粉
    };

    /**
     * 初始化画笔大小
     */
    public static void init(Context context) {
        // Pads get twice the phone's dp widths, 2, 4, 6 and 8 dp against 1, 2, 3 and 4 dp, each
        // turned into pixels for the current screen.
        if (App.isPad(context)) {
            PEN_SIZES[0] = ScreenUtils.dip2px(context, 2.f);
            PEN_SIZES[1] = ScreenUtils.dip2px(context, 4.f);
            PEN_SIZES[2] = ScreenUtils.dip2px(context, 6.f);
            PEN_SIZES[3] = ScreenUtils.dip2px(context, 8.f);
        } else {
            PEN_SIZES[0] = ScreenUtils.dip2px(context, 1.f);
            PEN_SIZES[1] = ScreenUtils.dip2px(context, 2.f);
            PEN_SIZES[2] = ScreenUtils.dip2px(context, 3.f);
            PEN_SIZES[3] = ScreenUtils.dip2px(context, 4.f);
        }
    }
}
