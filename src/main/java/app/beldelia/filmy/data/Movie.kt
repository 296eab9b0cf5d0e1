/*
 * Room entity for a stored movie, with casts and crews kept as single strings.
 */
package app.beldelia.filmy.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(indices = [Index(value = ["id"], unique = true)])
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
    @PrimaryKey(autoGenerate = true)
    var uId: Int = 0
}
