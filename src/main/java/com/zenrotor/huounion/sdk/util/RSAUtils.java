/*
 * Checks an RSA signature over given bytes with a public key decoded from Base64.
 */
package com.zenrotor.huounion.sdk.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * RSA 验签（SHA1withRSA，公钥为 Base64 的 X.509 编码）
 */
public class RSAUtils {
    /** 签名不符时返回 false；公钥格式错误时抛出异常 */
    public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
        // The MIME decoder skips line breaks, so keys split across lines still decode.
        byte[] der = Base64.getMimeDecoder().decode(publicKey);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initVerify(key);
        s.update(data);
        // Only decoding and checking the signature sit inside the try. A bad Base64 signature
        // gives false, while key errors above propagate.
        try {
            return s.verify(Base64.getMimeDecoder().decode(sign));
        } catch (SignatureException | IllegalArgumentException e) {
            return false;
        }
    }
}
