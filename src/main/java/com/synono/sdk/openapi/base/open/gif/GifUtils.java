package com.synono.sdk.openapi.base.open.gif;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GIF工具类
 */
public class GifUtils {

    /**
     * 读取输入流的全部字节，读取完毕后关闭输入流
     *
     * @param inputStream 输入流
     * @return 字节数组
     */
    public static byte[] streamToBytes(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return outputStream.toByteArray();
        } finally {
            inputStream.close();
        }
    }
}
