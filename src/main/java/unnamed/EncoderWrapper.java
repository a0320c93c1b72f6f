/*
 * Implements Encoder and keeps the JsonConverter it was built with, adding no methods of its own.
 */
package unnamed;

final class EncoderWrapper implements Encoder {
    final JsonConverter serializer;

    EncoderWrapper(final JsonConverter converter) {
        super();
        this.serializer = converter;
    }
}
