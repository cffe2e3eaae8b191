package app.executor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands out one cached SupportSQLiteStatement at a time; the loading flag marks it as taken.
 */
public abstract class KeyedLoader {
    public volatile SupportSQLiteStatement cached;
    public final RoomDatabase owner;

    public final AtomicBoolean loading = new AtomicBoolean(false);

    public abstract String key();

    public KeyedLoader(RoomDatabase owner) {
        this.owner = owner;
    }

    public void prepare() {
        this.owner.assertNotMainThread();
    }

    public SupportSQLiteStatement acquire() {
        prepare();
        // Only one caller wins compareAndSet until the cached instance is released.
        return getOrCreate(this.loading.compareAndSet(false, true));
    }

    // Only the caller that took the lock shares the cached instance; others get a fresh one.
    public final SupportSQLiteStatement getOrCreate(boolean isRetained) {
        if (!isRetained) {
            return create();
        }
        // This lazy set is unsynchronized, but only the caller holding the flag reaches it.
        if (this.cached == null) {
            this.cached = create();
        }
        return this.cached;
    }

    public final SupportSQLiteStatement create() {
        return this.owner.compileStatement(key());
    }

    /**
     * Releasing any other instance leaves the flag set.
     */
    public void release(SupportSQLiteStatement resource) {
        if (resource == this.cached) {
            this.loading.set(false);
        }
    }
}
