/*
 * Sealed set of text content kinds, so a when over a block can be exhaustive.
 */
package app.launcher

sealed class TextBlock {
    data class LineBreak(
        val heightDp: Int
    ) : TextBlock()

    data class SimpleText(
        val text: CharSequence
    ) : TextBlock()

    data class BulletListItem(
        val text: CharSequence
    ) : TextBlock()
}
