/*
 * Stand-in platform server (test/example helper, plain JDK): the field encoding of the platform
 * protocol, Base64(RC4(key = app secret UTF-8, plaintext UTF-8)) with the standard Base64 alphabet.
 */
package com.jaltano.standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class Rc4 {

    private Rc4() {
    }

    /** RC4 keystream XOR data; the same call encrypts and decrypts. */
    static byte[] crypt(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        int i = 0;
        j = 0;
        for (int k = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    /** Base64(RC4(secret, plain)). */
    static String encode(String secret, String plain) {
        byte[] bytes = crypt(secret.getBytes(StandardCharsets.UTF_8), plain.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** Inverse of encode. */
    static String decode(String secret, String encoded) {
        byte[] bytes = crypt(secret.getBytes(StandardCharsets.UTF_8), Base64.getDecoder().decode(encoded));
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
