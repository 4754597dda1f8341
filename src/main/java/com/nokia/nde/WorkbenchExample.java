/*
 * Boots just enough of the Eclipse UI runtime, without a running platform, for plug-in actions and
 * dialogs to run from a plain main method. The constructor installs a fallback extension registry
 * and builds a Workbench object without its constructor. It then plants in it the display and a
 * service locator whose IHandlerService is a dynamic proxy answered by invoke. Handlers activated
 * through that proxy are attached to commands that command() defines on demand in a private
 * CommandManager, and executeCommand runs them from there. main picks a job from its first
 * argument and drives the matching actions, dialog or wizard page on the one Display.
 */
package com.nokia.nde;

import com.nokia.nde.codesnippet.actions.CodeSampleAction;
import com.nokia.nde.sdkproduct.actions.NokiaFollowUsAction;
import com.nokia.nde.sdkproduct.actions.NokiaPublishAction;
import com.nokia.nde.sdkproduct.actions.RemoteDeviceAccessAction;
import com.nokia.nde.sdkproduct.dialogs.FeedbackDialog;
import com.nokia.nde.templates.lwuit.page.LWUITTemplateWizardPage;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.services.ServiceLocator;
import org.eclipse.ui.statushandlers.AbstractStatusHandler;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Example host playing the Eclipse workbench's part for the com.nokia.nde handlers: an empty
 * stand-alone extension registry (so browser support falls back to the external browser), the
 * workbench object PlatformUI hands out (display + a handler service over a CommandManager) and
 * the sendFeedback handler of the other plug-in, which appends the feedback to a file.
 * Jobs: links | samples | feedback [file] | template.
 */
public class WorkbenchExample implements InvocationHandler {

    public static final String SEND_FEEDBACK = "com.nokia.nde.sdkproduct.sendFeedback";

    /**
     * Holds every command the proxy service knows about; a command is defined here only once
     * command() has been asked for its id.
     */
    final CommandManager commands = new CommandManager();
    /**
     * The proxy forwards every IHandlerService call, including hashCode, equals and toString, to
     * invoke on this instance.
     */
    final IHandlerService handlerService = (IHandlerService) Proxy.newProxyInstance(
            IHandlerService.class.getClassLoader(), new Class[] { IHandlerService.class }, this);

    public WorkbenchExample(Display display) throws Exception {
        // A registry is installed only when none is available, so an existing one is left
        // untouched; the same token object serves as master and user token.
        if (RegistryFactory.getRegistry() == null) {
            final Object token = new Object();
            RegistryFactory.setDefaultRegistryProvider(() -> RegistryFactory.createRegistry(null, token, token));
        }
        // Allocates a Workbench through a serialization constructor, which runs only Object's
        // constructor. None of Workbench's own initialisation happens, and its fields stay at
        // defaults until the reflective sets below fill them.
        Workbench workbench = (Workbench) sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(Workbench.class, Object.class.getDeclaredConstructor()).newInstance();
        ServiceLocator services = new ServiceLocator();
        services.setContext(EclipseContextFactory.create());
        // Registering the proxy here lets code that asks this service locator for IHandlerService
        // reach invoke.
        services.registerService(IHandlerService.class, handlerService);
        set(workbench, "display", display);
        set(workbench, "serviceLocator", services);
        set(workbench, "runEventLoop", Boolean.TRUE);
        set(null, "instance", workbench);
        // the workbench's status handler: prints the status and shows it in an error dialog
        set(StatusManager.getManager(), "statusHandler", new AbstractStatusHandler() {
            public void handle(StatusAdapter adapter, int style) {
                System.out.println("Status: " + adapter.getStatus());
                if ((style & StatusManager.SHOW) != 0) {
                    ErrorDialog.openError(null, "Problem Occurred", null, adapter.getStatus());
                }
            }
        });
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // Looks up a private field on StatusManager when the target is a StatusManager and on
        // Workbench otherwise, so a null target, as for "instance", sets a static Workbench field.
        Field field = (target instanceof StatusManager ? StatusManager.class : Workbench.class).getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The handler service: activateHandler and executeCommand(id, trigger) on defined commands. */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (name.equals("activateHandler")) {
            // activateHandler(id, handler) attaches the handler to the command, defining the
            // command first if needed, and returns null instead of an activation object.
            command((String) args[0]).setHandler((IHandler) args[1]);
            return null;
        } else if (name.equals("executeCommand") && (args[1] == null || args[1] instanceof Event)) {
            Command command = command((String) args[0]);
            // The event carries no parameters and has the SWT Event, or null, as its trigger,
            // which is where SendFeedbackHandler reads its data from.
            return command.executeWithChecks(new ExecutionEvent(command, Collections.emptyMap(), args[1], null));
        } else if (name.equals("hashCode")) {
            // Object methods reach invoke through the proxy too, so identity-based answers are
            // given here instead of falling through to the exception.
            return System.identityHashCode(proxy);
        } else if (name.equals("equals")) {
            return proxy == args[0];
        } else if (name.equals("toString")) {
            return "IHandlerService of " + getClass().getName();
        }
        // Any other service method, or executeCommand with a trigger that is not an Event, fails
        // with the method name in the exception.
        throw new UnsupportedOperationException(name);
    }

    Command command(String id) {
        Command command = commands.getCommand(id);
        // CommandManager returns an undefined handle for an unknown id. Defining it under the
        // shared category on first use means later lookups of the same id get the already defined
        // command.
        if (!command.isDefined()) {
            Category category = commands.getCategory("com.nokia.nde");
            category.define("NDE", null);
            command.define(id, null, category);
        }
        return command;
    }

    static ExecutionEvent event(String followUs) {
        // A null followUs gives an empty parameter map; otherwise a one-entry map holds it.
        Map<String, String> parameters = followUs == null ? Collections.<String, String>emptyMap()
                : Collections.singletonMap("z.ex.dropdown.msg", followUs);
        return new ExecutionEvent(null, parameters, null, null);
    }

    /** The sendFeedback handler of the other plug-in: appends {feedback, email} to a file. */
    static class SendFeedbackHandler extends AbstractHandler {
        final String file;

        SendFeedbackHandler(String file) {
            this.file = file;
        }

        public Object execute(ExecutionEvent event) {
            // Expects the trigger to be an SWT Event whose data is a String array with the
            // feedback at index 0 and the email at index 1.
            String[] data = (String[]) ((Event) event.getTrigger()).data;
            // Append mode keeps earlier entries, and try-with-resources closes the writer on both
            // the success and the failure path.
            try (FileWriter out = new FileWriter(file, true)) {
                out.write("feedback: " + data[0] + "\nemail: " + data[1] + "\n");
                System.out.println("Feedback written to " + file);
                return Status.OK_STATUS;
            } catch (IOException e) {
                // A write failure is returned as an error status instead of being thrown.
                return new Status(IStatus.ERROR, "com.nokia.nde.sdkproduct", "Feedback not sent: " + e, e);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Display display = new Display();
        WorkbenchExample host = new WorkbenchExample(display);
        // Defaults to the links job when no argument is given; an unknown job name runs nothing
        // and just disposes the display.
        String job = args.length > 0 ? args[0] : "links";
        if (job.equals("links")) {
            new NokiaPublishAction().execute(event(null));
            new RemoteDeviceAccessAction().execute(event(null));
            new NokiaFollowUsAction().execute(event("facebook"));
            new NokiaFollowUsAction().execute(event("twitter"));
            new NokiaFollowUsAction().execute(event(null));
        } else if (job.equals("samples")) {
            new CodeSampleAction().execute(event(null));
        } else if (job.equals("feedback")) {
            // The handler is activated before the dialog opens, so a SEND_FEEDBACK command
            // executed through this service while the dialog is up finds it. The second argument,
            // if any, names the output file.
            host.handlerService.activateHandler(SEND_FEEDBACK,
                    new SendFeedbackHandler(args.length > 1 ? args[1] : "feedback.txt"));
            new FeedbackDialog(null).open();
        } else if (job.equals("template")) {
            Shell shell = new Shell(display);
            shell.setText("LWUIT template");
            LWUITTemplateWizardPage page = new LWUITTemplateWizardPage();
            page.createControl(shell);
            shell.setSize(480, 240);
            shell.open();
            try {
                // getDictionary is called right after the controls are created; a RuntimeException
                // from it is printed and the window still opens.
                System.out.println("Dictionary: " + page.getDictionary());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Runs the event loop until the user closes the shell, sleeping whenever no event is
            // pending.
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
        display.dispose();
    }
}
