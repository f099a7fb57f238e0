/*
 * Decrypts authcode-style strings. The first four characters are a salt; the rest is padded
 * Base64, decoded and RC4-decrypted with a key built from MD5 digests of the secret and the salt.
 * The plaintext begins with a ten-digit expiry and a 16-character check, followed by the UTF-8
 * text. The text is returned only when both the expiry and the check pass.
 */
package com.zenrotor.huounion.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * Discuz! authcode 解密（ckey_length 为 4，按 UTF-8 字节处理），与 PHP 版行为一致
 */
public class AuthCodeUtil {
    private static final int CKEY_LENGTH = 4;

    /** 解密失败（过期、校验不符、格式错误）时返回 "" */
    public static String authcodeDecode(String data, String key) {
        try {
            if (data == null || data.length() < CKEY_LENGTH) {
                return "";
            }
            String k = md5(key == null ? "" : key);
            // keya and keyb come from the two 16-character halves of the key's hex digest; keyb is
            // used only for the integrity check.
            String keya = md5(k.substring(0, 16));
            String keyb = md5(k.substring(16));
            String keyc = data.substring(0, CKEY_LENGTH);
            StringBuilder b64 = new StringBuilder(data.substring(CKEY_LENGTH));
            // Padding the encoder dropped is restored to a multiple of 4, e.g. 22 characters
            // become 24 with two '='.
            while (b64.length() % 4 != 0) {
                b64.append('=');
            }
            byte[] in = Base64.getDecoder().decode(b64.toString());
            // The RC4 key is keya plus md5(keya + salt), 64 hex characters, so each salt gives a
            // different keystream.
            byte[] out = rc4((keya + md5(keya + keyc)).getBytes(StandardCharsets.UTF_8), in);
            // 26 is 10 expiry digits plus 16 check characters; shorter output cannot hold that
            // header.
            if (out.length < 26) {
                return "";
            }
            // A non-numeric expiry makes parseLong throw, which the catch below turns into a
            // failure.
            long expiry = Long.parseLong(new String(out, 0, 10, StandardCharsets.ISO_8859_1));
            String check = new String(out, 10, 16, StandardCharsets.ISO_8859_1);
            String text = new String(out, 26, out.length - 26, StandardCharsets.UTF_8);
            // Expiry 0 means no limit; otherwise it must be later than the current Unix time in
            // seconds. The check is the first 16 hex characters of md5(text + keyb).
            if ((expiry == 0 || expiry - System.currentTimeMillis() / 1000 > 0)
                    && check.equals(md5(text + keyb).substring(0, 16))) {
                return text;
            }
        } catch (Exception e) {
            // 格式错误按校验失败处理
        }
        return "";
    }

    private static byte[] rc4(byte[] cryptkey, byte[] in) {
        int[] box = new int[256];
        for (int i = 0; i < 256; i++) {
            box[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // Key bytes repeat to cover all 256 slots, and & 0xff reads them as unsigned.
            j = (j + box[i] + (cryptkey[i % cryptkey.length] & 0xff)) % 256;
            int t = box[i];
            box[i] = box[j];
            box[j] = t;
        }
        byte[] out = new byte[in.length];
        for (int n = 0, a = 0, j = 0; n < in.length; n++) {
            a = (a + 1) % 256;
            j = (j + box[a]) % 256;
            int t = box[a];
            box[a] = box[j];
            box[j] = t;
            // Each output byte is the input XORed with one keystream byte, so the same routine
            // encrypts and decrypts.
            out[n] = (byte) (in[n] ^ box[(box[a] + box[j]) % 256]);
        }
        return out;
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            // Lower-case two-digit hex gives the 32-character digest that the 16-character splits
            // above rely on.
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
