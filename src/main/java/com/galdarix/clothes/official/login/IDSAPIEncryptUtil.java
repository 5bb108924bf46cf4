/*
 * Returns two parts joined by "&": the digest of the UTF-8 data under the named algorithm,
 * converted to text by StringHelper.toString, and the DES-encoded Base64 form of the same data.
 */
package com.galdarix.clothes.official.login;

import java.security.MessageDigest;

public class IDSAPIEncryptUtil {
    public static String encrypt(String data, String digestAlgorithm, String secretKey) throws Exception
    {
    	// An unknown algorithm name makes getInstance throw, and the exception passes out through
    	// the throws clause.
    	MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
        md.update(data.getBytes("UTF-8"));
        byte[] digestByte = md.digest();
        String digest = StringHelper.toString(digestByte);
        //data -> Base64 -> DES -> hex
        String dataAfterDESEncode = DesEncryptUtil.encryptToHex(Base64Util.encode(data, "UTF-8").getBytes("UTF-8"), secretKey);
        return digest + "&" + dataAfterDESEncode;
    }
}
