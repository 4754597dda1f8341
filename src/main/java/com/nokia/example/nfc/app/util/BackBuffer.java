/*
 * Keeps the most recent lines in a fixed-size ring that overwrites the oldest entry once full, and
 * returns the newest of them oldest first.
 */
package com.nokia.example.nfc.app.util;

public class BackBuffer
{
    private final int backBufferLen;
    private final String[] backBuffer;
    /**
     * Index of the newest line, or -1 while the buffer is empty.
     */
    private int backBufferLatest = -1;
    
    public BackBuffer(int len)
    {
        backBufferLen = len;
        backBuffer = new String[backBufferLen];
    }
    
    public synchronized void clear()
    {
        for (int i = 0; i < backBuffer.length; i++)
        {
            backBuffer[i] = null;
        }
        backBufferLatest = -1;
    }
    
    public synchronized void addToBackBuffer(String line)
    {
        backBufferLatest++;
        // Wraps to slot 0 once the end of the array is passed.
        if (backBufferLatest >= backBufferLen) backBufferLatest = 0;
        backBuffer[backBufferLatest] = line;
    }
    
    public synchronized String[] tail(int lines)
    {
        // Both -1 and any count above capacity mean the whole buffer.
        if (lines > backBufferLen || lines == -1) lines = backBufferLen;
        String[] ret = new String[lines];
        if (backBufferLatest >= 0)
        {
            int secondPartLen = backBufferLatest+1;
            
            // Example: with capacity 5 after 7 adds, latest is 1, and tail(3) copies slot 4 and
            // then slots 0 and 1. Before the ring wraps, unfilled slots come back as leading
            // nulls.
            if (secondPartLen-lines < 0)
            {
                int firstPartLen = lines-secondPartLen;
                System.arraycopy(backBuffer, backBufferLen-firstPartLen, ret, 0, firstPartLen);
                System.arraycopy(backBuffer, 0, ret, firstPartLen, secondPartLen);
            }
            else
            {
                System.arraycopy(backBuffer, secondPartLen-lines, ret, 0, lines);
            }
        }
        return ret;
    }
}
