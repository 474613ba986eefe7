package com.calvalio.droid.shared.model.cpp

/**
 * An open class with no members that other types can extend.
 */
open class BaseUserProfileSectionItem
