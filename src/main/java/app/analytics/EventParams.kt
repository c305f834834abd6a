/*
 * A string-keyed map of event values that serves as the payload for EventTracker, plus a table of
 * extra values for each destination. Each overridden accessor (get, containsKey, getOrDefault,
 * remove, keys, values, entries, size) passes to a named helper that calls the HashMap version
 * through super, so reads and removals behave as in a plain HashMap. put and putAll are not
 * overridden. The per-destination table is a separate field, so putAll into another EventParams
 * copies only the base entries.
 */
package app.analytics

class EventParams : HashMap<String, Any>(){
    /**
     * Per-destination extra values, keyed by the same int that EventTracker.sendEvent takes as
     * destination. For that destination they override base keys with the same name.
     */
    private val subParams = HashMap<Int, EventParams>();

    /**
     * The helpers must call super and not the overridden member, because each override calls its
     * helper and the two would otherwise recurse without end.
     */
    fun hasKey(key : String) : Boolean{
        return super.containsKey(key);
    }

    fun getValue(key : String) : Any? {
        return super.get(key);
    }

    override fun containsKey(key: String): Boolean {
        return hasKey(key);
    }

    fun allEntries() : MutableSet<MutableMap.MutableEntry<String, Any>> {
        return super.entries;
    }

    override val entries: MutableSet<MutableMap.MutableEntry<String, Any>>
        get() = allEntries();

    fun allKeys() : MutableSet<String> {
        return super.keys;
    }

    override fun get(key: String): Any? {
        return getValue(key);
    }

    /**
     * Returns defaultValue only when the key is absent, because the value type Any cannot hold
     * null.
     */
    override fun getOrDefault(key: String, defaultValue: Any): Any {
        return getWithDefault(key,defaultValue);
    }

    /**
     * Returns the live map, not a copy, so callers add destination overrides by putting into it
     * directly.
     */
    fun getSubParams(): HashMap<Int, EventParams> {
        return subParams;
    }

    fun getWithDefault(key : String, defaultValue : Any) : Any {
        return super.getOrDefault(key, defaultValue);
    }

    fun count() : Int{
        return super.size;
    }

    override val keys: MutableSet<String>
        get() = allKeys();

    fun allValues(): MutableCollection<Any> {
        return super.values;
    }

    fun removeKey(key: String) : Any? {
        return super.remove(key);
    }

    fun removeEntry(key: String, value: Any): Boolean {
        return super.remove(key, value);
    }

    override fun remove(key: String): Any? {
        return removeKey(key);
    }

    override val size: Int
        get() = count();

    override val values: MutableCollection<Any>
        get() = allValues();

    override fun remove(key: String, value: Any): Boolean {
        return removeEntry(key,value);
    }
}
