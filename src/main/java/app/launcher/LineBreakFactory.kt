/*
 * Builds a line-break block eight dp tall, converted to whole pixels.
 */
package app.launcher

import android.content.Context
import kotlin.math.roundToInt

class LineBreakFactory(
	private val context: Context
) {
	fun dpLineBreak(): TextBlock.LineBreak {
		// At density 2.0 this is 16.0, which rounds to 16.
		val eightDp = context.resources.displayMetrics.density * 8
		return TextBlock.LineBreak(eightDp.roundToInt())
	}
}
