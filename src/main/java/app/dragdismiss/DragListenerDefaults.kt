package app.dragdismiss

/**
 * The default answers of DragToDismissListener's optional events, for Java listeners that override
 * them and hand back to the default: none of them does anything.
 */
object DragListenerDefaults {
    @JvmStatic
    fun onDragBegin(listener: DragToDismissListener) {
    }

    @JvmStatic
    fun onDragEnd(listener: DragToDismissListener) {
    }

    @JvmStatic
    fun onTranslationChanged(listener: DragToDismissListener) {
    }
}
