/*
 * What the my-requests screen tells SupportRequestsViewModel: a status tab was tapped, or a
 * request row was selected or opened (by its document id). SupportFilter is the status tab.
 */
package com.oblelin.datafleepos.ui.support

import app.support.RequestFilter

typealias SupportFilter = RequestFilter

sealed class SupportRequestsEvent {
    object FilterAll : SupportRequestsEvent()
    object FilterOpen : SupportRequestsEvent()
    object FilterInProgress : SupportRequestsEvent()
    object FilterResolved : SupportRequestsEvent()
    data class SelectRequest(val requestId: String) : SupportRequestsEvent()
    data class OpenRequest(val requestId: String) : SupportRequestsEvent()
}
