// Host gap: android-all 15 lacks this hidden platform interface, which Fresco 1.3.0 uses.
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
