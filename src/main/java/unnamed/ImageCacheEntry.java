/*
 * Holds three strings for a cached image entry and offers a static lookup that reads image bytes
 * back from the IMAGE_CACHE record store by key. loadImage walks the records, reads the key at the
 * front of each one and, on a match, decodes the stored bytes into an Image.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ImageCacheEntry
{
    private String key;
    private String source;
    private String tag;
    
    /**
     * Only stores the three values; nothing is read from or written to the record store.
     */
    public ImageCacheEntry(final String key, final String source, final String tag) {
        super();
        this.key = key;
        this.source = source;
        this.tag = tag;
    }
    
    public final String getKey() {
        return this.key;
    }
    
    public final String getSource() {
        return this.source;
    }
    
    public final String getTag() {
        return this.tag;
    }
    
    /**
     * Leaves key, source and tag null.
     */
    public ImageCacheEntry() {
    }
    
    /**
     * Scans every record for one whose key equals key. The store is created if missing and closed in
     * finally. Returns null when nothing matches or any step throws, and the first match wins.
     */
    public static Image loadImage(final String key) {
        RecordStore recordStore = null;
        Image image = null;
        try {
            recordStore = RecordStore.openRecordStore("IMAGE_CACHE", true);
            // No filter or comparator is given, so records arrive in the order the store picks,
            // and that order decides which duplicate key counts as first.
            final RecordEnumeration enumerateRecords = recordStore.enumerateRecords(null, null, true);
            for (int numRecords = enumerateRecords.numRecords(), i = 0; i < numRecords; ++i) {
                final byte[] record = recordStore.getRecord(enumerateRecords.nextRecordId());
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                // record layout: key (UTF), a long value, image length (int), image bytes
                if (dataInputStream.readUTF().equals(key)) {
                    // The long is read only to step past it to the length field.
                    dataInputStream.readLong();
                    final int length = dataInputStream.readInt();
                    final byte[] array = new byte[length];
                    // A record shorter than its stated length throws EOFException here.
                    for (int j = 0; j < length; ++j) {
                        array[j] = dataInputStream.readByte();
                    }
                    // createImage throws IllegalArgumentException for bytes it cannot decode.
                    image = Image.createImage(array, 0, array.length);
                    dataInputStream.close();
                    byteArrayInputStream.close();
                    break;
                }
            }
        }
        catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return image;
    }
}
