/*
 * Checks AdSlots.getSlotId's table from scene key to slot id. Five scene keys map to their own
 * slots. ai_change_face, an unknown key and null all return the face-video slot.
 */
package com.evvinix.common.lib.ad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdSlotsTest {

    @Test
    public void scenesMapToTheirSlotsAndUnknownScenesFallBackToTheFaceVideoSlot() {
        assertEquals("camera_zhengjian_fsv", AdSlots.getSlotId("id_photo"));
        assertEquals("camera_beijing_fsv", AdSlots.getSlotId("change_bg"));
        assertEquals("camera_dongwu_fsv", AdSlots.getSlotId("animal_face"));
        assertEquals("camera_tiezhi_fsv", AdSlots.getSlotId("decals"));
        assertEquals("camera_nianling_fsv", AdSlots.getSlotId("age_guess"));
        assertEquals("camera_face_video_fsv", AdSlots.getSlotId("ai_change_face"));
        assertEquals("camera_face_video_fsv", AdSlots.getSlotId("no_such_scene"));
        // A null scene must not throw; it falls back to the same default as an unknown key.
        assertEquals("camera_face_video_fsv", AdSlots.getSlotId(null));
    }
}
