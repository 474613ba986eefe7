/*
 * Records a secondary exception on its cause using Throwable's suppressed-exception list.
 */
package app.exception

import platform.ThrowableHelper

open class SuppressingExceptionHandler : ThrowableHelper() {
    override fun suppress(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
