/*
 * Exercises ResourceManager against the test resource files and its DEVICE base. It covers string
 * and data lookup, fallback to the universal file and to a less specific locale, locale arrays,
 * the default locale from microedition.locale, supported locales from the meta file, error codes,
 * and a large resource read from a jar. The before and after hooks save and restore that property
 * because one test sets and clears it.
 */
package javax.microedition.global;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Random;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.nokia.phone.ri.global.DeviceResources;

/**
 * Reads the resource files under src/test/resources/global: the meta file _labels ("en" and
 * "fi-FI"), en/labels.res (1 "Hello", 2 data {1,2,3}, 3 "Only English"), fi-FI/labels.res
 * (1 "Hyv\u00e4\u00e4 p\u00e4iv\u00e4\u00e4", 2 data {4,5}) and the universal labels.res (9 "Common").
 */
public class ResourceManagerTest {
    private String savedLocale;

    @Before
    public void saveLocale() {
        savedLocale = System.getProperty("microedition.locale");
    }

    @After
    public void restoreLocale() {
        // System.setProperty throws on a null value, so a property that was unset is restored by
        // clearing it.
        if (savedLocale == null) System.clearProperty("microedition.locale");
        else System.setProperty("microedition.locale", savedLocale);
    }

    @Test(timeout = 10000)
    public void readsStringsAndDataForTwoLocales() {
        ResourceManager en = ResourceManager.getManager("labels", "en");
        assertEquals("Hello", en.getString(1));
        assertArrayEquals(new byte[] {1, 2, 3}, en.getData(2));
        // The underscore form is accepted and reported with a hyphen.
        ResourceManager fi = ResourceManager.getManager("labels", "fi_FI");
        assertEquals("fi-FI", fi.getLocale());
        assertEquals("Hyv\u00e4\u00e4 p\u00e4iv\u00e4\u00e4", fi.getString(1));
        // getResource returns Object, and a data resource comes back as byte[].
        assertArrayEquals(new byte[] {4, 5}, (byte[]) fi.getResource(2));
        // id 9 lives only in the universal file, id 3 only in "en"
        assertEquals("Common", fi.getString(9));
        assertTrue(fi.isValidResourceID(9));
        // Id 3 exists only in en, so fi-FI does not see it even though en is supported.
        assertFalse(fi.isValidResourceID(3));
    }

    @Test(timeout = 10000)
    public void missingIdAndWrongTypeThrowResourceException() {
        ResourceManager fi = ResourceManager.getManager("labels", "fi-FI");
        try {
            // Id 3 is in neither fi-FI nor the universal file, which gives code 1.
            fi.getString(3);
            fail();
        } catch (ResourceException e) {
            assertEquals(1, e.getErrorCode());
        }
        try {
            // Id 1 is a string, so reading it as data gives code 2.
            fi.getData(1);
            fail();
        } catch (ResourceException e) {
            assertEquals(2, e.getErrorCode());
        }
        try {
            // A negative id is rejected with IllegalArgumentException, not ResourceException.
            fi.getResource(-1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test(timeout = 10000)
    public void moreSpecificLocaleFallsBackToSupportedOne() {
        // en-US is not listed in _labels, so the manager falls back to en, which has id 3.
        ResourceManager rm = ResourceManager.getManager("labels", "en-US");
        assertEquals("en", rm.getLocale());
        assertEquals("Only English", rm.getString(3));
    }

    @Test(timeout = 10000)
    public void unsupportedLocaleIsRejected() {
        try {
            ResourceManager.getManager("labels", "de");
            fail();
        } catch (UnsupportedLocaleException expected) {
        }
    }

    @Test(timeout = 10000)
    public void localeArrayTakesFirstLocaleWithResources() {
        // de is skipped, and fi-FI wins because it comes before en. When no locale in the array is
        // supported, the array form throws ResourceException code 3 rather than the
        // UnsupportedLocaleException of the single-locale form.
        ResourceManager rm = ResourceManager.getManager("labels", new String[] {"de", "fi-FI", "en"});
        assertEquals("fi-FI", rm.getLocale());
        try {
            ResourceManager.getManager("labels", new String[] {"de", "sv"});
            fail();
        } catch (ResourceException e) {
            assertEquals(3, e.getErrorCode());
        }
    }

    @Test(timeout = 10000)
    public void defaultLocaleComesFromSystemProperty() {
        System.setProperty("microedition.locale", "en");
        assertEquals("Hello", ResourceManager.getManager("labels").getString(1));
        // With the property cleared, getManager without a locale fails with code 4.
        System.clearProperty("microedition.locale");
        try {
            ResourceManager.getManager("labels");
            fail();
        } catch (ResourceException e) {
            assertEquals(4, e.getErrorCode());
        }
    }

    @Test(timeout = 10000)
    public void supportedLocalesComeFromMetaFile() {
        // The order follows the meta file; a base without a meta file gives code 7.
        assertArrayEquals(new String[] {"en", "fi-FI"}, ResourceManager.getSupportedLocales("labels"));
        try {
            ResourceManager.getSupportedLocales("nosuchbase");
            fail();
        } catch (ResourceException e) {
            assertEquals(7, e.getErrorCode());
        }
    }

    @Test(timeout = 10000)
    public void deviceBaseGivesBuiltInLabels() {
        ResourceManager fi = ResourceManager.getManager(ResourceManager.DEVICE, "fi_FI");
        assertEquals("Takaisin", fi.getString(DeviceResources.MIDP_COMMAND_LABEL_BACK));
        // the empty locale maps to "en"
        ResourceManager en = ResourceManager.getManager(ResourceManager.DEVICE, "");
        assertEquals("Back", en.getString(DeviceResources.MIDP_COMMAND_LABEL_BACK));
        // The first data id holds an empty array.
        assertEquals(0, en.getData(DeviceResources.FIRST_DATA_ID).length);
        try {
            // One past the last text id gives code 1, as a missing id does.
            en.getResource(DeviceResources.LAST_TEXT_ID + 1);
            fail();
        } catch (ResourceException e) {
            assertEquals(1, e.getErrorCode());
        }
        try {
            ResourceManager.getManager(ResourceManager.DEVICE, "de");
            fail();
        } catch (UnsupportedLocaleException expected) {
        }
    }

    @Test(timeout = 20000)
    public void readsLargeResourceWholeFromApplicationJar() throws Exception {
        byte[] big = new byte[100000];
        // Seed 1 makes the bytes the same on every run.
        new Random(1).nextBytes(big);
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(res);
        d.writeInt(0xEE4D4910);
        d.writeInt(16);
        // The file holds two ints and then two longs. The first long has 7 in its high 32 bits,
        // the id that getData reads below, and 24 in its low 24 bits: big starts after 4+4+8+8 =
        // 24 bytes. The second long's low 32 bits are 24 + 100000 = 100024, where big ends.
        d.writeLong((7L << 32) | (0x10L << 24) | 24);
        d.writeLong((-1L << 32) | (24 + big.length));
        d.write(big);
        File jar = File.createTempFile("app", ".jar");
        try {
            JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar));
            // global/_big is the meta file for base big and lists only en.
            jos.putNextEntry(new ZipEntry("global/_big"));
            jos.write("en".getBytes("US-ASCII"));
            jos.putNextEntry(new ZipEntry("global/en/big.res"));
            jos.write(res.toByteArray());
            // Closing writes the jar's central directory, which has to exist before the loader
            // opens the file.
            jos.close();
            // the API classes are loaded again beside the jar, as a MIDlet suite holds them
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL(),
                ResourceManager.class.getProtectionDomain().getCodeSource().getLocation(),
                ResourceException.class.getProtectionDomain().getCodeSource().getLocation(),
                DeviceResources.class.getProtectionDomain().getCodeSource().getLocation()},
                ClassLoader.getPlatformClassLoader());
            try {
                // The loader's parent is the platform loader, which does not see the test
                // classpath, so this ResourceManager is defined anew by the URLClassLoader and has
                // to be called by reflection.
                Class rm = loader.loadClass(ResourceManager.class.getName());
                Object m = rm.getMethod("getManager", new Class[] {String.class, String.class})
                    .invoke(null, new Object[] {"big", "en"});
                Method getData = rm.getMethod("getData", new Class[] {int.class});
                assertArrayEquals(big, (byte[]) getData.invoke(m, new Object[] {Integer.valueOf(7)}));
            } finally {
                // Closing the loader releases its open jar before the file is deleted.
                loader.close();
            }
        } finally {
            jar.delete();
        }
    }
}
