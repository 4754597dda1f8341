package com.nokia.phone.sdk.concept.cmp;

/**
 * A command of the device's current screen as the simulator shows it: on a
 * softkey or in the options menu.
 */
public class Command {

	private String longLabel;
	private String shortLabel;
	private int preferedPosition;
	private int priority;
	private int commandType;
	private boolean isForItem;
	private boolean hasArrowBelow;
	private boolean isRepeatable;

	/**
	 * Short and long labels may be null or empty. getLabel and getMenuLabel fall back from one to
	 * the other.
	 */
	public Command(String longLabel, String shortLabel, int preferedPosition, int priority, int commandType,
			boolean isForItem, boolean hasArrowBelow, boolean isRepeatable) {
		this.longLabel = longLabel;
		this.shortLabel = shortLabel;
		this.preferedPosition = preferedPosition;
		this.priority = priority;
		this.commandType = commandType;
		this.isForItem = isForItem;
		this.hasArrowBelow = hasArrowBelow;
		this.isRepeatable = isRepeatable;
	}

	/** A softkey command: label, second label, priority, type and the softkey position. */
	public Command(String label, String longLabel, int priority, int commandType, int preferedPosition,
			boolean isForItem, boolean hasArrowBelow) {
		this(longLabel, label, preferedPosition, priority, commandType, isForItem, hasArrowBelow, false);
	}

	/** The label shown: the short label, or the long one when there is no short label. */
	public String getLabel() {
		// An empty short label counts as none. With both labels missing the result is null.
		return shortLabel != null && shortLabel.length() > 0 ? shortLabel : longLabel;
	}

	/** The label shown in the options menu: the long label when there is one. */
	public String getMenuLabel() {
		// getLabel prefers the short label. This one prefers the long one.
		return longLabel != null && longLabel.length() > 0 ? longLabel : shortLabel;
	}

	public boolean isForItem() {
		return isForItem;
	}
}
