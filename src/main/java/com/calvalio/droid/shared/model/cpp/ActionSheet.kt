package com.calvalio.droid.shared.model.cpp

/**
 * Holds an action sheet's actions and its optional title.
 */
class ActionSheet(val actions: Array<ActionSheetAction>, val title: String?)
