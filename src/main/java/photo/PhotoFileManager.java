package photo;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for the photos taken from the emergency screen. They live in the app's external
 * Pictures folder, which xml/file_paths shares through the FileProvider
 * "com.lordalin.my112.fileprovider".
 */
public final class PhotoFileManager {

    private PhotoFileManager() {
    }

    /** Creates an empty, uniquely named JPEG file for the camera to write into. */
    public static File createPhotoFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /** The photo at the path createPhotoFile gave, or null when nothing was written to it. */
    public static File resolvePhotoFile(Context context, String path) {
        File file = new File(path);
        return file.length() > 0 ? file : null;
    }
}
