/*
 * Wraps Bouncy Castle's SM4 block cipher. init sets the key and direction, then process runs each
 * 16-byte block independently, adding or removing padding when asked.
 */
package com.app.sdk.core.crypto.cipher.sm4;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.ByteArrayOutputStream;

/**
 * SM4分组密码（GB/T 32907），ECB模式，PKCS#7填充；分组运算由Bouncy Castle完成
 */
public class Sm4Engine {
    /** 加密 */
    public static final int ENCRYPT = 1;
    /** 解密 */
    public static final int DECRYPT = 0;

    private final SM4Engine engine = new SM4Engine();

    /**
     * @param key  16字节密钥
     * @param mode 1加密，0解密
     */
    public void init(byte[] key, int mode) {
        // Any mode other than ENCRYPT initialises for decryption. init must run before process.
        engine.init(mode == ENCRYPT, new KeyParameter(key));
    }

    /**
     * ECB逐块运算；padding为true时加密前补PKCS#7填充，解密后去掉填充
     */
    public byte[] process(byte[] data, int mode, boolean padding) {
        int block = engine.getBlockSize();
        byte[] input = data;
        if (mode == ENCRYPT && padding) {
            // pad is always 1..block: 20 bytes get 12 bytes of value 12, and 16 bytes or an empty
            // array get a full extra block of value 16.
            int pad = block - data.length % block;
            input = new byte[data.length + pad];
            System.arraycopy(data, 0, input, 0, data.length);
            for (int i = data.length; i < input.length; i++) {
                input[i] = (byte) pad;
            }
        }
        // Without padding, and always when decrypting, the caller must supply a whole number of
        // blocks.
        if (input.length % block != 0) {
            throw new IllegalArgumentException("SM4数据长度不是16的整数倍：" + input.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(input.length);
        byte[] buffer = new byte[block];
        for (int offset = 0; offset < input.length; offset += block) {
            engine.processBlock(input, offset, buffer, 0);
            out.write(buffer, 0, block);
        }
        byte[] result = out.toByteArray();
        // mode here only chooses the padding handling; the direction comes from init, so the two
        // must agree. Empty decrypt input returns an empty array.
        if (mode == DECRYPT && padding && result.length > 0) {
            int pad = result[result.length - 1] & 0xff;
            if (pad < 1 || pad > block) {
                throw new IllegalArgumentException("SM4填充无效");
            }
            byte[] unpadded = new byte[result.length - pad];
            System.arraycopy(result, 0, unpadded, 0, unpadded.length);
            result = unpadded;
        }
        return result;
    }
}
