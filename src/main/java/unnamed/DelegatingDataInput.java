/*
 * Base for DataInput implementations that forward every read to a wrapped SourceDataInput, so
 * subclasses override only the reads they change while the rest pass straight through. Each method
 * returns the wrapped result and lets its IOException propagate unchanged.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public abstract class DelegatingDataInput implements DataInput {
    /**
     * Typed as DataInput but assigned only from the constructor's SourceDataInput. It is final and
     * visible to subclasses.
     */
    protected final DataInput wrapped;

    /**
     * The reference is stored as given with no null check, so a null source makes every read throw
     * NullPointerException.
     */
    public DelegatingDataInput(SourceDataInput d) {
        wrapped = d;
    }

    @Override
    public boolean readBoolean() throws IOException {
        return wrapped.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return wrapped.readByte();
    }

    @Override
    public char readChar() throws IOException {
        return wrapped.readChar();
    }

    @Override
    public double readDouble() throws IOException {
        return wrapped.readDouble();
    }

    @Override
    public float readFloat() throws IOException {
        return wrapped.readFloat();
    }

    @Override
    public void readFully(byte[] bytes) throws IOException {
        wrapped.readFully(bytes);
    }

    @Override
    public void readFully(byte[] bytes, int i, int i1) throws IOException {
        // The arguments keep the DataInput order: buffer, offset, length.
        wrapped.readFully(bytes, i, i1);
    }

    @Override
    public int readInt() throws IOException {
        return wrapped.readInt();
    }

    @Override
    public String readLine() throws IOException {
        return wrapped.readLine();
    }

    @Override
    public long readLong() throws IOException {
        return wrapped.readLong();
    }

    @Override
    public short readShort() throws IOException {
        return wrapped.readShort();
    }

    @Override
    public String readUTF() throws IOException {
        return wrapped.readUTF();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return wrapped.readUnsignedByte();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return wrapped.readUnsignedShort();
    }

    @Override
    public int skipBytes(int i) throws IOException {
        // Returns how many bytes the wrapped input actually skipped, which can be fewer than
        // requested.
        return wrapped.skipBytes(i);
    }
}
