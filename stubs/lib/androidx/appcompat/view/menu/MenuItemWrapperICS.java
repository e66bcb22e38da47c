// Stand-in for appcompat's MenuItem wrapper: a MenuItem that forwards every call to the support
// menu item it wraps; setters return the wrapper itself.
package androidx.appcompat.view.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.internal.view.SupportMenuItem;

public final class MenuItemWrapperICS implements MenuItem {
    public final Context context;
    public final SupportMenuItem item;

    public MenuItemWrapperICS(Context context, SupportMenuItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public int getItemId() {
        return this.item.getItemId();
    }

    @Override
    public int getGroupId() {
        return this.item.getGroupId();
    }

    @Override
    public int getOrder() {
        return this.item.getOrder();
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        this.item.setTitle(title);
        return this;
    }

    @Override
    public MenuItem setTitle(int resId) {
        this.item.setTitle(resId);
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return this.item.getTitle();
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        this.item.setTitleCondensed(title);
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return this.item.getTitleCondensed();
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        this.item.setIcon(icon);
        return this;
    }

    @Override
    public MenuItem setIcon(int resId) {
        this.item.setIcon(resId);
        return this;
    }

    @Override
    public Drawable getIcon() {
        return this.item.getIcon();
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        this.item.setIntent(intent);
        return this;
    }

    @Override
    public Intent getIntent() {
        return this.item.getIntent();
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        this.item.setShortcut(numericChar, alphaChar);
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char c) {
        this.item.setNumericShortcut(c);
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return this.item.getNumericShortcut();
    }

    @Override
    public MenuItem setAlphabeticShortcut(char c) {
        this.item.setAlphabeticShortcut(c);
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return this.item.getAlphabeticShortcut();
    }

    @Override
    public MenuItem setCheckable(boolean value) {
        this.item.setCheckable(value);
        return this;
    }

    @Override
    public boolean isCheckable() {
        return this.item.isCheckable();
    }

    @Override
    public MenuItem setChecked(boolean value) {
        this.item.setChecked(value);
        return this;
    }

    @Override
    public boolean isChecked() {
        return this.item.isChecked();
    }

    @Override
    public MenuItem setVisible(boolean value) {
        this.item.setVisible(value);
        return this;
    }

    @Override
    public boolean isVisible() {
        return this.item.isVisible();
    }

    @Override
    public MenuItem setEnabled(boolean value) {
        this.item.setEnabled(value);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return this.item.isEnabled();
    }

    @Override
    public boolean hasSubMenu() {
        return this.item.hasSubMenu();
    }

    @Override
    public SubMenu getSubMenu() {
        return this.item.getSubMenu();
    }

    @Override
    public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        // The listener goes straight to the wrapped item here, so its callback receives whatever
        // item that item passes. appcompat's wrapper instead wraps a non-null listener so the
        // callback receives this wrapper.
        this.item.setOnMenuItemClickListener(listener);
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return this.item.getMenuInfo();
    }

    @Override
    public void setShowAsAction(int flags) {
        this.item.setShowAsAction(flags);
    }

    @Override
    public MenuItem setShowAsActionFlags(int flags) {
        this.item.setShowAsActionFlags(flags);
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        this.item.setActionView(view);
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        this.item.setActionView(resId);
        return this;
    }

    @Override
    public View getActionView() {
        return this.item.getActionView();
    }

    @Override
    public MenuItem setActionProvider(ActionProvider provider) {
        // The provider goes to the wrapped item as it is. appcompat's wrapper first wraps it in
        // its own action-provider adapter.
        this.item.setActionProvider(provider);
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return this.item.getActionProvider();
    }

    @Override
    public boolean expandActionView() {
        return this.item.expandActionView();
    }

    @Override
    public boolean collapseActionView() {
        return this.item.collapseActionView();
    }

    @Override
    public boolean isActionViewExpanded() {
        return this.item.isActionViewExpanded();
    }

    @Override
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        // The listener is forwarded unwrapped. appcompat's wrapper wraps a non-null listener so
        // that expand and collapse events report this wrapper instead of the inner item.
        this.item.setOnActionExpandListener(listener);
        return this;
    }
}
