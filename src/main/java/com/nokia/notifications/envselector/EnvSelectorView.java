/*
 * Form that lets the user pick one of three fixed notification environments from an exclusive
 * choice group. The group opens with the entry whose position equals
 * NotificationEnvironmentSelector.getEnvironment(). Save passes the selected position straight to
 * setEnvironment, shows a confirmation or error alert and then returns to this form. Exit destroys
 * the MIDlet. The position of each name in the list is the value exchanged with the selector, so
 * list order must match its numbering.
 */
package com.nokia.notifications.envselector;

import com.nokia.notifications.NotificationEnvironmentSelector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class EnvSelectorView extends Form implements CommandListener {
	
	private MIDlet midlet;
	
	private static final String APP_PROPERTY_MIDLET_N = "MIDlet-1";
	private static final String MIDLET_N_DELIMETER = ",";
	
    private Command exitCmd = new Command("Exit", Command.EXIT, 1);
    private Command saveCmd = new Command("Save", Command.SCREEN, 1);

	private ChoiceGroup envSelector;
	/**
	 * Holds -1 until the environment names are appended, then their count.
	 */
	private int numOfOmbEnvs = -1;
	
	public EnvSelectorView(MIDlet midlet) 
	{
		super("EnvironmentSelector");
		this.midlet = midlet;

		// Add the exit command
		this.addCommand(exitCmd);
		
		//Add the save command
		this.addCommand(saveCmd);
		
		// Attach this class as the command listener
		this.setCommandListener(this);
		
		StringItem StringDesc = new StringItem(null,
				"The device must be rebooted for the changes to come into effect after saving the selection.");
		StringDesc.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,	Font.SIZE_SMALL));
		this.append(StringDesc);
		
		envSelector = new ChoiceGroup("Choose your environment", Choice.EXCLUSIVE);
		
		String[] omb_enviroment = {"Sandbox", "Global Production", "China Production"};
		
		if(omb_enviroment != null && omb_enviroment.length > 0) 
		{
			numOfOmbEnvs = omb_enviroment.length;
			int i;
			for (i = 0; i < omb_enviroment.length; i++)
			{
				envSelector.append(omb_enviroment[i], null);
			}
			int omb_env = NotificationEnvironmentSelector.getEnvironment();
			System.out.println("\n\n\n\n" + "environment returned is: " + omb_env);
			
			// These bounds cover the three appended entries; a stored value outside 0..2 leaves
			// the group's default selection in place.
			if(omb_env >= 0 && omb_env < 3)
			{
				envSelector.setSelectedIndex(omb_env, true);
			}
			
		}
		this.append(envSelector);
	}
	
    public void cleanUp() {
    	
    }
	
    /**
     * Handle the exit and save commands.
     */
    public void commandAction(Command cmd, Displayable d) {
        if (cmd == exitCmd) {
			cleanUp();
            midlet.notifyDestroyed();
        }
		else if (cmd == saveCmd) {
			saveSelection();
		}
    }
	
	private void saveSelection() {
		
		// The exclusive group keeps one item selected, so this index is a valid position for
		// getString and setEnvironment.
		int index = envSelector.getSelectedIndex();
		String env = envSelector.getString(index);
		
		String apps = null;
		Alert alt;
		try {
			NotificationEnvironmentSelector.setEnvironment(index);
			alt = new Alert(null, "Changed the environment to " + env,
					null, AlertType.CONFIRMATION);
		} catch (Exception e) {
			alt = new Alert(null, "Failed to change environment",
					null, AlertType.ERROR);
		}
		
		// Passing this form as the next displayable makes the display return to the selector once
		// the alert is dismissed.
		Display.getDisplay(midlet).setCurrent(alt, this);
	}
	
}
