package callaTro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A singleton class providing access to storing persistent key/value pairs.
 * On startup, this class loads the values saved from the last application run in the RMS.
 * Names missing there fall back to the app properties of the MIDlet. Values can be
 * altered with setValue(), however changes are NOT saved back to the RMS until
 * savePrefs() is called.
 */
public class Preferences {
    
    /**
     * When this is null, getValue has no app-property fallback.
     */
    private MIDlet midlet;
    
    // The values stored as name=value pairs
    private Hashtable values = new Hashtable();
    
    // Did something change that needs to be saved out?
    private boolean dirty;
    
    /**
     * The single instance. Later getInstance calls return it and ignore their midlet argument.
     */
    private static Preferences instance;
    
    /**
     * Gets a single instance of this object.
     * @param midlet The MIDlet who owns this object, used to get app properties.
     */
    public static synchronized Preferences getInstance(MIDlet midlet) throws IOException, RecordStoreException {
        // Construction runs loadPrefs. If loading throws, instance stays null and the next call
        // tries again.
        if (instance == null)
            instance = new Preferences(midlet);
        
        return instance;
    }
    
    private Preferences(MIDlet midlet) throws IOException, RecordStoreException {
        this.midlet = midlet;
        loadPrefs();
    }
    
    /**
     * Gets a value from the preferences.  If midlet is non-null, this function will
     * use the value from getAppProperty() as the default value associated with 
     * name.
     * 
     * @param name The name of the property to get the value for
     * @return The value of the property, possibly from the RMS, or from the app
     * properties if the value is not in the RMS.  Potentially null if there is no 
     * such property defined.
     */
    private synchronized String getValue(String name) {
        // see if we have it in our set of stored name=value pairs
        String value = (String) values.get(name);
        
        // A default from the app properties is cached in values without setting dirty. Any later
        // save still writes it along with the changed values.
        if (value==null && midlet!=null) {
            // attempt to pull it from the MIDlet (default)
            value = midlet.getAppProperty(name);
            // if found, store for later
            if (value!=null)
                values.put(name, value);
        }
        
        return value;
    }
    
    /**
     * Gets the boolean value of a property.  If no property is found, defaultValue
     * is returned.
     * @param name The name of the property to get the value for
     * @return true for properties with value "true" or "1", false for any other value.
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        String val = getValue(name);
        if (val != null) {
            // Only the exact strings "true" and "1" count as true. Values such as "TRUE" or "yes"
            // read as false.
            return val.equals("true") || val.equals("1");
        } else {
            return defaultValue;
        }
    }
    
    /**
     * Restores from RMS the preferences that were saved off in the previous session.
     */
    private synchronized void loadPrefs() throws IOException, RecordStoreException {
        // open the saved preferences
        RecordStore rs = null;
        InputStream is = null;
        DataInputStream dis = null;

        // Cleared before reading so that a reload does not mix old and new values.
        dirty = false;
        values.clear();

        try {
            // The store is created if it does not exist yet.
            rs = RecordStore.openRecordStore("Prefs", true);

            // A new store gets an empty record 1. This lets savePrefs always overwrite record 1
            // with setRecord, since RMS record IDs start at 1.
            if (rs.getNumRecords()==0) {
                // write dummy record1
                rs.addRecord(null, 0, 0);
            } else {
                byte[] record = rs.getRecord(1);

                // getRecord returns null for the empty record, which leaves values empty.
                if (record != null) {
                    is = new ByteArrayInputStream(record);
                    dis = new DataInputStream(is);

                    // Record layout: an int count, then that many pairs of UTF key and UTF value.
                    // This must match savePrefs.
                    int numPrefs = dis.readInt();

                    // A count of zero or less reads no pairs.
                    while (numPrefs-- > 0) {
                        String key = dis.readUTF();
                        String value = dis.readUTF();
                        values.put(key, value);
                    }
                }
            }
        } finally {
            // clean up
            if (dis != null) {
                // Close errors are swallowed so they cannot replace an exception thrown in the try
                // block.
                try {
                    dis.close();
                } catch (Exception e) {
                }
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Saves the current settings out to the RMS.  No action is performed if none of 
     * the values were altered, unless force is set to true.
     * @param force If true, will write out to RMS even if the values weren't changed.
     */
    public synchronized void savePrefs(boolean force) throws IOException, RecordStoreException {
        // Without changes and without force, the store is not even opened.
        if (!dirty && !force)
            return;

        RecordStore rs = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);

        try {
            // The count goes first, matching the layout loadPrefs expects.
            dos.writeInt(values.size());
            
            // iterate over each value, writing as utf strings
            Enumeration e = values.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String value = values.get(key).toString();
                
                // writeUTF throws UTFDataFormatException for a string whose encoding exceeds 65535
                // bytes.
                dos.writeUTF(key);
                dos.writeUTF(value);
            }
            
            byte[] data = os.toByteArray();
            
            // Opened without create. This relies on loadPrefs having created the store and record
            // 1; otherwise it throws.
            rs = RecordStore.openRecordStore("Prefs", false);
            rs.setRecord(1, data, 0, data.length);

        } finally {
            try {
                dos.close();
            } catch (Exception e) {
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Stored as "true" or "false", which getBoolean reads back.
     */
    public void setBoolean(String name, boolean value) {
        setValue(name, value ? "true" : "false");
    }
    
    /**
     * Set the value of a particular property.
     * 
     * @param name The name of the property
     * @param value The value
     * @return false if both name and value are null, true otherwise.
     */
    public synchronized boolean setValue(String name, String value) {
        // Any accepted call marks the preferences dirty, so the next savePrefs writes everything.
        if (name==null && value==null)
            return false;
        
        values.put(name, value);
        
        dirty = true;
        return true;
    }

}
