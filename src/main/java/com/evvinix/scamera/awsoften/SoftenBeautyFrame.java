/*
 * Holds one AwSoftenBeautyApi engine handle made for a fixed width and height, plus two direct
 * RGBA buffers of width*height*4 bytes for input and output and the latest face data. The
 * constructor allocates everything, and the public fields are shared with whatever code drives the
 * engine.
 */
package com.evvinix.scamera.awsoften;

import com.aiworks.android.AwSoftenBeautyApi;
import com.aiworks.android.util.FaceInfo;

import java.nio.ByteBuffer;

/**
 * One beauty engine instance for RGBA frames of a fixed size, its input and output buffers and the
 * latest face. Users of the handle or buffers hold this object's lock.
 */
public class SoftenBeautyFrame {
    /**
     * Room for the landmarks of one face, as x,y pairs.
     */
    public static final int MAX_POINTS = 106;

    public final int width, height;
    /**
     * -1 once released.
     */
    public int handle;
    public ByteBuffer inputBuffer;
    public ByteBuffer outputBuffer;
    public volatile boolean hasFace;
    public FaceInfo faceInfo;
    public float[] landmarks = new float[MAX_POINTS * 2];

    public SoftenBeautyFrame(int width, int height) {
        this.width = width;
        this.height = height;
        handle = AwSoftenBeautyApi.init(width, height);
        // Four bytes per RGBA pixel, so a 1280x720 frame needs 3,686,400 bytes in each buffer.
        inputBuffer = ByteBuffer.allocateDirect(width * height * 4);
        outputBuffer = ByteBuffer.allocateDirect(width * height * 4);
    }
}
