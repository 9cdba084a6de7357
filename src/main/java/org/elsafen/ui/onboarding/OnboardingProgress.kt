package org.elsafen.ui.onboarding

/** Immutable position in the onboarding steps. Throws if [index] is out of range. */
data class OnboardingProgress(
    val index: Int = 0,
) {
    init {
        // Valid range is 0..4 for the five steps. copy() reruns this check, so a bad index throws
        // IllegalArgumentException.
        require(index in OnboardingStep.entries.indices) { "step index out of range: $index" }
    }

    val step: OnboardingStep get() = OnboardingStep.entries[index]
    val pageCount: Int get() = OnboardingStep.entries.size
    val isFirst: Boolean get() = index == 0
    val isLast: Boolean get() = index == OnboardingStep.entries.lastIndex

    /**
     * Clamps at the last step, as back() does at the first, so the index never leaves range.
     */
    fun next(): OnboardingProgress = if (isLast) this else copy(index = index + 1)

    fun back(): OnboardingProgress = if (isFirst) this else copy(index = index - 1)
}
