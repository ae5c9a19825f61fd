/*
 * Stand-in server (see StandInServer): the encodings the app's servers share with it. RSA/ECB/PKCS1 with
 * the private key of the app's res/raw/cert, 3DES (DESede/CBC, PKCS7 padding, Base64) with the app's key
 * and IV, and Base64 as the app writes it.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    private static final byte[] DES_KEY = "abcdefghijklmnopqrstuvwx".getBytes(StandardCharsets.UTF_8);
    private static final byte[] DES_IV = "init Vec".getBytes(StandardCharsets.UTF_8);
    private final PrivateKey key;

    Crypto(PrivateKey key) {
        this.key = key;
    }

    static PrivateKey readPrivateKey(Path pem) throws Exception {
        String text = Files.readString(pem).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(text)));
    }

    /** The text the app encrypted with the certificate's public key. */
    public String rsaDecrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }

    /** Base64 of the text under the app's 3DES. */
    public static String desEncrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The text that the app's 3DES Base64 stands for. */
    public static String desDecrypt(String base64) throws Exception {
        return new String(des(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }

    private static Cipher des(int mode) throws Exception {
        // PKCS5 padding on 8-byte blocks is the app's PKCS7(8).
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(DES_KEY, "DESede"), new IvParameterSpec(DES_IV));
        return cipher;
    }
}
