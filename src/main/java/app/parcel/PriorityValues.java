package app.parcel;

/**
 * Priority codes 0..2 map to 1..3; any other code maps to 1.
 */
final class PriorityValues {
    private PriorityValues() {
    }

    static int normalize(int code) {
        return code >= 0 && code <= 2 ? code + 1 : 1;
    }
}
