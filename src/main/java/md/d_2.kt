/*
 * md.d_2 is R8's short name of dagger.internal.Provider, the type of the singleton component's
 * provider fields (AppComponentImpl).
 */
package md

typealias d_2 = dagger.internal.Provider<Any?>
