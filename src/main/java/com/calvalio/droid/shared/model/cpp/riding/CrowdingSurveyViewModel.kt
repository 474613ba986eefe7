/*
 * Carries a question, its answer options, and the text and colours for the dismiss, message and
 * undo parts. Equality and hashing cover all eleven fields, so two surveys built separately with
 * the same content compare equal.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.Colors

class CrowdingSurveyViewModel
    (
    val question: String,
    val questionColor: Colors,
    val accessibilityQuestion: String,
    val answers: Array<AnswerViewModel>,
    val accessibilityDismissButton: String,
    val dismissButtonColor: Colors,
    val message: String,
    val messageColor: Colors,
    val accessibilityAnimationMessage: String,
    val undoButtonTitle: String,
    val undoButtonColor: Colors,
) {

    override fun equals(other: Any?): Boolean {
        // This check excludes null and smart-casts other, so the safe calls below never
        // short-circuit.
        if (other !is CrowdingSurveyViewModel) return false

        return other?.question == this.question &&
                other?.questionColor == this.questionColor &&
                other?.accessibilityQuestion == this.accessibilityQuestion &&
                other?.answers.contentEquals(this.answers) &&
                other?.dismissButtonColor == this.dismissButtonColor &&
                other?.message == this.message &&
                other?.accessibilityAnimationMessage == this.accessibilityAnimationMessage &&
                other?.accessibilityDismissButton == this.accessibilityDismissButton &&
                other?.undoButtonTitle == this.undoButtonTitle &&
                other?.undoButtonColor == this.undoButtonColor &&
                other?.messageColor == this.messageColor
    }

    override fun hashCode(): Int {
        var result = question.hashCode()
        result = 31 * result + questionColor.hashCode()
        result = 31 * result + accessibilityQuestion.hashCode()
        // contentHashCode mirrors the contentEquals check in equals; each answer contributes its
        // own AnswerViewModel.hashCode.
        result = 31 * result + answers.contentHashCode()
        result = 31 * result + dismissButtonColor.hashCode()
        result = 31 * result + accessibilityDismissButton.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + messageColor.hashCode()
        result = 31 * result + accessibilityAnimationMessage.hashCode()
        result = 31 * result + undoButtonTitle.hashCode()
        result = 31 * result + undoButtonColor.hashCode()
        return result
    }

}
