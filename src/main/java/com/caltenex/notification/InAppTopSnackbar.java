package com.caltenex.notification;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.notification.support.ImageLoadTask;
import app.notification.support.SnackbarClickListener;
import app.notification.support.SnackbarData;
import app.notification.support.SnackbarTask;

import com.caltenex.R;

import java.io.File;
import java.util.LinkedList;

/**
 * The in-app notification at the top of the screen. One shows at a time; the others wait in
 * queue, highest priority first and in arrival order within a priority.
 */
public final class InAppTopSnackbar extends FrameLayout {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public File webContentDir;
    /**
     * Bumped by every shown notification; an image load started for an older one is then dropped.
     */
    public int requestCounter;
    public SnackbarData currentNotification;
    public final ImageView imageView;
    public final LinkedList<SnackbarData> queue = new LinkedList<>();
    public long autoDismissMillis = 4000L;

    private final View content;
    private final TextView textView;
    private final Button button;
    private final SnackbarTask autoDismiss = new SnackbarTask(this, 0);

    public InAppTopSnackbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.in_app_top_snackbar, this, true);
        content = findViewById(R.id.snackbarContent);
        imageView = findViewById(R.id.snackbarImage);
        textView = findViewById(R.id.snackbarText);
        button = findViewById(R.id.snackbarButton);
        button.setOnClickListener(new SnackbarClickListener(this, 0));
        // A tap anywhere else on the snackbar only dismisses it.
        setOnClickListener(new SnackbarClickListener(this, 1));
        setVisibility(View.GONE);
    }

    public void setWebContentDir(File dir) {
        this.webContentDir = dir;
    }

    public void show(SnackbarData data) {
        if (currentNotification != null) {
            int i = 0;
            while (i < queue.size() && queue.get(i).priority >= data.priority) {
                i++;
            }
            queue.add(i, data);
            return;
        }
        currentNotification = data;
        requestCounter++;
        textView.setText(data.text);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(12 * getResources().getDisplayMetrics().density);
        background.setColor(getResources().getColor(colorFor(data.priority), null));
        content.setBackground(background);
        if (data.buttonText != null && !data.buttonText.isEmpty()) {
            button.setText(data.buttonText);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        imageView.setImageDrawable(null);
        // image is an image URL (mode 0), webviewImage an image in web content or assets (mode 1).
        if (data.image != null && !data.image.isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            new Thread(new ImageLoadTask(this, data.image, requestCounter, 0), "snackbar-image").start();
        } else if (data.webviewImage != null && !data.webviewImage.isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            new Thread(new ImageLoadTask(this, data.webviewImage, requestCounter, 1), "snackbar-image").start();
        } else {
            imageView.setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);
        handler.removeCallbacks(autoDismiss);
        handler.postDelayed(autoDismiss, data.timeMillis);
    }

    public void dismiss() {
        if (currentNotification == null) {
            return;
        }
        handler.removeCallbacks(autoDismiss);
        currentNotification = null;
        setVisibility(View.GONE);
        imageView.setImageDrawable(null);
        // The next waiting notification, if any, shows after this one has gone.
        handler.post(new SnackbarTask(this, 1));
    }

    /** Priorities as SnackbarTask gives them: success 1, warning 2, info 3, error 5, else 4. */
    private static int colorFor(int priority) {
        switch (priority) {
            case 5:
                return R.color.snackbar_error;
            case 2:
                return R.color.snackbar_warning;
            case 1:
                return R.color.snackbar_success;
            case 3:
                return R.color.snackbar_info;
            default:
                return R.color.snackbar_neutral;
        }
    }
}
