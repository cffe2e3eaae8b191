/*
 * Checks KeyedLoader against an in-memory Room database. An acquired statement binds and runs its
 * key's SQL. A second acquire while the first statement is held yields a distinct statement, and
 * the first one comes back only after it is released. Acquiring on the main thread fails when the
 * database disallows main-thread queries.
 */
package app.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;

import androidx.room.Database;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyedLoaderTest {

    @Entity
    public static class Item {
        @PrimaryKey
        public long id;
        public String name;
    }

    @Database(entities = Item.class, version = 1, exportSchema = false)
    public abstract static class ItemDatabase extends RoomDatabase {
    }

    /**
     * key() supplies the SQL that acquire compiles; its two placeholders are bound by index
     * starting at 1.
     */
    static KeyedLoader insertLoader(RoomDatabase database) {
        return new KeyedLoader(database) {
            @Override
            public String key() {
                return "INSERT INTO Item (id, name) VALUES (?, ?)";
            }
        };
    }

    static ItemDatabase database(boolean allowMainThreadQueries) {
        RoomDatabase.Builder<ItemDatabase> builder = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ItemDatabase.class);
        // The flag decides whether Room accepts calls on the main thread. The last check in
        // oneStatementIsSharedUntilReleased builds a database that doesn't.
        return allowMainThreadQueries ? builder.allowMainThreadQueries().build() : builder.build();
    }

    @Test
    public void acquiredStatementRunsAgainstTheDatabase() {
        ItemDatabase database = database(true);
        SupportSQLiteStatement statement = insertLoader(database).acquire();
        statement.bindLong(1, 7);
        statement.bindString(2, "seven");
        statement.executeInsert();
        // Reads the row back through the same database to show that the insert landed.
        try (Cursor cursor = database.query("SELECT name FROM Item WHERE id = 7", null)) {
            cursor.moveToFirst();
            assertEquals("seven", cursor.getString(0));
        }
    }

    @Test
    public void oneStatementIsSharedUntilReleased() {
        KeyedLoader loader = insertLoader(database(true));
        SupportSQLiteStatement cached = loader.acquire();
        SupportSQLiteStatement fresh = loader.acquire();
        assertNotSame(cached, fresh);
        // Releasing the extra statement doesn't free the cached one, which is still held.
        loader.release(fresh);
        assertNotSame(cached, loader.acquire());
        loader.release(cached);
        // Once released, the cached statement is handed out again as the same instance.
        assertSame(cached, loader.acquire());

        // Robolectric's test thread is the main thread.
        assertThrows(IllegalStateException.class, () -> insertLoader(database(false)).acquire());
    }
}
