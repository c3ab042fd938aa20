/*
 * Renders the camera preview on demand. onSurfaceCreated makes an external OES texture, wraps it
 * in a SurfaceTexture and hands that to Camera2Proxy. onSurfaceChanged sets the viewport and
 * reopens the camera at the view's size. Each camera frame calls requestRender, and onDrawFrame
 * latches that frame and draws it with the SurfaceTexture's transform. Pausing releases the
 * camera.
 */
package com.evvinix.scamera.glsurfaceview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.evvinix.scamera.camera.Camera2Proxy;
import com.evvinix.scamera.grafika.my.HWRecorderWrapper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the Camera2 preview: the camera draws into a SurfaceTexture of an external texture that
 * this view draws on each new frame.
 */
public class Camera2GLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {
    public Camera2Proxy cameraHelper;
    public int textureId;
    public SurfaceTexture surfaceTexture;
    public HWRecorderWrapper.TextureProgram program;
    public final float[] texMatrix = new float[16];

    public Camera2GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraHelper = new Camera2Proxy(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Only requestRender from onFrameAvailable triggers a draw, so the view redraws only when
        // the camera delivers a frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public Camera2Proxy getCameraProxy() {
        return cameraHelper;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        surfaceTexture = new SurfaceTexture(textureId);
        // requestRender may be called from any thread, so the thread this listener runs on does
        // not matter.
        surfaceTexture.setOnFrameAvailableListener(this);
        program = new HWRecorderWrapper.TextureProgram(true);
        // This must happen before onSurfaceChanged calls setPreviewSize, because startSession
        // returns early when there is no texture.
        cameraHelper.setPreviewSurface(surfaceTexture);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        cameraHelper.setPreviewSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // This has to run on the GL thread whose context owns textureId; it latches the newest
        // camera frame into the texture.
        surfaceTexture.updateTexImage();
        // The transform adjusts texture coordinates to the camera buffer's layout and is passed as
        // uTexMatrix.
        surfaceTexture.getTransformMatrix(texMatrix);
        program.draw(textureId, texMatrix);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reopening happens only through setPreviewSize, which onSurfaceChanged calls.
        cameraHelper.releaseCamera();
    }
}
