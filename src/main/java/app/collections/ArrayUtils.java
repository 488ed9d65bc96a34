package app.collections;

final class ArrayUtils {
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    private ArrayUtils() {
    }

    /**
     * Capacity for at least need longs: the smallest (2^i - 12) bytes, i in 4..31, that holds them.
     */
    static int idealArraySize(int need) {
        int bytes = need * 8;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                bytes = (1 << i) - 12;
                break;
            }
        }
        return bytes / 8;
    }

    /**
     * Index of value in the first size sorted entries, or ~insertionPoint when it is absent.
     */
    static int binarySearch(long[] array, int size, long value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            final long midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }
}
