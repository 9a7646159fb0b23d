package inject;

/** A provider of T, as the hand-written components hand on their dependencies. */
public interface Supplier<T> extends javax.inject.Provider<T> {
}
