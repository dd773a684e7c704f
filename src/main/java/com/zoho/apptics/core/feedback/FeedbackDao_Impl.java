/*
 * Abstract implementation of the empty DAO, reporting that it needs no Room type converters.
 */
package com.zoho.apptics.core.feedback;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public abstract class FeedbackDao_Impl implements FeedbackDao {
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
