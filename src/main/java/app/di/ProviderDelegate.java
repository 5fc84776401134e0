/*
 * Provider type that ScopedProvider.of accepts for wrapping.
 */
package app.di;

public interface ProviderDelegate extends yd.a_2 {
}
