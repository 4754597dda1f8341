/*
 * Tests MMAConfigMirror's XML parsing and the MMAConfig wire format. A config is parsed from XML
 * on the simulator side, written with writeObj, and read into a fresh MMAConfig with readObj as
 * the device would, before its lookups are checked. parse reaches the private static parseConfig
 * through reflection.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.nokia.mmedia.config.ControlConfig;
import com.nokia.mmedia.config.MMAConfig;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;
import com.nokia.phone.sdk.concept.util.xml.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class MMAConfigMirrorTest {

    private static MMAConfig parse(XMLElement root) throws Exception {
        // parseConfig is private, so it is looked up by name and parameter type and made
        // accessible; invoke gets null as the target because the method is static.
        Method m = MMAConfigMirror.class.getDeclaredMethod("parseConfig", new Class[] {XMLElement.class});
        m.setAccessible(true);
        return (MMAConfig) m.invoke(null, new Object[] {root});
    }

    /** The shipped config goes over the wire and the device finds players, controls and properties. */
    @Test(timeout = 20000)
    public void shippedConfigSurvivesTheWire() throws Exception {
        // The shipped mma_config.xml is the input, so the counts and names asserted below follow
        // that file.
        MMAConfig sim = parse(new XMLParser().parseXMLData(new FileInputStream("src/main/home/bin/mma_config.xml")));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        sim.writeObj(new DataOutputStream(bytes));
        MMAConfig dev = new MMAConfig();
        dev.readObj(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        String midi = "com.nokia.phone.sdk.concept.mirrors.mma.media.player.MidiPlayer";
        // The MIME type resolves to a content type, and the content type to the player whose class
        // name is checked.
        assertEquals(midi, dev.getPlayerConfigForContent(dev.getContentTypeForMIME("audio/midi")).playerClassName);
        assertEquals(6, dev.getSupportedControls(midi).length);
        ControlConfig[] all = dev.getAllControls();
        // Control order and ids must survive the wire, with VolumeControl, id 1, first.
        assertEquals("VolumeControl", all[0].getName());
        assertEquals(1, all[0].getId());
        assertNotNull(dev.getDeviceLocatorForURL("capture://audio"));
        assertNotNull(dev.toString());
    }

    @Test(timeout = 20000)
    public void playerWithoutControlsIsAccepted() throws Exception {
        // The player has no controls element, which must give an empty control array rather than a
        // parse failure.
        String xml = "<mma_config><controls><control name=\"VolumeControl\" id=\"1\"/></controls>"
                + "<players><player name=\"p\" classname=\"a.B\"/></players></mma_config>";
        MMAConfig c = parse(new XMLParser().parseXMLData(new ByteArrayInputStream(xml.getBytes())));
        assertEquals(1, c.getPlayers().size());
        assertEquals(0, c.getSupportedControls("a.B").length);
    }

    @Test(timeout = 20000)
    public void polyphonyAndAnEmptySnapshotEncodingCrossTheWire() throws Exception {
        // An empty default_snapshot_encoding element must come back as the empty string, and
        // polyphony 24 as the number 24.
        String xml = "<mma_config><polyphony value=\"24\"/><default_snapshot_encoding/></mma_config>";
        MMAConfig sim = parse(new XMLParser().parseXMLData(new ByteArrayInputStream(xml.getBytes())));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        sim.writeObj(new DataOutputStream(bytes));
        MMAConfig dev = new MMAConfig();
        dev.readObj(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(24, dev.getPolyphony());
        assertEquals("", dev.getDefaultSnapshotEncoding());
    }
}
