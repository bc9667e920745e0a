package app.launcher

import android.text.style.URLSpan

/**
 * A link inside the release notes.
 */
class ReleaseNotesUrlSpan(url: String?) : URLSpan(url)
