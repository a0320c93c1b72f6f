/*
 * Single-method interface for any object that can hand out a Session.
 */
package unnamed;

public interface SessionProvider
{
    Session getDelegate();
};
