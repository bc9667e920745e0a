/*
 * A LinearLayout fixed to vertical in init; @JvmOverloads generates the one- and two-argument
 * constructors used from code and by layout inflation.
 */
package bet.twa

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Holds the release note blocks of the update banner, one below the other.
 */
class ReleaseNotesWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }
}
