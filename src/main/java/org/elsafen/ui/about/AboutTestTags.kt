package org.elsafen.ui.about

/** Test tags for the About screen. */
internal object AboutTestTags {
    /**
     * Tests look these strings up exactly, so renaming one means changing the tests that use it.
     */
    const val SCREEN = "about_screen"
    const val REPO_BUTTON = "about_repo_button"
    const val DESKTOP_BUTTON = "about_desktop_button"
    const val BUG_BUTTON = "about_bug_button"
    const val VERSION = "about_version"
}
