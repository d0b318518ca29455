/*
 * Computes derived keys and SHA digests: PBKDF2 through SecretKeyFactory, SHA-256 of a string's
 * UTF-8 bytes, and SHA-256 of a file compared against an expected encoded string. Each hashing
 * path checks the algorithm name against a whitelist before use. Failures are logged and reported
 * as an empty array, an empty string or false rather than thrown. sha256Hex hands the raw hashing
 * to shaByteHex and encodes the bytes with ByteEncoding. verifyFileSha256 streams the file itself
 * and uses the same encoder, so both produce strings in one form.
 */
package crypto.hash;

import android.text.TextUtils;

import codec.ByteEncoding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import logging.Logger;

/**
 * 加密工具类，供三种散列加密使用
 */

public abstract class DigestUtils {

    /**
     * KDF迭代次数
     */
    private static final int ITERATE = 10_000;

    /**
     * hash算法白名单
     */
    public static final String[]
            SAFE_HASH_ALGORITHMS = {"SHA-256", "SHA-384", "SHA-512"};

    /**
     * sha256Hex and shaByteHex check this list, while verifyFileSha256 checks
     * SAFE_HASH_ALGORITHMS, so editing one list does not affect the other method.
     */
    public static final String[]
            ALLOWED_HASH_ALGORITHMS = {"SHA-256", "SHA-384", "SHA-512"};

    /**
     * 生成 PBKDF2
     *
     * @param password 用来生成的密码
     * @param salt     盐
     * @param size     派生密钥的长度（位）
     * @param SHA256   为 true 时使用 PBKDF2WithHmacSHA256，否则使用 PBKDF2WithHmacSHA1
     * @return 根据 size 来生成长度的 PBKDF2 值，失败时返回空数组
     */
    public static byte[] pbkdf2(char[] password, byte[] salt, int size, boolean SHA256) {

        try {
            // size is the key length in bits, so 256 yields a 32-byte array; ITERATE is shared by
            // both variants, so changing it changes every derived key.
            PBEKeySpec spec = new PBEKeySpec(password, salt, ITERATE, size);
            SecretKeyFactory keyFactory;

            if (SHA256) {
                keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            } else {
                keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            }
            return keyFactory.generateSecret(spec).getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            Logger.error("PBKDF2", "pbkdf exception : " + e.getMessage());
            // Callers must treat a zero-length result as failure, since nothing is thrown.
            return new byte[0];
        }
    }

    public static String sha256Hex(String str) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty("SHA-256")) {
            Logger.error("SHA", "content or algorithm is null.");
            return "";
        } else {
            for (int i = 0; i < ALLOWED_HASH_ALGORITHMS.length; i++) {
                if (ALLOWED_HASH_ALGORITHMS[i].equals("SHA-256")) {
                    byte[] tmp;
                    try {
                        // The text is hashed as UTF-8 bytes, so the same text gives the same
                        // digest whatever the platform's default charset.
                        tmp = str.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        tmp = new byte[0];
                        Logger.error("SHA", "Error in generate SHA UnsupportedEncodingException");
                    }
                    // Hashing goes through shaByteHex, so its null and whitelist checks apply here
                    // too.
                    return ByteEncoding.encode(shaByteHex("SHA-256", tmp));
                }
            }
            Logger.error("SHA", "algorithm is not safe or legal");
            return "";
        }
    }

    /**
     * sha 散列，输入和输出均为byte[]
     *
     * @return 散列后的字节数组，失败时为空数组
     */
    private static byte[] shaByteHex(String algorithm, byte[] src) {
        // A null array is rejected, but an empty one is hashed normally.
        if (src == null || TextUtils.isEmpty(algorithm)) {
            Logger.error("SHA", "content or algorithm is null.");
            return new byte[0];
        }
        byte[] result;
        boolean canUse = false;

        for (int i = 0; i < ALLOWED_HASH_ALGORITHMS.length; i++) {
            if (ALLOWED_HASH_ALGORITHMS[i].equals(algorithm)) {
                canUse = true;
                break;
            }
        }
        if (!canUse) {
            Logger.error("SHA", "algorithm is not safe or legal");
            result = new byte[0];
            return result;
        }

        try {

            // getInstance runs only after the whitelist check, so names outside
            // ALLOWED_HASH_ALGORITHMS never reach the provider.
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(src);
            result = md.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger.error("SHA", "Error in generate SHA NoSuchAlgorithmException");
            result = new byte[0];
        }

        return result;
    }

    /**
     * @return 比较的结果
     */
    public static boolean verifyFileSha256(File file, String hashBase64) {
        // An empty or null expected hash returns false without opening the file.
        if (TextUtils.isEmpty(hashBase64)) {
            return false;
        }

        String fileSha256Str = "";
        boolean algorithmAllowed = false;
        if (!TextUtils.isEmpty("SHA-256")) {
            for (int i = 0; i < SAFE_HASH_ALGORITHMS.length; i++) {
                if (SAFE_HASH_ALGORITHMS[i].equals("SHA-256")) {
                    algorithmAllowed = true;

                    // A missing or zero-length file leaves fileSha256Str empty, so the final
                    // comparison returns false for any non-empty expected hash.
                    if (file == null || !file.exists() || file.length() <= 0) {
                        Logger.error("FileSHA256", "file is not valid");
                        break;
                    }

                    FileInputStream inputStream = null;
                    try {
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        inputStream = new FileInputStream(file);
                        int len = 0;
                        byte[] cache = new byte[1024 * 8];
                        boolean read = false;
                        // The file is read in 8 KB chunks, so it is never held in memory whole;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((len = inputStream.read(cache)) > 0) {
                            digest.update(cache, 0, len);
                            read = true;
                        }
                        if (read) {
                            fileSha256Str = ByteEncoding.encode(digest.digest());
                        }
                    } catch (NoSuchAlgorithmException e) {
                        Logger.error("FileSHA256", "NoSuchAlgorithmException" + e.getMessage());
                    } catch (IOException e) {
                        Logger.error("FileSHA256", "IOException" + e.getMessage());
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Logger.error("IOUtil", "closeSecure IOException");
                            }
                        }
                    }
                    break;
                }
            }
        }
        if (!algorithmAllowed) {
            Logger.error("FileSHA256", "algorithm is empty or not safe");
        }
        // Letter case is ignored, so an expected value that differs only in case still matches;
        // any earlier failure leaves fileSha256Str empty and yields false.
        return hashBase64.equalsIgnoreCase(fileSha256Str);
    }

}
