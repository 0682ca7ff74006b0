/*
 * Maps each key to a list of distinct values, created on first put and dropped once removeValue
 * empties it.
 */
package com.pelmetro.app.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个键对应多个值的登记表（如：action -> 多个监听者）
 */
public class ActivityRegistry<K, V> {

	private final Map<K, List<V>> map = new HashMap<K, List<V>>();

	public boolean containsKey(K key) {
		return map.containsKey(key);
	}

	public List<V> get(K key) {
		return map.get(key);
	}

	/** 登记一个值；同一个值对同一个键只登记一次 */
	public void put(K key, V value) {
		List<V> values = map.get(key);
		if (values == null) {
			values = new ArrayList<V>();
			map.put(key, values);
		}
		// Duplicates are found with equals, so putting one value twice under a key keeps a single
		// entry.
		if (!values.contains(value)) {
			values.add(value);
		}
	}

	/** 从所有键中移除该值，键下没有值时移除键 */
	public void removeValue(V value) {
		// Looping over a copy of the key set lets map.remove run inside the loop without a
		// ConcurrentModificationException.
		for (K key : new ArrayList<K>(map.keySet())) {
			List<V> values = map.get(key);
			values.remove(value);
			if (values.isEmpty()) {
				map.remove(key);
			}
		}
	}
}
