package com.nokia.phone.sdk.concept.mirrors.location;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.util.Protection;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

/**
 * Handles NMEA data file initialization and
 * storing the data to local data table.
 */
public class FileDataMirror
    implements Protection
{
    /**
     * Maps each id returned by init to the whole contents of its file.
     */
    private static Hashtable dataTable = new Hashtable();
    private static int greatestId = 0;

    /**
     * Initialize data file from given file URL
     *
     * @return Id to init'd data file
     */
    public static int init(String data)
    {
        try
        {
            File from;
            // a name with no drive letter and no leading separator is relative to the emulator home
            if ( data.indexOf( ':') <= 0 && !new File( data ).isAbsolute() )
            {
                String execHomeDir = SimulatorBase.getConfigurationBase().getExecHomeDir();
                from = new File( execHomeDir, data );
            }
            else
            {
                from = new File( data );
            }
            byte[] fileBytes = new byte[(int)from.length()];
            FileInputStream in = new FileInputStream( from );
            // A single read call is not guaranteed to fill the array, so a short read can leave
            // trailing zero bytes.
            in.read( fileBytes );
            in.close();

            int id = generateId();
            dataTable.put( new Integer( id ), fileBytes );

            return id;

        }catch (Exception e)
        {
            System.out.println("Cannot load specified file: "+data);
            return -1;
        }
    }


    /**
     * Close data file
     */
    public static void close(int id)
    {
        Integer uniqueId = new Integer(id);
        dataTable.remove( uniqueId );
    }


    /**
     * Gets data length from file
     */
    public static int getDataLength(int id)
    {
        Integer uniqueId = new Integer(id);
        byte[] data = (byte[])dataTable.get( uniqueId );
        if ( data != null)
        {
            return data.length;
        }
        else
        {
            return 0;

        }

    }

    /**
     * Load data;
     */
    public static byte[] loadData(int id, int offset, int length)
    {
        Integer uniqueId = new Integer(id);
        byte[] data = (byte[])dataTable.get( uniqueId );

        if ( data != null)
        {
            if ( offset+length >= data.length)
            {
                length = data.length - offset;
            }
            if ( length > 0 )
            {
                byte[] dataToSend = new byte[length];
                System.arraycopy( data, offset, dataToSend, 0, length );
                return dataToSend;
            }
        }
        return new byte[0];

    }

    /**
     * Synchronized so that concurrent init calls never get the same id; ids start at 1.
     */
    private synchronized static int generateId()
    {
        return ++greatestId;
    }
}
