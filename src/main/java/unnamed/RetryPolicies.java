/*
 * Supplies fixed retry answers: any execution state maps to not-retry, any policy's delay is 0,
 * and the default timeout is 6000.
 */
package unnamed;

import androidx.camera.core.RetryPolicy;

public abstract class RetryPolicies {

  static {
    RetryPolicy policy = RetryPolicy.NEVER;
  }

  public static RetryPolicy.RetryConfig getRetryConfig(RetryPolicy.ExecutionState executionState) {
    return RetryPolicy.RetryConfig.NOT_RETRY;
  }

  public static long getRetryDelay(RetryPolicy retryPolicy) {
    return 0;
  }

  public static long getDefaultTimeoutMillis() {
    return 6000;
  }
}
