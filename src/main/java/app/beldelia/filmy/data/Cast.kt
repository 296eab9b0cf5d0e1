/*
 * Holds a cast member's name and the image string that CastAdapter passes to Glide.
 */
package app.beldelia.filmy.data

data class Cast(
    val name: String,
    val image: String,
)
