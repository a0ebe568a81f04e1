/*
 * Implements the Cache interface on an XMemcached client, with a short-lived in-process cache in
 * front of the memcached servers. Static initialization reads memcached.properties from the
 * classpath, overwrites the static defaults and builds the shared CLIENT, and it creates the local
 * partitions only when a client was built and localTime is positive. Reads check the local
 * partition first and fall back to the server, copying hits back locally; confirmed writes mirror
 * the value locally, while cas and delete drop the local entry. Client exceptions are logged and
 * become false or null, or a partial map for the batch read, instead of being thrown.
 */
package com.obdato.cache.memcached;

import com.google.code.yanf4j.core.impl.StandardSocketOption;
import com.obdato.cache.Cache;
import com.obdato.util.ValidateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.command.BinaryCommandFactory;
import net.rubyeye.xmemcached.impl.KetamaMemcachedSessionLocator;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于 XMemcached 的缓存实现
 *
 */
public class XMemcachedImpl implements Cache {
	private static final Logger logger = LoggerFactory.getLogger(XMemcachedImpl.class);
	private static final String DEFAULT_CONFIG_FILE = "memcached.properties";
	/**
	 * Holds the default until createMemcachedClient overwrites it; these fields must stay above
	 * CLIENT, because static initializers run in textual order and a later initializer would reset
	 * the parsed value.
	 */
	private static int expiredTime = 0;//默认不过期
	/**
	 * Lifetime of a local entry in milliseconds; zero or negative leaves localCacheMaps null,
	 * which turns local caching off.
	 */
	private static int localTime = 100;//本地缓存默认100毫秒失效
	/**
	 * Milliseconds given to setOpTimeout and passed to the blocking set, add, replace and delete
	 * calls.
	 */
	private static long timeout = 3000L;//默认超时设置
	/**
	 * Number of local partitions; getLocalCache picks one as |hashCode| mod this value.
	 */
	private static final int localCacheModuleSize = 10;//本地缓存的模块大小
	/**
	 * Stays null unless a client was built and localTime is positive; every local helper then
	 * skips its local step.
	 */
	private static ConcurrentMap<String,LocalCacheEntry>[] localCacheMaps;
	
	//读取配置文件，创建客户端
	final static MemcachedClient CLIENT = createMemcachedClient();
	
	/**
	 * Returns null when the properties file is missing or unreadable, or when build() throws, so
	 * CLIENT can be null and each later call ends in its catch block.
	 */
	private static MemcachedClient createMemcachedClient(){
		MemcachedClient client = null;
		boolean loaded = false;
		String tstr;
		Properties props = new Properties(); 
		// Try-with-resources closes the stream, and a null stream is turned into
		// FileNotFoundException so that a missing file takes the same log-and-skip path as a read
		// error.
		try (InputStream in = XMemcachedImpl.class.getClassLoader().getResourceAsStream(DEFAULT_CONFIG_FILE)) {
			if (in == null) {
				throw new FileNotFoundException(DEFAULT_CONFIG_FILE);
			}
			props.load(in);
    		loaded = true;
		} catch (IOException e) {
			logger.error( DEFAULT_CONFIG_FILE + " does not exist", e); 
		}
		if(!loaded){
			client = null;
		}else{
			try {
				// Each numeric setting follows this pattern: blank keeps the default with a
				// warning, and unparsable text keeps it through NumberFormatException, so
				// local.cache.time=abc leaves 100.
				tstr = props.getProperty("default.expired.time");
				if (tstr == null || tstr.trim().isEmpty()) {
					logger.warn("default.expired.time Not set, use the default value is " + expiredTime);
				}
				else {
					expiredTime = Integer.parseInt(tstr.trim());
				}
			}
			catch (NumberFormatException e) {
				logger.warn("default.expired.time set wrong, use the default value is " + expiredTime);
			}
			try {
				tstr = props.getProperty("local.cache.time");
				if (tstr == null || tstr.trim().isEmpty()) {
					logger.warn("local.cache.time Not set, use the default value is " + localTime);
				}
				else {
					localTime = Integer.parseInt(tstr.trim());
				}
			}
			catch (NumberFormatException e) {
				logger.warn("local.cache.time set wrong, use the default value is " + localTime);
			}
			String addresses = props.getProperty("memcached.server.addresses");
			if (addresses == null || addresses.trim().isEmpty()) {
				// With no address configured, a single local server on port 11211 is used.
				addresses = "localhost:11211";
				logger.warn("memcached.server.addresses Not set, use the default address localhost: 11211");
			}
			// True only for the text "true" in any letter case; a missing value or any other text
			// gives false, as with tcp.nodelay below.
			boolean failureMode = "true".equalsIgnoreCase(props.getProperty("memcached.failure.mode"));
			int poolSize = 5;
			try {
				tstr = props.getProperty("memcached.connection.pool.size");
				if (tstr == null || ((tstr = tstr.trim()).isEmpty())) {
					logger.warn("memcached.connection.pool.size Not set, use the default value is " + poolSize);
				}
				else {
					poolSize = Integer.parseInt(tstr.trim());
				}
			}
			catch (NumberFormatException e) {
				logger.warn("memcached.connection.pool.size set wrong, use the default value is " + poolSize);
			}
			try {
				tstr = props.getProperty("memcached.timeout");
				if (tstr == null || ((tstr = tstr.trim()).isEmpty())) {
					logger.warn("memcached.timeout Not set, use the default value is " + timeout + " milliseconds");
				}
				else{
					timeout = Long.parseLong(tstr.trim());
				}
			}
			catch (NumberFormatException e) {
				logger.warn("memcached.timeout set wrong, use the default value is " + timeout + " milliseconds");
			}
			String protocol = props.getProperty("memcached.protocol");
			if (protocol == null || protocol.trim().isEmpty()) {
				protocol = "text";
				logger.warn("memcached.protocol Not set, use the default value is " + protocol);
			}
			else{
				protocol = protocol.trim();
				// Only "text" and "binary" are accepted, compared case-sensitively after trimming,
				// so "Binary" falls back to text.
				if (!(protocol.equals("text") || protocol.equals("binary"))) {
					protocol = "text";
					logger.warn("memcached.protocol set wrong, use the default value is " + protocol);
				}
			}
			int readThreads = 2;
			try {
				tstr = props.getProperty("memcached.read.threads");
				if (tstr == null || ((tstr = tstr.trim()).isEmpty())) {
					logger.warn("memcached.read.threads Not set, use the default value is " + readThreads);
				}
				else {
					readThreads = Integer.parseInt(tstr.trim());
				}
			}
			catch (NumberFormatException e) {
				logger.warn("memcached.read.threads set wrong, use the default value is " + readThreads);
			}
			int writeThreads = 2;
			try {
				tstr = props.getProperty("memcached.write.threads");
				if (tstr == null || ((tstr = tstr.trim()).isEmpty())) {
					logger.warn("memcached.write.threads Not set, use the default value is " + writeThreads);
				}
				else {
					writeThreads = Integer.parseInt(tstr.trim());
				}
			}
			catch (NumberFormatException e) {
				logger.warn("memcached.write.threads set wrong, use the default value is " + writeThreads);
			}
			int socketReceiveBuffer = 32 * 1024;
			try {
				tstr = props.getProperty("memcached.socket.receive.buffer");
				if (tstr == null || ((tstr = tstr.trim()).isEmpty())) {
					logger.warn("memcached.socket.receive.buffer Not set, use the default value is " + socketReceiveBuffer);
				}
				else {
					socketReceiveBuffer = Integer.parseInt(tstr.trim());
				}
			}
			catch (NumberFormatException e) {
				logger.warn("memcached.socket.receive.buffer set wrong, use the default value is " + socketReceiveBuffer);
			}
			int socketSendBuffer = 16 * 1024;
			try {
				tstr = props.getProperty("memcached.socket.send.buffer");
				if (tstr == null || ((tstr = tstr.trim()).isEmpty())) {
					logger.warn("memcached.socket.send.buffer Not set, use the default value is " + socketSendBuffer);
				}
				else {
					socketSendBuffer = Integer.parseInt(tstr.trim());
				}
			}
			catch (NumberFormatException e) {
				logger.warn("memcached.socket.send.buffer set wrong, use the default value is " + socketSendBuffer);
			}
			boolean tcpNodelay = "true".equalsIgnoreCase(props.getProperty("memcached.socket.tcp.nodelay"));
			List<InetSocketAddress> addressList = AddrUtil.getAddresses(addresses);
			MemcachedClientBuilder builder = new XMemcachedClientBuilder(addressList);
            // Ketama consistent hashing is set only for more than one server; a single server
            // keeps the builder's default locator.
            if (addressList != null && addressList.size() > 1) {
                builder.setSessionLocator(new KetamaMemcachedSessionLocator());
            }
			builder.setConnectionPoolSize(poolSize);
			builder.setFailureMode(failureMode);
			builder.getConfiguration().setReadThreadCount(readThreads);
			builder.getConfiguration().setWriteThreadCount(writeThreads);
			builder.setSocketOption(StandardSocketOption.SO_RCVBUF, socketReceiveBuffer);
			builder.setSocketOption(StandardSocketOption.SO_SNDBUF, socketSendBuffer);
			builder.setSocketOption(StandardSocketOption.TCP_NODELAY, tcpNodelay);
			// Any protocol other than binary keeps the builder's default command factory.
			if ("binary".equals(protocol)) {
				builder.setCommandFactory(new BinaryCommandFactory());
			}
			try {
				client = builder.build();
				// Sets the default timeout for calls that pass none, such as get and cas here.
				client.setOpTimeout(timeout);
			} catch (IOException e) {
				logger.error("MemcachedClient initial error", e);
			}
			if(client!=null && localTime>0){
				// Java cannot create an array of a parameterized type, so a raw array is created
				// and cast.
				localCacheMaps = (ConcurrentMap<String, LocalCacheEntry>[]) new ConcurrentHashMap[localCacheModuleSize];
				for(int i=0;i<localCacheModuleSize;i++){
					localCacheMaps[i] = new ConcurrentHashMap<String,LocalCacheEntry>(); 
				}
			}
		}
		return client;
	}
	
	/**
	 * 按键名取得对应的本地缓存分区
	 * @param key
	 * @return
	 */
	private ConcurrentMap<String,LocalCacheEntry> getLocalCache(String key){
		// Spreads keys over the partitions by absolute hash. The hash is widened to long before
		// negation so that Integer.MIN_VALUE becomes 2147483648 instead of staying negative, and
		// 2147483648 % 10 gives partition 8; a hash of -17 gives 17 and partition 7.
		ConcurrentMap<String,LocalCacheEntry> map;
		if(ValidateUtils.isEmpty(localCacheMaps)){
			map = null;
		}else{
			long hashCode = key.hashCode();
			if(hashCode<0){
				hashCode = -hashCode;
			}
			int moduleIndex = (int)(hashCode%localCacheModuleSize);
			map = localCacheMaps[moduleIndex]; 
		}
		return map;
	}
	
	@Override
	public <T> T get(String key) {
		// A null from the local step means a miss or an expired entry; a server hit is then copied
		// locally for localTime ms. An exception also yields null, so callers cannot tell a miss
		// from a failure.
		T value = getLocal(key);
		if(value == null){
			try {
				value = (T)CLIENT.get(key);
				if(value != null){
					setLocal(key, value);
				}
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
				value = null;
			}
		}
		return value;
	}
	
	@SuppressWarnings("unchecked")
	private <T> T getLocal(String key){
		T value = null;
		ConcurrentMap<String,LocalCacheEntry> localCacheMap = getLocalCache(key);
		if(localCacheMap != null){
			LocalCacheEntry entry = localCacheMap.get(key);
			if(entry != null){
				if(entry.expiredTime <= System.currentTimeMillis()){
					localCacheMap.remove(key);
				}else{
					value = (T)(entry.value);
				}
			}
		}
		return value;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> Map<String, T> get(Collection<String> keys) {
		// Keys found locally go straight into the result, and the rest are fetched in one batch
		// call. If that call throws, only the local hits are returned, and keys found nowhere are
		// simply absent. A null collection throws from the loop, which sits outside the try.
		Map<String,T> resultMap = new HashMap<String,T>();
		Set<String> noexistKeys = new HashSet<String>();
		for(String key:keys){
			T value = getLocal(key);
			if(value == null){
				noexistKeys.add(key);
			}else{
				resultMap.put(key, value);
			}
		}
		try {
			Map<String,Object> rvs = CLIENT.get(noexistKeys);
			if(rvs != null){
				for(Map.Entry<String,Object> entry:rvs.entrySet()){
					setLocal(entry.getKey(), entry.getValue());
					resultMap.put(entry.getKey(), (T)entry.getValue());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		return resultMap;
	}

	@Override
	public boolean set(String key,Object value){
		// Uses the configured expiredTime, which defaults to 0.
		return set(key,expiredTime,value);
	}
	
	@Override
	public boolean set(String key,int exp,Object value) {
		// The value is mirrored locally only after the server confirms, so a false result or an
		// exception leaves the local copy untouched. The local entry lives localTime ms whatever
		// exp is.
		boolean set;
		try {
			set = CLIENT.set(key, exp, value, timeout);
			if(set){
				setLocal(key, value);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			set = false;
		}
		return set;
	}

	@Override
	public void setWithNoReply(String key,Object value) {
		setWithNoReply(key,expiredTime,value);
	}
	
	@Override
	public void setWithNoReply(String key,int exp,Object value) {
		// No confirmation comes back, so the value is mirrored locally as soon as the request is
		// issued.
		try {
			CLIENT.setWithNoReply(key, exp, value);
			setLocal(key, value);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Overwrites any existing entry and restarts its lifetime at now plus localTime.
	 */
	private void setLocal(String key, Object value){
		ConcurrentMap<String,LocalCacheEntry> localCacheMap = getLocalCache(key);
		if(localCacheMap != null){
			localCacheMap.put(key, new LocalCacheEntry(key,value,System.currentTimeMillis()+localTime));
		}
	}
	
	@Override
	public boolean add(String key,Object value){
		return add(key,expiredTime,value);
	}
	
	@Override
	public boolean add(String key,int exp,Object value) {
		boolean add;
		try {
			// The value is mirrored only on success, so an add refused because the key already
			// exists does not put the new value into the local copy.
			add = CLIENT.add(key, exp, value, timeout);
			if(add){
				setLocal(key, value);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			add = false;
		}
		return add;
	}

	@Override
	public void addWithNoReply(String key,Object value) {
		addWithNoReply(key,expiredTime,value);
	}
	
	@Override
	public void addWithNoReply(String key,int exp,Object value) {
		try {
			CLIENT.addWithNoReply(key, exp, value);
			ConcurrentMap<String,LocalCacheEntry> localCacheMap = getLocalCache(key);
			if(localCacheMap != null){
				// putIfAbsent keeps a value that is already cached locally, following add's
				// keep-existing rule as far as the local copy can tell.
				localCacheMap.putIfAbsent(key, new LocalCacheEntry(key,value,System.currentTimeMillis()+localTime));
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	@Override
	public boolean replace(String key,Object value){
		return replace(key,expiredTime,value);
	}
	
	@Override
	public boolean replace(String key,int exp,Object value) {
		boolean replace;
		try {
			// Same mirroring rule as set: the local copy is written only after a confirmed
			// replace.
			replace = CLIENT.replace(key, exp, value, timeout);
			if(replace){
				setLocal(key, value);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			replace = false;
		}
		return replace;
	}

	@Override
	public void replaceWithNoReply(String key,Object value){
		replaceWithNoReply(key,expiredTime,value);
	}
	
	@Override
	public void replaceWithNoReply(String key,int exp,Object value) {
		try {
			CLIENT.replaceWithNoReply(key, exp, value);
			setLocal(key, value);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public boolean cas(String key, Object value, long cas) {
		return cas(key,expiredTime,value,cas);
	}

    @Override
    public boolean cas(String key, int exp, Object value, long cas) {
        boolean swapped;
        try {
            // The local entry is dropped before the swap and not refilled, so the next get reads
            // the server whether or not the swap succeeded.
            deleteLocal(key);
            swapped = CLIENT.cas(key, exp, value, cas);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            swapped = false;
        }
        return swapped;
    }

    @Override
	public boolean delete(String key) {
		boolean delete;
		try {
			// The local copy is removed first, so it is gone even if the server call then fails.
			deleteLocal(key);
			delete = CLIENT.delete(key, timeout);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			delete = false;
		}
		return delete;
	}

	@Override
	public void deleteWithNoReply(String key) {
		try {
			deleteLocal(key);
			CLIENT.deleteWithNoReply(key);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	private void deleteLocal(String key){
		ConcurrentMap<String,LocalCacheEntry> localCacheMap = getLocalCache(key);
		if(localCacheMap != null){
			localCacheMap.remove(key);
		}
	}
	
	@Override
	public boolean flushAll() {
		boolean result = false;
		try {
			// Local partitions are cleared only after the server flush returns without an
			// exception, and true means only that no exception was raised.
			CLIENT.flushAll();
			flushLocalCache();
			result = true;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		return result;
	}

	@Override
	public void flushAllWithNoReply() {
		try {
			CLIENT.flushAllWithNoReply();
			flushLocalCache();
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Empties each partition but keeps the array, so local caching stays on afterward.
	 */
	private void flushLocalCache(){
		if(!ValidateUtils.isEmpty(localCacheMaps)){
			for(ConcurrentMap<String,LocalCacheEntry> localCacheMap : localCacheMaps){
				localCacheMap.clear();
			}
		}
	}
	
	//本地缓存条目，带失效时间
	public class LocalCacheEntry{
		private String key;
		private Object value;
		/**
		 * Absolute wall-clock deadline in milliseconds, set by setLocal or addWithNoReply to now
		 * plus localTime, unrelated to the static server expiration of the same name.
		 */
		private long expiredTime;
		
		public LocalCacheEntry(String key,Object value,long expiredTime){
			this.key = key;
			this.value = value;
			this.expiredTime = expiredTime;
		}
		
	}
	
}
