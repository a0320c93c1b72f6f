/*
 * Stand-in for an encoder type that EncoderWrapper implements; it adds no members.
 */
package unnamed;

interface Encoder {
}
