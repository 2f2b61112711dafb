/*
 * Object pools built on a fixed-size f_2 pool wrapped in FactoryPool. Acquiring with b takes an
 * instance from the inner pool or makes one with the factory. Releasing with a runs the resetter
 * and offers the instance back. Poolable instances have their recycled flag cleared on acquire and
 * set on release. createListPool pools ArrayLists that are cleared on release, and
 * createDefaultPool is that pool with size 20.
 */
package app.pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import k0.d_2;
import k0.f_2;

public abstract class FactoryPools {
    private static final Resetter NO_OP_RESETTER = new Resetter() {
        @Override
        public void reset(Object obj) {
        }
    };

    public interface Factory {
        Object create();
    }

    public interface Resetter {
        void reset(Object obj);
    }

    public interface Poolable {
        PoolableState getPoolableState();
    }

    private static final class FactoryPool implements d_2 {
        private final Factory factory;
        private final d_2 pool;
        private final Resetter resetter;

        FactoryPool(d_2 pool, Factory factory, Resetter resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        // Takes an instance from the pool, creating a new one when the pool is empty.
        @Override
        public Object b() {
            Object obj = this.pool.b();
            if (obj == null) {
                obj = this.factory.create();
                // The creation message is logged only when verbose logging is enabled for the
                // FactoryPools tag.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + String.valueOf(obj.getClass()));
                }
            }
            if (obj instanceof Poolable) {
                ((Poolable) obj).getPoolableState().setRecycled(false);
            }
            return obj;
        }

        // Resets the instance and hands it back to the pool.
        @Override
        public boolean a(Object obj) {
            if (obj instanceof Poolable) {
                ((Poolable) obj).getPoolableState().setRecycled(true);
            }
            // The reset runs before the inner pool decides, so the instance is reset even when the
            // pool refuses it; the method returns that decision.
            this.resetter.reset(obj);
            return this.pool.a(obj);
        }
    }

    private static d_2 createPool(d_2 pool, Factory factory) {
        return createPoolWithResetter(pool, factory, getNoOpResetter());
    }

    private static d_2 createPoolWithResetter(d_2 pool, Factory factory, Resetter resetter) {
        return new FactoryPool(pool, factory, resetter);
    }

    private static Resetter getNoOpResetter() {
        return NO_OP_RESETTER;
    }

    /**
     * Uses the shared no-op resetter, so released instances keep their state.
     */
    public static d_2 createPoolOfSize(int size, Factory factory) {
        return createPool(new f_2(size), factory);
    }

    public static d_2 createDefaultPool() {
        return createListPool(20);
    }

    public static d_2 createListPool(int size) {
        return createPoolWithResetter(new f_2(size), new Factory() {
            @Override
            public List create() {
                return new ArrayList();
            }
        }, new Resetter() {
            @Override
            public void reset(Object obj) {
                clear((List) obj);
            }

            public void clear(List list) {
                list.clear();
            }
        });
    }
}
