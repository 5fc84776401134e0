/*
 * md.a_2 is R8's short name of dagger.internal.DelegateFactory, the holder that AppComponentImpl
 * fills once for id 4.
 */
package md

typealias a_2 = dagger.internal.DelegateFactory<Any>
