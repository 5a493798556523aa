/*
 * Reads typed values out of RMS records through one reusable buffer. readRecord copies a record
 * into the buffer and rewinds a DataInputStream over it. Every DataInput method then reads from
 * that stream, so readRecord must come first. The stream spans the whole buffer, not only the
 * current record's bytes.
 */
package callaTro;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordDataInput implements DataInput
{
    private RecordStore store;
    private byte[] buffer;
    private int recordSize;
    private int recordId;
    private DataInputStream stream;


    public RecordDataInput(RecordStore store) {
        this(store, 100);
    }

    public RecordDataInput(RecordStore store, int size) {
        this.store = store;
        buffer = new byte[size];
        stream = new DataInputStream(new ByteArrayInputStream(buffer));
        // -1 marks that no record has been read yet.
        recordSize = -1;
    }

    public byte[] readRecord(int id)
    throws RecordStoreNotOpenException, InvalidRecordIDException,
    RecordStoreException, IOException
    {
        // The size is fetched first so the buffer can be grown before getRecord copies into it.
        recordSize = store.getRecordSize(id);

        // Growth adds 40 spare bytes: a 130-byte record read into the default 100-byte buffer
        // yields a 170-byte buffer. A new stream is needed because the old one wraps the old
        // array.
        if (recordSize > buffer.length) {
            // resize buffer
            buffer = new byte[recordSize + 40];
            stream =
                    new DataInputStream(new ByteArrayInputStream(buffer));
        }

        store.getRecord(id, buffer, 0);
        recordId = id;
        // reset() goes back to the mark, which for a ByteArrayInputStream starts at offset 0. Each
        // record is therefore read from its first byte.
        stream.reset();

        // Returns the shared buffer itself. It may be longer than the record, and its contents
        // change on the next readRecord.
        return buffer;
    }

    public void readFully(byte[] b) throws java.io.IOException {
        stream.readFully(b);
    }

    public void readFully(byte[] b, int off, int len) throws java.io.IOException {
        stream.readFully(b, off, len);
    }

    public int skipBytes(int n) throws java.io.IOException {
        return stream.skipBytes(n);
    }

    public boolean readBoolean() throws java.io.IOException {
        return stream.readBoolean();
    }

    public byte readByte() throws java.io.IOException {
        return stream.readByte();
    }

    public int readUnsignedByte() throws java.io.IOException {
        return stream.readUnsignedByte();
    }

    public short readShort() throws java.io.IOException {
        return stream.readShort();
    }

    public int readUnsignedShort() throws java.io.IOException {
        return stream.readUnsignedShort();
    }

    public char readChar() throws java.io.IOException {
        return stream.readChar();
    }

    public int readInt() throws java.io.IOException {
        return stream.readInt();
    }

    public long readLong() throws java.io.IOException {
        return stream.readLong();
    }

    public float readFloat() throws java.io.IOException {
        return stream.readFloat();
    }

    public double readDouble() throws java.io.IOException {
        return stream.readDouble();
    }

    public String readLine() throws java.io.IOException {
        return stream.readLine();
    }

    public String readUTF() throws java.io.IOException {
        return stream.readUTF();
    }
}
