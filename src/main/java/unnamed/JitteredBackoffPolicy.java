/*
 * Backoff policy that multiplies the wrapped policy's delay by a random factor in [0.9, 1.1).
 */
package unnamed;

import java.util.Random;

final class JitteredBackoffPolicy implements BackoffPolicy {
    final BackoffPolicy delegate;
    final double jitterFactor;
    final Random random;

    public JitteredBackoffPolicy(BaseBackoffPolicy backoffPolicy) {
        this(backoffPolicy, new Random());
    }

    private JitteredBackoffPolicy(BaseBackoffPolicy backoffPolicy, Random random) {
        // A null policy is rejected here at construction rather than on the first getDelay call.
        if (backoffPolicy == null) {
            throw new NullPointerException("backoff must not be null");
        }
        this.delegate = backoffPolicy;
        this.jitterFactor = 0.1;
        this.random = random;
    }

    @Override
    public final long getDelay(int numRetries) {
        double minFactor = 1.0 - this.jitterFactor;
        // The factor is nextDouble times 0.2 plus 0.9. With a base of 1000, a draw of 0.5 gives
        // 1000 and a draw of 0 gives 900. The long cast truncates.
        return (long) (((1.0 + this.jitterFactor - minFactor) * this.random.nextDouble() + minFactor) * this.delegate.getDelay(numRetries));
    }
}
