package com.nokia.phone.sdk;

import com.nokia.phone.sdk.util.StringVector;

import java.util.ArrayList;
import java.util.List;

/**
 * Emulator variant used by the test harness.
 */
class J2METestHarness extends Emulator {

    /**
     * Default constructor, passes emulator-specific configuration to base class which
     * does most of the work.
     */
    public J2METestHarness() {
        // Debug and networking behaviour of the base Emulator come from this configuration; the
        // test harness does not wait on a socket.
        super(new WrapperConfiguration(true, true));
        setWaitOnSocket(false);
    }

    /**
     * Form command to execute emulator and print the invocation parameters.
     * 
     * @param emulatorParams
     *        encapsulation of command-line parameters
     * @return StringVector
     */
    protected StringVector formEmulatorCommand(
        UEIInvocationParameters emulatorParams) {
    	
    	// The cast selects the overload below, so the command holds only the binary and the parent
    	// port.
    	StringVector argv = formEmulatorCommand(
    			(InvocationParameters) emulatorParams);

        System.out.println("TEST HARNESS");
        System.out.println(emulatorParams.toString());

        return argv;
    }
    
	/**
	 * Form command to execute emulator
	 * 
	 * @param emuParams
	 *        encapsulation of command-line parameters
	 * @return StringVector
	 */
    protected StringVector formEmulatorCommand(InvocationParameters emuParams) {
		StringVector cmd = new StringVector();
		cmd.add(emuParams.getEmulatorBinary());
		cmd.add("-parent_port");
		cmd.add(Integer.toString(emuParams.getParentPort()));	
		return cmd;
	}
    
	protected List getJADJARChecks() {
		ArrayList list = new ArrayList(5);
 		
		final String[] validProfileVersions =
			new String[] {null, "MIDP-1.0", "MIDP-2.0", "MIDP-2.1"};

		final String[] validCLDCVersions =
			new String[] {null, "CLDC-1.0", "CLDC-1.1"};

		// Both the JAR file and its data are capped at 63720 bytes.
		list.add(new JARSizeCheck(63720L));
		list.add(new DataSizeCheck(63720L));
		list.add(new JADandJARattribute("MIDlet-Name"));
		list.add(new JADandJARattribute("MIDlet-Vendor"));
		// Passing false makes the version optional in both files, but they must still match when
		// both define it.
		list.add(new JADandJARattribute("MIDlet-Version", false));// neither jad nor jar mandatory
		// null in the lists lets a missing attribute pass.
		list.add(new JARattributeOneOf("MicroEdition-Profile", validProfileVersions));
		list.add(new JARattributeOneOf("MicroEdition-Configuration", validCLDCVersions));

		return list;
	}
}
