/*
 * Keeps one shared, in-memory phonebook keyed by entry name, filled from an XML file found under
 * the simulator's execution home directory. getInstance creates the instance lazily, and its
 * constructor runs loadEntries. loadEntries clears the table, calls loadData to locate and parse
 * the file into root, then turns each child of root into a PhonebookEntry carrying the attributes
 * from that element's own children. addEntry and getEntries then work on that same Hashtable, and
 * calling loadEntries again discards every change and rereads the file. The loop shapes throughout
 * depend on the shared PhonebookEntry.revision counter.
 */
package com.nokia.phone.sdk.concept.phonebook;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;
import com.nokia.phone.sdk.concept.util.xml.XMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Hashtable;

public class Phonebook
{

    /**
     * The class lock makes concurrent first calls build and load exactly one Phonebook.
     */
    public static synchronized Phonebook getInstance()
    {
        if (instance == null)
        {
            instance = new Phonebook();
        }
        return instance;
    }

    /**
     * Parses the file chosen by locateFile into root. Any failure is printed and logged as a
     * warning and leaves root unchanged, including a null file from locateFile, which makes the
     * FileInputStream constructor throw. Close errors in the finally block are swallowed so they
     * cannot replace the load outcome.
     */
    private void loadData()
    {
        String s = SimulatorBase.getConfigurationBase().getExecHomeDir();
        XMLParser xmlparser = null;
        FileInputStream fileinputstream = null;
        try
        {
            xmlparser = new XMLParser();
            File file = locateFile(s);
            fileinputstream = new FileInputStream(file);
            root = xmlparser.parseXMLData(fileinputstream);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            Log.warning(decode(""));
        }
        finally
        {
            try
            {
                fileinputstream.close();
            }
            catch(Exception ignored) { }
        }
    }

    /**
     * Probes four candidate relative paths under directory s, in fixed priority order, and returns
     * the first that exists. If none exists, or building a File throws, it logs a fatal
     * FileNotFoundException and returns null.
     */
    private File locateFile(String s)
    {
        try
        {
            File file = new File(s);
            File file1 = new File(file, primaryFileName);
            if(file1.exists())
            {
                return file1;
            }
            file1 = new File(file, secondaryFileName);
            if(file1.exists())
            {
                return file1;
            }
            file1 = new File(file, tertiaryFileName);
            if(file1.exists())
            {
                return file1;
            }
            file1 = new File(file, fallbackFileName);
            if(file1.exists())
            {
                return file1;
            }
        }
        catch(Exception ignored) { }
        Log.fatal(new FileNotFoundException(), null, decode(""), decode(""));
        return null;
    }

    /**
     * Private, so getInstance is the only way in, and loading here means the instance is already
     * populated when it is handed out.
     */
    private Phonebook()
    {
        loadEntries();
    }

    /**
     * Rejects an entry whose name or number is empty by returning false. Otherwise it stores the
     * entry under its name, silently replacing any entry with the same name. A number set to null
     * through setNumber makes the length check throw instead of returning false.
     */
    public boolean addEntry(PhonebookEntry phonebookentry)
    {
        if(phonebookentry.getName().length() == 0 || phonebookentry.getNumber().length() == 0)
        {
            Log.warning(decode(""));
            return false;
        } else
        {
            entries.put(phonebookentry.getName(), phonebookentry);
            return true;
        }
    }

    /**
     * Copies the current entries into a new array sized to the table. The order is the Hashtable's
     * key enumeration order, which is neither insertion order nor name order.
     */
    public synchronized PhonebookEntry[] getEntries()
    {
        Enumeration enumeration = entries.keys();
        PhonebookEntry aphonebookentry[] = new PhonebookEntry[entries.size()];
        int i = 0;
        // the loop condition is checked on alternate passes, starting with a check while revision is 0
        boolean flag = PhonebookEntry.revision == 0;
        do
        {
            if(flag)
            {
                if(!enumeration.hasMoreElements())
                {
                    break;
                }
                flag = false;
                continue;
            }
            String s = (String)enumeration.nextElement();
            aphonebookentry[i++] = (PhonebookEntry)entries.get(s);
            flag = true;
        } while(true);
        return aphonebookentry;
    }

    /**
     * Rebuilds the table from scratch. revision is read once into rev, so every loop and skip
     * decision in one pass uses the same value, even if writeTo changes revision meanwhile.
     */
    public synchronized void loadEntries()
    {
        int rev = PhonebookEntry.revision;
        entries.clear();
        loadData();
        new XMLParser();
        XMLElement axmlelement[] = root.getChildren();
        int i = 0;
        boolean flag = rev == 0;
        do
        {
            if(flag)
            {
                if(i >= axmlelement.length)
                {
                    break;
                }
                flag = false;
                continue;
            }
            // Each element supplies two attributes: the first becomes the entry name and table
            // key, the second the number, matching the PhonebookEntry(String, String) argument
            // order.
            String s = axmlelement[i].getAttributeValue(decode(""));
            String s1 = axmlelement[i].getAttributeValue(decode(""));
            entry:
            {
                // With rev 0, an element lacking a name or a number is logged with its index i and
                // skipped by leaving the labeled block. The i++ below still runs, so numbering of
                // later elements is unaffected.
                if(s == null || s.length() == 0)
                {
                    Log.warning((new StringBuffer()).append(decode("")).append(i).append(decode("")).toString());
                    if(rev == 0)
                    {
                        break entry;
                    }
                }
                if(s1 == null || s1.length() == 0)
                {
                    Log.warning((new StringBuffer()).append(decode("")).append(i).append(decode("")).toString());
                    if(rev == 0)
                    {
                        break entry;
                    }
                }
                PhonebookEntry phonebookentry = new PhonebookEntry(s, s1);
                // Children of an entry element carry extra attributes; the inner loop visits each
                // one and stores the entry only after the last child.
                XMLElement axmlelement1[] = axmlelement[i].getChildren();
                int j = 0;
                boolean flag1 = rev == 0;
                do
                {
                    if(flag1)
                    {
                        if(j >= axmlelement1.length)
                        {
                            // an entry with an already known name is skipped
                            if(entries.containsKey(s))
                            {
                                Log.warning((new StringBuffer()).append(decode("")).append(i).append(decode("")).toString());
                                if(rev == 0)
                                {
                                    break;
                                }
                            }
                            // Because of the duplicate check, the first element with a given name
                            // wins: with elements at indexes 0 and 3 sharing a name, index 0 is
                            // stored and index 3 is logged and dropped.
                            entries.put(s, phonebookentry);
                            break;
                        }
                        flag1 = false;
                        continue;
                    }
                    attribute:
                    {
                        // Only children whose tag matches the expected name count as attributes. A
                        // pair is stored whenever both values are non-null, so an empty key or
                        // value is logged yet still stored.
                        if(axmlelement1[j].getName().equals(decode("")))
                        {
                            String s2 = axmlelement1[j].getAttributeValue(decode(""));
                            if(s2 == null || s2.length() == 0)
                            {
                                Log.warning((new StringBuffer()).append(decode("")).append(j).append(decode("")).append(i).append(decode("")).toString());
                            }
                            String s3 = axmlelement1[j].getAttributeValue(decode(""));
                            if(s3 == null || s3.length() == 0)
                            {
                                Log.warning((new StringBuffer()).append(decode("")).append(j).append(decode("")).append(i).append(decode("")).toString());
                            }
                            if(s2 != null && s3 != null)
                            {
                                phonebookentry.setAttribute(s2, s3);
                            }
                            // With rev 0, a matched child leaves the block here, so the warning
                            // below fires only for children whose tag did not match.
                            if(rev == 0)
                            {
                                break attribute;
                            }
                        }
                        // An unrecognised child is logged with its entry index and tag name, then
                        // ignored.
                        Log.warning((new StringBuffer()).append(decode("")).append(i).append(decode("")).append(axmlelement1[j].getName()).toString());
                    }
                    j++;
                    flag1 = true;
                } while(true);
            }
            i++;
            flag = true;
        } while(true);
    }

    // XOR-decodes an obfuscated string literal with a five-value key
    private static String decode(String s)
    {
        // Applying the routine twice returns the input, since XOR is its own inverse. For example,
        // character 7 uses 7 % 5 = 2, so key 113. Strings are decoded again on every call rather
        // than cached.
        char chars[] = s.toCharArray();
        int i = chars.length;
        boolean flag = i > 1;
        int j = 0;
        do
        {
            if(flag)
            {
                if(j >= i)
                {
                    break;
                }
                flag = false;
                continue;
            }
            char target[] = chars;
            int pos = j;
            do
            {
                int k = target[pos];
                int l;
                switch(j % 5)
                {
                case 0: // '\0'
                    l = 38;
                    break;

                case 1: // '\001'
                    l = 93;
                    break;

                case 2: // '\002'
                    l = 113;
                    break;

                case 3: // '\003'
                    l = 1;
                    break;

                default:
                    l = 103;
                    break;
                }
                k ^= l;
                target[pos] = (char)k;
                j++;
                // Each pass of the inner loop converts one character and hands control back to the
                // outer bounds check.
                if(i != 0)
                {
                    flag = true;
                    break;
                }
                target = chars;
                pos = i;
            } while(true);
        } while(true);
        return new String(chars);
    }

    public static Phonebook instance;
    /**
     * Name-keyed table shared by addEntry, getEntries and loadEntries; the initial capacity of 10
     * only sizes the table, not a limit.
     */
    protected Hashtable entries = new Hashtable(10);
    /**
     * Document root from the last successful parse; its children are the entry elements.
     */
    private XMLElement root;
    /**
     * Relative paths that locateFile tries in this order, each a directory part and a file part
     * joined with the platform separator. They are set once in the static block.
     */
    private static String primaryFileName;
    private static String secondaryFileName;
    private static String tertiaryFileName;
    private static String fallbackFileName;

    static 
    {
        primaryFileName = (new StringBuffer()).append(decode("")).append(File.separator).append(decode("")).toString();
        secondaryFileName = (new StringBuffer()).append(decode("")).append(File.separator).append(decode("")).toString();
        tertiaryFileName = (new StringBuffer()).append("").append(File.separator).append(decode("")).toString();
        fallbackFileName = (new StringBuffer()).append(decode("")).append(File.separator).append(decode("")).toString();
    }
}
