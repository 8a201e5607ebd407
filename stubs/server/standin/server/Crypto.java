// Part of the stand-in for the app's cloud server (which cannot be had here): its side of the app's login crypto.
package standin.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server's side of the app's login scheme: the app sends AES(cnonce, AES(nonce, MD5(password)))
 * and RSA(reverse(cnonce)). AES is AES/ECB/PKCS5Padding keyed by the MD5 of the key string, RSA is
 * PKCS#1 v1.5; all ciphertexts are lowercase hex. The private key never leaves the server.
 */
final class Crypto {
    private final KeyPair keys;

    Crypto() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String modulusHex() {
        return ((RSAPublicKey) keys.getPublic()).getModulus().toString(16);
    }

    String exponentHex() {
        return ((RSAPublicKey) keys.getPublic()).getPublicExponent().toString(16);
    }

    /** The MD5 hex of the password the client sent, or null when the ciphertexts do not decrypt. */
    String passwordMd5(String nonce, String userPass, String clientNonce) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            String reversed = new String(rsa.doFinal(unhex(clientNonce)), StandardCharsets.UTF_8);
            String cnonce = new StringBuilder(reversed).reverse().toString();
            return aesDecrypt(nonce, aesDecrypt(cnonce, userPass));
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String s) {
        return hex(md5Bytes(s));
    }

    private static byte[] md5Bytes(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String aesDecrypt(String key, String hex) throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5Bytes(key), "AES"));
        return new String(aes.doFinal(unhex(hex)), StandardCharsets.UTF_8);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        byte[] full = new BigInteger("10" + s, 16).toByteArray();
        byte[] out = new byte[s.length() / 2];
        System.arraycopy(full, full.length - out.length, out, 0, out.length);
        return out;
    }
}
