package app.executor;

import f0.f_2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands out one cached f_2 at a time; the loading flag marks it as taken.
 */
public abstract class KeyedLoader {
    public volatile f_2 cached;
    public final e_2 owner;

    public final AtomicBoolean loading = new AtomicBoolean(false);

    public abstract String key();

    public KeyedLoader(e_2 owner) {
        this.owner = owner;
    }

    public void prepare() {
        this.owner.a();
    }

    public f_2 acquire() {
        prepare();
        // Only one caller wins compareAndSet until the cached instance is released.
        return getOrCreate(this.loading.compareAndSet(false, true));
    }

    // Only the caller that took the lock shares the cached instance; others get a fresh one.
    public final f_2 getOrCreate(boolean isRetained) {
        if (!isRetained) {
            return create();
        }
        // This lazy set is unsynchronized, but only the caller holding the flag reaches it.
        if (this.cached == null) {
            this.cached = create();
        }
        return this.cached;
    }

    public final f_2 create() {
        String key = key();
        return this.owner.d(key);
    }

    /**
     * Releasing any other instance leaves the flag set.
     */
    public void release(f_2 resource) {
        if (resource == this.cached) {
            this.loading.set(false);
        }
    }
}
