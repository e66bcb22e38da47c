/*
 * Receives picker results and answers the WebView callback held in
 * MainActivity.fileUploadCallback, then clears it. Kind 0 handles avatar images: it decodes the
 * picked image using its EXIF orientation, re-encodes it in the format named by its MIME type, and
 * uploads the bytes on a new thread through DispatchTask with the stored access token. Any other
 * kind handles feedback attachments and passes the URI on only when its reported size is known and
 * under 3 MiB. When no callback is pending, the result is ignored.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.caltenex.MainActivity;

import app.util.AppUtils;
import app.scheduling.DispatchTask;

import java.io.ByteArrayOutputStream;

public final class FileChooserResultHandler implements ActivityResultCallback {
    public final int kind;
    public final MainActivity activity;

    public FileChooserResultHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 0: {
                ActivityResult act = (ActivityResult) result;
                MainActivity self = this.activity;

                // Without a pending callback nothing happens: the image is neither uploaded nor
                // returned to the page.
                if (self.fileUploadCallback != null) {
                    Uri[] results = null;
                    if (act.resultCode == android.app.Activity.RESULT_OK) {
                        Intent data = act.data;
                        if (data != null) {
                            Uri imageUri = data.getData();
                            if (imageUri != null) {
                                // The URI is set before processing, so the page still receives it
                                // when decoding or encoding below fails.
                                results = new Uri[]{imageUri};
                                String accessToken = self.preferenceStore.getString("access_token");
                                try {
                                    // Orientation is read first so loadSizedBitmap can apply it. A
                                    // null bitmap is reported with a Toast rather than thrown.
                                    int orientation = AppUtils.readExifOrientation(self, imageUri);
                                    Bitmap bitmap = AppUtils.loadSizedBitmap(self, imageUri, orientation);
                                    if (bitmap == null) {
                                        Toast.makeText(self, "Failed to process image", Toast.LENGTH_LONG).show();
                                    } else {
                                        // The MIME type comes from the content resolver. A null
                                        // type, or a type not listed, keeps JPEG: for example,
                                        // image/gif is encoded as JPEG, while the string image/gif
                                        // is still passed to DispatchTask.
                                        String mimeType = self.getContentResolver().getType(imageUri);
                                        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                                        if (mimeType != null) {
                                            switch (mimeType) {
                                                case "image/png":
                                                    compressFormat = Bitmap.CompressFormat.PNG;
                                                    break;
                                                case "image/jpeg":
                                                    compressFormat = Bitmap.CompressFormat.JPEG;
                                                    break;
                                                case "image/webp":
                                                    compressFormat = Bitmap.CompressFormat.WEBP;
                                                    break;
                                            }
                                        }
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        // Android ignores the quality value for PNG. WebP and JPEG
                                        // are encoded at quality 95.
                                        if (compressFormat == Bitmap.CompressFormat.PNG) {
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                        } else if (compressFormat == Bitmap.CompressFormat.WEBP) {
                                            bitmap.compress(Bitmap.CompressFormat.WEBP, 95, baos);
                                        } else {
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
                                        }
                                        // The whole encoded image is held in memory and handed to
                                        // DispatchTask on a plain new thread, so the upload runs
                                        // off the main thread.
                                        byte[] fileBytes = baos.toByteArray();
                                        new Thread(new DispatchTask(self, accessToken, mimeType, fileBytes, 2)).start();
                                    }
                                } catch (Exception e) {
                                    Log.e("MainActivity-apoIhU", "Error processing avatar: " + e.getMessage());
                                    Toast.makeText(self, "Error processing image", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    // The callback is answered once and then nulled, so FileChooserClient will not
                    // answer it again when the next chooser opens.
                    self.fileUploadCallback.onReceiveValue(results);
                    self.fileUploadCallback = null;
                }
                break;
            }
            default: {
                ActivityResult resultFile = (ActivityResult) result;
                MainActivity parent = this.activity;
                if (parent.fileUploadCallback != null) {
                    Uri[] res = null;
                    if (resultFile.resultCode == android.app.Activity.RESULT_OK) {
                        Intent fileData = resultFile.data;
                        if (fileData != null) {
                            Uri fileUri = fileData.getData();
                            if (fileUri != null) {
                                // The value -1 marks an unknown size, which the size check below
                                // rejects.
                                long length = -1L;
                                try {
                                    // A null projection returns all columns, and the size is taken
                                    // from OpenableColumns.SIZE.
                                    Cursor cursor = parent.getContentResolver().query(fileUri, null, null, null, null);
                                    if (cursor != null) {
                                        try {
                                            int colIdx = cursor.getColumnIndex(OpenableColumns.SIZE);
                                            cursor.moveToFirst();
                                            // After moveToFirst, isLast is true only for a cursor
                                            // with exactly one row, so an empty or multi-row
                                            // result leaves the size at -1.
                                            if (cursor.isLast()) {
                                                length = cursor.getLong(colIdx);
                                            }
                                        } finally {
                                            cursor.close();
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("MainActivity-feedback", "Error getting file size: " + e.getMessage());
                                }
                                // Attachments must have a known size below 3 MiB
                                if (length > 0 && length < 3145728L) {
                                    // The limit 3145728 is 3 × 1024 × 1024: a file of 3,145,727
                                    // bytes passes, while one of 3,145,728 bytes or a reported
                                    // size of 0 is rejected.
                                    res = new Uri[]{fileUri};
                                } else {
                                    Log.w("MainActivity-feedback", "File too large or size unknown: " + length + " bytes");
                                }
                            }
                        }
                    }
                    // A rejected or cancelled pick answers null, so the page's input stays empty
                    // and only the log records why.
                    parent.fileUploadCallback.onReceiveValue(res);
                    parent.fileUploadCallback = null;
                }
            }
        }
    }
}
