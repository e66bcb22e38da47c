package app.util;

import android.content.Context;
import android.content.IntentFilter;
import android.view.MenuItem;
import d1.d_2;
import f.t_2;
import k.u_2;
import o.j_2;
import v.a_2;

/**
 * 广播接收器注册与菜单项包装的基类
 */
public abstract class MenuBroadcastHelper {

    public Object receiver;
    public Object host;

    public MenuBroadcastHelper() {
    }

    /**
     * The Context is kept in receiver, and wrapMenuItem later reads it as the Context for new
     * wrappers.
     */
    public MenuBroadcastHelper(Context host) {
        this.receiver = host;
    }

    public MenuBroadcastHelper(t_2 host) {
        this.host = host;
    }

    public abstract void refresh();

    public abstract IntentFilter createFilter();

    public abstract int getItemCount();

    /**
     * 注册广播
     */
    public void register() {
        // Unregistering first keeps the same receiver from being registered twice.
        this.unregister();
        var filter = this.createFilter();
        //过滤器没有动作时不必注册广播
        if (filter.countActions() == 0) {
            return;
        }
        // An existing receiver is reused rather than created again.
        if (this.receiver == null) {
            this.receiver = new d_2(1, this);
        }
        ((t_2) this.host).h.registerReceiver((d_2) this.receiver, filter);
    }

    /**
     * 注销广播
     */
    public void unregister() {
        if (this.receiver != null) {
            // An IllegalArgumentException from unregisterReceiver is ignored, so that receiver is
            // still cleared.
            try {
                ((t_2) this.host).h.unregisterReceiver((d_2) this.receiver);
            } catch (IllegalArgumentException ignored) {
            }
            this.receiver = null;
        }
    }

    public MenuItem wrapMenuItem(MenuItem item) {
        var wrapper = (MenuItem) null;
        if (item instanceof a_2) {
            var target = (a_2) item;
            // host serves as the cache of wrappers keyed by item, so repeated calls with the same
            // a_2 item get the same wrapper. Items of other types are returned unchanged.
            if (this.host == null) {
                this.host = new j_2();
            }
            wrapper = (MenuItem) ((j_2) this.host).getOrDefault(item, null);
            if (wrapper == null) {
                wrapper = new u_2((Context) this.receiver, target);
                ((j_2) this.host).put(target, wrapper);
            }
        } else {
            wrapper = item;
        }
        return wrapper;
    }
}
