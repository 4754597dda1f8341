/*
 * Starts an external program when the rendezvous service is not yet ready, then waits for four
 * services to come up. The constructor turns args[1] into the program path and args[0] into its
 * working directory. run() checks rendezvous readiness, starts the program if needed, and drains
 * its output on daemon threads through StreamCopier. It then calls monitorStartup(), which polls
 * each service in turn and records the results in the boolean fields. main() calls run() on the
 * calling thread and picks the exit code from a final readiness check.
 */
package com.nokia.connect.p2p.app;

import com.nokia.connect.p2p.BluetoothHostControllerService;
import com.nokia.connect.p2p.BluetoothRegistryService;
import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.PNRegistryService;
import com.nokia.connect.p2p.RendezvousService;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class NCFmonitor extends Thread {

	/**
	 * Requires at least two arguments. Each path is split on File.separator, each token is
	 * trimmed, and every separator is doubled; the trailing pair is then cut off. For example,
	 * "/opt/ncf/start" becomes "/opt//ncf//start//" and then "/opt//ncf//start". A path with no
	 * tokens, such as "" or "/", is too short for substring(0, length - 2) and throws.
	 */
	public NCFmonitor(String[] args) {

		StringTokenizer stIn = new StringTokenizer(args[1], File.separator);
		fileName = new String(args[1].startsWith(File.separator) ? File.separator : "");
		while (stIn.hasMoreTokens()) {
			fileName += stIn.nextToken().trim() + File.separator
					+ File.separator;
		}
		fileName = fileName.substring(0, fileName.length() - 2);

		StringTokenizer stIni = new StringTokenizer(args[0], File.separator);
		String initfileName = new String(args[0].startsWith(File.separator) ? File.separator : "");
		while (stIni.hasMoreTokens()) {
			initfileName += stIni.nextToken().trim() + File.separator
					+ File.separator;
		}
		String path = initfileName.substring(0, initfileName.length() - 2);

		String[] cmd = { fileName };
		command = cmd;
		workDir = new File(path);
	}




	/**
	 * The program is launched only when isNcfReady() is false. Any Throwable is printed, so run()
	 * always returns normally to main().
	 */
	public synchronized void run() {
		try {
			if (!isNcfReady()) {
				Process p = Runtime.getRuntime().exec(command, null, workDir);
				runProc(p);
			}
			monitorStartup();

		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		
	}

	public void uncaughtException(Thread t, Throwable e) {
		LogUtil.getLogUtil().log("uncaughtException");
		e.printStackTrace();
	}

	/**
	 * Runs four polling stages in a fixed order: rendezvous, PNR, Bluetooth dispatcher, then host
	 * controller. Each stage makes at most ten tries, with a one-second sleep after each failed
	 * check. A stage that never succeeds leaves its flag false, and the next stage still runs.
	 */
	public void monitorStartup() {
		int tries = 0;

		LogUtil.getLogUtil().log("Start monitor");
		while (tries < 10) {
			if (RendezvousService.getRendezvousService().isRendezvousReady()) {
				LogUtil.getLogUtil().log("Rendezvous is ready ");
								// Gives rendezvous an extra second after it reports ready, before
								// the PNR stage begins.
								try {
					Thread.sleep(1000);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				rendezvous = true;
				break;
			} else {
				LogUtil.getLogUtil().log("Testing rendezvous");
				try {
					Thread.sleep(1000);
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
			tries++;
		}
		

		tries = 0;
		
		while (tries < 10) {
			// An exception from the PNR check counts as a failed try but skips the sleep.
			try {
				
				if (PNRegistryService.isPNRready()) {
					LogUtil.getLogUtil().log("PNR is ready ");
					pnr = true;
					break;
				}else {

					LogUtil.getLogUtil().log("Testing PNR");
					try {
						Thread.sleep(1000);
					} catch (Throwable e) {
						e.printStackTrace();
					}

				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			tries++;
		}

		tries = 0;
		while (tries < 10){
			if(BluetoothRegistryService.isBluetoothDipatcherReady()){
				LogUtil.getLogUtil().log("Bluetooth Dispatcher is ready ");
                btdpt = true;
                break;
			}else {

				LogUtil.getLogUtil().log("Testing Bluetooth Dispatcher");
				try {
					Thread.sleep(1000);
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
			tries++;
		}

		tries=0;
		while (tries < 10){
			if(BluetoothHostControllerService.isBluetoothHostControllerReady()){
				LogUtil.getLogUtil().log("Bluetooth Host Controller is ready ");
				bthc = true;
				break;
			}else {

				LogUtil.getLogUtil().log("Testing Bluetooth Host Controller");
				try {
					Thread.sleep(1000);
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
			tries++;
		}


	}
	/**
	 * When rendezvous is not ready this returns false and leaves the field unchanged; otherwise it
	 * sets the field and returns true.
	 */
	public boolean isNcfReady(){
		RendezvousService rService = RendezvousService.getRendezvousService();
		if(rService.isRendezvousReady()){
			LogUtil.getLogUtil().log("Rendezvous is ready ");
			rendezvous = true;
		}else{
			LogUtil.getLogUtil().log("Rendezvous is not ready");
			return false;
		}

		return rendezvous;

	}
	/**
	 * Same splitting as in the constructor, but without keeping a leading separator.
	 */
	private String buildPath(String in) {
		StringTokenizer st = new StringTokenizer(in, File.separator);

		String tempName = new String("");
		while (st.hasMoreTokens()) {
			tempName += st.nextToken().trim() + File.separator
					+ File.separator;
		}
		tempName = tempName.substring(0, tempName.length() - 2);
		return tempName;
	}

	/**
	 * Draining stdout and stderr keeps the child from blocking on full pipe buffers. The daemon
	 * threads do not keep the JVM alive after main exits.
	 */
	private void runProc(Process p) {

		Runnable procInErr = new StreamCopier(p.getInputStream(), System.out);
		Runnable procOutErr = new StreamCopier(p.getErrorStream(), System.err);
		try {
			OutputStream outStream = p.getOutputStream();
			outStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Thread pipeInThread = new Thread(procInErr);
		Thread pipeOutThread = new Thread(procOutErr);
		pipeInThread.setDaemon(true);
		pipeOutThread.setDaemon(true);
		pipeInThread.start();
		pipeOutThread.start();
	}



	private class StreamCopier implements Runnable {

		private final InputStream input;
		private final OutputStream output;

		private final int BUFFER_SIZE = 2048;
		
		private byte[] buffer = new byte[BUFFER_SIZE];
		
		/**
		 * Constructor for the <code>StreamCopier</code> class.
		 * 
		 * The output stream is flushed after every write operation.
		 * 
		 * @param in  the input stream
		 * @param out the output stream
		 */
		public StreamCopier(InputStream in, OutputStream out) {
			this.input = in;
			this.output = out;
		}
		
		/**
		 * Copies chunks of up to 2048 bytes and flushes after each one, until read returns -1. Any
		 * exception silently ends the copy.
		 */
		public synchronized void run() {
			int len;
			try {
				while (true) {
					len = input.read(buffer, 0, BUFFER_SIZE);
					if (len <= -1) {
						break;
					}
					this.output.write(buffer, 0, len);
					this.output.flush();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The process exits with 0 if rendezvous is ready at the end, otherwise with -1.
	 */
	public static void main(String args[]) {

		NCFmonitor monitor = new NCFmonitor(args);
		try{
		    monitor.run();
		}catch (Throwable t){
			LogUtil.getLogUtil().log("++++++++++++++++++++FAILED");
			t.printStackTrace();
			LogUtil.getLogUtil().log(t.getMessage());
		}
		if(monitor.isNcfReady()){
			System.exit(0);
		}else{
			System.exit(-1);
		}

	}

	/**
	 * Flags set by monitorStartup() and isNcfReady(); only rendezvous is read back.
	 */
	boolean rendezvous = false;

	boolean pnr = false;

	boolean btdpt = false;

	boolean bthc = false;

	File workDir = null;

	String fileName = null;

	String[] command = null;

}
