/*
 * Represents one settings entry, possibly with nested children, built from native data:
 * enum-valued fields arrive as ordinals, a negative ordinal meaning none. The native handle is
 * handed to FinalizeDispatcher on finalization and zeroed. label, enabled and position are mutable
 * and all enter equals and hashCode, which also compare children element by element.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.droid.shared.util.FinalizeDispatcher
import java.util.Arrays

open class SettingItem(
    nativeHandle: Long,
    label: String?,
    val subtitle: String?,
    val description: String?,
    enabled: Boolean,
    items: Array<SettingItem>?,
    checkModeInt: Int,
    itemTypeInt: Int,
    indent: Int,
    accessibilityLabel: String,
    hint: String?
) {
    @Transient
    var nativeHandle: Long = nativeHandle
        private set
    var label: String? = label
    private var enabled: Boolean
    val indent: Int

    @JvmField
    var position = 0
    val accessibilityLabel: String
    val hint: String?
    @JvmField
    val checkMode: CheckMode? = if (checkModeInt >= 0) CheckMode.values()[checkModeInt] else null
    @JvmField
    val itemType: ItemType? = if (itemTypeInt >= 0) ItemType.values()[itemTypeInt] else null
    @JvmField
    val children: ArrayList<SettingItem>

    var isEnabled: Boolean
        get() = enabled
        set(enabled) {
            this.enabled = enabled
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as SettingItem
        if (enabled != other.enabled) return false
        if (position != other.position) return false
        if (nativeHandle != other.nativeHandle) return false
        if (label != other.label) return false
        if (subtitle != other.subtitle) return false
        if (description != other.description) return false
        if (checkMode != other.checkMode) return false
        // itemType, indent, accessibilityLabel and hint are not compared; children uses list
        // equality, which recurses into each child's equals.
        return if (children != other.children) false else true
    }

    protected open fun finalize() {
        if (nativeHandle != 0L) {
            FinalizeDispatcher.dispatchFinalize(nativeHandle)
        }
        nativeHandle = 0
    }

    override fun hashCode(): Int {
        var result = if (label != null) label.hashCode() else 0
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + if (enabled) 1 else 0
        result = 31 * result + (checkMode?.hashCode() ?: 0)
        result = 31 * result + position
        // Folds the 64-bit handle into an int, e.g. 0x100000002 xor 0x1 gives 0x100000003, whose
        // low 32 bits are 3.
        result = 31 * result + (nativeHandle xor (nativeHandle ushr 32)).toInt()
        result = 31 * result + children.hashCode()
        return result
    }

    enum class CheckMode {
        Checked, SemiChecked, UnChecked
    }

    enum class ItemType {
        CheckBox, ThemeOption, AccentPicker
    }

    init {
        this.enabled = enabled
        this.indent = indent
        this.accessibilityLabel = accessibilityLabel
        this.hint = hint
        // A null items array yields an empty list, so children is never null; otherwise the array
        // is copied into a new ArrayList.
        children = if (items == null) {
            ArrayList()
        } else {
            ArrayList(Arrays.asList(*items))
        }
    }
}
