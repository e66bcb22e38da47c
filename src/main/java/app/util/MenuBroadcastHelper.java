/*
 * Registers a refresh broadcast receiver through a host's context and caches MenuItemWrapperICS
 * wrappers for support menu items. Subclasses supply the filter, the refresh logic and the item
 * count. register always calls unregister first, so this helper has at most one receiver
 * registered at a time. The two fields are reused for different purposes depending on which
 * constructor and methods are used.
 */
package app.util;

import android.content.Context;
import android.content.IntentFilter;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;

/**
 * 广播接收器注册与菜单项包装的基类
 */
public abstract class MenuBroadcastHelper {

    /**
     * Holds either the Context from the Context constructor, which wrapMenuItem uses, or the
     * RefreshReceiver created by register; unregister sets it back to null.
     */
    public Object receiver;
    /**
     * Holds either the ReceiverHost whose context registers the receiver, or the SimpleArrayMap of
     * wrappers that wrapMenuItem creates when the field is null.
     */
    public Object host;

    public MenuBroadcastHelper() {
    }

    public MenuBroadcastHelper(Context host) {
        this.receiver = host;
    }

    public MenuBroadcastHelper(ReceiverHost host) {
        this.host = host;
    }

    public abstract void refresh();

    public abstract IntentFilter createFilter();

    public abstract int getItemCount();

    /**
     * 注册广播
     */
    public void register() {
        // Drops any receiver registered earlier so repeated calls never register twice. This also
        // leaves receiver null, so a fresh RefreshReceiver is built below.
        this.unregister();
        var filter = this.createFilter();
        //过滤器没有动作时不必注册广播
        if (filter.countActions() == 0) {
            return;
        }
        if (this.receiver == null) {
            this.receiver = new RefreshReceiver(1, this);
        }
        ((ReceiverHost) this.host).context.registerReceiver((RefreshReceiver) this.receiver, filter);
    }

    /**
     * 注销广播
     */
    public void unregister() {
        if (this.receiver != null) {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered; that case is ignored and the field is still cleared.
            try {
                ((ReceiverHost) this.host).context.unregisterReceiver((RefreshReceiver) this.receiver);
            } catch (IllegalArgumentException ignored) {
            }
            this.receiver = null;
        }
    }

    public MenuItem wrapMenuItem(MenuItem item) {
        MenuItem wrapper;
        if (item instanceof SupportMenuItem) {
            var target = (SupportMenuItem) item;
            // host serves as the cache of wrappers keyed by item, so repeated calls with the same
            // SupportMenuItem get the same wrapper. Items of other types are returned unchanged.
            if (this.host == null) {
                this.host = new SimpleArrayMap();
            }
            wrapper = (MenuItem) ((SimpleArrayMap) this.host).getOrDefault(item, null);
            if (wrapper == null) {
                // receiver is cast to Context here, so it must hold the Context given to the
                // constructor rather than a RefreshReceiver.
                wrapper = new MenuItemWrapperICS((Context) this.receiver, target);
                ((SimpleArrayMap) this.host).put(target, wrapper);
            }
        } else {
            wrapper = item;
        }
        return wrapper;
    }
}
