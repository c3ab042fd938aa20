/*
 * Maps a feature scene name to its full-screen video ad slot id through a chain of exact,
 * case-sensitive string comparisons. A null or unrecognised scene gets the face-video slot, the
 * same one that ai_change_face maps to.
 */
package com.evvinix.common.lib.ad;

import com.evvinix.common.lib.Constant;

public class AdSlots implements Constant {

    public static String getSlotId(String scene) {
        // unknown scenes fall back to the face video slot
        String slotId = "camera_face_video_fsv";
        // equals is called on the literal, so a null scene does not throw and reaches the final
        // else.
        if ("id_photo".equals(scene)) {
            slotId = "camera_zhengjian_fsv";
        } else if ("change_hairstyle".equals(scene)) {
            slotId = "camera_faxing_fsv";
        } else if ("change_costumes".equals(scene)) {
            slotId = "camera_huanzhuang_fsv";
        } else if ("change_bg".equals(scene)) {
            slotId = "camera_beijing_fsv";
        } else if ("exotic_costumes".equals(scene)) {
            slotId = "camera_yiguo_fsv";
        } else if ("ai_change_face".equals(scene)) {
            slotId = "camera_face_video_fsv";
        } else if ("decals".equals(scene)) {
            slotId = "camera_tiezhi_fsv";
        } else if ("animal_face".equals(scene)) {
            slotId = "camera_dongwu_fsv";
        } else if ("age_guess".equals(scene)) {
            slotId = "camera_nianling_fsv";
        } else if ("time_leap".equals(scene)) {
            slotId = "camera_shikong_fsv";
        } else {
            slotId = "camera_face_video_fsv";
        }

        return slotId;
    }
}
