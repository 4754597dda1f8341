/*
 * Exercises the file connection mirror against a real temporary directory. startService loads the
 * shipped concept_config.xml, points system.storage_root at a fresh temp folder and starts one
 * FCService that every test shares; stopService stops it after the class. FCConnectionMirror calls
 * take a root such as "c:/" plus an int handle returned by open. Each test checks results both
 * through the mirror and directly on the host files under the instance folder, where root c:/ is
 * folder c. Because the instance is shared, tests use distinct file names. The last test reads
 * root access rules from inline XML without the service.
 */
package com.nokia.phone.sdk.concept.mirrors.fca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.fca.FolderCopy;
import com.nokia.phone.sdk.concept.fca.RootType;
import com.nokia.phone.sdk.concept.fca.config.xml.XMLreader;
import com.nokia.phone.sdk.concept.util.config.Configuration;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;
import com.nokia.phone.sdk.concept.util.xml.XMLParser;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FCConnectionMirrorTest {

    /**
     * Static so that the BeforeClass and AfterClass methods start and stop the same service
     * object.
     */
    private static final FCService service = new FCService();
    private static File instance;

    @BeforeClass
    public static void startService() throws Exception {
        File home = new File("src/main/home");
        Configuration config = new Configuration(new FileInputStream(new File(home, "bin/concept_config.xml")));
        // The exec home is set to the same folder the configuration file was read from.
        config.setExecHomeDir(home.getPath());
        SimulatorBase.setConfiguration(config);
        instance = Files.createTempDirectory("fca").toFile();
        // Set before startService, so the roots it prepares land in this temp folder, as the
        // host-file checks below expect.
        System.setProperty("system.storage_root", instance.getPath());
        service.startService();
    }

    @AfterClass
    public static void stopService() {
        service.stopService();
    }

    @Test
    public void configuredRootsAreListedAndCopiedIntoTheInstance() {
        assertEquals(Arrays.asList("c:/", "e:/"), sorted(FCConfigMirror.listRoots()));
        assertTrue(FCConfigMirror.removeableRoots());
        assertTrue(Arrays.asList(FCConfigMirror.getSystemProperties()).contains("fileconn.dir.photos"));
        // c/Images existing on the host shows that the root's default contents were copied into
        // the instance.
        assertTrue(new File(instance, "c/Images").isDirectory());
    }

    @Test
    public void filesAreWrittenReadTruncatedRenamedAndDeleted() throws IOException {
        int h = FCConnectionMirror.open("c:/", "notes.txt", 3, true);
        // A fresh handle can name a path that does not exist yet; create then makes the empty
        // file.
        assertFalse(FCConnectionMirror.exists("c:/", h));
        assertTrue(FCConnectionMirror.create("c:/", h));
        byte[] text = "hello file".getBytes();
        assertEquals(text.length, FCConnectionMirror.writeBytes("c:/", h, text, 0, text.length));
        FCConnectionMirror.flush("c:/", h);
        assertEquals(text.length, FCConnectionMirror.fileSize("c:/", h));
        assertArrayEquals(text, FCConnectionMirror.readBytes("c:/", h, new byte[5], 0, 5));
        FCConnectionMirror.setWritable("c:/", h, false);
        assertFalse(FCConnectionMirror.canWrite("c:/", h));
        FCConnectionMirror.setWritable("c:/", h, true);
        // Checks the host file itself, so the permission change must reach the disk and not only
        // the mirror's answer.
        assertTrue(Files.getPosixFilePermissions(new File(instance, "c/notes.txt").toPath()).contains(PosixFilePermission.OWNER_WRITE));
        // Truncating the 10-byte text to 4 leaves "hell", which fileSize must report.
        FCConnectionMirror.truncate("c:/", h, 4);
        assertEquals(4, FCConnectionMirror.fileSize("c:/", h));
        FCConnectionMirror.rename("c:/", h, "memo.txt");
        assertTrue(new File(instance, "c/memo.txt").isFile());
        // The handle still follows the file after rename, so delete removes memo.txt.
        assertTrue(FCConnectionMirror.delete("c:/", h));
        assertFalse(new File(instance, "c/memo.txt").exists());
        FCConnectionMirror.close("c:/", h);
        try {
            // After close the handle is no longer valid, and any call on it must throw
            // IOException.
            FCConnectionMirror.exists("c:/", h);
            fail("handle used after close");
        } catch (IOException expected) {
        }
    }

    @Test
    public void fileOpenedWithATrailingSeparatorIsThatFile() throws IOException {
        int h = FCConnectionMirror.open("c:/", "tail.txt", 3, true);
        assertTrue(FCConnectionMirror.create("c:/", h));
        FCConnectionMirror.close("c:/", h);
        // Opening with a trailing slash must resolve to the existing file, not to a folder of the
        // same name.
        int t = FCConnectionMirror.open("c:/", "tail.txt/", 3, true);
        assertTrue(FCConnectionMirror.exists("c:/", t));
        assertTrue(FCConnectionMirror.delete("c:/", t));
        FCConnectionMirror.close("c:/", t);
    }

    @Test
    public void foldersAreMadeAndListedWithFilters() throws IOException {
        // The trailing slash marks a folder path, which mkdir then creates under e.
        int dir = FCConnectionMirror.open("e:/", "docs/", 3, true);
        assertTrue(FCConnectionMirror.mkdir("e:/", dir));
        assertTrue(FCConnectionMirror.isDirectory("e:/", dir));
        for (String name : new String[] { "docs/a.txt", "docs/b.png" }) {
            int h = FCConnectionMirror.open("e:/", name, 3, true);
            FCConnectionMirror.create("e:/", h);
            FCConnectionMirror.close("e:/", h);
        }
        // list gives names relative to the folder in no assumed order, hence the sorting.
        assertEquals(Arrays.asList("a.txt", "b.png"), sorted(FCConnectionMirror.list("e:/", dir)));
        // Only names matching *.png pass the filter, so a.txt is left out.
        assertEquals(Arrays.asList("b.png"), sorted(FCConnectionMirror.filteredlist("e:/", dir, "*.png", false)));
        try {
            // A folder that still holds files cannot be deleted, and the mirror reports that as
            // IOException.
            FCConnectionMirror.delete("e:/", dir);
            fail("delete of a folder that holds files");
        } catch (IOException expected) {
        }
        FCConnectionMirror.close("e:/", dir);
    }

    @Test
    public void rootWithoutADefaultFolderIsCreatedEmpty() throws IOException {
        File root = new File(instance, "f");
        FolderCopy.createRoot(root.getPath());
        // no-default is a folder the test never creates, so copy has nothing to bring and the new
        // root must stay empty.
        FolderCopy.copy(new File(instance, "no-default").getPath(), root.getPath());
        assertEquals(0, root.list().length);
    }

    @Test
    public void failuresComeBackAsIOException() {
        try {
            // z:/ is not among the configured roots, so open fails with IOException instead of
            // returning a handle.
            FCConnectionMirror.open("z:/", "x", 1, false);
            fail("unknown root");
        } catch (IOException expected) {
        }
    }

    @Test
    public void rootWithoutAccessIsReadWithTheOthers() {
        // C:/ has no access attribute while E:/ has "rw"; both must still be read, in document
        // order.
        XMLElement fca = new XMLParser().parseBytes(("<fca><roots>"
                + "<root name=\"C:/\" status=\"mounted\"/>"
                + "<root name=\"E:/\" access=\"rw\" status=\"mounted\"/>"
                + "</roots></fca>").getBytes());
        RootType[] roots = new XMLreader(fca).readRoots();
        assertEquals(2, roots.length);
        assertFalse(roots[0].isReadable() || roots[0].isWritable());
        assertTrue(roots[1].isReadable() && roots[1].isWritable());
    }

    /**
     * Sorts a clone so the array the mirror returned is left as it was, and gives a list that
     * compares equal to Arrays.asList.
     */
    private static java.util.List<String> sorted(String[] names) {
        String[] copy = names.clone();
        Arrays.sort(copy);
        return Arrays.asList(copy);
    }
}
