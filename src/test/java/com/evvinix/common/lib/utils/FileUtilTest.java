/*
 * Builds a zip in the app cache with a folder entry and two files, then unpacks it with
 * FileUtil.unzip into a subfolder of the cache. It checks the returned paths, the copied bytes,
 * and that the text entry parses as three floats.
 */
package com.evvinix.common.lib.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void unzipListsTheUnpackedFilesUnderTheCacheFolder() throws Exception {
        // Cleared so that no context held from an earlier test carries over into this one.
        CommonUtils.appContext = null;
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File zip = new File(cache, "template.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("face/"));
            out.putNextEntry(new ZipEntry("face/face.jpg"));
            out.write(new byte[]{1, 2, 3});
            out.putNextEntry(new ZipEntry("face/key.txt"));
            out.write("[1.5, 2, 3]".getBytes(StandardCharsets.UTF_8));
        }

        // Entries keep their zip paths under cacheDir/Pop/abc, so face/face.jpg lands at dir plus
        // face.jpg; the folder entry itself is not listed.
        String dir = cache + "/Pop/abc/face/";
        assertEquals(Arrays.asList(dir + "face.jpg", dir + "key.txt"),
                FileUtil.unzip(zip.getPath(), "Pop/abc"));
        assertEquals(3, new File(dir + "face.jpg").length());
        // The entry's text [1.5, 2, 3] must give three floats, integers included.
        assertEquals(3, CommonUtils.toFloatArray(FileUtil.readFile(dir + "key.txt")).length);
    }
}
