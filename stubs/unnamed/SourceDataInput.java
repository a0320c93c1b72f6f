/*
 * Stand-in for the source that DelegatingDataInput wraps: a DataInput over a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

class SourceDataInput extends DataInputStream {
    SourceDataInput(InputStream in) {
        super(in);
    }
}
