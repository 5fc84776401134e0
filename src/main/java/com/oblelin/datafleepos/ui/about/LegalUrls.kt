/*
 * Addresses of the legal pages that the About screen opens, one per language.
 */
package com.oblelin.datafleepos.ui.about

object LegalUrls {
    const val LEGAL_PRIVACY_EN = "https://pos.acme.example/legal/privacy"
    const val LEGAL_PRIVACY_ZH = "https://pos.acme.example/legal/zh/privacy"
    const val LEGAL_TERMS_EN = "https://pos.acme.example/legal/terms"
    const val LEGAL_TERMS_ZH = "https://pos.acme.example/legal/zh/terms"
}
