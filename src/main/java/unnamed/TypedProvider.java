/*
 * Marker interface that adds nothing to the javax.inject Provider except binding its type
 * parameter.
 */
package unnamed;

import javax.inject.Provider;

public interface TypedProvider<T> extends Provider<T> {
}
