/*
 * Renders list markup inside Html text as plain characters. It reacts to tags named by the
 * constants below. It remembers the current list type and numbering across calls, so one instance
 * must handle a whole document in order.
 */
package app.util

import android.text.Editable
import android.text.Html

import org.xml.sax.XMLReader

class ListTagHandler: Html.TagHandler {
    companion object {
        private const val HTML_TEXTVIEW_ESCAPED_UL_TAG = "HTML_TEXTVIEW_ESCAPED_UL_TAG"
        private const val HTML_TEXTVIEW_ESCAPED_OL_TAG = "HTML_TEXTVIEW_ESCAPED_OL_TAG"
        private const val HTML_TEXTVIEW_ESCAPED_LI_TAG = "HTML_TEXTVIEW_ESCAPED_LI_TAG"
    }

    private var currentListType: String? = null
    private var itemIndex = 1
    private var firstItem = true

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if( tag == HTML_TEXTVIEW_ESCAPED_UL_TAG ) {
            currentListType =  HTML_TEXTVIEW_ESCAPED_UL_TAG
        } else if( tag == HTML_TEXTVIEW_ESCAPED_OL_TAG ) {
            currentListType =  HTML_TEXTVIEW_ESCAPED_OL_TAG
            // Numbering restarts at 1 for every ordered list.
            itemIndex = 1
        } else if( tag == HTML_TEXTVIEW_ESCAPED_LI_TAG ) {

            // An unordered list gets a newline, a tab and a bullet; an ordered list gets a
            // newline, a tab and a number, for example "\n\t2. ".
            val listBulletPoint: String = if(currentListType == HTML_TEXTVIEW_ESCAPED_UL_TAG)
                "\n\t" + '\u2022'
            else
                "\n\t" + itemIndex.toString() + ". "

            // firstItem flips on every list-item call, so with paired tags only the opening call
            // writes a marker.
            if( firstItem ) {
                output.append(listBulletPoint)
                if (currentListType != HTML_TEXTVIEW_ESCAPED_UL_TAG)
                    itemIndex++
                firstItem = false
            } else {
                firstItem = true
            }
        }
    }
}
