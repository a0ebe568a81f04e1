package com.obdato.cache;

import java.util.Collection;
import java.util.Map;

/**
 * 缓存接口
 *
 */
public interface Cache{
	
	/**
	 * 获取指定键名的值
	 * @param <T>
	 * @param key
	 * @return
	 */
	<T> T get(String key);
	
	/**
	 * 批量获取指定键名的值
	 * @param <T>
	 * @param keys
	 * @return
	 */
	<T> Map<String,T> get(Collection<String> keys);
	
	/**
	 * 以指定键名设置值
	 * @param key
	 * @param value
	 * @return
	 */
	boolean set(String key,Object value);
	
	/**
	 * 以指定键名和过期时间设置值
	 * @param key
	 * @param exp
	 * @param value
	 * @return
	 */
	boolean set(String key,int exp,Object value);
	
	/**
	 * 以指定键名设置值（无回复）
	 * @param key
	 * @param value
	 */
	void setWithNoReply(String key,Object value);
	
	/**
	 * 以指定键名和过期时间设置值（无回复）
	 * @param key
	 * @param exp
	 * @param value
	 */
	void setWithNoReply(String key,int exp,Object value);
	
	/**
	 * 以指定键名设置值（若存在则不 add 进入）
	 * @param key
	 * @param value
	 * @return
	 */
	boolean add(String key,Object value);
	
	/**
	 * 以指定键名和过期时间设置值（若存在则不 add 进入）
	 * @param key
	 * @param exp
	 * @param value
	 * @return
	 */
	boolean add(String key,int exp,Object value);
	
	/**
	 * 以指定键名设置值（若存在则不 add 进入）
	 * @param key
	 * @param value
	 */
	void addWithNoReply(String key,Object value);
	
	/**
	 * 以指定键名和过期时间设置值（若存在则不 add 进入）
	 * @param key
	 * @param exp
	 * @param value
	 */
	void addWithNoReply(String key,int exp,Object value);
	
	/**
	 * 替换指定键名的值（若不存在则不执行任何操作）
	 * @param key
	 * @param value
	 * @return
	 */
	boolean replace(String key,Object value);
	
	/**
	 * 替换指定键名的值（若不存在则不执行任何操作）
	 * @param key
	 * @param exp
	 * @param value
	 * @return
	 */
	boolean replace(String key,int exp,Object value);
	
	/**
	 * 替换指定键名的值（若不存在则不执行任何操作；无回复）
	 * @param key
	 * @param value
	 */
	void replaceWithNoReply(String key,Object value);
	
	/**
	 * 替换指定键名的值（若不存在则不执行任何操作；无回复）
	 * @param key
	 * @param exp
	 * @param value
	 */
	void replaceWithNoReply(String key,int exp,Object value);
	
	/**
	 * 比较并交换指定键名的值
	 * @param key
	 * @param value
	 * @param cas 读取时得到的 cas 值，用于比较缓存值是否未被修改过
	 * @return
	 */
	boolean cas(String key, Object value, long cas);

    /**
	 * 比较并交换指定键名的值
	 * @param key
	 * @param exp
	 * @param value
	 * @param cas 读取时得到的 cas 值，用于比较缓存值是否未被修改过
	 * @return
	 */
    boolean cas(String key, int exp, Object value, long cas);
	
	/**
	 * 删除指定键名的值
	 * @param key
	 * @return
	 */
	boolean delete(String key);
	
	/**
	 * 删除指定键名的值（无回复）
	 * @param key
	 */
	void deleteWithNoReply(String key);
	
	/**
	 * 清空所有缓存值
	 * @return
	 */
	boolean flushAll();
	
	/**
	 * 清空所有缓存值（无回复）
	 */
	void flushAllWithNoReply();
	
}
