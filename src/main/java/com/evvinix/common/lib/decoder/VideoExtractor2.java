/*
 * Decodes the first video track behind a file descriptor frame by frame with MediaExtractor and
 * MediaCodec. Each decoded YUV image is copied into an NV21 byte array, converted to RGB through
 * YuvEncodeJni and handed to an IFrameCallback. decode finds the track, reports its size, rotation
 * and duration, and asks the codec for semi-planar output when the codec offers it. It then calls
 * decodeFrames, which configures and starts the codec and pumps input and output until the
 * end-of-stream flag comes out. Afterwards decode releases whichever of the codec and extractor it
 * created. Another thread can set stopRequested to 1 to end either stage early.
 */
package com.evvinix.common.lib.decoder;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.aiworks.yuvUtil.YuvEncodeJni;

import java.io.FileDescriptor;
import java.nio.ByteBuffer;

public class VideoExtractor2 {

    /**
     * Checked once before decoding and once per loop pass; it is volatile so a write from another
     * thread is seen. When the loop sees 1 it returns false without calling onFrameEnd or
     * onFailEnd.
     */
    public volatile int stopRequested = 0;

    /**
     * Optional; when it is null, frames are still decoded and released but are not converted or
     * counted.
     */
    public IFrameCallback frameCallback;

    /**
     * Configures and starts the codec itself, so callers must pass one that is not yet configured.
     * Returns true after the end-of-stream output buffer and false on a stop request. Each loop
     * pass feeds at most one sample and drains at most one output buffer.
     */
    public final boolean decodeFrames(MediaCodec decoder, MediaExtractor extractor, MediaFormat format) {
        // Dequeue timeouts are in microseconds, so each wait lasts at most 10 ms.
        int timeOut = 10000;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int decodeCount = 0;
        boolean endOfStream = false;
        boolean isInput = false;

        // Rotation is optional in the format and stays 0 when absent; width and height here come
        // from the track, while the copy below uses the image's crop rectangle.
        int frameRot = 0;
        if (format.containsKey(MediaFormat.KEY_ROTATION)) {
            frameRot = format.getInteger(MediaFormat.KEY_ROTATION);
        }
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        decoder.configure(format, null, null, 0);
        decoder.start();
        while (!endOfStream) {
            if (stopRequested == 1) {
                return false;
            }
            // Once the end-of-stream input buffer is queued, no more samples are read and the loop
            // only drains output.
            if (!isInput) {
                int sampleSize = -1;
                int inputBufferId = decoder.dequeueInputBuffer(timeOut);
                if (inputBufferId >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(inputBufferId);
                    sampleSize = extractor.readSampleData(buffer, 0);
                    // A negative size means the extractor has no samples left, so an empty buffer
                    // flagged end-of-stream is queued to let the codec flush its remaining frames.
                    if (sampleSize < 0) {
                        decoder.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        isInput = true;
                    } else {
                        // The extractor's sample time becomes the buffer's presentation time and
                        // comes back in info.presentationTimeUs with the matching output.
                        decoder.queueInputBuffer(inputBufferId, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int outputBufferId = decoder.dequeueOutputBuffer(info, timeOut);
            // Negative ids are the try-again and format or buffer change codes; they are skipped
            // and the loop goes around again.
            if (outputBufferId >= 0) {
                // This flag can arrive on a buffer that still carries a frame, which is then
                // delivered below with isEnd true.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    endOfStream = true;
                }
                // An empty buffer, such as one carrying only the end-of-stream flag, has no image
                // to deliver.
                boolean doRender = (info.size != 0) ? true : false;
                if (doRender) {
                    Image image = decoder.getOutputImage(outputBufferId);
                    if (frameCallback != null)
                    {
                        int imageFormat = image.getFormat();
                        boolean supported = imageFormat == ImageFormat.NV21 ||
                                imageFormat == ImageFormat.YUV_420_888 ||
                                imageFormat == ImageFormat.YV12;
                        // Only these three 4:2:0 layouts are copied; any other format throws, and
                        // decode catches that and reports it through onFailEnd.
                        if (supported != true) {
                            throw new RuntimeException("can't convert Image to byte array, format " + image.getFormat());
                        }
                        Rect crop = image.getCropRect();
                        int pixelFormat = image.getFormat();
                        int cropWidth = crop.width();
                        int cropHeight = crop.height();
                        Image.Plane[] planes = image.getPlanes();
                        byte[] rowBuffer = new byte[planes[0].getRowStride()];
                        // All three accepted formats use 12 bits per pixel. Example: a 1280 by 720
                        // crop gives 12 * 1280 * 720 / 8 = 1382400 bytes, of which 921600 are Y
                        // and 230400 each are V and U.
                        byte[] data = new byte[ImageFormat.getBitsPerPixel(pixelFormat) * cropWidth * cropHeight / 8];
                        // Pack the planes as NV21: Y first, then V and U interleaved
                        int offset = 0;
                        int outputStride = 1;
                        int rowStride;
                        // For YUV_420_888, plane 1 is U and plane 2 is V. U goes to odd slots
                        // after the Y block and V to even ones, each in steps of 2, which gives
                        // NV21's V,U order. Example at 1280 by 720: V starts at 921600, U at
                        // 921601, and the last U byte lands at 921601 + 2 * 230399 = 1382399.
                        for (int i = 0; i < planes.length; i++) {
                            switch (i) {
                                case 0:
                                    offset = 0;
                                    outputStride = 1;
                                    break;
                                case 1:
                                    offset = cropWidth * cropHeight + 1;
                                    outputStride = 2;
                                    break;
                                case 2:
                                    offset = cropWidth * cropHeight;
                                    outputStride = 2;
                                    break;
                            }
                            ByteBuffer planeBuffer = planes[i].getBuffer();
                            rowStride = planes[i].getRowStride();
                            int pixelStride = planes[i].getPixelStride();
                            // Chroma planes are subsampled by 2 in both directions, so their
                            // width, height and crop origin are halved.
                            int shift = (i == 0) ? 0 : 1;
                            int w = cropWidth >> shift;
                            int h = cropHeight >> shift;
                            // Moves to the crop's top-left sample: whole rows of rowStride bytes
                            // down, then pixelStride bytes per column across.
                            planeBuffer.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
                            for (int row = 0; row < h; row++) {
                                int length;
                                // Tightly packed luma rows are copied in one bulk get; every other
                                // row is read into rowBuffer and sampled every pixelStride bytes
                                // into every outputStride-th slot.
                                if (pixelStride == 1 && outputStride == 1) {
                                    length = w;
                                    planeBuffer.get(data, offset, length);
                                    offset += length;
                                } else {
                                    // Reads only up to the last needed sample rather than a full
                                    // stride, so the final row never runs past the buffer's end.
                                    // Example: w 640 with pixelStride 2 reads 1279 bytes.
                                    length = (w - 1) * pixelStride + 1;
                                    planeBuffer.get(rowBuffer, 0, length);
                                    for (int col = 0; col < w; col++) {
                                        data[offset] = rowBuffer[col * pixelStride];
                                        offset += outputStride;
                                    }
                                }
                                // Skips the padding to the next row's start; the last row skips
                                // this step because the buffer may end right after its data.
                                if (row < h - 1) {
                                    planeBuffer.position(planeBuffer.position() + rowStride - length);
                                }
                            }
                        }

                        // Passes the NV21 bytes together with the track's width, height and
                        // rotation to the native converter.
                        byte[] rgb = YuvEncodeJni.getInstance().Yuv2Rgb(data, ImageFormat.NV21, width, height, frameRot);
                        // Frame indices start at 1 and count only delivered frames; the timestamp
                        // is converted from microseconds to milliseconds.
                        frameCallback.onFrame(++decodeCount, rgb, info.presentationTimeUs / 1000, endOfStream);
                    }
                    // The Image is closed first, and then its buffer goes back to the codec so
                    // that decoding can continue.
                    image.close();
                    decoder.releaseOutputBuffer(outputBufferId, true);
                }
            }
        }
        // Reached only on a normal end of stream, after the last onFrame call.
        if (frameCallback != null)
        {
            frameCallback.onFrameEnd(decodeCount);
        }
        return true;
    }


    /**
     * Synchronized, so one instance runs one decode at a time, and any Exception is reported
     * through onFailEnd rather than thrown. On success the callbacks come in the order
     * onVideoInfo, any number of onFrame calls, then onFrameEnd.
     */
    public synchronized  void decode(FileDescriptor fd) {
        // Clears any stop left over from an earlier run; a stop request made before this line is
        // lost.
        stopRequested = 0;
        MediaExtractor extractor = null;
        MediaCodec decoder = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(fd);
            int trackIndex = -1;
            int trackCount = extractor.getTrackCount();
            // Takes the first track whose MIME type starts with video/ and ignores all others.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    trackIndex = i;
                    break;
                }
            }
            // A missing video track throws here, and the catch below turns that into onFailEnd.
            if (trackIndex < 0) {
                throw new RuntimeException("No video track found in " + fd);
            }
            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            int rot = 0;
            if (format.containsKey(MediaFormat.KEY_ROTATION))
            {
                rot = format.getInteger(MediaFormat.KEY_ROTATION);
            }
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            // KEY_DURATION is in microseconds, so the callback receives milliseconds.
            long duration = format.getLong(MediaFormat.KEY_DURATION);
            if (frameCallback != null)
            {
                frameCallback.onVideoInfo(width, height, rot, duration / 1000);
            }
            String mime = format.getString(MediaFormat.KEY_MIME);
            // The decoder is chosen by the track's MIME type, and its capability list decides the
            // color format request below.
            decoder = MediaCodec.createDecoderByType(mime);
            MediaCodecInfo codecInfo = decoder.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mime);
            int[] colorFormats = capabilities.colorFormats;
            boolean isSemiPlanarSupported = false;
            for (int i : colorFormats) {
                if (i == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    isSemiPlanarSupported = true;
                    break;
                }
            }
            // The semi-planar format is only a request written into the format; in either branch
            // the frames are read through getOutputImage, and the plane copy handles whatever
            // layout comes out.
            if (isSemiPlanarSupported) {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                Log.i("VideoToFrames", "set decode color format to type " + MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            } else {
                Log.i("VideoToFrames", "unable to set decode color format, color format type " + MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar + " not supported");
            }
            // Returns early if a stop arrived during setup; finally still releases everything, and
            // no end callback fires.
            if (stopRequested != 0) {
                return;
            }
            decodeFrames(decoder, extractor, format);
            decoder.stop();
        } catch (Exception exc) {
            // Any Exception from setup or decoding, including an unsupported image format, ends
            // here in onFailEnd.
            exc.printStackTrace();
            if (frameCallback != null)
            {
                frameCallback.onFailEnd();
            }
        } finally {
            // stop is wrapped so that an exception from it cannot skip release.
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                decoder.release();
            }
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Called on the thread that runs decode. onVideoInfo gets the duration in milliseconds.
     * onFrame gets a 1-based index, the converted RGB bytes and a millisecond timestamp.
     * onFrameEnd gets the delivered count.
     */
    public interface IFrameCallback
    {
        void onVideoInfo(int width, int height, int rot, long duration);
        void onFrame(int frameIndex, byte[] data, long presentTime, boolean isEnd);
        void onFrameEnd(int frameCount);
        void onFailEnd();
    }
}
