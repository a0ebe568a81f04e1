/*
 * Computes a 64-bit MurmurHash-style value, reading the input as little-endian 8-byte words and
 * mixing any shorter tail into one final word. The String overload hashes the UTF-8 bytes and
 * returns 0 for null or empty strings.
 */
package com.obdato.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * MurmurHash 64位非加密哈希算法
 */
public class MurmurHash {

	private static final int SEED = 305441741;
	
	/**
	 * Java Non-cryptographic Hash Algorithm
	 * 
	 * @param data	the bytes to hash
	 * @return		the 64-bit hash value
	 */
	public static long hash(byte[] data){
		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		long m = 0xc6a4a7935bd1e995L;
		int r = 47;
		// Multiplication binds before XOR, so the length times m is XORed with the seed, which
		// gives inputs of different lengths different starting states.
		long h = SEED ^ buf.remaining() * m;
		while(buf.remaining() >= 8){
			long k = buf.getLong();
			k *= m;
			k ^= k >>> r;
			k *= m;
			h ^= k;
			h *= m;
		}
		if(buf.remaining() > 0){
			// The 1 to 7 leftover bytes go into a zero-filled 8-byte buffer, so 3 leftover bytes
			// become the low 3 bytes of one long and the high 5 stay zero.
			ByteBuffer finish = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
			finish.put(buf).rewind();
			h ^= finish.getLong();
			h *= m;
		}
		h ^= h >>> r;
		h *= m;
		h ^= h >>> r;
		return h;
	}
	
	
	public static long hash(String data){
		long l = 0L;
		if(!ValidateUtils.isEmpty(data)){
			try {
				l = hash(data.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {}
		}
		return l;
	}
	
}
