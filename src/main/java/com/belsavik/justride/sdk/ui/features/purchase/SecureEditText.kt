package com.belsavik.justride.sdk.ui.features.purchase

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedMemoryStorage

/**
 * A text field for card numbers; the SDK gives it the encrypted memory store the number is kept
 * in rather than in plain view state.
 */
class SecureEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatEditText(context, attrs) {
    var encryptedMemoryStorage: PlatformEncryptedMemoryStorage? = null
}
