/*
 * Overrides createRandom so that each call returns a new ThreadLocalRandomSource.
 */
package random.provider

import app.exception.SuppressingExceptionHandler
import app.util.random.ThreadLocalRandomSource
import kotlin.random.Random

open class RandomProvider : SuppressingExceptionHandler() {
    override fun createRandom(): Random = ThreadLocalRandomSource();
}
