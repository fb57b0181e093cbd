/*
 * In-memory PinVault: a HashMap of entries, a set of names that exist yet read as null, and a flag
 * that fails non-null writes.
 */
package com.garreto.blood.shop.counter

/** 内存金库：可模拟读不出的条目与写入失败。 */
class MemoryPinVault : PinVault {
    val map = HashMap<
            String,
            String
    >()
    val unreadable = HashSet<
            String
    >()      // 存在但读不出的名字
    var failWrites = false                             // 为 true 时非空写入全部失败
    override fun has(name: String) = name in unreadable || name in map
    override fun read(name: String): String? = if (name in unreadable) null else map[name]
    override fun write(name: String, value: String?): Boolean {
        // A null value deletes the entry and clears its unreadable mark, succeeding even while
        // failWrites is set.
        if (value == null) {
            map.remove(name); unreadable.remove(name); return true
        }
        if (failWrites) return false
        map[name] = value; unreadable.remove(name); return true
    }
}
