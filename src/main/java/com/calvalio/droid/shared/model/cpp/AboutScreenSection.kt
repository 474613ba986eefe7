package com.calvalio.droid.shared.model.cpp

/**
 * Holds a titled group of about screen items; sectionSeparatorType is not stored.
 */
class AboutScreenSection(val title: String, sectionSeparatorType: Int, val items: Array<AboutScreenItem>)
