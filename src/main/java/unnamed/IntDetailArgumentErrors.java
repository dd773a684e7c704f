package unnamed;

public final class IntDetailArgumentErrors {

  // The first int is the builder's initial capacity, not part of the message.
  public static void throwIllegalArgumentInts(int first, Object note, int second) {
    // The message is note then second; a negative first throws NegativeArraySizeException instead.
    throw new IllegalArgumentException(new StringBuilder(first).append(note).append(second)
        .toString());
  }
}
