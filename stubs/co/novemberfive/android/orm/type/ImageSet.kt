// Stand-in for the ORM library: the image set type.
package co.novemberfive.android.orm.type

/** Image URLs by width in px, as the API sends them: {"100": "http://.../a.png", "400": "..."}. */
class ImageSet : LinkedHashMap<String, String>() {

    /** The URL of the smallest image at least [px] wide, else of the largest; null when empty. */
    fun getUrl(px: Int): String? {
        val byWidth = entries.mapNotNull { e -> e.key.toIntOrNull()?.let { it to e.value } }.sortedBy { it.first }
        return (byWidth.firstOrNull { it.first >= px } ?: byWidth.lastOrNull())?.second
    }
}
