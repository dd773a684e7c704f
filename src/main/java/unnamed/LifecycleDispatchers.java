/*
 * Static hooks for the six lifecycle stages, create through destroy, each taking an observer and
 * its owner. Neither argument is read, so any call order, repeat or null argument has no effect.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

// Default observer callbacks; each one does nothing.
public abstract class LifecycleDispatchers {

  public static void dispatchOnCreate(DefaultLifecycleObserver observer, LifecycleOwner owner) {
  }

  public static void dispatchOnStart(DefaultLifecycleObserver observer, LifecycleOwner owner) {
  }

  public static void dispatchOnResume(DefaultLifecycleObserver observer, LifecycleOwner owner) {
  }

  public static void dispatchOnPause(DefaultLifecycleObserver observer, LifecycleOwner owner) {
  }

  public static void dispatchOnStop(DefaultLifecycleObserver observer, LifecycleOwner owner) {
  }

  public static void dispatchOnDestroy(DefaultLifecycleObserver observer, LifecycleOwner owner) {
  }
}
