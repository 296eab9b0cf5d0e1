package app.beldelia.filmy.data

data class Movie(
    val id: Int,
    val casts: String,
    val cover: String,
    val crews: String,
    val duration: String?,
    val link: String,
    val releaseDate: String?,
    val title: String,
    val videoId: String?,
    val year: Int?,
) {
    /**
     * uId sits outside the constructor, so equals, hashCode and copy ignore it.
     */
    var uId: Int = 0
}
