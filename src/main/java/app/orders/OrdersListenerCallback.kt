/*
 * Receivers of the shop license that the license-document listeners (app.remote.SnapshotListener3)
 * read: the listener is given an OrdersListenerCallback and hands each parsed license to it as an
 * OrdersCallbackSink.
 */
package app.orders

import app.model.ShopLicense

interface OrdersListenerCallback

interface OrdersCallbackSink : OrdersListenerCallback {
    fun onShopLicense(license: ShopLicense)
}
