/*
 * Starts the phone executable as a child process whose working directory is the phone location.
 */
package com.nokia.wtk.util;

import java.io.File;
import java.io.IOException;

public class PhoneAgent {

  private static final String OS_NAME_PROPERTY = "os.name";
  private static final String WINDOWS = "Windows";

  private PhoneAgent() {
  }

  public static Process startPhoneProcess(
      String phoneLocation,
      String command,
      String[] args,
      String[] env)
      throws IOException {
      // Only args[0] is appended, and exec(String) splits the line on whitespace; for command
      // phone.exe and args {"-a","-b"} the run is phone.exe -a, and an empty args array throws
      // ArrayIndexOutOfBoundsException.
      final Process phoneProcess = Runtime.getRuntime().exec(
							     command + " " + args[0],
							     null,       // Process inherits env
							     new File(phoneLocation)); // Working directory
    return phoneProcess;
  }

  private static boolean platformIsWindows() {
    if (System.getProperty(OS_NAME_PROPERTY).startsWith(WINDOWS)) {
      return true;
    } else {
      return false;
    }
  }

  private static Process spawnPhoneOnWindows(
      String phoneLocation,
      String command,
      String[] args,
      String[] env)
      throws IOException {
    final String execPrefix = "cmd";
    final String execPrefixOptions = "/c";

    final StringBuffer buffer = new StringBuffer();
    // start is a cmd built-in, hence cmd /c; /d takes the directory with no space, so location
    // C:\phone, command p.exe and args {-x} give start /dC:\phone /b p.exe -x, where /b avoids a
    // new window.
    buffer.append("start /d");
    buffer.append(phoneLocation);
    buffer.append(" /b ");
    buffer.append(command);

    for (int i = 0; i < args.length; i++) {
      buffer.append(" ");
      buffer.append(args[i]);
    }

    final String[] spawnCommand =
      {execPrefix, execPrefixOptions, buffer.toString()};

    return Runtime.getRuntime().exec(spawnCommand);
  }

  private static Process spawnPhoneOnUNIX(
      String phoneLocation,
      String command,
      String[] args,
      String[] env)
      throws IOException {

    throw new UnsupportedOperationException(
      "spawnPhoneOnUNIX not implemented");
  }
}
