package app.parcel;

/**
 * Mode codes 0..5 map to 1..6; any other code maps to 1.
 */
final class ModeValues {
    private ModeValues() {
    }

    static int normalize(int code) {
        return code >= 0 && code <= 5 ? code + 1 : 1;
    }
}
