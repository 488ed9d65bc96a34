package security;

import java.io.File;

/**
 * Root detection: a device counts as rooted when an "su" binary is present in one of the usual
 * system folders.
 */
public final class RootChecker {

    private static final String[] suPaths = new String[]{
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su"
    };

    private RootChecker() {
    }

    public static boolean isRooted() {
        for (String path : suPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
