/*
 * Maps long keys to objects with two parallel arrays kept in ascending key order, and looks keys
 * up by binary search over the first size slots. Removal only overwrites a value with the DELETED
 * sentinel and sets garbage. gc later compacts the live entries, and size() and every index-based
 * accessor run it first, so positions always count live entries only.
 */
package app.collections;

public class LongObjectMap implements Cloneable {
    /**
     * Private sentinel for removed slots; it is compared by identity, so no stored value can be
     * mistaken for it.
     */
    private static final Object DELETED = new Object();
    private boolean garbage = false;

    private long[] keys;
    private Object[] values;
    private int size;

    public void put(long key, Object value) {
        int i = size;

        // Keys at or below the last key need a sorted position or may already exist, so they take
        // the search path: with keys [5, 9], put(7) goes to insert and put(12) appends.
        if(i != 0 && key <= keys[i - 1]) {
            insert(key, value);
            return;
        }

        // Compacting first may free room and avoid growing the arrays.
        if(garbage && size >= keys.length)
            gc();

        i = size;
        if(i >= keys.length) {
            final int n = ArrayUtils.idealArraySize(i + 1);

            long[] rk = new long[n];
            Object[] rv = new Object[n];

            System.arraycopy(keys, 0, rk, 0, keys.length);
            System.arraycopy(values, 0, rv, 0, values.length);

            keys = rk;
            values = rv;
        }

        keys[i] = key;
        values[i] = value;
        i = i + 1;
        size = i;
    }

    public void clear() {
        final int n = size;
        final Object[] rv = values;

        // Values are nulled so the map drops its references; keys stay as they are because size
        // bounds every read.
        for(int i = 0; i < n; i++)
            rv[i] = null;

        size = 0;
        garbage = false;
    }

    public LongObjectMap() {
        this(10);
    }

    public LongObjectMap(final int initialCapacity) {
        // A zero capacity uses the shared empty arrays, and the first write grows them.
        if(initialCapacity == 0) {
            keys = ArrayUtils.EMPTY_LONGS;
            values = ArrayUtils.EMPTY_OBJECTS;
        } else {
            final int n = ArrayUtils.idealArraySize(initialCapacity);

            keys = new long[n];
            values = new Object[n];
        }
    }

    @Override
    public LongObjectMap clone() {
        LongObjectMap clone;

        try {
            clone = (LongObjectMap) super.clone();
            // Cloning the arrays gives the copy its own storage, so later writes to either map
            // don't touch the other; the stored values themselves are shared.
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return clone;
    }

    public Object get(final long key) {
        return getOrDefault(key, null);
    }

    public Object getOrDefault(final long key, final Object valueIfKeyNotFound) {
        // No gc here: a DELETED slot is found like a live one and then reported as missing.
        final int i = ArrayUtils.binarySearch(keys, size, key);

        Object value;

        if(i < 0 || (value = values[i]) == DELETED)
            return valueIfKeyNotFound;

        return value;
    }

    public int indexOfKey(final long key) {
        if(garbage)
            gc();
        return ArrayUtils.binarySearch(keys, size, key);
    }

    public long keyAt(final int index) {
        if(garbage)
            gc();
        return keys[index];
    }

    public void insert(final long key, final Object value) {
        final int i = ArrayUtils.binarySearch(keys, size, key);
        int ip;

        // An existing key is overwritten in place, which also revives a slot marked DELETED.
        if(i >= 0) {
            values[i] = value;
        } else {
            // A negative search result is read as the complement of the insertion point.
            ip = ~i;

            // Reusing a DELETED slot at the insertion point keeps the order, because the new key
            // falls between its neighbours: keys [10, 20, 30] with 20 deleted and insert(15) give
            // [10, 15, 30] with no shift.
            if(ip < size && values[ip] == DELETED) {
                keys[ip] = key;
                values[ip] = value;
                return;
            }

            if(garbage && size >= keys.length) {
                // gc moves entries, so the insertion point must be searched again.
                gc();
                ip = ~ArrayUtils.binarySearch(keys, size, key);
            }
            if(size >= keys.length) {
                final int n = ArrayUtils.idealArraySize(size + 1);

                final long[] rk = new long[n];
                final Object[] rv = new Object[n];

                System.arraycopy(keys, 0, rk, 0, keys.length);
                System.arraycopy(values, 0, rv, 0, values.length);

                keys = rk;
                values = rv;
            }
            if(size - ip != 0) {
                System.arraycopy(keys, ip, keys, ip + 1, size - ip);
                System.arraycopy(values, ip, values, ip + 1, size - ip);
            }
            keys[ip] = key;
            values[ip] = value;
            size++;
        }
    }

    private void gc() {
        final int n = size;
        int o = 0;
        final long[] rk = keys;
        final Object[] rv = values;

        for(int i = 0; i < n; i++) {
            final Object val = rv[i];

            // Live entries slide down in order to the next free position, and the vacated value
            // slots are nulled. Example: size 4 with index 1 deleted leaves the entries from 2 and
            // 3 at 1 and 2, with size 3.
            if(val != DELETED) {
                if(i != o) {
                    rk[o] = rk[i];
                    rv[o] = val;
                    rv[i] = null;
                }
                o++;
            }
        }
        garbage = false;
        size = o;
    }

    public void delete(final long key) {
        final int i = ArrayUtils.binarySearch(keys, size, key);
        if(i >= 0) {
            if(values[i] != DELETED) {
                values[i] = DELETED;
                garbage = true;
            }
        }
    }

    public void removeAt(int index) {
        // The index is a raw array position; no gc runs first.
        if(values[index] != DELETED) {
            values[index] = DELETED;
            garbage = true;
        }
    }

    public int size() {
        if(garbage)
            gc();
        return size;
    }

    public Object valueAt(int index) {
        if(garbage)
            gc();
        return values[index];
    }

    @Override
    public String toString() {
        // size() compacts before the loop, so keyAt and valueAt read live entries only.
        if(size() <= 0)
            return "{}";

        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for(int i = 0; i < size; i ++) {
            if(i > 0)
                buffer.append(", ");
            long key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // A map stored as its own value prints as a placeholder instead of recursing.
            if(value != this)
                buffer.append(value);
            else
                buffer.append("(this Map)");
        }
        buffer.append('}');
        return buffer.toString();
    }
}
