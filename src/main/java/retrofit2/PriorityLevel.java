package retrofit2;

/**
 * 优先级枚举
 * IMMEDIATE(3), HIGH(2), NORMAL(1), LOW(0);
 *
 */
public enum PriorityLevel {
  /**
   * Declaration order gives ordinals 0 to 3, matching the values listed above.
   */
  LOW, NORMAL, HIGH, IMMEDIATE
}
