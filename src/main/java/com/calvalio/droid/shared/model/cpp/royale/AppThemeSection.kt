/*
 * Groups theme items under a section name, as used by AppTheme's icon and color lists.
 */
package com.calvalio.droid.shared.model.cpp.royale

class AppThemeSection(
    val name: String,
    val items: Array<AppThemeItem>,
)
