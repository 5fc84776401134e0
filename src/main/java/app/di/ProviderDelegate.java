/*
 * Provider type that ScopedProvider.of accepts for wrapping.
 */
package app.di;

public interface ProviderDelegate extends javax.inject.Provider<Object> {
}
