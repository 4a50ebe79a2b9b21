/*
 * Robolectric tests of two GlobalParams helpers. The size formatter is checked at each unit step.
 * copyFile is checked for numbering a taken target name, reusing an empty target, removing the
 * source when the last argument is true, and keeping the source when the read fails.
 */
package com.mimevex.dv2.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlobalParamsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sizeTextPicksTheLargestUnit() {
        assertEquals("0B", GlobalParams.fileSizeLongToString(0));
        assertEquals("500B", GlobalParams.fileSizeLongToString(500));
        // Units are binary: 1536 = 1.5 × 1024, 2359296 = 2.25 × 1024², and 3 << 30 = 3 × 1024³;
        // the G case shows that one decimal is kept even for a whole number.
        assertEquals("1.5K", GlobalParams.fileSizeLongToString(1536));
        assertEquals("2.25M", GlobalParams.fileSizeLongToString(2359296));
        assertEquals("3.0G", GlobalParams.fileSizeLongToString(3L << 30));
    }

    @Test
    public void copyNumbersTheNameWhenTheTargetIsTaken() throws Exception {
        File src = tmp.newFile("a.jpg");
        Files.write(src.toPath(), new byte[]{1, 2, 3});
        String dst = tmp.getRoot() + "/out/a.jpg";
        assertTrue(GlobalParams.copyFile(src.getPath(), dst, false));
        // The first call writes a.jpg, the second a(1).jpg and the third a(2).jpg, which is read
        // back below.
        assertTrue(GlobalParams.copyFile(src.getPath(), dst, false));
        assertTrue(GlobalParams.copyFile(src.getPath(), dst, false));
        File out = new File(tmp.getRoot(), "out");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(out, "a(2).jpg").toPath()));
        // an empty target is reused, a missing source copies nothing
        File empty = new File(out, "b.jpg");
        empty.createNewFile();
        assertTrue(GlobalParams.copyFile(src.getPath(), empty.getPath(), true));
        assertEquals(3, empty.length());
        assertFalse(src.exists());
        assertFalse(GlobalParams.copyFile(src.getPath(), dst, false));
        // The four files are a.jpg, a(1).jpg, a(2).jpg and b.jpg, so the failed copy created
        // nothing.
        assertEquals(4, out.list().length);
        // a source that cannot be read (here a folder) is kept when the copy fails
        File unreadable = tmp.newFolder("c.jpg");
        assertFalse(GlobalParams.copyFile(unreadable.getPath(), new File(out, "c.jpg").getPath(), true));
        assertTrue(unreadable.exists());
    }
}
