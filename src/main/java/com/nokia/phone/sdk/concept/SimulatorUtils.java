/*
 * Panel that puts a UtilitiesPanel in the single tab of a tabbed pane filling the whole area. The
 * constructor creates the utilities panel and builds the layout, printing and swallowing any
 * Exception or Error, so a failure leaves the panel partly or wholly empty. main only constructs
 * the panel and never places it in a window.
 */
package com.nokia.phone.sdk.concept;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import com.nokia.phone.sdk.concept.utilities.ui.UtilitiesPanel;

/**
 * Panel that shows the simulator utilities panel in a tab.
 */
public class SimulatorUtils extends JPanel
{
    /**
     * Tabs.
     */
    private JTabbedPane tabs = new JTabbedPane();

    /**
     * Layout used by this window.
     */
    private GridBagLayout layout = new GridBagLayout();
    private UtilitiesPanel utilitiesPanel;

    public SimulatorUtils()
    {
        try
        {
            // Created before buildLayout so the tab added there has its component; if this throws,
            // buildLayout is skipped.
            utilitiesPanel = new UtilitiesPanel();
            buildLayout();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates and builds the window layout.
     * 
     * @exception Exception
     */
    private void buildLayout() throws Exception
    {
        this.setLayout(layout);

        // A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, and with BOTH fill
        // and weights of 1.0 the tabs take all of the panel's space.
        this.add(tabs, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        tabs.add(utilitiesPanel, decode(""));
    }

    /**
     * Main method.
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        new SimulatorUtils();
    }

    /**
     * XORs each character with the key picked by its index mod 5; for example, index 6 uses the
     * case-1 key because 6 % 5 is 1.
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
                key = 43;
                break;

            case 1:
                key = 49;
                break;

            case 2:
                key = 119;
                break;

            case 3:
                key = 37;
                break;

            default:
                key = 113;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
