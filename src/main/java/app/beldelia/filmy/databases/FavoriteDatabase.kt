/*
 * Declares the Room database that stores Movie rows for favorites and gives access through
 * FilmyDao.
 */
package app.beldelia.filmy.databases

import androidx.room.Database
import androidx.room.RoomDatabase

import app.beldelia.filmy.data.Movie
import app.beldelia.filmy.interfaces.FilmyDao

@Database(
    entities = [Movie::class],
    version = 1
)
abstract class FavoriteDatabase: RoomDatabase() {
    abstract fun dao(): FilmyDao
}
