/*
 * Names cache files by the MD5 digest of the URL, written in base 36.
 */
package app.ui;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5KeyGenerator implements CacheKeyGenerator {
    @Override
	public final String hashKey(String url) {
        // getBytes here uses the platform's default charset.
        byte[] digested = md5(url.getBytes());
        // The digest bytes are read as a signed two's-complement number, and abs removes any minus
        // sign from the string.
        BigInteger bigInt = new BigInteger(digested);
        return bigInt.abs().toString(36);
    }

	private static byte[] md5(byte[] key) {
        byte[] digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(key);
            digest = md5.digest();
        } catch (NoSuchAlgorithmException e) {
        	AppLogger.logException(e);
        }
        return digest;
    }
}
