/*
 * Runs three browser handlers on a Display with a workbench and checks the URLs they hand to the
 * browser command, read back from that command's log file. The number of lines already in the log
 * is taken first, so only lines added by this run are checked. The publish and remote-access
 * handlers each open one fixed URL without any parameter; the follow-us handler takes its target
 * from the "z.ex.dropdown.msg" parameter and prints what it got, so stdout is captured around its
 * three calls.
 */
package com.nokia.nde.sdkproduct.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.nde.WorkbenchExample;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * The browser handlers open their URL in the external browser. Needs stubs/bin first on PATH (the
 * fake firefox appends its arguments to ./browser.log, or $BROWSER_LOG).
 */
public class BrowserHandlersTest {

    private static ExecutionEvent event(String msg) {
        // null gives an empty parameter map, so the handler sees no message at all rather than an
        // empty string.
        return new ExecutionEvent(null, msg == null ? Collections.emptyMap()
                : Collections.singletonMap("z.ex.dropdown.msg", msg), null, null);
    }

    @Test(timeout = 30000)
    public void handlersOpenTheirUrlsAndNoMessageOpensNothing() throws Exception {
        String env = System.getenv("BROWSER_LOG");
        File log = new File(env != null ? env : "browser.log");
        // A baseline line count, so lines left by earlier runs in the same log are ignored.
        int before = log.exists() ? Files.readAllLines(log.toPath()).size() : 0;
        Display display = new Display();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Created before any handler runs; the object itself is not kept.
            new WorkbenchExample(display);
            new NokiaPublishAction().execute(event(null));
            new RemoteDeviceAccessAction().execute(event(null));
            // Captured only from here, so the first two handlers' output is not in printed;
            // autoflush keeps each println in the buffer.
            System.setOut(new PrintStream(printed, true));
            new NokiaFollowUsAction().execute(event("LinkeD"));
            new NokiaFollowUsAction().execute(event(null));
            new NokiaFollowUsAction().execute(event("unknown"));
        } finally {
            // Restored in finally so later tests print to the real stdout even after a failure.
            System.setOut(out);
            display.dispose();
        }
        List<String> lines = Collections.emptyList();
        // Lines can appear after the handlers return, so the log is polled up to 100 times at 100
        // ms until three new lines show.
        for (int i = 0; i < 100 && lines.size() < before + 3; i++) {
            Thread.sleep(100);
            lines = log.exists() ? Files.readAllLines(log.toPath()) : lines;
        }
        // An extra pause so a late fourth line would still be counted by the size check.
        Thread.sleep(300);
        lines = Files.readAllLines(log.toPath());
        List<String> added = lines.subList(before, lines.size());
        assertEquals(added.toString(), 3, added.size());
        assertTrue(added.contains("https://publish.store.example/login/"));
        assertTrue(added.contains("http://www.developer.example/Devices/Remote_device_access/"));
        assertTrue(added.contains("http://www.linkedin.com/groups/Develop-Example-100000/"));
        // Of the follow-us calls only "LinkeD" prints its message and opens a URL; null prints "No
        // message" and "unknown" prints nothing and opens nothing.
        assertEquals("msg: LinkeD\nNo message\n", printed.toString().replace("\r", ""));
    }
}
