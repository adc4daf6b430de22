package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Central resource loader for the J2ME game engine. Provides utilities
 * for loading images from JAR resources, reading string/integer properties,
 * reading raw text files, and persisting/loading game records to RMS.
 */
public final class ResourceLoader {

    /**
     * Looks up an integer property value by key.
     */
    public static final int lookupInt(int key) {
        return GameProperty.getIntProperty(key);
    }

    /**
     * Looks up a string property value by key.
     */
    public static final String lookupString(int key) {
        return GameProperty.getProperty(key);
    }

    /**
     * Loads an image resource from the given path. Returns null on IOException.
     */
    public static final Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException ex) {
        }
        return image;
    }

    /**
     * Opens an InputStream for the given resource path.
     */
    public static final InputStream openResource(String path) {
        // Lookup goes through String's class, so paths must start with '/' to resolve from the JAR
        // root.
        return path.getClass().getResourceAsStream(path);
    }

    /**
     * Reads the entire content of a text resource file as a UTF-8 string.
     */
    public static final String readTextResource(String path) {
        String content = null;
        InputStream in = openResource(path);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b = 0;
        try {
            // Reads one byte at a time until -1. If a read throws, the bytes gathered so far are
            // still decoded below.
            while ((b = in.read()) != -1) {
                buf.write(b);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            // content stays null only when UTF-8 is not supported.
            content = new String(buf.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return content;
    }

    /**
     * Reads or writes a byte[] record to RMS slot 1. If writeFlag is true
     * and no record exists, it adds a new record; if a record exists, it
     * overwrites it. If writeFlag is false, it reads the existing record.
     * Errors are ignored; the store is closed on an error too.
     */
    public static final void transferRecord(byte[] data, boolean writeFlag) {
        RecordStore rs = null;
        try {
            // The store name comes from property 124. true creates the store if it is absent.
            rs = RecordStore.openRecordStore(
                    lookupString(124), true);
            if (rs.getNumRecords() <= 0) {
                if (writeFlag) {
                    // The first record added to a new store gets id 1, the slot used by the
                    // branches below.
                    rs.addRecord(data, 0, data.length);
                    rs.closeRecordStore();
                } else {
                    // With no record, a read leaves data untouched.
                    rs.closeRecordStore();
                }
            } else if (writeFlag) {
                rs.setRecord(1, data, 0, data.length);
                rs.closeRecordStore();
            } else {
                // Copies the record into data from index 0; data must be at least as long as the
                // stored record.
                rs.getRecord(1, data, 0);
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
            // Any failure lands here and still closes the store; data may be partly filled.
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception closeEx) {
            }
            return;
        }
    }
}
