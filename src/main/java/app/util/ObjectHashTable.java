/*
 * Keeps objects in a hash table whose buckets are empty, hold one plain object, or hold a chain of
 * HashNode or IntHashNode nodes that ends in a plain object, so a bucket of n objects needs n − 1
 * nodes. Mode 0 derives a key with the configured Function and compares keys with equals (insert,
 * get), while mode 1 treats the ToIntFunction's int as the whole identity (putValue,
 * removeByHash). Each node added by insert or putValue goes through grow, which doubles the table
 * once collisions passes threshold. removeByHash goes through shrink, which halves the table once
 * size falls below threshold. size, collisions and threshold must stay in step with table across
 * these calls.
 */
package app.util;

import hashing.HashConfig;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.function.ToIntFunction;

/**
 * 对象哈希表
 */
public final class ObjectHashTable {

    /**
     * 桶数组，扩容时长度翻倍
     */
    public Object[] table;
    /**
     * 当前存储的对象数量
     */
    public int size;
    /**
     * 当前冲突的键值对数量
     */
    public int collisions;
    /**
     * 阈值，取表长的0.25倍
     */
    public int threshold;
    /**
     * 操作模式：1为整数哈希表；0为普通哈希表
     */
    public final int mode;
    /**
     * 哈希配置，其中的函数在整数哈希表中为ToIntFunction对象，否则为Function对象
     */
    public final Object hasher;

    /**
     * 指定哈希表的容量和哈希函数以创建整数哈希表
     *
     * @param config    提供容量和哈希函数
     * @param todoField 仅用于区分构造方法，未使用
     */
    public ObjectHashTable(HashConfig config, byte todoField) {
        // Mode 1 makes grow and shrink use IntHashNode chains and the ToIntFunction in config,
        // matching putValue and removeByHash.
        this.mode = 1;
        this.hasher = config;
        // Rounds capacity up to a power of two so that hash & (length - 1) picks a bucket. For
        // capacity 10, 10 - 1 = 9 has 28 leading zeros, which gives 1 << 4 = 16; capacity 1 gives
        // 1 << 0 = 1.
        var cap = 1 << (32 - Integer.numberOfLeadingZeros(config.capacity - 1));
        this.table = new Object[cap];
        // The threshold is a quarter of the length, so a length of 16 gives 4. grow compares it
        // with collisions and shrink compares it with size.
        this.threshold = (int) (cap * 0.25f);
    }

    /**
     * 扩容
     */
    @SuppressWarnings("unchecked")
    public final void grow() {
        // Each call counts one more collision node. The two branches differ only in the node class
        // and in how a plain object's hash is recomputed.
        switch (this.mode) {
            case 0 -> {
                var config = (HashConfig) this.hasher;
                // The pre-increment records the node the caller just added before the test. At a
                // length of 1 << 30 the count is still raised, but no resize happens.
                if (++this.collisions > this.threshold) {
                    var prev = this.table;
                    //检查是否已经超出最大容量
                    if (prev.length < 1 << 30) {
                        // cap becomes the new length minus one, which is the mask for the doubled
                        // table; an old length of 16 gives cap 31.
                        var cap = prev.length << 1;
                        cap -= 1;
                        var next = new Object[cap + 1];
                        var collisions = 0;
                        // Each old bucket i splits into bucket i and bucket head = i + old length,
                        // because the doubled mask adds exactly one bit. With old length 16, hash
                        // 37 stays at 37 & 31 = 5, while hash 21 moves to 21 & 31 = 21. The != 0
                        // test only serves to assign head and holds for every i.
                        for (int head, i = 0; i < prev.length; i++) {
                            if ((head = i + prev.length) != 0 && prev[i] != null) {
                                if (prev[i].getClass() == HashNode.class) {
                                    //取第一个键值对
                                    var e = (HashNode) prev[i];
                                    // The predecessors are kept because whichever chain misses the
                                    // tail object must have its last node collapsed, which means
                                    // rewriting the link that points to that node.
                                    HashNode du = null, dv = null,         //分别表示旧桶和新桶的链尾
                                            duPrev = null, dvPrev = null; //分别表示旧桶和新桶链尾的前一个结点
                                    Object tmp;
                                    // collisions is raised for every node here and lowered below
                                    // for the one node that ends up without a tail.
                                    do {
                                        //保持顺序复制链表
                                        if ((e.hash & cap) == i) {
                                            //存放在旧桶中
                                            if (du == null) {
                                                next[i] = e;
                                            } else {
                                                du.next = e;
                                                duPrev = du;
                                            }
                                            du = e;
                                        } else {
                                            //存放在新桶中
                                            if (dv == null) {
                                                next[head] = e;
                                            } else {
                                                dv.next = e;
                                                dvPrev = dv;
                                            }
                                            dv = e;
                                        }
                                        //下一个键值对
                                        collisions++;
                                        // The loop stops at the first next that is not a node,
                                        // which is the chain's plain tail object.
                                        tmp = e.next;
                                        //结束或引用成对象
                                        if (tmp.getClass() != HashNode.class) {
                                            break;
                                        }
                                        //引用成链表
                                        e = (HashNode) tmp;
                                    } while (true);
                                    //处理链表之外的唯一对象
                                    if ((((Function<Object, Object>) config.hashFunction).apply(tmp).hashCode() & cap) == i) {
                                        //放在旧桶中
                                        if (du == null) {
                                            // The tail carries no stored hash, so its key's
                                            // hashCode is recomputed to choose between the low and
                                            // the high chain.
                                            next[i] = tmp;
                                        } else {
                                            du.next = tmp;
                                        }
                                        //新桶链尾结点替换为其值
                                        if (dv != null) {
                                            if (dvPrev == null) {
                                                // The chain that did not receive the tail ends in a
                                                // node whose next still points into the old chain.
                                                // That node is replaced by its plain value, either
                                                // in the slot or in its predecessor's next, so every
                                                // chain again ends in a plain object.
                                                next[head] = dv.value;
                                            } else {
                                                dvPrev.next = dv.value;
                                            }
                                            // Example: for old chain A → B → C with A and C low
                                            // and B high, the loop counts two collisions. C
                                            // follows A, B collapses to a plain object in bucket
                                            // head, and one collision remains.
                                            collisions--;
                                        }
                                    } else {
                                        //放在新桶中
                                        if (dv == null) {
                                            next[head] = tmp;
                                        } else {
                                            dv.next = tmp;
                                        }
                                        //旧桶链尾结点替换为其值
                                        if (du != null) {
                                            if (duPrev == null) {
                                                next[i] = du.value;
                                            } else {
                                                duPrev.next = du.value;
                                            }
                                            collisions--;
                                        }
                                    }
                                } else {
                                    //重新计算哈希值并保存位置
                                    var idx = i;
                                    // A bucket holding one plain object has no stored hash, so its
                                    // key is rehashed. The object goes to i or head without adding
                                    // a collision.
                                    if ((((Function<Object, Object>) config.hashFunction).apply(prev[i]).hashCode() & cap) != i) {
                                        idx = head;
                                    }
                                    next[idx] = prev[i];
                                }
                            }
                        }
                        // The new count equals the objects in split chains minus the non-empty
                        // buckets they end up in, and it replaces the old count.
                        this.collisions = collisions;
                        // cap + 1 is the new length, so the threshold stays at a quarter of it; a
                        // length of 32 gives 8.
                        this.threshold = (int) ((cap + 1) * 0.25f);
                        this.table = next;
                    }
                }
            }
            // Same split as the mode 0 branch, except that chains use IntHashNode and a tail's
            // bucket comes straight from the ToIntFunction value rather than from a key's
            // hashCode.
            default -> {
                var config = (HashConfig) this.hasher;
                if (++this.collisions > this.threshold) {
                    var prev = this.table;
                    //检查是否已经超出最大容量
                    if (prev.length < 1 << 30) {
                        var cap = prev.length << 1;
                        cap -= 1;
                        var next = new Object[cap + 1];
                        var collisions = 0;
                        for (int head, i = 0; i < prev.length; i++) {
                            if ((head = i + prev.length) != 0 && prev[i] != null) {
                                if (prev[i].getClass() == IntHashNode.class) {
                                    //取第一个键值对
                                    var e = (IntHashNode) prev[i];
                                    IntHashNode du = null, dv = null,         //分别表示旧桶和新桶的链尾
                                            duPrev = null, dvPrev = null;    //分别表示旧桶和新桶链尾的前一个结点
                                    Object tmp;
                                    do {
                                        //保持顺序复制链表
                                        if ((e.hash & cap) == i) {
                                            //存放在旧桶中
                                            if (du == null) {
                                                next[i] = e;
                                            } else {
                                                du.next = e;
                                                duPrev = du;
                                            }
                                            du = e;
                                        } else {
                                            //存放在新桶中
                                            if (dv == null) {
                                                next[head] = e;
                                            } else {
                                                dv.next = e;
                                                dvPrev = dv;
                                            }
                                            dv = e;
                                        }
                                        //下一个键值对
                                        collisions++;
                                        tmp = e.next;
                                        //结束或引用成对象
                                        if (tmp.getClass() != IntHashNode.class) {
                                            break;
                                        }
                                        //引用成链表
                                        e = (IntHashNode) tmp;
                                    } while (true);
                                    //处理链表之外的唯一对象
                                    if ((((ToIntFunction<Object>) config.hashFunction).applyAsInt(tmp) & cap) == i) {
                                        //放在旧桶中
                                        if (du == null) {
                                            next[i] = tmp;
                                        } else {
                                            du.next = tmp;
                                        }
                                        //新桶链尾结点替换为其值
                                        if (dv != null) {
                                            if (dvPrev == null) {
                                                next[head] = dv.value;
                                            } else {
                                                dvPrev.next = dv.value;
                                            }
                                            collisions--;
                                        }
                                    } else {
                                        //放在新桶中
                                        if (dv == null) {
                                            next[head] = tmp;
                                        } else {
                                            dv.next = tmp;
                                        }
                                        //旧桶链尾结点替换为其值
                                        if (du != null) {
                                            if (duPrev == null) {
                                                next[i] = du.value;
                                            } else {
                                                duPrev.next = du.value;
                                            }
                                            collisions--;
                                        }
                                    }
                                } else {
                                    //重新计算哈希值并保存位置
                                    var idx = i;
                                    // The int from the ToIntFunction is used directly as the hash,
                                    // matching putValue.
                                    if ((((ToIntFunction<Object>) config.hashFunction).applyAsInt(prev[i]) & cap) != i) {
                                        idx = head;
                                    }
                                    next[idx] = prev[i];
                                }
                            }
                        }
                        this.collisions = collisions;
                        this.threshold = (int) ((cap + 1) * 0.25f);
                        this.table = next;
                    }
                }
            }
        }
    }

    /**
     * 获取哈希表中的第一个对象
     *
     * @return 返回第一个对象
     */
    public Object first() {
        // Returns the first object in table order, not in insertion order; for a chain, that is
        // the value of its first node.
        for (var e : this.table) {
            if (e != null) {
                if (e.getClass() == HashNode.class) {
                    return ((HashNode) e).value;
                }
                return e.getClass() == IntHashNode.class ? ((IntHashNode) e).value : e;
            }
        }
        // Reached only when every bucket is null, that is, when the table holds nothing.
        throw new NoSuchElementException();
    }

    /**
     * 删除所有对象
     */
    public void clear() {
        var config = (HashConfig) this.hasher;
        // With size 0 the method does nothing, so the table keeps whatever length it has.
        if (this.size > 0) {
            // The existing array is reused only when it already has the length the constructor
            // gives (capacity rounded up to a power of two), which avoids an allocation.
            var cap = 1 << (32 - Integer.numberOfLeadingZeros(config.capacity - 1));
            if (this.table.length == cap) {
                Arrays.fill(this.table, null);
            } else {
                this.table = new Object[cap];
            }
            // collisions is reset together with size because every node was dropped along with the
            // buckets.
            this.size = this.collisions = 0;
            this.threshold = (int) (cap * 0.25f);
        }
    }

    /**
     * 查询匹配的对象
     *
     * @param object 待查询的对象
     * @return 返回查询到的值为空表示未查询到
     */
    @SuppressWarnings("unchecked")
    public Object get(Object object) {
        var config = (HashConfig) this.hasher;
        var vector = this.table;
        // Looks up by key in mode 0. The argument is compared with the key the Function derives
        // from each stored object, and its hashCode must match the one insert used. A null
        // argument throws NullPointerException here.
        var hash = object.hashCode();
        // Subtraction binds tighter than &, so this is hash & (length - 1); with length 16, hash
        // 37 selects bucket 5.
        var e = vector[hash & vector.length - 1];
        if (e != null) {
            if (e.getClass() == HashNode.class) {
                var kv = (HashNode) e;
                // A node's stored hash is checked first, so the Function and equals run only for
                // nodes whose hash matches.
                for (;;) {
                    //查询到
                    if (kv.hash == hash && ((Function<Object, Object>) config.hashFunction).apply(kv.value).equals(object)) {
                        return kv.value;
                    }
                    e = kv.next;
                    if (e.getClass() == HashNode.class) {
                        //继续遍历链表
                        kv = (HashNode) e;
                    } else {
                        // Leaves the loop with e holding the plain tail. The tail has no stored
                        // hash, so it is matched below by equals alone, as is a lone bucket
                        // object.
                        break;
                    }
                }
                //链表遍历结束之后尝试查询链尾结点
                if (((Function<Object, Object>) config.hashFunction).apply(e).equals(object)) {
                    return e;
                }
            } else {
                //查询表头对象
                if (((Function<Object, Object>) config.hashFunction).apply(e).equals(object)) {
                    return e;
                }
            }
        }
        //未查询到
        return null;
    }

    /**
     * 设置值
     *
     * @param object    值键
     * @param overwrite 是否覆盖旧值
     * @return 返回旧值
     */
    @SuppressWarnings("unchecked")
    public Object putValue(Object object, boolean overwrite) {
        var vector = this.table;
        var config = (HashConfig) this.hasher;
        // In mode 1 the int from the ToIntFunction is the whole identity. Two objects with the
        // same int count as the same entry, and no equals check is made.
        var hash = ((ToIntFunction<Object>) config.hashFunction).applyAsInt(object);
        var index = hash & vector.length - 1;
        var node = vector[index];
        // Returns null when the object was added, and the stored object when its int was already
        // present, whether or not overwrite replaced it.
        if (node == null) {
            //空位置存放键值
            vector[index] = object;
            this.size++;
        } else if (node.getClass() == IntHashNode.class) {
            //取第一个键值对
            var e = (IntHashNode) node;
            // Walks the nodes in order, comparing stored ints; the first equal one is the existing
            // entry.
            for (;;) {
                //重复键覆盖旧值
                if (e.hash == hash) {
                    var old = e.value;
                    if (overwrite) {
                        e.value = object;
                    }
                    return old;
                }
                var tmp = e.next;
                //结束或引用成对象
                if (tmp.getClass() == IntHashNode.class) {
                    //引用成链表
                    e = (IntHashNode) tmp;
                } else {
                    // The tail has no stored int, so it is computed here. On a match with
                    // overwrite, the tail is swapped in place and the node count does not change.
                    var tmpHash = ((ToIntFunction<Object>) config.hashFunction).applyAsInt(tmp);
                    if (tmpHash == hash) {
                        if (overwrite) {
                            e.next = object;
                        }
                        return tmp;
                    } else {
                        //链尾插入新结点
                        e.next = new IntHashNode(tmpHash, tmp, object);
                        // The old tail is wrapped in a node holding its computed int, and the new
                        // object becomes the chain's tail. size counts the added object and grow
                        // counts the added node.
                        this.size++;
                        this.grow();
                        break;
                    }
                }
            }
        } else {
            //取第一个键
            var oldHash = ((ToIntFunction<Object>) config.hashFunction).applyAsInt(node);
            // A lone object is compared the same way. If its int differs, it is wrapped in a node
            // and the new object follows it as the tail.
            if (oldHash == hash) {
                //覆盖旧值
                var old = node;
                if (overwrite) {
                    vector[index] = object;
                }
                return old;
            } else {
                //插入新结点
                vector[index] = new IntHashNode(oldHash, node, object);
                this.size++;
                this.grow();
            }
        }
        // Reached after adding a new object. Filling an empty bucket makes no node, so that case
        // needs no grow call.
        return null;
    }

    /**
     * 插入对象
     *
     * @param object 待插入的对象
     */
    @SuppressWarnings("unchecked")
    public void insert(Object object) {
        var vector = this.table;
        var config = (HashConfig) this.hasher;
        // The Function maps the object to its key, and the bucket comes from the key's hashCode,
        // the same value get computes from a key.
        var key = ((Function<Object, Object>) config.hashFunction).apply(object);
        var hash = key.hashCode();
        var index = hash & vector.length - 1;
        var node = vector[index];
        if (node == null) {
            //空位置存放对象
            vector[index] = object;
            this.size++;
        } else {
            if (node.getClass() == HashNode.class) {
                //取第一个键值对
                var e = (HashNode) node;
                // An equal key replaces the stored object in place, so an existing key keeps a
                // single entry and size stays the same.
                for (;;) {
                    //重复键覆盖旧值
                    if (e.hash == hash && ((Function<Object, Object>) config.hashFunction).apply(e.value).equals(key)) {
                        e.value = object;
                        return;
                    }
                    var tmp = e.next;
                    //结束或引用成对象
                    if (tmp.getClass() == HashNode.class) {
                        //引用成链表
                        e = (HashNode) tmp;
                    } else {
                        // The tail's key is derived again because only nodes keep a hash. A
                        // different key turns the old tail into a node with that key's hashCode,
                        // and the new object is appended after it.
                        var tmpKey = ((Function<Object, Object>) config.hashFunction).apply(tmp);
                        if (tmpKey.equals(key)) {
                            //覆盖旧值
                            e.next = object;
                        } else {
                            //链尾插入新结点
                            e.next = new HashNode(tmpKey.hashCode(), tmp, object);
                            this.size++;
                            this.grow();
                        }
                        break;
                    }
                }
            } else {
                //取第一个对象
                var oldKey = ((Function<Object, Object>) config.hashFunction).apply(node);
                // A lone object with a different key becomes the first node of a new chain, and
                // grow counts that node.
                if (oldKey.equals(key)) {
                    //覆盖旧值
                    vector[index] = object;
                } else {
                    //插入新结点
                    vector[index] = new HashNode(oldKey.hashCode(), node, object);
                    this.size++;
                    this.grow();
                }
            }
        }
    }

    /**
     * 删除指定散列值的对象
     *
     * @param hash 指定对象的散列值
     * @return 返回删除的对象
     */
    @SuppressWarnings("unchecked")
    public Object removeByHash(int hash) {
        var config = (HashConfig) this.hasher;
        var vector = this.table;
        // Removes by the ToIntFunction's int in mode 1 and returns the removed object, or null
        // when no entry has that int. Every removal passes through shrink, which also lowers size.
        var index = hash & vector.length - 1;
        var e = vector[index];
        if (e != null) {
            if (e.getClass() == IntHashNode.class) {
                var kv = (IntHashNode) e;
                // Removing the first node leaves its next, either a node or the plain tail, as the
                // bucket's content, with one node fewer.
                if (kv.hash == hash) {
                    //删除表头
                    vector[index] = kv.next;
                    this.collisions--;
                    this.shrink();
                    return kv.value;
                } else {
                    //查询链表
                    var tmp = kv.next;
                    if (tmp.getClass() == IntHashNode.class) {
                        // kv trails q by one node so that q can be unlinked by pointing kv.next
                        // past it.
                        do {
                            var q = (IntHashNode) tmp;
                            if (q.hash == hash) {
                                //删除重复结点
                                kv.next = q.next;
                                this.collisions--;
                                this.shrink();
                                return q.value;
                            }
                            tmp = q.next;
                            if (tmp.getClass() != IntHashNode.class) {
                                //查询链尾
                                if (((ToIntFunction<Object>) config.hashFunction).applyAsInt(tmp) == hash) {
                                    //删除链尾，其前一个结点替换为该结点的值
                                    kv.next = q.value;
                                    // Example: for kv(a) → q(b) → c, removing c's int leaves kv(a)
                                    // → b. q's value b becomes the new tail and one node is gone.
                                    this.collisions--;
                                    this.shrink();
                                    return tmp;
                                }
                                // A tail that does not match ends the search without a removal.
                                return null;
                            }
                            kv = q;
                        } while (true);
                    }
                    //仅有一个结点时查询链尾
                    if (((ToIntFunction<Object>) config.hashFunction).applyAsInt(tmp) == hash) {
                        //删除链尾，表头替换为结点的值
                        vector[index] = kv.value;
                        // With a single node, removing the tail leaves that node's value alone in
                        // the bucket, so no chain remains.
                        this.collisions--;
                        this.shrink();
                        return tmp;
                    }
                }
            } else if (((ToIntFunction<Object>) config.hashFunction).applyAsInt(e) == hash){
                //仅有表头，删除
                vector[index] = null;
                // A lone object is not a node, so collisions is left unchanged and only size
                // drops, inside shrink.
                this.shrink();
                return e;
            }
        }
        // Reached when the bucket is empty or no stored int matches.
        return null;
    }

    /**
     * 收缩大小
     */
    @SuppressWarnings("unchecked")
    public final void shrink() {
        switch (this.mode) {
            case 0 -> {
                var config = (HashConfig) this.hasher;
                // size is decremented on every call, even when no resize follows, so callers
                // invoke this once per removed object. The table halves only when size drops below
                // threshold and the length still exceeds config.capacity.
                if (--this.size < this.threshold) {
                    var prev = this.table;
                    if (prev.length > config.capacity) {
                        // The new length is half the old one. New bucket k gathers old buckets k
                        // and k + half, because dropping the top mask bit maps both of them to k.
                        var next = new Object[prev.length >> 1];
                        var cap = prev.length >> 1;
                        var next2 = next;
                        var collisions = this.collisions;
                        // The low half is copied unchanged; only the upper buckets are merged into
                        // it below.
                        System.arraycopy(prev, 0, next2, 0, cap);
                        for (var i = cap; i < prev.length; i++) {
                            if (prev[i] != null) {
                                var k = i - cap;
                                if (next2[k] == null) {
                                    //移到新桶中
                                    next2[k] = prev[i];
                                } else {
                                    //与新桶中已有的对象组成链表
                                    if (next2[k].getClass() == HashNode.class) {
                                        // The lower bucket's chain is walked to its last node. Its
                                        // plain tail is then wrapped in a node, so the whole upper
                                        // bucket, chain or single object, can follow it.
                                        var q = (HashNode) next2[k];
                                        for (;;) {
                                            var tmp = q.next;
                                            if (tmp.getClass() == HashNode.class) {
                                                q = (HashNode) tmp;
                                            } else {
                                                //链尾插入
                                                q.next = new HashNode(((Function<Object, Object>) config.hashFunction).apply(tmp).hashCode(), tmp, prev[i]);
                                                break;
                                            }
                                        }
                                    } else {
                                        //表头对象转为结点
                                        next2[k] = new HashNode(((Function<Object, Object>) config.hashFunction).apply(next[k]).hashCode(), next2[k], prev[i]);
                                    }
                                    // Each merge adds exactly one node, the wrapped tail or the
                                    // wrapped lone object. Nodes inside a moved upper chain were
                                    // already counted.
                                    collisions++;
                                }
                            }
                        }
                        this.table = next;
                        this.collisions = collisions;
                        // The threshold is reset to a quarter of the new length, matching grow and
                        // the constructors.
                        this.threshold = (int) (next.length * 0.25f);
                    }
                }
            }
            // Same merge as the mode 0 branch, with IntHashNode chains and hashes taken straight
            // from the ToIntFunction.
            default -> {
                var config = (HashConfig) this.hasher;
                if (--this.size < this.threshold) {
                    var prev = this.table;
                    if (prev.length > config.capacity) {
                        var next = new Object[prev.length >> 1];
                        var cap = prev.length >> 1;
                        var next2 = next;
                        var collisions = this.collisions;
                        System.arraycopy(prev, 0, next2, 0, cap);
                        for (var i = cap; i < prev.length; i++) {
                            if (prev[i] != null) {
                                var k = i - cap;
                                if (next2[k] == null) {
                                    //移到新桶中
                                    next2[k] = prev[i];
                                } else {
                                    //与新桶中已有的对象组成链表
                                    if (next2[k].getClass() == IntHashNode.class) {
                                        var q = (IntHashNode) next2[k];
                                        for (;;) {
                                            var tmp = q.next;
                                            if (tmp.getClass() == IntHashNode.class) {
                                                q = (IntHashNode) tmp;
                                            } else {
                                                //链尾插入
                                                q.next = new IntHashNode(((ToIntFunction<Object>) config.hashFunction).applyAsInt(tmp), tmp, prev[i]);
                                                break;
                                            }
                                        }
                                    } else {
                                        //表头对象转为结点
                                        next2[k] = new IntHashNode(((ToIntFunction<Object>) config.hashFunction).applyAsInt(next[k]), next2[k], prev[i]);
                                    }
                                    collisions++;
                                }
                            }
                        }
                        this.table = next;
                        this.collisions = collisions;
                        this.threshold = (int) (next.length * 0.25f);
                    }
                }
            }
        }
    }

    /**
     * 指定哈希表的容量和哈希函数以创建对象哈希表
     *
     * @param config 提供容量和哈希函数
     */
    public ObjectHashTable(HashConfig config) {
        // Mode 0 makes grow and shrink use HashNode chains and the Function in config, which
        // insert and get also use. The table length and threshold are derived as in the other
        // constructor.
        this.mode = 0;
        this.hasher = config;
        var cap = 1 << (32 - Integer.numberOfLeadingZeros(config.capacity - 1));
        this.table = new Object[cap];
        this.threshold = (int) (cap * 0.25f);
    }
}
