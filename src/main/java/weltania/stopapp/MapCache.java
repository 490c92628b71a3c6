/*
 * Adds a HashMap index from key to node on top of IterableLinkedMap, so getEntry answers from the
 * index. remove and putIfAbsent update both structures together.
 */
package weltania.stopapp;

import java.util.HashMap;
import java.util.Map;

public class MapCache<K, V> extends IterableLinkedMap<K, V>
{
    public HashMap<K, Node<K, V>> entries;
    
    public MapCache() {
        this.entries = new HashMap<K, Node<K, V>>();
    }
    
    public boolean contains(final K k) {
        return this.entries.containsKey(k);
    }
    
    @Override
    public Node<K, V> getEntry(final K k) {
        return this.entries.get(k);
    }
    
    @Override
    public V remove(final K k) {
        final V removed = super.remove(k);
        this.entries.remove(k);
        return removed;
    }
    
    @Override
    public V putIfAbsent(final K k, final V v) {
        // Returns the existing value without replacing it, or null after inserting. A key already
        // mapped to null therefore looks the same as a new insert.
        final IterableLinkedMap.Node<K, V> entry = this.getEntry(k);
        if (entry != null) {
            return entry.value;
        }
        this.entries.put(k, this.putEntry(k, v));
        return null;
    }
    
    public Map.Entry<K, V> getEntryValue(final K k) {
        if (this.contains(k)) {
            // Returns the previous link of k's node rather than k's own node, and null when k is
            // absent.
            return this.entries.get(k).previous;
        }
        return null;
    }
}
