package app.items

/**
 * A group of text lines shown together, e.g. one study programme in a list of programmes.
 */
class ItemGroup(val items: List<TextItem>)

class TextItem(val text: String?, val style: TextStyle)

enum class TextStyle { TITLE_SMALL_SINGLE_LINE }
