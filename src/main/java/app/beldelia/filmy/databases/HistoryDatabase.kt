/*
 * Declares a separate Room database class with the same Movie entity and FilmyDao access as
 * FavoriteDatabase.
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
abstract class HistoryDatabase: RoomDatabase() {
    abstract fun dao(): FilmyDao
}
