/*
 * Tests how StorageFile keeps record stores in memory and on the host disk under its storage root.
 * newHome runs before each test and gives the shared SimulatorBase configuration a new temporary
 * exec home. Each test therefore starts with no stores left by earlier ones, and each reads
 * getStorageRoot only after that.
 */
package com.nokia.phone.sdk.concept.mirrors.j2me.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.util.config.Configuration;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;

public class StorageFileTest {

    @Before
    public void newHome() throws Exception {
        Configuration config = new Configuration(new FileInputStream("src/main/home/bin/concept_config.xml"));
        config.setExecHomeDir(Files.createTempDirectory("storage").toString());
        SimulatorBase.setConfiguration(config);
    }

    /** A store that cannot be written to the host disk stays in memory with its contents. */
    @Test
    public void storeKeepsItsContentsWhenTheHostWriteFails() throws Exception {
        // The missing folders are never created, so the later disconnect cannot write the store to
        // the host.
        String name = new File(StorageFile.getStorageRoot(), "missing/folder/store.rms").getPath();
        byte[] record = "record".getBytes();
        StorageFile.getStorageFile(name).write(record, 0, record.length);

        StorageFile.disconnect(name);

        assertTrue(StorageFile.exists(name));
        byte[] kept = new byte[record.length];
        RandomAccessMemory store = StorageFile.getStorageFile(name);
        // The write left the position at the record's end, so seek back to the start before
        // reading.
        store.seek(0);
        store.read(kept, 0, kept.length);
        assertArrayEquals(record, kept);
    }

    /** A store loaded from the host disk and renamed is gone under its old name. */
    @Test
    public void renamedStoreLeavesNoHostFileUnderItsOldName() throws Exception {
        File old = new File(StorageFile.getStorageRoot(), "old.rms");
        Files.write(old.toPath(), "record".getBytes());
        // Loading the host file makes the store known in memory before the rename.
        StorageFile.getStorageFile(old.getPath());

        assertTrue(StorageFile.rename(old.getPath(), new File(StorageFile.getStorageRoot(), "new.rms").getPath()));

        // The old name must be gone both from memory and from the host disk.
        assertFalse(StorageFile.exists(old.getPath()));
    }
}
