/*
 * Stand-in for the session type that SessionProvider hands out; no member of it is called.
 */
package unnamed;

interface Session {
}
