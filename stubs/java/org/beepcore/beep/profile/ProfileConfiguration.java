/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.profile;

import java.util.Properties;

/** Settings handed to Profile.init. */
public class ProfileConfiguration extends Properties {
}
