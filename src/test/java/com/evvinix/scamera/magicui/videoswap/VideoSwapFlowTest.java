/*
 * Covers the video face-swap flow in four tests. The first goes from CameraActivity to
 * ImageFragmentActivity's video tab. It taps templates whose downloads fail, then one that
 * succeeds, and checks the VIDEO_SWAP intent carrying the unzipped video. The second drives
 * VideoSwapFaceActivity2 through face picking, a failed and a good composition, a discard, and
 * saving to the gallery. The last two run VideoSwapFaceActivity over a sample video.
 * installSampleVideo registers that video with Robolectric's media extractor and a fake H.264
 * decoder, and ImageCodecShadow turns the decoder's buffers into YUV images.
 */
package com.evvinix.scamera.magicui.videoswap;

import static com.evvinix.camera.magic.TestSupport.await;
import static com.evvinix.camera.magic.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.evvinix.camera.magic.TestSupport;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.scamera.magicui.CameraActivity;
import com.evvinix.scamera.magicui.ResultPreViewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoSwapFlowTest.ImageCodecShadow.class)
public class VideoSwapFlowTest {

    @Rule
    public TestSupport support = new TestSupport();

    @Before
    public void setUp() {
        TestSupport.grantCamera();
    }

    @Test
    public void aTappedVideoTemplateIsDownloadedUnzippedAndHandedToTheSwapScreen() throws Exception {
        // Face type 1 on the home feed.
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("is_video", true)
                .putExtra("title", "AI视频换脸").putExtra("faceId", "ai_change_face").putExtra("type", 1);
        // With is_video set, the camera screen starts ImageFragmentActivity for a result instead
        // of opening the camera.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, entry).setup().get();
        Intent next = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(ImageFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ai_change_face", next.getStringExtra("faceId"));
        ImageFragmentActivity activity = Robolectric.buildActivity(ImageFragmentActivity.class, next).setup().get();
        VideoTabFragment tab = (VideoTabFragment) activity.videoTabFragment;
        // The tab builds three category fragments once its data arrives, and the first one holds
        // the hot templates.
        await(() -> tab.fragments.size() == 3);
        VideoTemplateFragment hot = (VideoTemplateFragment) tab.fragments.get(0);
        await(() -> hot.templateList.size() == 2 && hot.recyclerView.getChildCount() == 2);
        List<String> ids = new ArrayList<>();
        for (TemplateBean bean : hot.templateList) {
            ids.add(bean.getId());
        }
        assertEquals("[video_hot_1, video_hot_2]", ids.toString());

        // A failed download, and one of a file the server lacks (no video), leave the row to be tapped again.
        TemplateBean second = hot.templateList.get(1);
        // Each URL is set on the second row before it is tapped. The loop waits until the download
        // flag is no longer 1 and the fragment has stopped processing, so the next tap is
        // accepted.
        for (String url : new String[]{"http://127.0.0.1:1/video_hot_2.zip", support.server.baseUrl() + "/files/video/video_hot_2"}) {
            second.setUrl(url);
            hot.recyclerView.getChildAt(1).performClick();
            await(() -> second.getDownloadFlag() != 1 && !hot.processing);
        }

        // The first row keeps its server URL, so this download succeeds and leads to the swap
        // screen.
        hot.recyclerView.getChildAt(0).performClick();

        ShadowActivity shadow = shadowOf(activity);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals("camera.intent.swap.VIDEO_SWAP", intent.getAction());
        // The fragment starts the swap screen with request code 6000 and passes costType 0 and the
        // faceId along.
        assertEquals(6000, started.requestCode);
        assertEquals("ai_change_face", intent.getStringExtra("faceId"));
        assertEquals(0, intent.getIntExtra("costType", -1));
        File video = new File(intent.getStringExtra("url"));
        // url points at the video unzipped from the template, named after the template id.
        assertEquals("video_hot_1.mp4", video.getName());
        assertTrue(video.length() > 0);
    }

    /**
     * Builds the picker's result: a single path under selectItems, which is the form the swap
     * screens read.
     */
    public static Intent picked(String path) {
        return new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Collections.singletonList(path)));
    }

    @Test
    public void thePickedFaceIsComposedIntoTheTemplateAndTheResultSaved() throws Exception {
        File template = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video_hot_1.mp4");
        // The sample video from the stubs folder is copied into the cache as the template this
        // screen plays.
        Files.copy(new File("stubs/content/files/sample.mp4").toPath(), template.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent("camera.intent.swap.VIDEO_SWAP").putExtra("url", template.getPath())
                .putExtra("faceId", "ai_change_face").putExtra("costType", 0);
        VideoSwapFaceActivity2 activity = Robolectric.buildActivity(VideoSwapFaceActivity2.class, intent).setup().get();
        // The player is given the template path straight from the url extra.
        assertEquals(template.getPath(), activity.videoPlayer.jzDataSource.getCurrentUrl().toString());

        activity.selectImgText.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 2 is the picker launch, and each receiveResult below answers it.
        assertEquals(2, pick.requestCode);
        // The blank picture is rejected with a toast.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(photo("blank.png", 80, 80, false).getPath()));
        assertEquals("换脸失败，请选择清晰的人物照片！", ShadowToast.getTextOfLatestToast());
        // A failed compose shows the select prompt again.
        File away = new File(template.getPath() + ".away");
        // Moving the template away makes the next pick fail during composition, after the face
        // itself has been accepted.
        assertTrue(template.renameTo(away));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(photo("face.png", 80, 80, true).getPath()));
        await(() -> activity.selectImgText.getVisibility() == View.VISIBLE);
        // The template is put back so that the following pick can compose.
        assertTrue(away.renameTo(template));

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(photo("face.png", 80, 80, true).getPath()));
        // composeState 1 marks a finished composition: the result then plays in the player and the
        // save layout shows.
        await(() -> activity.composeState == 1);
        assertEquals(View.VISIBLE, activity.saveLayout.getVisibility());
        assertEquals(activity.resultVideoPath, activity.videoPlayer.jzDataSource.getCurrentUrl().toString());
        assertEquals(template.length(), new File(activity.resultVideoPath).length());
        // Discarding the result to pick another face opens the picker.
        activity.selectImgText.performClick();
        // Confirming the dialog discards the result: composeState returns to -1, the save layout
        // hides, and the picker starts again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(-1, activity.composeState);
        assertEquals(View.GONE, activity.saveLayout.getVisibility());
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(photo("face.png", 80, 80, true).getPath()));
        await(() -> activity.composeState == 1);

        activity.saveButton.performClick();
        // composeState 2 marks the saved state, and idling the looper runs the remaining
        // main-thread work before the toast is read.
        await(() -> activity.composeState == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.resultVideoPath.endsWith(".mp4") && new File(activity.resultVideoPath).exists());
        ContentValues gallery = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(new File(activity.resultVideoPath).getName(), gallery.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // The gallery row carries the result's file name and the video/mp4 type.
        assertEquals("video/mp4", gallery.getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    /** The decoder's NV12 output buffers as YUV_420_888 images of 64x64. */
    @Implements(MediaCodec.class)
    public static class ImageCodecShadow extends ShadowMediaCodec {
        @RealObject
        public MediaCodec codec;

        /**
         * Wraps the buffer that getOutputBuffer returns for the same index, so the image planes
         * expose exactly what the decoder wrote.
         */
        @Implementation
        protected Image getOutputImage(int index) {
            ByteBuffer nv12 = codec.getOutputBuffer(index);
            return new Image() {
                { mIsImageValid = true; }
                public int getFormat() { return ImageFormat.YUV_420_888; }
                public int getWidth() { return 64; }
                public int getHeight() { return 64; }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public void close() { }
                public Plane[] getPlanes() {
                    // The NV12 layout for 64x64 is a Y plane at offset 0 with pixel stride 1, then
                    // interleaved chroma from 4096 (64*64): U at 4096 and V at 4097, both with
                    // pixel stride 2.
                    return new Plane[]{plane(0, 1), plane(64 * 64, 2), plane(64 * 64 + 1, 2)};
                }
                Plane plane(int offset, int pixelStride) {
                    // duplicate leaves the shared buffer's position untouched, and slice makes
                    // each plane start at index 0 of its own view.
                    ByteBuffer buffer = ((ByteBuffer) nv12.duplicate().position(offset)).slice();
                    return new Plane() {
                        public int getRowStride() { return 64; }
                        public int getPixelStride() { return pixelStride; }
                        public ByteBuffer getBuffer() { return buffer; }
                    };
                }
            };
        }
    }

    /**
     * The media framework here parses no files: the sample video's tracks (64x64 H.264 of 1 s,
     * 8 kHz mono AAC) are given to the extractor, and an H.264 decoder giving grey frames is
     * installed.
     */
    public static void installSampleVideo(File video) throws Exception {
        // The file's bytes become the track's sample data for the extractor.
        byte[] bytes = Files.readAllBytes(video.toPath());
        // Data sources opened from a file descriptor are mapped back to the video's path, so they
        // match the track registered below.
        DataSource.setFileDescriptorTransform((fd, offset) -> video.getPath());
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 64, 64);
        // The duration is 1000000 microseconds, which the activity reports as 1000 ms.
        format.setLong(MediaFormat.KEY_DURATION, 1000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, bytes);
        // A decoder-only capability for video/avc with semi-planar YUV 4:2:0 output is registered,
        // so a codec lookup finds sample.avc.decoder.
        MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(false)
                .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("sample.avc.decoder").setCapabilities(caps).build());
        // Input buffers hold 4096 bytes and output buffers 64*64*3/2 = 6144 bytes, exactly one
        // NV12 frame, which the lambda fills completely.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 64 * 64 * 3 / 2, (in, out) -> {
            while (out.hasRemaining()) {
                out.put((byte) 128);
            }
        }));
    }

    @Test
    public void theRealTimeSwapDecodesTheVideoAndOpensTheResultOnItsMessage() throws Exception {
        File template = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video_hot_1.mp4");
        Files.copy(new File("stubs/content/files/sample.mp4").toPath(), template.toPath(), StandardCopyOption.REPLACE_EXISTING);
        installSampleVideo(template);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);
        // An audio track is added to the same data source, so the activity finds audio next to the
        // video and writes it to outputPath.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(template.getPath()), audio, new byte[64]);
        Intent intent = new Intent().putExtra("url", template.getPath()).putExtra("faceId", "ai_change_face");
        ActivityController<VideoSwapFaceActivity> controller = Robolectric.buildActivity(VideoSwapFaceActivity.class, intent).setup();
        VideoSwapFaceActivity activity = controller.get();
        VideoRenderer renderer = activity.renderer;
        // Without a face only the first frame is decoded, as the preview.
        await(() -> renderer.videoWidth == 64 && renderer.frameData != null);
        assertEquals(1000, activity.duration);
        // The preview frame holds 64*64*3 = 12288 bytes, three per pixel, not the 6144-byte NV12
        // buffer.
        assertEquals(64 * 64 * 3, renderer.frameData.length);
        // outputPath fills with data before any face is picked.
        await(() -> new File(activity.outputPath).length() > 0);

        activity.selectImageView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(photo("face.png", 80, 80, true).getPath()));
        // After a face is picked, decoding runs to the end: frameEnded becomes true and the
        // renderer has asked for encoding.
        await(renderer.frameEnded::get);
        assertTrue(renderer.encodeRequested);

        // The renderer's GL thread sends the swapped file as message 1001.
        HandlerManager.getInstance().handler.obtainMessage(1001, "/result.mp4").sendToTarget();
        // Idling runs message 1001. The activity then starts ResultPreViewActivity with the
        // swapped path, the original path and type 1, and finishes itself.
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultPreViewActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("/result.mp4", result.getStringExtra("url"));
        assertEquals(template.getPath(), result.getStringExtra("oriPath"));
        assertEquals(1, result.getIntExtra("type", 0));
        assertTrue(activity.isFinishing());
        // Closing the screen ends its decoding thread.
        controller.destroy();
        // join waits up to 2 s for the thread to stop after destroy, so the isAlive check is not
        // racing the shutdown.
        activity.handlerThread.join(2000);
        assertFalse(activity.handlerThread.isAlive());
    }

    @Test
    public void theRealTimeSwapTakesAVideoWithAnUpperCaseExtension() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.MP4");
        Files.copy(new File("stubs/content/files/sample.mp4").toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        installSampleVideo(video);
        Intent intent = new Intent().putExtra("url", video.getPath());
        VideoSwapFaceActivity activity = Robolectric.buildActivity(VideoSwapFaceActivity.class, intent).setup().get();
        // The upper-case .MP4 extension is still replaced, giving clip.aac beside the video.
        assertTrue(activity.outputPath.endsWith("/clip.aac"));
    }
}
