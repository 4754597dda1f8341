package com.nokia.phone.sdk.concept.gateway;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Process-wide client for the mirror socket. Each invocation sends a request and then reads a
 * length-prefixed response.
 */
public class MirrorSocketClient {
	private static MirrorSocketClient INSTANCE;

	private int port = 1531; // default port

	private StreamConnection uiSocket = null;
	private DataOutputStream out = null;
	private DataInputStream in = null;

	private Object sendMutex = new Object();
	private boolean reserved = false;

	private byte[] responseRAMBuffer = new byte[256];
	private ByteArrayOutputStream responseRAMStream = new ByteArrayOutputStream();

	private MirrorSocketClient() {
		

	}
	
	
	/**
	 * Makes access to the connection exclusive across threads. It is not reentrant: a thread that
	 * calls reserve twice blocks forever.
	 */
	public void reserve()
	{
		synchronized (sendMutex) {
			while (reserved)
			{
				try {
					sendMutex.wait();
				} catch (Exception e) { }
			}
			reserved = true;
		}
	}

	public void release() 
	{
		synchronized (sendMutex)
		{
			reserved = false;
			sendMutex.notify();
		}
	}
	
	
	public synchronized static MirrorSocketClient getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MirrorSocketClient();
		}
		
		return INSTANCE;
	}

	public synchronized byte[] sendInvocation(byte[] request)
	{
		byte[] response = null;

		reserve();

		try
		{
			// On any failure the response stays null, and the client is still released.
			if (ensureConnection())
			{
				if (writeRequest(request))
				{
					response = readResponse();
				}
			}
		} catch (Throwable t) {
			System.out.println("MSOCK EXCEPTION OCCURRED:"+t);
		}

		release();
		return response;
	}


	public synchronized byte[] sendInvocation(RequestPacket packet)
	{
		byte[] response = null;

		reserve();

		try
		{
			if (ensureConnection())
			{
				if (packet.writeTo(out))
				{
					response = readResponse();
				}
				else
				{
					cleanUp();
				}
			}
		} catch (Throwable t) {
			cleanUp();
		}
		release();
		return response;
	}

	public synchronized void sendInvocation(RequestPacket packet, 
			Object out1)
	{
		byte[] response = null;

		reserve();

		try
		{
			if (ensureConnection()) {
				if (packet.writeTo(out)) {
					// The response is read into the caller's array. Other array types are not
					// read, which leaves the response in the stream.
					if (out1 instanceof byte[])
						readResponse(((byte[])out1));
					else if (out1 instanceof short[])
						readResponse(((short[])out1));
					else if (out1 instanceof int[])
						readResponse(((int[])out1));
				} else {
					cleanUp();
				}
			}
		} catch(Throwable t)
		{
			cleanUp();
		}

		release();
	}
	
	
	private synchronized boolean writeRequest(byte[] request)
	{
		boolean success = false;
		try{
			out.write(request, 0, request.length);
			out.flush();
			success = true;
		}catch (Exception e){
			cleanUp();
		}

		return success;
	}

	private synchronized byte[] readResponse()
	{
		responseRAMStream.reset();
		byte[] b = responseRAMBuffer;
		byte[] result = null;
		int amtRead = 0;
		int amtReadTotal = 0;
		try{
			// The response is a 4-byte length followed by that many bytes. If the read fails, an
			// empty array is returned.
			int responseLen = in.readInt();

			result = new byte[responseLen];

			in.readFully(result);

		}
		catch(Exception e)
		{
			System.out.println("MirrorClient.readResponse(): Failure");
			System.out.println("--- Could not read response. Reason:" + e);
			e.printStackTrace();

			cleanUp();
			result = new byte[0];
		}
		return result;
	}

	private void readResponse(byte[] result)
	{
		byte[] b = responseRAMBuffer;
		int arrLen;
		int amtRead = 0;
		int amtReadTotal = 0;
		try{
			int responseLen = in.readInt();

			// zero-length arrays mean "don't touch the values". The
			// response is still in the input stream, so it is read and
			// dropped to keep the stream position in sync.
			if (result.length == 0)
			{
				for (int i = 0; i < responseLen; i++)
					in.read();
				return;
			}

			// After the total length comes an element count. The count must not exceed
			// result.length.
			arrLen = in.readInt();
			in.readFully(result, 0, arrLen);

		}
		catch(Exception e)
		{
			e.printStackTrace();
			cleanUp();
		}
	}

	private void readResponse(short[] result)
	{
		byte[] b = responseRAMBuffer;
		ShortArrayOutputStream out = new ShortArrayOutputStream(result, 0);
		int arrLen;
		int amtRead = 0;
		int amtReadTotal = 0;
		try{
			int responseLen = in.readInt();

			// zero-length arrays mean "don't touch the values". The
			// response is still in the input stream, so it is read and
			// dropped to keep the stream position in sync.
			if (result.length == 0)
			{
				for (int i = 0; i < responseLen; i++)
					in.read();
				return;
			}

			arrLen = in.readInt();
			// Example: 3 shorts give 6 bytes to read.
			arrLen *= 2; // reading back amount of bytes, not shorts.

			while (amtReadTotal < arrLen) {
				amtRead = 0;
				// Reads at most 256 bytes at a time, the size of responseRAMBuffer. A return of -1
				// at end of stream would make the write fail and end the loop through the catch.
				int newReadLen = (arrLen - amtReadTotal) > 256 ? 256 : (arrLen - amtReadTotal);
				amtRead = in.read(responseRAMBuffer, 0, newReadLen);
				out.write(responseRAMBuffer, 0, amtRead);
				amtReadTotal += amtRead;
			}
			out.flush();

		}
		catch(Exception e)
		{
			e.printStackTrace();
			cleanUp();
		}
	}

	private void readResponse(int[] result)
	{
		byte[] b = responseRAMBuffer;
		IntArrayOutputStream out = new IntArrayOutputStream(result, 0);
		int arrLen;
		int amtRead = 0;
		int amtReadTotal = 0;
		try{
			int responseLen = in.readInt();

			// zero-length arrays mean "don't touch the values". The
			// response is still in the input stream, so it is read and
			// dropped to keep the stream position in sync.
			if (result.length == 0)
			{
				for (int i = 0; i < responseLen; i++)
					in.read();
				return;
			}

			arrLen = in.readInt();
			// Example: 3 ints give 12 bytes to read.
			arrLen *= 4; // reading back amount of bytes, not integers.

			while (amtReadTotal < arrLen) {
				amtRead = 0;
				int newReadLen = (arrLen - amtReadTotal) > 256 ? 256 : (arrLen - amtReadTotal);
				amtRead = in.read(responseRAMBuffer, 0, newReadLen);
	
				out.write(responseRAMBuffer, 0, amtRead);
	
				amtReadTotal += amtRead;
			}

			out.flush();

		}
		catch(Exception e)
		{
			e.printStackTrace();
			cleanUp();
		}
	}

	private synchronized boolean ensureConnection()
	{
		boolean success = false;
		try
		{
			// The socket is opened when none is open. A failed write or read resets uiSocket, so
			// the next invocation opens a new socket.
			if (uiSocket == null) {
				cleanUp();
				// The port comes from the mirrorPort system property, not from the port field.
				uiSocket = (StreamConnection)Connector.open("mirror://localhost:"+System.getProperty("mirrorPort"));
				out = new DataOutputStream(new BufferedOutputStream(uiSocket.openDataOutputStream(), 1024*2));
				in = uiSocket.openDataInputStream();
			}

			success = true;
		}
		catch (ConnectionNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Each close is guarded on its own, so null or already closed streams do not stop the rest of
	 * the cleanup.
	 */
	private void cleanUp() {
		try{
			in.close();
        }catch (Exception e){
        }

		try{
			out.close();
        }catch (Exception e){

        }

		try{
			uiSocket.close();
        }catch (Exception e){
        }

		out = null;
		in = null;
		uiSocket = null;
	}
}
