/*
 * JFace dialog that collects a feedback message and an optional e-mail address and passes them to
 * a send-feedback command. createDialogArea stacks header, feedback, e-mail and footer composites,
 * each copying its parent's white background. Both text fields show grey hint text, which focus
 * listeners clear on entry and put back when the field is left empty. Send starts disabled; the
 * feedback field's modify listener enables it only while the text is non-empty and differs from
 * its hint. Pressing Send reads both fields, closes the dialog, then runs the command with the two
 * strings and shows any non-OK status it returns.
 */
package com.nokia.nde.sdkproduct.dialogs;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Dialog to enter feedback
 * 
 */
public class FeedbackDialog extends Dialog {

    /**
     * Shared by every instance; the Send listener uses it to show a non-OK status returned by the
     * feedback command.
     */
    private static final StatusManager STATUS_MANAGER = StatusManager.getManager();
    /**
     * Preferred size, in pixels, of the scrolled feedback area: 250 wide by 100 high, applied as a
     * layout hint.
     */
    private static final int DEFAULT_SEND_TEXT_WIDGET_HEIGHT = 100;
    private static final int DEFAULT_SEND_TEXT_WIDGET_WIDTH = 250;
    protected Text feedbackText;
    protected Text emailText;
    /**
     * Assigned only in createButtonsForButtonBar, which JFace runs after createDialogArea.
     * Text-field listeners that touch this button must not fire while the dialog area is still
     * being built.
     */
    protected Button sendButon;
    protected Composite footerComposite;

    /**
     * These are system colors owned by the display, so they must not be disposed. They are read
     * from the default display when the class loads.
     */
    private static final Color GRAY_COLOR = Display.getDefault()
            .getSystemColor(SWT.COLOR_GRAY);
    private static final Color BLACK_COLOR = Display.getDefault()
            .getSystemColor(SWT.COLOR_BLACK);
    /**
     * The hints double as markers for empty fields. A field whose text equals its hint counts as
     * empty, so a user who types exactly the hint text is treated as having entered nothing.
     */
    private static final String FEEDBACK_HINT = "Enter the feedback message here";
    private static final String EMAIL_ADD_HINT = "Help us address your concern and reach you!";

    /**
     * Constructor
     * 
     * @param parentShell
     */
    public FeedbackDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected boolean isResizable() {
        // Lets the user resize the shell; the resize listener on the scrolled feedback area then
        // rewraps the text to the new width.
        return true;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control buttonBar = super.createButtonBar(parent);
        // The button bar shares its parent with the dialog area, which createDialogArea turns
        // white, so both areas end up with one background.
        buttonBar.setBackground(buttonBar.getParent().getBackground());
        return buttonBar;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        getShell().setText("Feedback");
        // Whitening this shared parent lets each child composite below pick up white through
        // getParent().getBackground().
        parent.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_WHITE));

        Composite mainComposite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL)
                .applyTo(mainComposite);
        GridLayoutFactory.fillDefaults().applyTo(mainComposite);
        mainComposite.setBackground(mainComposite.getParent().getBackground());

        // The one-column grid layout stacks children in creation order: header, feedback, e-mail,
        // footer. Only the feedback composite grabs extra height.
        createHeaderComposite(mainComposite);

        createFeedbbackTextComposite(mainComposite);

        createEmailComposite(mainComposite);

        createFooterComposite(mainComposite);
        return mainComposite;
    }

    private void createFooterComposite(Composite mainComposite) {
        // Kept in a field but given no children here; it grabs width only, so extra height still
        // goes to the feedback area.
        footerComposite = new Composite(mainComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL)
                .applyTo(footerComposite);
        GridLayoutFactory.fillDefaults().applyTo(footerComposite);
        footerComposite.setBackground(footerComposite.getParent().getBackground());
    }

    private void createEmailComposite(Composite mainComposite) {
        Composite emailComposite = new Composite(mainComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL)
                .applyTo(emailComposite);
        GridLayoutFactory.fillDefaults().applyTo(emailComposite);
        emailComposite.setBackground(emailComposite.getParent().getBackground());

        Label emailTextLabel = new Label(emailComposite, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(emailTextLabel);
        emailTextLabel.setBackground(emailTextLabel.getParent().getBackground());
        emailTextLabel.setText("  Your e-mail address:");

        emailText = new Text(emailComposite, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(emailText);
        emailText.setForeground(GRAY_COLOR);
        emailText.setText(EMAIL_ADD_HINT);
        emailText.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                String text = emailText.getText();
                // Leaving the field empty puts the grey hint back, so after focus loss the field
                // is never blank.
                if ((text == null) || (text.length() == 0)) {
                    emailText.setForeground(GRAY_COLOR);
                    emailText.setText(EMAIL_ADD_HINT);
                }

            }

            @Override
            public void focusGained(FocusEvent e) {
                String text = emailText.getText();
                // Only text equal to the hint is cleared and turned black; any other text is left
                // as it is.
                if ((text != null) && text.equals(EMAIL_ADD_HINT)) {
                    emailText.setText("");
                    emailText.setForeground(BLACK_COLOR);
                }
            }
        });
    }

    private void createFeedbbackTextComposite(Composite mainComposite) {
        Composite feedbackTextComposite = new Composite(mainComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL)
                .applyTo(feedbackTextComposite);
        GridLayoutFactory.fillDefaults().applyTo(feedbackTextComposite);
        feedbackTextComposite.setBackground(feedbackTextComposite.getParent().getBackground());

        Label feedbackTextLabel = new Label(feedbackTextComposite, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(feedbackTextLabel);
        feedbackTextLabel.setBackground(feedbackTextLabel.getParent().getBackground());
        feedbackTextLabel.setText("  Your feedback:");

        // A vertical scrollbar only, because the wrapped text never needs to scroll sideways.
        final ScrolledComposite scrolledComposite = new ScrolledComposite(feedbackTextComposite,
                SWT.V_SCROLL);

        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL)
                .hint(DEFAULT_SEND_TEXT_WIDGET_WIDTH, DEFAULT_SEND_TEXT_WIDGET_HEIGHT)
                .applyTo(scrolledComposite);

        feedbackText = new Text(scrolledComposite, SWT.WRAP | SWT.MULTI | SWT.BORDER);
        feedbackText.setForeground(GRAY_COLOR);
        // getCurrent returns the display of the calling thread. That thread is the UI thread here,
        // because dialog areas are built there.
        Device device = Display.getCurrent();
        feedbackText.setBackground(new Color(device, 223, 228, 238));
        // The hint is set before the modify listener is added. setText fires modify events, and
        // the listener calls sendButon, which is still null at this point.
        feedbackText.setText(FEEDBACK_HINT);
        feedbackText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                Rectangle r = scrolledComposite.getClientArea();
                // The minimum size uses the current client width and an unbounded height. For
                // example, text that wraps to 180 px inside a 100 px tall area gets a 180 px
                // minimum, so the scrollbar appears.
                scrolledComposite.setMinSize(feedbackText.computeSize(r.width, SWT.DEFAULT));

                // An empty field or the hint text disables Send; anything else, such as "ok",
                // enables it. Because the focus listeners swap the hint in and out with setText,
                // this also runs then and keeps the button in step.
                if (((Text) e.getSource()).getText().length() > 0
                        && !((Text) e.getSource()).getText().equals(FEEDBACK_HINT)) {
                    sendButon.setEnabled(true);
                } else {
                    sendButon.setEnabled(false);
                }
            }
        });
        feedbackText.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                // Restoring the hint here fires the modify listener, which disables Send again.
                String text = feedbackText.getText();
                if ((text == null) || (text.length() == 0)) {
                    feedbackText.setForeground(GRAY_COLOR);
                    feedbackText.setText(FEEDBACK_HINT);
                }

            }

            @Override
            public void focusGained(FocusEvent e) {
                String text = feedbackText.getText();
                if ((text != null) && text.equals(FEEDBACK_HINT)) {
                    feedbackText.setText("");
                    feedbackText.setForeground(BLACK_COLOR);
                }
            }
        });
        scrolledComposite.setContent(feedbackText);
        // Expanding both ways makes the text fill the client area, while the minimum size below
        // decides when scrolling starts.
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        // Sets the first minimum size; the resize listener recomputes it whenever the scrolled
        // area gets a new size.
        Rectangle r = scrolledComposite.getClientArea();
        scrolledComposite.setMinSize(feedbackText.computeSize(r.width, SWT.DEFAULT));
        scrolledComposite.addControlListener(new ControlAdapter() {

            @Override
            public void controlResized(ControlEvent e) {
                Rectangle r = scrolledComposite.getClientArea();
                scrolledComposite.setMinSize(feedbackText.computeSize(r.width, SWT.DEFAULT));
            };
        });
    }

    private void createHeaderComposite(Composite mainComposite) {
        // Grabs width only and has no children, so it takes no extra height from the feedback
        // area.
        Composite headerComposite = new Composite(mainComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL)
                .applyTo(headerComposite);
        GridLayoutFactory.fillDefaults().applyTo(headerComposite);
        headerComposite.setBackground(headerComposite.getParent().getBackground());
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // create Send and Cancel buttons
        sendButon = createButton(parent, IDialogConstants.PROCEED_ID, "Send", false);
        // Stays disabled until the feedback modify listener sees real text. The button uses
        // PROCEED_ID, which Dialog.buttonPressed does not handle, so Send's work is done only by
        // the listener below.
        sendButon.setEnabled(false);
        sendButon.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The workbench's handler service is used to run the send command by its id.
                IHandlerService handlerService = (IHandlerService) PlatformUI.getWorkbench()
                        .getService(IHandlerService.class);
                Event event = new Event();
                String feedback = feedbackText.getText();
                String email = emailText.getText();
                // An untouched e-mail field still holds its hint, so "" is sent instead. Feedback
                // needs no such check, because Send is enabled only when that text differs from
                // its hint.
                email = email.equals(EMAIL_ADD_HINT) ? "" : email;
                // Feedback goes at index 0 and the e-mail at index 1, carried to the command as
                // the triggering event's data.
                event.data = new String[] { feedback, email };
                // send feedback if any
                close();
                // Both texts are read before close(), which disposes the widgets, so those reads
                // must stay above it.
                try {
                    Object status = handlerService
                            .executeCommand("com.nokia.nde.sdkproduct.sendFeedback", event);
                    // The result is cast to IStatus, so the command's handler has to return one.
                    // Only statuses that are not OK are shown to the user.
                    if (!((IStatus) status).isOK()) {
                        STATUS_MANAGER.handle((IStatus) status, StatusManager.SHOW);
                    }
                } catch (ExecutionException e1) {
                    e1.printStackTrace();
                } catch (NotDefinedException e1) {
                    e1.printStackTrace();
                } catch (NotEnabledException e1) {
                    e1.printStackTrace();
                } catch (NotHandledException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        Button cancelButon = createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
        // Focus starts on Cancel rather than on a text field, so both hints stay visible until the
        // user clicks into a field.
        cancelButon.setFocus();
    }
}
