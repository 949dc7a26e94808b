package com.renlara.sdk.other;

import android.util.LruCache;

/** 按 sizeOf 计量容量的 LRU 缓存（即 android.util.LruCache） */
class SizedLruCache<K, V> extends LruCache<K, V> {

	SizedLruCache(int maxSize) {
		super(maxSize);
	}
}
