// Stand-in for the aiworks face engine's FaceInfo: one detected face (box, landmarks, age, gender 1 = female).
package com.aiworks.android.util;

import android.graphics.Rect;

public class FaceInfo {
    public int age;
    public int gender;
    public float[] points;
    private final Rect faceRect;

    public FaceInfo(Rect faceRect, int age, int gender, float[] points) {
        this.faceRect = faceRect;
        this.age = age;
        this.gender = gender;
        this.points = points;
    }

    public Rect getFaceRect() {
        return faceRect;
    }
}
