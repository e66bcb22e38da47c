package com.caltenex.bottomnavbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.callbacks.SessionListener;

import com.caltenex.R;

/**
 * The bottom bar with one tab per main page. A tap loads the tab's page; the page then names its
 * tab through setCurrent, and a page that is no tab hides the bar.
 */
public final class CustomNavigationBar extends LinearLayout implements View.OnClickListener {
    public static final String[] TABS = {"home", "search", "friends", "chats", "profile"};

    public final TextView[] tabs = new TextView[TABS.length];
    public SessionListener listener;
    private boolean lightBackground;

    public CustomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] words = getResources().getStringArray(R.array.navigation_bar_tabs);
        for (int i = 0; i < TABS.length; i++) {
            TextView tab = new TextView(context);
            tab.setTag(TABS[i]);
            tab.setText(words[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tab.setOnClickListener(this);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabs[i] = tab;
        }
        applyTabColors();
        // Hidden until a page names its tab.
        setVisibility(View.GONE);
    }

    public void setNavigationBarListener(SessionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.activity.loadPage(v.getTag() + ".html");
        }
    }

    /** Marks the tab called name and shows the bar, or hides the bar when no tab has that name. */
    public void setCurrent(String name) {
        boolean found = false;
        for (TextView tab : tabs) {
            boolean selected = tab.getTag().equals(name);
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            found |= selected;
        }
        applyTabColors();
        setVisibility(found ? View.VISIBLE : View.GONE);
    }

    /** The theme animates this colour; the tab words switch to the pair readable on it. */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        boolean light = Color.luminance(color) > 0.5f;
        if (light != lightBackground) {
            lightBackground = light;
            applyTabColors();
        }
    }

    private void applyTabColors() {
        int normal = getResources().getColor(lightBackground ? R.color.nav_tab_on_light : R.color.nav_tab_on_dark, null);
        int selected = getResources().getColor(
                lightBackground ? R.color.nav_tab_selected_on_light : R.color.nav_tab_selected_on_dark, null);
        for (TextView tab : tabs) {
            tab.setTextColor(tab.isSelected() ? selected : normal);
        }
    }
}
