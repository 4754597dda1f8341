/*
 * Base frame for the simulator windows, holding a static configuration, static start and stop
 * signals and a per-instance lock. startupSimulator loads the first skin when the configuration
 * lists any, then sets the frame title, builds the menu and creates a modal launcher dialog.
 * startServices registers the services listed in the configuration with the ServiceManager and
 * starts them. shutdown saves every record storage file, notifies the device gateway, starts a
 * ShutdownThread and blocks on the stop signal. Once released it hides the frame, stops the
 * services, wakes waiters on the lock and exits. The static mode field selects between alternative
 * control paths in several methods.
 */
package com.nokia.phone.sdk.concept;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;
import com.nokia.phone.sdk.concept.gateway.DeviceGateway;
import com.nokia.phone.sdk.concept.mirrors.j2me.storage.RandomAccessMemory;
import com.nokia.phone.sdk.concept.mirrors.j2me.storage.StorageFile;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.ServiceManager;
import com.nokia.phone.sdk.concept.util.config.ConfigurationBase;
import com.nokia.phone.sdk.concept.util.config.Skin;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * <strong>SimulatorBase </strong> - Base frame for simulator classes.
 */
public class SimulatorBase extends JFrame
{

    /** Synchronization lock */
    private Object lock = new Object();

    /** Synchronization signals */
    private static StartSignal startSignal = new StartSignal(2);
    /**
     * waitForStart blocks on startSignal until releaseStart releases it, and shutdown blocks on
     * stopSignal until signalStop releases it; both are shared by all instances.
     */
    private static StopSignal stopSignal = new StopSignal(1);

    /**
     * Simulator configuration.
     * 
     * @see ConfigurationBase
     */
    private static ConfigurationBase configuration;

    /** ServiceManager class that is instantiated by this class. */
    protected ServiceManager serviceManager = new ServiceManager();

    /** Main frame menubar */
    protected JMenuBar mbrMenuBar = new JMenuBar();

    /** Main dialog window */
    private JDialog dialog;

    /** Operating mode */
    public static int mode = 0;

    /** Default constructor for this class. */
    public SimulatorBase()
    {
    }

    /**
     * Sets configuration.
     * 
     * @param config ConfigurationBase
     */
    public static synchronized void setConfiguration(ConfigurationBase config)
    {
        // Replaces the shared configuration for every instance; readers go through
        // getConfigurationBase, which synchronizes on the same class lock.
        configuration = config;
    }

    /**
     * Gets configuration base.
     * 
     * @return ConfigurationBase
     */
    public static synchronized ConfigurationBase getConfigurationBase()
    {
        return configuration;
    }

    /**
     * Blocks the calling thread on the shared start signal until some thread calls releaseStart.
     */
    public static void waitForStart()
    {
        startSignal.waitFor();
    }

    public static void releaseStart()
    {
        startSignal.release();
    }

    public static void signalStop()
    {
        // When a system property equals a configured value, the ConceptSimulator singleton is told
        // to stop first. The stop signal is released in either case, which lets a blocked shutdown
        // continue.
        if (getProperty(decode("")) != null && getProperty(decode("")).equals(decode("")))
        {
            ConceptSimulator.getInstance().onStop();
        }
        stopSignal.release();
    }

    /**
     * @return sync lock
     */
    public synchronized Object getLock()
    {
        // Callers wait on the returned object; shutdown calls notifyAll on it just before the VM
        // exits.
        return lock;
    }

    /**
     * Saves the record storage files, stops the services and exits the VM.
     */
    public void shutdown()
    {
        // Storage is written first, so the data reaches disk before the gateway is told to stop or
        // the thread blocks.
        saveRecordStorageFiles();
        Log.info(decode("") + this);
        DeviceGateway.getInstance().sendVMStop();
        (new ShutdownThread(this)).start();
        // Blocks until signalStop releases the stop signal; until then the frame stays visible and
        // the services keep running.
        stopSignal.waitFor();
        this.setVisible(false);
        stopServices();

        // Notify anyone that requires an exit signal.
        synchronized (lock)
        {
            // Waiters are woken before System.exit so they run while the VM is still alive.
            lock.notifyAll();
        }
        System.exit(0);
    }

    /**
     * Writes every record storage file to disk.
     */
    public void saveRecordStorageFiles()
    {
        // Copies the full contents of each RandomAccessMemory into a file named after the storage,
        // resolved against the working directory when the name is relative. With mode 0 the loop
        // checks for another element before each read; otherwise the first element is read without
        // that check. Any exception for a file, including running out of elements, is swallowed
        // and the loop returns to the check, so one failing file does not stop the rest.
        Enumeration files = StorageFile.getAllFiles().elements();
        int checkNext;
        if (mode != 0)
        {
            checkNext = 0;
        }
        else
        {
            checkNext = 1;
        }

        while (true)
        {
            if (checkNext != 0)
            {
                if (!files.hasMoreElements())
                {
                    return;
                }
                checkNext = 0;
                continue;
            }
            try
            {
                RandomAccessMemory storage = (RandomAccessMemory) files.nextElement();
                byte[] bytes = new byte[storage.length()];
                // Seeking to offset 0 means the whole buffer is filled from the start, whatever
                // position the storage was left at.
                storage.seek(0);
                storage.read(bytes, 0, bytes.length);
                File file = new File(storage.getName());
                FileOutputStream out = new FileOutputStream(file);
                out.write(bytes);
                out.flush();
                out.close();
            }
            catch (Exception e)
            {
                checkNext = 1;
                continue;
            }
            checkNext = 1;
        }
    }

    /**
     * Registers the configured services and starts them.
     */
    protected void startServices()
    {

        // Scans the children of a configuration element. Each child with the expected tag is
        // registered under its name and class attributes, and other children are skipped. A
        // missing element gives an empty array, and startService runs once after the scan
        // finishes.
        XMLElement services = configuration.getConfigRoot().getChild(decode(""));
        XMLElement mains[] = services == null ? new XMLElement[0] : services.getChildren();
        int i = 0;
        int checkBounds;
        if (mode != 0)
        {
            checkBounds = 0;
        }
        else
        {
            checkBounds = 1;
        }

        while (true)
        {
            if (checkBounds != 0)
            {
                if (i >= mains.length)
                {
                    serviceManager.startService();
                    return;
                }
                checkBounds = 0;
                continue;
            }
            if (mains[i].getName().equals(decode("")))
            {
                String sName = mains[i].getAttributeValue(decode(""));
                String sClass = mains[i].getAttributeValue(decode(""));
                serviceManager.registerService(sName, sClass);
            }
            i++;
            checkBounds = 1;
        }
    }

    /**
     * Sets the frame title, icon and menu bar.
     */
    protected void initializeFrame()
    {
        // The title is the property value, or a decoded default when it is unset, followed by a
        // decoded text and the current skin's title. Without a configuration or skin the skin part
        // is empty and the icon is left unchanged.
        String property = getProperty(decode(""));
        Skin skin = getConfigurationBase() == null ? null : getConfigurationBase().getCurrentSkin();
        setTitle("" + (property == null ? decode("") : property) + decode("") + (skin == null ? "" : skin.getTitle()));
        if (skin != null)
            setIconImage(skin.getTitleIcon());
        setJMenuBar(mbrMenuBar);
    }

    /**
     * Creates the modal main dialog.
     */
    private void showDialog()
    {
        // The dialog is modal and owned by this frame but is only built here, not made visible;
        // getDialog gives other classes in the package access to it.
        this.dialog = new JDialog(this, decode(""), true);
        MainDialogPanel pnlLauncher = new MainDialogPanel();
        this.dialog.getContentPane().setLayout(new BorderLayout());
        String place = decode("");
        // When the decoded placement text is empty a null constraint is passed, which BorderLayout
        // places in the center.
        this.dialog.getContentPane().add(place.length() == 0 ? null : place, pnlLauncher);
        this.dialog.setSize(660, 380);
    }

    /**
     * Stop services.
     */
    private void stopServices()
    {
        serviceManager.stopService();
    }

    /**
     * Builds one menu in which About is always added. The other five items are added only when a
     * system property starts with a configured prefix, yet listeners are attached to all six. When
     * mode is nonzero, the shared HciPacketCounter.counter is incremented after the menu is built.
     */
    protected void initializeMenubar()
    {
        int i = 0;
        i = mode;

        JMenu menu = new JMenu(decode(""));
        menu.setMnemonic('H');
        JMenuItem applications = new JMenuItem(decode(""));
        applications.setMnemonic('R');
        JMenuItem sendHCIDump = new JMenuItem(decode(""));
        sendHCIDump.setMnemonic('U');
        JMenuItem hostSDP = new JMenuItem(decode(""));
        hostSDP.setMnemonic('I');
        JMenuItem debugMode = new JMenuItem(decode(""));
        debugMode.setMnemonic('J');
        JMenuItem helpFinnish = new JMenuItem(decode(""));
        helpFinnish.setMnemonic('F');
        JMenuItem about = new JMenuItem(decode(""));
        about.setMnemonic('A');

        if (getProperty(decode("")) != null && (getProperty(decode(""))).startsWith(decode("")))
        {
            menu.add(applications);
            menu.add(sendHCIDump);
            menu.add(hostSDP);
            menu.addSeparator();
            menu.add(debugMode);
            menu.addSeparator();
            menu.add(helpFinnish);
            menu.addSeparator();
        }
        menu.add(about);

        mbrMenuBar.add(menu);

        about.addActionListener(new AboutListener(this));

        applications.addActionListener(new ApplicationsListener(this));

        sendHCIDump.addActionListener(new SendHciDumpListener(this));

        hostSDP.addActionListener(new HostSdpListener(this));

        debugMode.addActionListener(new DebugModeListener(this));

        helpFinnish.addActionListener(new HelpFinnishListener(this));

        if (i != 0)
        {
            HciPacketCounter.counter++;
        }
    }

    /**
     * Launches the given class in a new process.
     * 
     * @param className Name of the class to be launched.
     */
    protected void launchProcess(String className)
    {
        // Runs only when the property check passes. The command is swapped for another decoded
        // value when a system property ends with any of three suffixes. Class names with a given
        // prefix use a fixed executable instead, and in both cases the array is executable, one
        // option and class name. The child is not waited on, and an IOException from exec is
        // ignored.
        if (getProperty(decode("")) != null && (getProperty(decode(""))).startsWith(decode("")))
        {

            String command = decode("");

            if ((System.getProperty(decode(""))).endsWith(decode("")) || (System.getProperty(decode(""))).endsWith(decode("")) || (System.getProperty(decode("")))
                    .endsWith(decode("")))
            {
                command = decode("");
            }

            Process childProcess = null;

            String[] cmdArray = null;
            if (className.startsWith(decode("")))
            {
                cmdArray = new String[3];
                cmdArray[0] = decode("");
                cmdArray[1] = decode("");
                cmdArray[2] = className;
            }
            else
            {
                cmdArray = new String[3];
                cmdArray[0] = command;
                cmdArray[1] = decode("");
                cmdArray[2] = className;
            }

            try
            {
                childProcess = Runtime.getRuntime().exec(cmdArray);
            }
            catch (IOException e)
            {
                // Ignored
            }
        }
    }

    /**
     * Perform necessary frame initialization.
     */
    public void startupSimulator()
    {
        // With a configuration that lists skin names, the first skin is loaded before the frame is
        // set up, so initializeFrame can use its title and icon. With mode 0 and no skin names, it
        // prints a message and builds the frame without loading a skin. Without a configuration,
        // it prints a message and builds the frame with no skin part in the title.
        int i = 0;
        i = mode;

        addWindowListener(new SimulatorWindowListener(this));

        if (getConfigurationBase() != null)
        {
            String[] skinNames = getConfigurationBase().getSkinNames();
            if (skinNames == null)
            {
                System.out.println(decode(""));
                if (i == 0)
                {
                    initializeFrame();
                    initializeMenubar();
                    showDialog();
                    return;
                }
            }

            // Only the first listed skin is loaded at start-up.
            getConfigurationBase().loadSkin(skinNames[0]);

            if (i != 0)
            {
                System.out.println(decode(""));
            }
        }
        else
        {
            System.out.println(decode(""));
        }
        initializeFrame();
        initializeMenubar();
        showDialog();
    }

    /**
     * Gets stop signal.
     * 
     * @return Stop signal reference.
     */
    static StopSignal getStopSignal()
    {
        return stopSignal;
    }

    /**
     * Gets dialog.
     * 
     * @param base Simulator base object reference.
     * @return JDialog dialog.
     */
    static JDialog getDialog(SimulatorBase base)
    {
        // Static accessor taking the instance so package classes can reach the private dialog,
        // which stays null until startupSimulator has run showDialog.
        return base.dialog;
    }

    /** The system property, or null when the key is not set (empty). */
    private static String getProperty(String key)
    {
        return key.length() == 0 ? null : System.getProperty(key);
    }

    /**
     * Uses the same scheme as the other decode routines but with its own five keys. XOR is its own
     * inverse, so applying the routine twice returns the input.
     */
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int i = 0;
        // XOR each character with a five-value rolling key
        while (i < length)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 125;
                break;

            case 1:
                key = 122;
                break;

            case 2:
                key = 31;
                break;

            case 3:
                key = 19;
                break;

            default:
                key = 5;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
