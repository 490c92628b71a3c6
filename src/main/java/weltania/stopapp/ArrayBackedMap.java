/*
 * A key-value map held in two parallel arrays. hashes stores each key's hash in the order the
 * binary search expects. keysAndValues holds the matching key at slot 2i and its value at 2i+1. A
 * lookup binary-searches the hash, then scans neighbours with the same hash for an equal key. A
 * negative result is the complement of the insertion index that put uses. Arrays of capacity 4 and
 * 8 are pooled in static caches shared by all instances: recycleArrays fills the pools and
 * allocate drains them. Size rechecks throw ConcurrentModificationException when the map changed
 * during a resize.
 */
package weltania.stopapp;

import java.util.ConcurrentModificationException;
import java.util.Map;

public class ArrayBackedMap<K, V> {

    /**
     * Pools of discarded key/value arrays for capacity 4 (cacheSmall) and capacity 8 (cacheLarge).
     * Each pool is a chain: slot 0 points to the next cached array and slot 1 holds its hashes
     * array. Each holds at most 10 and is only touched under the class lock.
     */
    public static Object[] cacheSmall;
    public static int cacheSmallSize;
    public static int cacheLargeSize;
    public static Object[] cacheLarge;
    /**
     * Key hashes for the first size entries; a null key is stored with hash 0.
     */
    public int[] hashes;
    public Object[] keysAndValues;
    public int size;

    /**
     * An out-of-range read during the search is reported as ConcurrentModificationException
     * instead.
     */
    public static int binarySearch(int[] hashes, int size, int hash) {
        try {
            return ArrayMapHelpers.binarySearch(hashes, size, hash);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ConcurrentModificationException();
        }
    }

    /**
     * Pools the pair only when hashes has length 4 or 8 and that pool holds fewer than 10;
     * otherwise both arrays are left to the garbage collector.
     */
    public static void recycleArrays(int[] hashes, Object[] array, int size) {
        if (hashes.length == 8) {
            synchronized (ArrayBackedMap.class) {
                if (cacheLargeSize < 10) {
                    array[0] = cacheLarge;
                    array[1] = hashes;

                    // Clears key/value slots 2 through 2*size-1, e.g. slots 2..7 for a full
                    // capacity-4 map. Slots 0 and 1 were just overwritten with the chain link and
                    // hashes.
                    int i = (size << 1) - 1;

                    while (i >= 2) {
                        array[i] = null;
                        i--;
                    }

                    cacheLarge = array;
                    cacheLargeSize++;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (ArrayBackedMap.class) {
                if (cacheSmallSize < 10) {
                    array[0] = cacheSmall;
                    array[1] = hashes;

                    int i = (size << 1) - 1;

                    while (i >= 2) {
                        array[i] = null;
                        i--;
                    }

                    cacheSmall = array;
                    cacheSmallSize++;
                }
            }
        }
    }

    /**
     * Example: hashes [3, 5, 5, 9] and a missing key with hash 5. The search lands on index 1 or
     * 2, the forward scan stops at j = 3, the backward scan finds nothing, and ~3 = -4 is
     * returned. put then inserts at index 3, after the run of equal hashes.
     */
    public int indexOf(Object key, int hash) {
        int b = this.size;

        //如果为空对象
        if (b == 0) return -1;

        int i = binarySearch(this.hashes, b, hash);

        // A negative search result means no entry has this hash, and it is passed on unchanged as
        // the insertion point.
        if (i < 0 || key.equals(this.keysAndValues[i << 1])) return i;

        int j = i + 1;

        while (j < b && this.hashes[j] == hash) {
            if (key.equals(this.keysAndValues[j << 1])) return j;
            j++;
        }

        i--;

        while (i >= 0 && this.hashes[i] == hash) {
            if (key.equals(this.keysAndValues[i << 1])) return i;
            i--;
        }

        return ~j;
    }

    /**
     * Sets hashes to capacity slots and keysAndValues to twice that, reusing a pooled pair for
     * capacity 4 or 8 when one exists. size is untouched, so callers copy entries across and
     * recycle the old pair themselves.
     */
    public final void allocate(int capacity) {
        //如果大小为 8
        if (capacity == 8) {
            synchronized (ArrayBackedMap.class) {
                if (cacheLarge != null) {
                    Object[] array = cacheLarge;
                    this.keysAndValues = array;
                    ArrayBackedMap.cacheLarge = (Object[]) array[0];
                    this.hashes = (int[]) array[1];
                    // Clears the chain link and the hashes reference before the array holds
                    // entries.
                    array[1] = null;
                    array[0] = null;
                    cacheLargeSize--;
                    return;
                }
            }
        }
        //如果大小为 4
        else if (capacity == 4) {
            synchronized (ArrayBackedMap.class) {
                if (cacheSmall != null) {
                    Object[] array = cacheSmall;
                    this.keysAndValues = array;
                    ArrayBackedMap.cacheSmall = (Object[]) array[0];
                    this.hashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    cacheSmallSize--;
                    return;
                }
            }
        }

        //如果是其他大小
        this.hashes = new int[capacity];
        this.keysAndValues = new Object[capacity << 1];
    }

    //构造
    public ArrayBackedMap() {
        //初始化空对象
        this.hashes = ArrayMapHelpers.EMPTY_INTS;
        this.keysAndValues = ArrayMapHelpers.EMPTY_OBJECTS;
        this.size = 0;
    }

    //构造
    public ArrayBackedMap(ArrayBackedMap<K, V> map) {
        // Copies the entries of map; a null map gives an empty map.
        this();
        if (map != null) {
            putAll(map);
        }
    }

    //构造
    public ArrayBackedMap(int capacity) {
        if (capacity == 0) {
            this.hashes = ArrayMapHelpers.EMPTY_INTS;
            this.keysAndValues = ArrayMapHelpers.EMPTY_OBJECTS;
        } else {
            allocate(capacity);
        }
        this.size = 0;
    }

    //清空
    public void clear() {
        int a = this.size;
        if (a > 0) {
            int[] oldHashes = this.hashes;
            Object[] oldArray = this.keysAndValues;
            this.hashes = ArrayMapHelpers.EMPTY_INTS;
            this.keysAndValues = ArrayMapHelpers.EMPTY_OBJECTS;
            this.size = 0;
            // The old arrays are recycled only after the fields point at the empty arrays, so this
            // map never refers to a pooled array.
            recycleArrays(oldHashes, oldArray, a);
        }
        if (this.size > 0) {
            throw new ConcurrentModificationException();
        } else {
            return;
        }
    }

    //是否包含键
    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    //是否含有
    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    //获得数据
    public V get(Object key) {
        return getOrDefault(key, null);
    }

    //获得数据
    public V getOrDefault(Object key, V defaultValue) {
        int i = indexOfKey(key);
        // A missing key yields defaultValue, but a key stored with a null value yields null.
        return i >= 0 ? (V) this.keysAndValues[(i << 1) + 1] : defaultValue;
    }

    /**
     * Sums the stored key hash XOR the value's hash (0 for null) over all entries, so entry order
     * does not change the result.
     */
    public int hashCode() {
        int[] hashes = this.hashes;
        Object[] array = this.keysAndValues;
        int b = this.size;
        int i = 0;
        int j = 1;
        int hash = 0;

        while (i < b) {
            Object value = array[j];
            int hashCode = hashes[i];
            int v = hashCode ^ (value == null ? 0 : value.hashCode());
            hash += v;
            i++;
            j += 2;
        }

        return hash;
    }

    //是否为空
    public boolean isEmpty() {
        return this.size <= 0;
    }

    //查找 key 的下标
    public int indexOfKey(Object key) {
        return key == null ? indexOfNull() : indexOf(key, key.hashCode());
    }

    //查找 value 的下标
    public int indexOfValue(Object value) {
        // Linear scan over value slots 1, 3, 5, ...; the slot is halved to give the entry index,
        // and the first match wins.
        int b = this.size * 2;
        Object[] array = this.keysAndValues;
        int a;

        if (value == null) {
            a = 1;
            while (a < b) {
                if (array[a] == null) return a >> 1;
                a += 2;
            }
        } else {
            a = 1;
            while (a < b) {
                if (value.equals(array[a])) return a >> 1;
                a += 2;
            }
        }

        return -1;
    }

    //查找 null 键的下标
    public int indexOfNull() {
        int a = this.size;
        int i;
        int j;

        if (a == 0) return -1;


        // Same search as indexOf with hash 0, matching only a null key. Non-null keys can also
        // hash to 0, so neighbours on both sides are scanned.
        int b = binarySearch(this.hashes, a, 0);

        if (b < 0 || this.keysAndValues[b << 1] == null) return b;

        i = b + 1;
        while (i < a && this.hashes[i] == 0) {
            if (this.keysAndValues[i << 1] == null) return i;
            i++;
        }

        j = b - 1;
        while (j >= 0 && this.hashes[j] == 0) {
            if (this.keysAndValues[j << 1] == null) return j;
            j--;
        }

        return ~i;
    }

    //存入数据
    public V put(K key, V value) {
        // When the key exists, its value is replaced in place and the old value is returned.
        // Otherwise the entry is inserted at the complement of the lookup result and null is
        // returned.
        int a = this.size;
        int i;
        int j;

        if (key == null) {
            i = indexOfNull();
            j = 0;
        } else {
            j = key.hashCode();
            i = indexOf(key, j);
        }

        if (i >= 0) {
            int g = (i << 1) + 1;
            Object[] array = this.keysAndValues;
            Object oldValue = array[g];
            array[g] = value;
            return (V) oldValue;
        } else {
            Object[] array;
            int t = ~i;
            // When there is room, hashes from t and key/value pairs from slot 2t shift up by one
            // to open a gap.
            if (a < this.hashes.length) {
                if (t < a) {
                    int[] hashes = this.hashes;
                    System.arraycopy(hashes, t, hashes, t + 1, a - t);

                    array = this.keysAndValues;
                    System.arraycopy(array, t << 1, array, (t + 1) << 1, this.size - t << 1);
                }

                int currentSize = this.size;

                // Size is rechecked before writing; any change since the start throws
                // ConcurrentModificationException.
                if (a == currentSize) {

                    int[] hashes = this.hashes;

                    if (t < hashes.length) {
                        this.hashes[t] = j;

                        array = this.keysAndValues;
                        t <<= 1;
                        array[t] = key;
                        array[t + 1] = value;

                        this.size = currentSize + 1;
                        return null;
                    }
                }
                throw new ConcurrentModificationException();

            } else {
                int s;
                // When full, capacity grows from 0–3 entries to 4, from 4–7 to 8, and from 8 up by
                // half: 8 becomes 12 and 12 becomes 18.
                if (a >= 8) {
                    s = (a >> 1) + a;
                } else if (a >= 4) {
                    s = 8;
                } else {
                    s = 4;
                }

                int[] oldHashes = this.hashes;
                array = this.keysAndValues;
                allocate(s);

                if (a != this.size) {
                    throw new ConcurrentModificationException();
                }

                int[] hashes = this.hashes;
                if (hashes.length > 0) {
                    // Everything is copied before recycleArrays clears the old key/value slots.
                    System.arraycopy(oldHashes, 0, hashes, 0, oldHashes.length);
                    System.arraycopy(array, 0, this.keysAndValues, 0, array.length);
                }

                // The old pair may enter a pool here and must not be read afterwards.
                recycleArrays(oldHashes, array, a);

                if (t < a) {

                    hashes = this.hashes;
                    System.arraycopy(hashes, t, hashes, t + 1, a - t);

                    array = this.keysAndValues;
                    System.arraycopy(array, t << 1, array, (t + 1) << 1, this.size - t << 1);
                }

                int currentSize = this.size;

                if (a == currentSize) {

                    int[] h = this.hashes;

                    if (t < h.length) {
                        this.hashes[t] = j;

                        Object[] oh = this.keysAndValues;
                        t <<= 1;
                        oh[t] = key;
                        oh[t + 1] = value;

                        this.size = currentSize + 1;
                        return null;
                    }
                }
            }
        }


        throw new ConcurrentModificationException();
    }

    //不存在时存入数据
    public V putIfAbsent(K key, V value) {
        // A key mapped to null counts as absent and is overwritten. The result is the existing
        // non-null value, or what put returns: null for a new key, or the old null.
        V mapValue = get(key);

        if (mapValue == null) {
            mapValue = put(key, value);
        }

        return mapValue;
    }

    //移除数据
    public V remove(Object key) {
        int i = indexOfKey(key);
        return i >= 0 ? removeAt(i) : null;
    }

    //移除数据
    public boolean remove(Object key, Object value) {
        int i = indexOfKey(key);
        if (i >= 0) {
            Object mapValue = valueAt(i);
            // Values match when they are the same reference or, for a non-null value, equal.
            if (value == mapValue || value != null && value.equals(mapValue)) {

                removeAt(i);
                return true;
            }
        }
        return false;
    }

    //移除指定下标的数据
    public V removeAt(int index) {
        Object[] array = this.keysAndValues;
        int valueIndex = (index << 1) + 1;
        Object oldValue = array[valueIndex];
        int b = this.size;

        int newSize;
        // Removing the only entry hands the arrays to recycleArrays and switches to the empty
        // arrays.
        if (b <= 1) {
            recycleArrays(this.hashes, this.keysAndValues, b);
            this.hashes = ArrayMapHelpers.EMPTY_INTS;
            this.keysAndValues = ArrayMapHelpers.EMPTY_OBJECTS;
            newSize = 0;
        } else {
            newSize = b - 1;

            int[] hashes = this.hashes;
            // Shrinks when capacity is over 8 and b is below a third of it. The new size is 1.5 ×
            // b, or 8 when b ≤ 8. Example: capacity 36 with b = 11 gives 11 + 5 = 16.
            if (hashes.length > 8 && b < hashes.length / 3) {
                int s;
                if (b > 8) {
                    s = b + (b >> 1);
                } else {
                    s = 8;
                }

                int[] oldHashes = this.hashes;
                Object[] oldArray = this.keysAndValues;
                allocate(s);

                if (b != this.size) {
                    throw new ConcurrentModificationException();
                }

                // Entries before index copy as they are and those after it move down one, so the
                // removed entry is left out of the new arrays.
                if (index > 0) {
                    System.arraycopy(oldHashes, 0, this.hashes, 0, index);
                    System.arraycopy(oldArray, 0, this.keysAndValues, 0, index << 1);
                }

                if (index < newSize) {
                    System.arraycopy(oldHashes, index + 1, this.hashes, index, newSize - index);
                    System.arraycopy(oldArray, index + 1 << 1, this.keysAndValues, index << 1, newSize - index << 1);
                }
            } else {


                // In place: later entries shift down one, then the now-unused last pair is nulled
                // so no stale references stay.
                if (index < newSize) {
                    int[] t = this.hashes;
                    System.arraycopy(t, index + 1, t, index, newSize - index);
                    Object[] o = this.keysAndValues;
                    System.arraycopy(o, index + 1 << 1, o, index << 1, newSize - index << 1);
                }

                Object[] o = this.keysAndValues;
                index = newSize << 1;
                o[index] = null;
                o[index + 1] = null;
            }
        }

        if (b != this.size) {
            throw new ConcurrentModificationException();
        }

        this.size = newSize;
        return (V) oldValue;
    }

    //替换数据
    public boolean replace(K key, V oldValue, V newValue) {
        int i = indexOfKey(key);

        if (i >= 0) {
            V mapValue = valueAt(i);
            if (mapValue == oldValue || oldValue != null && oldValue.equals(mapValue)) {

                setValueAt(i, newValue);
                return true;
            }
        }

        return false;
    }

    //替换数据
    public V replace(K key, V value) {
        int i = indexOfKey(key);
        return i >= 0 ? setValueAt(i, value) : null;
    }


    /**
     * Overwrites the value of entry index, with no check against size, and returns the previous
     * value.
     */
    public V setValueAt(int index, V value) {
        int g = (index << 1) + 1;
        Object[] array = this.keysAndValues;
        Object w = array[g];
        array[g] = value;
        return (V) w;
    }

    // 判断大小
    public int size() {
        return this.size;
    }

    //输出数据
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }

        // Reserves 28 characters per entry as a first guess; the builder grows as needed.
        StringBuilder stringBuilder = new StringBuilder(this.size * 28);

        stringBuilder.append('{');

        for (int i = 0; i < this.size; ++i) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            Object key = keyAt(i);
            // A map that holds itself prints "(this Map)" instead of recursing.
            if (key != this) {
                stringBuilder.append(key);
            } else {
                stringBuilder.append("(this Map)");
            }
            stringBuilder.append('=');
            Object value = valueAt(i);
            if (value != this) {
                stringBuilder.append(value);
            } else {
                stringBuilder.append("(this Map)");
            }
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    //获得 key 值
    public K keyAt(int index) {
        return (K) this.keysAndValues[index << 1];
    }

    //获得 value 值
    public V valueAt(int index) {
        return (V) this.keysAndValues[(index << 1) + 1];
    }

    //是否相等
    public boolean equals(Object object) {
        if (this == object) return true;

        // Equal to an ArrayBackedMap or any Map of the same size that returns an equal value for
        // each key here. A null value also needs the key to be present there.
        if (object instanceof ArrayBackedMap) {
            ArrayBackedMap map = (ArrayBackedMap) object;

            if (size() != map.size()) {

                return false;
            } else {
                try {
                    for (int i = 0; i < this.size; ++i) {
                        K key = this.keyAt(i);
                        V mine = this.valueAt(i);
                        Object theirs = map.get(key);

                        if (mine == null) {
                            if (theirs != null || !map.containsKey(key)) {
                                return false;
                            }
                        } else if (!mine.equals(theirs)) {
                            return false;
                        }
                    }
                } catch (NullPointerException | ClassCastException e) {
                    // A map that rejects null keys or this key type makes the maps unequal rather
                    // than throwing.
                    return false;
                }
                return true;
            }

        } else if (!(object instanceof Map)) {

            return false;
        } else {
            Map<K, V> map = (Map<K, V>) object;
            if (size() != map.size()) {
                return false;
            } else {
                try {
                    for (int i = 0; i < this.size; ++i) {
                        K key = this.keyAt(i);
                        V mine = this.valueAt(i);
                        Object theirs = map.get(key);

                        if (mine == null) {
                            if (theirs != null || !map.containsKey(key)) {
                                return false;
                            }
                        } else if (!mine.equals(theirs)) {
                            return false;
                        }
                    }
                } catch (NullPointerException | ClassCastException e) {
                    return false;
                }
                return true;
            }

        }
    }

    /**
     * Grows both arrays to at least minimumCapacity, copies the b entries across and recycles the
     * old pair. A map already large enough is left alone.
     */
    public void ensureCapacity(int minimumCapacity) {
        int b = this.size;
        int[] oldHashes = this.hashes;

        if (oldHashes.length < minimumCapacity) {
            Object[] oldArray = this.keysAndValues;
            allocate(minimumCapacity);

            if (this.size > 0) {
                System.arraycopy(oldHashes, 0, this.hashes, 0, b);
                System.arraycopy(oldArray, 0, this.keysAndValues, 0, b << 1);
            }

            recycleArrays(oldHashes, oldArray, b);
        }

        if (this.size != b) {
            throw new ConcurrentModificationException();
        }
    }

    public void putAll(ArrayBackedMap<? extends K, ? extends V> map) {
        int b = map.size;
        // Reserves room for both sizes summed, counting keys present in both maps twice.
        ensureCapacity(this.size + b);

        // An empty map copies the source arrays directly, since their order is already valid.
        // Otherwise each entry goes through put, which overwrites existing keys and places new
        // ones at their searched position.
        if (this.size == 0) {
            if (b > 0) {
                System.arraycopy(map.hashes, 0, this.hashes, 0, b);
                System.arraycopy(map.keysAndValues, 0, this.keysAndValues, 0, b << 1);
                this.size = b;
            }
        } else {

            for (int i = 0; i < b; ++i) {
                put(map.keyAt(i), map.valueAt(i));
            }
        }

    }


}
