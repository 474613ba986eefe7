package com.calvalio.droid.shared.model.cpp

/**
 * Accepts an array of debug cells but keeps no reference to it.
 */
class DebugScreenActions(debugCells: Array<DebugScreenCell>)
