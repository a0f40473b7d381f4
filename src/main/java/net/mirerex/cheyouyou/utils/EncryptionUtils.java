/*
 * Encrypts and decrypts strings with AES in CBC mode, using a fixed key and IV, and transports the
 * ciphertext as Base64 text. Because NoPadding is used, encrypt fills the plaintext with zero
 * bytes up to a whole block. Both methods catch every exception and return null on failure, even
 * though they declare throws Exception.
 */
package net.mirerex.cheyouyou.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class EncryptionUtils {

    private static final String KEY = "AES_KEY_PLACEHLD";// 密钥
    private static final String IV = "AES_IV_PLACEHLDR";// 向量

    public static String encrypt(String text) throws Exception {
        String data = text;
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = data.getBytes();
            int plaintextLength = dataBytes.length;
            // Rounds the length up to the next block. For example, 20 bytes with a 16-byte block
            // becomes 20 + (16 - 4) = 32. Exact multiples such as 16 are left unchanged, and an
            // empty string stays 0 bytes.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength
                        + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

            // The key bytes must be a valid AES key length and the IV must be 16 bytes. Otherwise
            // init throws and the method returns null.
            SecretKeySpec keyspec = new SecretKeySpec(KEY.getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(IV.getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

            byte[] encrypted = cipher.doFinal(plaintext);

            result = new BASE64Encoder().encode(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Base64-decodes the text and decrypts it with the same key and IV. The bytes are then turned
     * into a String using the platform default charset.
     */
    public static String deEncrypt(String text) throws Exception {
        String data = text;
        String result = null;
        try {
            byte[] encrypted1 = new BASE64Decoder().decodeBuffer(data);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keyspec = new SecretKeySpec(KEY.getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            byte[] original = cipher.doFinal(encrypted1);
            result = new String(original);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
