/*
 * Holds one RSA key pair and does RSA PKCS#1 work with it: encryption with a public key and
 * decryption with a private key. Ciphertext travels as hex, and public keys as Base64 X.509 text.
 * generateKeyPair fills the pair that every key getter reads. fillAesKey and fillSm4Key decrypt a
 * hex cryptogram with the private key to obtain a session key for AesCipher or Sm4Cipher. Failures
 * mostly come back as "" or null, with a message in lastError.
 */
package com.app.sdk.core.crypto;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.app.sdk.core.util.HexUtil;
import com.app.sdk.core.util.NumberParser;
import com.app.sdk.core.crypto.cipher.sm4.Sm4Cipher;
import com.allevex.json.Logger;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtils {
    public static final byte[] PART_MARKER = "#PART#".getBytes();

    private String lastError = "";
    private KeyPair keyPair = null;

    // Runs the cipher over the data in chunks that fit one RSA block
    private byte[] cryptBlocks(Cipher cipher, int operationType, byte[] bytes, int keySize) {
        // Decryption (type 2) uses chunks of one full block, keySize/8 bytes; encryption subtracts
        // the 11-byte PKCS#1 padding overhead. With 2048 bits and 600 input bytes, encryption runs
        // chunks of 245, 245 and 110 bytes and outputs 3 × 256 = 768 bytes.
        int outputSize;
        if (operationType == 2) {
            outputSize = keySize / 8;
        } else {
            outputSize = (keySize / 8) - 11;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int offset = 0;
        int blockCount = 0;
        int bytesSize = bytes.length;

        try {
            while (bytesSize > offset) {
                byte[] buffer;
                if (bytesSize - offset > outputSize) {
                    buffer = cipher.doFinal(bytes, offset, outputSize);
                } else {
                    buffer = cipher.doFinal(bytes, offset, bytesSize - offset);
                }
                bos.write(buffer, 0, buffer.length);
                blockCount++;
                // Multiplying by the block count gives the right offset because every chunk but
                // the last is exactly outputSize.
                offset = blockCount * outputSize;
            }
        } catch (Exception e) {
            // Any chunk failure discards all output and rethrows unchecked.
            throw new RuntimeException("加解密阀值为[" + outputSize + "]的数据时发生异常", e);
        }
        byte[] buffer = bos.toByteArray();
        return buffer;
    }

    /**
     * A single doFinal handles one block only, so input longer than one key-size block makes it
     * throw; exceptions reach the caller.
     */
    private byte[] rsaDecryptBytes(byte[] bytes, PrivateKey privateKey)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(2, privateKey);
        return cipher.doFinal(bytes);
    }

    /**
     * Catches failures itself, sets lastError and returns an empty array instead of throwing.
     */
    private byte[] rsaEncryptBytes(byte[] bytes, PublicKey publicKey) {
        byte[] result = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(1, publicKey);
            result = cipher.doFinal(bytes);
        } catch (Exception e) {
            setLastError("公钥加密异常(" + e.toString() + ")");
            Logger.logMessage("RSA公钥加密异常：" + e.toString());
        }
        return result;
    }

    private void setLastError(String str) {
        this.lastError = str;
    }

    private PrivateKey getPrivateKey() {
        PrivateKey privateKey = null;
        setLastError("");
        if (this.keyPair != null) {
            privateKey = this.keyPair.getPrivate();
        } else {
            setLastError("私钥为空");
        }
        return privateKey;
    }

    /**
     * Takes hex text holding one RSA block. It returns "" with lastError set when the key is null
     * or decryption throws.
     */
    public String decryptWithPrivateKey(String encryptedHex, PrivateKey privateKey) {
        String str = "";
        setLastError("");
        if (privateKey == null) {
            setLastError("私钥解密时私钥为空");
            return str;
        }
        byte[] bArr = NumberParser.hexStringToBytes(encryptedHex);
        try {
            return new String(rsaDecryptBytes(bArr, privateKey));
        } catch (Exception e) {
            setLastError("私钥解密异常(" + e.toString() + ")");
            return str;
        }
    }

    /**
     * Encrypts as one block, so the payload must fit one block's capacity; encryptLong sends
     * longer payloads through cryptBlocks.
     */
    public String encryptWithPublicKey(String payload, PublicKey publicKey) {
        setLastError("");
        if (publicKey == null) {
            setLastError("公钥加密时公钥为空");
            Logger.logMessage("RSA加密时，公钥加密时公钥为空");
            return "";
        }
        byte[] data = payload.getBytes();
        String result = "";
        try {
            byte[] encryptedBytes = rsaEncryptBytes(data, publicKey);
            result = HexUtil.toHexString(encryptedBytes);

        } catch (Exception e) {
            setLastError("公钥加密异常(" + e.toString() + ")");
            Logger.logMessage("RSA公钥加密异常：" + e.toString());
        }
        return result;
    }

    /**
     * Uses flag 2, NO_WRAP, over the X.509 encoding, the form parsePublicKey reads back. A null
     * key throws inside the try and yields "".
     */
    public String publicKeyToString(PublicKey publicKey) {
        String result = "";
        try {
            result = Base64.encodeToString(publicKey.getEncoded(), 2);
        }
        catch (Exception ex1) {
        }
        return result;
    }

    public PublicKey getPublicKey() {
        setLastError("");
        PublicKey publicKey = null;
        if (this.keyPair != null) {
            publicKey = this.keyPair.getPublic();
        } else {
            setLastError("公钥为空");
        }
        return publicKey;
    }

    /**
     * Decoding runs before the try, so malformed Base64 throws IllegalArgumentException. An
     * invalid key spec instead returns null without setting lastError.
     */
    public PublicKey parsePublicKey(String publicKeyStr) {
        byte[] publicBytes = Base64.decode(publicKeyStr, 2);
        PublicKey publicKey = null;
        try {
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(x509KeySpec);
        } catch (Exception e2) {
        }
        return publicKey;
    }


    /**
     * On failure keyPair becomes null and any earlier pair is lost.
     */
    public void generateKeyPair(int keySize) {
        setLastError("");
        try {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
            keyPairGen.initialize(keySize);
            this.keyPair = keyPairGen.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            this.keyPair = null;
            setLastError("生成密钥对异常(" + e.toString() + ")");
        } catch (Exception e) {
            this.keyPair = null;
            setLastError("生成密钥对异常(" + e.toString() + ")");
        }
    }

    /**
     * Uses this object's own private key. Without a key pair, decryption yields "" and the method
     * returns false.
     */
    public boolean fillSm4Key(String endata, Sm4Cipher sm4) {
        PrivateKey privateKey = getPrivateKey();
        return fillSm4KeyWithPrivateKey(endata, privateKey, sm4);
    }

    public boolean fillAesKey(String endata, AesCipher aes) {
        PrivateKey privateKey = getPrivateKey();
        return fillAesKeyWithPrivateKey(endata, privateKey, aes);
    }

    /**
     * The length is checked against getKeyLength() as it stands on entry (16, or 32 if keyIsHex).
     * The key is then stored as raw text with keyIsHex forced to false.
     */
    @SuppressLint("DefaultLocale")
    public boolean fillSm4KeyWithPrivateKey(String endata, PrivateKey privateKey, Sm4Cipher sm4) {
        String PlainText = decryptWithPrivateKey(endata, privateKey);
        Logger.logMessage(String.format("FillSM4ECBKey EndataLen=%d , keyLen = %d", endata.length(), PlainText.length()));
        if (PlainText.length() == sm4.getKeyLength()) {
            sm4.keyIsHex = false;
            sm4.setKey(PlainText);
            return true;
        }
        return false;
    }

    /**
     * Only a 16-character plaintext is accepted; otherwise the AES key stays unchanged.
     */
    @SuppressLint("DefaultLocale")
    public boolean fillAesKeyWithPrivateKey(String cryptogram, PrivateKey privateKey, AesCipher aes) {
        String PlainText = decryptWithPrivateKey(cryptogram, privateKey);
        Logger.logMessage(String.format("FillAESKey EndataLen=%d , keyLen = %d", cryptogram.length(), PlainText.length()));
        if (PlainText.length() == aes.getBlockSize()) {
            aes.setKey(PlainText);
            return true;
        }
        return false;
    }

    /**
     * Both branches return hex. In the chunked branch a failure returns "" and is only printed,
     * not recorded in lastError.
     */
    public String encryptLong(String data, PublicKey publicKey) {
        String o;
        // 245 bytes is the largest payload of one 2048-bit PKCS#1 block
        if (data.getBytes().length <= 245) {
            o = this.encryptWithPublicKey(data, publicKey);
        } else {
            String ret = "";
            byte[] arr = data.getBytes();

            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(1, publicKey);
                byte[] encrypted = this.cryptBlocks(cipher, 1, arr, 2048);
                ret = HexUtil.toHexString(encrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }

            o = ret;
        }

        return o;
    }

    public void generateDefaultKeys() {
        this.generateKeyPair(2048);
    }
}
