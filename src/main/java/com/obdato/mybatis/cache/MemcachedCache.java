/*
 * Serves as a MyBatis second-level cache that stores values in memcached through XMemcachedImpl.
 * Each MyBatis key is turned into a hashed string key. Every string key this instance puts, reads
 * or removes is recorded in a local set, so getSize and clear work only from that set and not from
 * memcached's contents.
 */
package com.obdato.mybatis.cache;

import com.obdato.cache.memcached.XMemcachedImpl;
import com.obdato.util.MurmurHash;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.ibatis.cache.Cache;

public class MemcachedCache implements Cache {

	private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private final com.obdato.cache.Cache DEFAULT_CACHE = new XMemcachedImpl();
	
	/**
	 * Concurrent set because MyBatis can call put, get and clear from different threads; it holds
	 * only keys seen by this instance.
	 */
	private Set<String> cacheKeys = ConcurrentHashMap.newKeySet();
	
	private String id;
	
	public MemcachedCache(String id){
		this.id = id;
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public int getSize() {
		return cacheKeys.size();
	}

	@Override
	public void putObject(Object key, Object value) {
		String cacheKey = toKeyString(key);
		cacheKeys.add(cacheKey);
		DEFAULT_CACHE.set(cacheKey, value);//TODO 过期时间
	}

	@Override
	public Object getObject(Object key) {
		String cacheKey = toKeyString(key);
		Object value = DEFAULT_CACHE.get(cacheKey);
		// A lookup records the key even when memcached returns nothing, so a later clear also
		// deletes it.
		cacheKeys.add(cacheKey);
		return value;
	}

	@Override
	public Object removeObject(Object key) {
		String cacheKey = toKeyString(key);
		cacheKeys.remove(cacheKey);
		return DEFAULT_CACHE.delete(cacheKey);
	}

	@Override
	public void clear() {
		for(String cacheKey : cacheKeys){
			DEFAULT_CACHE.deleteWithNoReply(cacheKey);
		}
		cacheKeys.clear();
	}

	@Override
	public ReadWriteLock getReadWriteLock() {
		return this.readWriteLock;
	}

	private String toKeyString(Object key){
		// The key's toString is hashed, so a key whose toString is empty maps to "_mybatis_0",
		// since hash(String) returns 0 for empty input.
		return "_mybatis_" + MurmurHash.hash(key.toString());
	}
	
}
