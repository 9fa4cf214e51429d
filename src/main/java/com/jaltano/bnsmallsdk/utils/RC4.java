package com.jaltano.bnsmallsdk.utils;

import java.nio.charset.StandardCharsets;

/**
 * RC4 of the server protocol: fields come as Base64(RC4(key = app secret, UTF-8 text)); callers
 * Base64-decode first and pass the bytes here.
 */
public class RC4 {

    public static String decry_RC4(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        int[] box = new int[256];
        for (int i = 0; i < 256; i++) {
            box[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + box[i] + (keyBytes[i % keyBytes.length] & 0xff)) & 0xff;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }
        byte[] out = new byte[data.length];
        int x = 0;
        int y = 0;
        for (int n = 0; n < data.length; n++) {
            x = (x + 1) & 0xff;
            y = (y + box[x]) & 0xff;
            int tmp = box[x];
            box[x] = box[y];
            box[y] = tmp;
            out[n] = (byte) (data[n] ^ box[(box[x] + box[y]) & 0xff]);
        }
        return new String(out, StandardCharsets.UTF_8);
    }
}
