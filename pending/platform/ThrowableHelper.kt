@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package platform

import java.lang.reflect.Method
import kotlin.random.Random

public open class ThrowableHelper() {
    public open fun createRandom(): Random = kotlin.random.FallbackThreadLocalRandom()

    public open fun suppress(cause: Throwable, exception: Throwable) {
        // Does nothing when no addSuppressed method was found.
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * The reflective lookup runs once, when this holder is first used.
     */
    private object SuppressedMethodHolder {
        @JvmField val addSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            addSuppressedMethod = methods.firstOrNull { it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java }
            methods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
