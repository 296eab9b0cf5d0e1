package app.beldelia.filmy.interfaces

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.beldelia.filmy.data.Movie

/**
 * Rows are looked up by the movie's id; uId only orders them.
 */
@Dao
interface FilmyDao {
    /** A movie stored again replaces its old row and becomes the newest. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun putMovie(movie: Movie)

    /**
     * A missing id deletes nothing.
     */
    @Query("DELETE FROM Movie WHERE id = :id")
    fun removeMovie(id: Int)

    /** Finds the row by the movie's id, so a movie built from intent extras (uId 0) is removed too. */
    fun removeMovie(movie: Movie) = removeMovie(movie.id)

    /** Newest first */
    @Query("SELECT * FROM Movie ORDER BY uId DESC")
    fun getMovies(): List<Movie>

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM Movie WHERE id = :id")
    fun getMovie(id: Int): Movie?
}
