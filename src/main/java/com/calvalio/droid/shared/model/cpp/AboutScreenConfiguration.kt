/*
 * Holds an about screen's title, visibility and sections; name is not stored.
 */
package com.calvalio.droid.shared.model.cpp

class AboutScreenConfiguration(name: String?, val title: String?, val isVisible: Boolean, val sections: Array<AboutScreenSection>)
