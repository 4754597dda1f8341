/*
 * Adds a UI library jar to the raw classpath of the currently selected Java project. The jar path
 * comes from getPluginPath, which finds the SDK folder named in preferences through getSDKPath and
 * looks the library up in that folder's plugins/plugins.xml. If no path is found, addJar copies a
 * jar bundled in this plug-in into the project root, and that copy is used instead.
 */
package com.nokia.nde.templates.lwuit.core;

import com.nokia.nde.templates.lwuit.LWUITTemplateActivator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.mtj.core.sdk.ISDK;
import org.eclipse.mtj.core.sdk.ISDKProvider;
import org.eclipse.mtj.core.sdk.device.IDevice;
import org.eclipse.mtj.internal.core.sdk.SDKProviderRegistry;
import org.eclipse.mtj.internal.core.sdk.device.AbstractMIDPDevice;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("restriction")
public class LWUITCore {

	public void setAppTokenId() throws CoreException {
		setAppTokenIdTemplate();
	}

	private void setAppTokenIdTemplate() throws CoreException {
		IClasspathEntry JAR_CPE = null;
		IJavaProject iJavaProject = CurrentProject.getCurrentSelectedProject();
		String lwuitJarPath = getPluginPath("lwuit");

		if (lwuitJarPath != null) {
			JAR_CPE = JavaCore.newLibraryEntry(new Path(lwuitJarPath), null,
					null, true);
		} else {

			// If the copy fails, addJar swallows the error, yet the classpath entry below is still
			// added. The entry names the copy by its workspace path, e.g. "/app/S40-with-themes.jar".
			IFile jar = addJar(iJavaProject, "/resources/S40-with-themes.jar",
					"/S40-with-themes.jar", null);
			// getFullPath is workspace-relative, so this entry points at the copied file inside
			// the project, not at a file system location as the other branch does.
			JAR_CPE = JavaCore.newLibraryEntry(jar.getFullPath(), null, null, true);
		}

		IClasspathEntry[] entries = iJavaProject.getRawClasspath();
		// The library is appended after all existing entries, once: a jar already listed is kept.
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].getPath().equals(JAR_CPE.getPath())) {
				return;
			}
		}
		// setRawClasspath replaces the whole list, so the old entries are copied first and the new
		// one takes the extra last slot.
		IClasspathEntry[] newEntries = new IClasspathEntry[entries.length + 1];
		System.arraycopy(entries, 0, newEntries, 0, entries.length);
		newEntries[entries.length] = JAR_CPE;
		iJavaProject.setRawClasspath(newEntries, new NullProgressMonitor());
	}

	/**
	 * Copies a resource of this plug-in's bundle to a project-relative file, overwriting with
	 * force set to true, and closes the stream in finally whether or not the copy worked.
	 */
	private static IFile addJar(IJavaProject iJavaProject, String srcPath,
			String localAppsJar, IProgressMonitor monitor) {

		URL srcURL = LWUITTemplateActivator.getDefault().getBundle()
				.getEntry(srcPath);

		IFile destFile = iJavaProject.getProject().getFile(localAppsJar);
		InputStream ins = null;

		try {
			ins = srcURL.openStream();
			destFile.create(ins, true, new NullProgressMonitor());
		} catch (CoreException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (ins != null) {
					ins.close();
				}
			} catch (IOException e) {
			}
		}

		return destFile;
	}

	/**
	 * Returns null when the SDK path is unknown, plugins.xml is absent, no plugin name matches, or
	 * parsing throws. Example: SDK folder C:\SDK becomes C:/SDK, the file read is
	 * C:/SDK/plugins/plugins.xml, and a match with lib x.jar gives C:/SDK/plugins/x.jar.
	 */
	private String getPluginPath(String pluginString) {
		try {
			String swtJarPathString = getSDKPath();
			if (swtJarPathString == null)
				return null;
			String pluginXMLPath = null;

			swtJarPathString = swtJarPathString.replaceAll("\\\\", "/");
			pluginXMLPath = swtJarPathString + "/plugins/plugins.xml";

			File xmlPluginFile = new File(pluginXMLPath);
			if (xmlPluginFile.exists()) {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				// do not resolve external entities
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setExpandEntityReferences(false);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(xmlPluginFile);

				// Merging adjacent text nodes lets getValue read a whole name or lib value from a
				// single first child.
				doc.getDocumentElement().normalize();

				NodeList nodes = doc.getElementsByTagName("plugin");
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;

						String key = getValue("name", element);
						String value = getValue("lib", element);

						// Plugins with no name text are skipped, names are compared ignoring case,
						// and the first match in document order wins.
						if (key != null) {
							if (key.equalsIgnoreCase(pluginString))
								return swtJarPathString + "/plugins/" + value;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the text of the first child of the first descendant element with this tag, so
	 * <name>lwuit</name> gives lwuit.
	 */
	private String getValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0)
				.getChildNodes();
		Node node = (Node) nodes.item(0);
		return node.getNodeValue();
	}

	@SuppressWarnings("deprecation")
	private String getSDKPath(){
		String sdkPath = null;
		String sdk = Platform.getPreferencesService().getString(
				"com.nokia.nde.core.process.arguments", "defaultSdk",
				"Nokia Asha SDK 1.0", null);

		if (sdk == null){
			return null;
		}

		sdk = sdk.trim();

		List<ISDKProvider> providers = SDKProviderRegistry.getInstance()
				.getSDKProviders();

		List<IDevice> iDevices = null;
		try {
			for (ISDKProvider p : providers) {
				List<ISDK> sdks = p.getSDKs();
				for (ISDK isdk : sdks) {
					if (sdk.equalsIgnoreCase(isdk.getName())) {
						iDevices = isdk.getDeviceList();
						for (IDevice iDevice : iDevices) {
							AbstractMIDPDevice device = (AbstractMIDPDevice) iDevice;
							sdkPath = device.getExecutable().getAbsolutePath();
							break;
						}
						// only the first matching SDK of each provider is used
						break;
					}
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}

		// The path is cut one character before the last "bin", which drops the separator:
		// C:\SDK\bin\emu.exe has "bin" at index 7, so substring(0, 6) gives C:\SDK; a path without
		// "bin" gives null.
		if (sdkPath != null && sdkPath.indexOf("bin") != -1)
			sdkPath = sdkPath.substring(0, sdkPath.lastIndexOf("bin") - 1);
		else {
			sdkPath = null;
		}

		return sdkPath;
	}
}
