package app.upload;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import listeners.ServerRequestCallbacks;

/**
 * A multipart/form-data request to a centre server, over HTTP (HttpUploader) or HTTPS
 * (HttpsUploader): fields and files are written first, then the request is sent and its result
 * reported to the callbacks.
 */
public interface MultipartUploader {

    void writeFormField(String name, String value);

    void writeFormValue(String name, String value);

    void writeFile(File uploadFile, String fileName, String fileType) throws IOException;

    void upload(Context context, ServerRequestCallbacks callbacks, int fieldType);

    void uploadAndNotify(Context context, ServerRequestCallbacks callbacks, int fieldType, boolean shouldNotify);
}
