/*
 * Shows a resizable dialog with a sorted list of sample titles beside a read-only text area.
 * Choosing a title loads the source resource it maps to and shows it in the text area. The title
 * index is read once, as a properties file, while the dialog area is built. open brackets the
 * whole modal session with Logger calls that open and close its log file.
 */
package com.nokia.nde.codesnippet.dialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that lists the code samples named in samples.properties (title=resource, resources beside
 * this class) and shows the source of the chosen one, ready to copy.
 */
public class CodeSamplesDialog extends Dialog {

    private final Properties samples = new Properties();
    protected List sampleList;
    protected Text sourceText;

    public CodeSamplesDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    public int open() {
        // The log file is opened before super.open blocks and closed after it returns, so every
        // Logger.log from the dialog's lifetime falls between the two.
        Logger.openLogFile();
        Logger.log("Code samples dialog opened");
        int result = super.open();
        Logger.log("Code samples dialog closed");
        Logger.close();
        return result;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText("Code Samples");
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        sampleList = new List(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        // Two columns: the list keeps its 160-pixel width hint and grows only vertically, while
        // the source text takes all extra space.
        GridDataFactory.fillDefaults().grab(false, true).hint(160, 240).applyTo(sampleList);
        sourceText = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        GridDataFactory.fillDefaults().grab(true, true).hint(420, 240).applyTo(sourceText);
        try {
            InputStream in = getClass().getResourceAsStream("samples.properties");
            // A missing index makes getResourceAsStream return null and load throw; the catch
            // below logs that, and the list stays empty.
            samples.load(in);
            in.close();
        } catch (Exception e) {
            Logger.log("No code samples index", e);
        }
        // Sorting the keys gives an alphabetical list, since Properties keeps no order of its own.
        String[] titles = (String[]) samples.keySet().toArray(new String[0]);
        java.util.Arrays.sort(titles);
        sampleList.setItems(titles);
        sampleList.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                showSample(sampleList.getItem(sampleList.getSelectionIndex()));
            }
        });
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button is Close, made the default button.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.CLOSE_ID) {
            close();
        }
    }

    /** Shows the source of the sample with the given title. */
    protected void showSample(String title) {
        Logger.log("Code sample: " + title);
        try {
            // The mapped resource name is resolved relative to this class's package, in the same
            // way as samples.properties.
            InputStream in = getClass().getResourceAsStream(samples.getProperty(title));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read reports end of stream.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            // Decodes the bytes as UTF-8. On a read failure the catch empties the text area, so no
            // earlier sample stays on screen.
            sourceText.setText(out.toString("UTF-8"));
        } catch (IOException e) {
            Logger.log("Cannot read code sample " + title, e);
            sourceText.setText("");
        }
    }
}
