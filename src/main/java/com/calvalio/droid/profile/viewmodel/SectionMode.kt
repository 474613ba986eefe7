/*
 * Modes a header and its route rows can carry; NONE means none.
 */
package com.calvalio.droid.profile.viewmodel

enum class SectionMode { NONE, MONTHLY, LIFETIME }
