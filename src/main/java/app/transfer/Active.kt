/*
 * Session state that wraps the ShopInfo of the session in effect.
 */
package app.transfer

import app.model.ShopInfo

data class Active(val session: ShopInfo) : SessionState()
