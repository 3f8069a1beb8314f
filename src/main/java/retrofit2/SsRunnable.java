package retrofit2;

/**
 * A {@link Runnable} that is associated with an {@link PriorityLevel}.
 */
public interface SsRunnable extends Runnable {
  /** This {@link Runnable}'s priority. */
  PriorityLevel priority();
}
