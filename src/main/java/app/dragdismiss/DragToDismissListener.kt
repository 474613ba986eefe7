package app.dragdismiss

/**
 * What a drag-to-dismiss container (DragToDismissHandler) tells about a drag: it began, it ended,
 * the content moved, and the content was dragged away. Only the dismiss needs an answer; the other
 * events do nothing unless a listener overrides them.
 */
fun interface DragToDismissListener {
    fun onDragBegin() = DragListenerDefaults.onDragBegin(this)

    fun onDragEnd() = DragListenerDefaults.onDragEnd(this)

    fun onTranslationChanged() = DragListenerDefaults.onTranslationChanged(this)

    fun onDismissed()
}
