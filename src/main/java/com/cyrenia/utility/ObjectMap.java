/*
 * Provides an insertion-ordered map. A HashMap holds the entries, while a parallel list records
 * keys in the order they were first put, so entries can be read back by position through keyAt and
 * valueAt. put refuses existing keys rather than replacing them, which keeps each key in the list
 * once.
 */
package com.cyrenia.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ObjectMap<K, V>
{
    private List   keys   = new ArrayList();
    private Map values = new HashMap();

    @Override
    public final String toString()
    {
        String s = "";

        for(int i = 0; i < size(); i++)
        {
            s = s + keyAt(i) + "\t->\t" + valueAt(i);
            s = s + "\n";
        }

        return s;
    }

    public final void clear()
    {
        keys.clear();
        values.clear();
        return;
    }

    public final boolean containsKey(Object key)
    {
        return values.containsKey(key);
    }

    public final V get(Object key)
    {
        return (V) values.get(key);
    }

    public final boolean remove(Object key)
    {
        // List.remove(Object) scans linearly for the first equal key, so removal costs time
        // proportional to size.
        keys.remove(key);
        
        // Also returns false when the key was mapped to null, since HashMap.remove returns null in
        // that case.
        if(values.remove(key) != null)
            return true;

        return false;
    }

    public final boolean put(Object key, Object value)
    {
        // An existing key keeps its old value and position; false tells the caller nothing
        // changed.
        if(containsKey(key))
            return false;

        values.put(key, value);
        keys.add(key);
        return true;
    }

    public final int size()
    {
        return keys.size();
    }

    public final K keyAt(int index)
    {
        return (K) keys.get(index);
    }

    public final V valueAt(int index)
    {
        return get(keyAt(index));
    }

    @Override
    public final Object clone()
    {
        // The copy is shallow: keys and values are shared with this map, and only the containers
        // are new.
        ObjectMap ot = new ObjectMap();
        ot.values.putAll(this.values);
        ot.keys.addAll(this.keys);
        return ot;
    }
}
