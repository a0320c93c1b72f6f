/*
 * Stand-in for the crash-reporting SDK's device-id source: kits only hold it.
 */
package unnamed;

public class IdManager {
}
