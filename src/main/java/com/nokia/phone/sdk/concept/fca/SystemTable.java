package com.nokia.phone.sdk.concept.fca;

/**
 * Maps file paths to file types by the system folders of a root.
 */
public class SystemTable implements IFileType
{
	private FolderType[] folders = null;
	private String rootName = null;

	/**
	 * Public constructor.
	 *
	 * @param   folders the list of system folders.
	 */
	public SystemTable(FolderType[] folders)
	{
		setFolders(folders);
	}

	/**
	 * Sets system folders for the filesystem root.
	 *
	 * @param folders the list of system folders.
	 */
	public void setFolders(FolderType[] folders)
	{
		this.folders = folders;
	}

	/**
	 * Searches the type of the file from the system folders according to the list of folders.
	 *
	 * @param filePath the location of the given file.
	 *
	 * @return the type of the file. If the type can not be found then UNKNOWN is returned.
	 */
	public int getFileType(String filePath)
    {
		String lowerPath = filePath.toLowerCase();
		for (int i = 0; i < folders.length; i++)
		{
			String folderPath = folders[i].getLocation().toLowerCase();
			if (!folderPath.endsWith("/"))
				folderPath += "/";

			if (lowerPath.startsWith(folderPath))
				return folders[i].getType();
		}
		return IFileType.UNKNOWN;
    }
}
