/*
 * Opens a system picker when a page's file input asks for one. It stores the WebView's callback in
 * the activity's fileUploadCallback. It then builds one GET_CONTENT intent limited to a single
 * JPEG, PNG or WebP image. The current page URL picks the launcher: profile pages use
 * photoPickerLauncher and feedback pages use filePickerLauncher. Each chooser gets a title in the
 * app's language.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.caltenex.MainActivity;

public final class FileChooserClient extends WebChromeClient {
    public final MainActivity activity;
    public FileChooserClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams params) {
        // A callback still pending from an earlier chooser is answered with null first, so that
        // earlier file input is not left waiting.
        ValueCallback previousCallback = activity.fileUploadCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        activity.fileUploadCallback = valueCallback;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The broad image type lets providers show images, and EXTRA_MIME_TYPES narrows the choice
        // to the three listed formats.
        intent.setType("image/*");

        String[] mimeTypes = {"image/jpeg", "image/png", "image/webp"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        String currentUrl = webView.getUrl();
        // A null URL has no page to match, so false is returned and no picker opens; the new
        // callback stays stored in the activity.
        if (currentUrl == null) {
            return false;
        }
        // The profile check comes first, so a URL that contains both page names opens the avatar
        // picker.
        if (currentUrl.contains("profile.html")) {
            String title;
            switch (activity.settingsStore.getLanguage()) {
                case En:
                    title = "Choose Avatar";
                    break;
                case De:
                    title = "Avatar auswählen";
                    break;
                case Es:
                    title = "Elegir avatar";
                    break;
                case Fr:
                    title = "Choisir un avatar";
                    break;
                case Ru:
                    title = "Выберите аватар";
                    break;
                default:
                    title = "Choose Avatar";
            }

            Intent choose = Intent.createChooser(intent, title);
            activity.photoPickerLauncher.launch(choose);
            return true;
        } else {
            if (currentUrl.contains("feedback.html")) {
                String title;
                switch (activity.settingsStore.getLanguage()) {
                    case En:
                        title = "Choose Attachment";
                        break;
                    case De:
                        title = "Anhang auswählen";
                        break;
                    case Es:
                        title = "Elegir archivo adjunto";
                        break;
                    case Fr:
                        title = "Choisir une pièce jointe";
                        break;
                    case Ru:
                        title = "Выберите вложение";
                        break;
                    default:
                        title = "Choose Attachment";
                }

                Intent choose = Intent.createChooser(intent, title);
                activity.filePickerLauncher.launch(choose);
                return true;
            }
        }
        // Pages other than profile.html and feedback.html get no picker, and false tells WebView
        // that no chooser is shown.
        return false;
    }
}
