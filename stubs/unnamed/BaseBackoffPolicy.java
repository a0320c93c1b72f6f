/*
 * Stand-in for the crash-reporting SDK's base retry policy: the delay doubles with each retry.
 */
package unnamed;

class BaseBackoffPolicy implements BackoffPolicy {
    private final long baseDelayMillis;

    BaseBackoffPolicy(long baseDelayMillis) {
        this.baseDelayMillis = baseDelayMillis;
    }

    @Override
    public long getDelay(int numRetries) {
        return baseDelayMillis << numRetries;
    }
}
