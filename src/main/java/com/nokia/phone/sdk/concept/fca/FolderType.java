package com.nokia.phone.sdk.concept.fca;

/**
 * A folder of a root as fc_config.xml names it: its name, its type
 * (0 system, 1 public, 2 app, 3 user, -1 unknown) and its location
 * relative to the root.
 */
public class FolderType {

	private String name;
	private int type;
	private String location;

	/**
	 * The values are stored as given; the type is not checked against its range.
	 */
	public FolderType(String name, int type, String location) {
		this.name = name;
		this.type = type;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getLocation() {
		return location;
	}
}
