/*
 * Stand-in for the crash-reporting SDK's retry policy type: the delay before a retry.
 */
package unnamed;

interface BackoffPolicy {
    long getDelay(int numRetries);
}
