package com.synono.sdk.openapi.base.open.helper;

import android.text.TextUtils;
import android.util.Base64;

import com.synono.sdk.openapi.base.open.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.security.SecureRandom;

import javax.net.ssl.SSLSocketFactory;

/**
 * 登录后的长连接（地址取SDK配置 websocket_url，未配置时不连接）
 */
public class WebSocketHelper {

    public volatile static WebSocketHelper instance;

    private Socket socket;

    public static WebSocketHelper getInstance() {
        if (instance == null) {
            synchronized (WebSocketHelper.class) {
                if (instance == null) {
                    instance = new WebSocketHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 建立连接（已有连接时先断开）
     */
    public synchronized void connect() {
        final String url = SDKConfigHelper.getInstance().getSDKConfigValue("websocket_url");
        if (TextUtils.isEmpty(url)) {
            LogUtils.d("未配置websocket_url，不建立长连接");
            return;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        new Thread(() -> open(url), "jy-sdk-websocket").start();
    }

    /**
     * 握手（RFC 6455）后读取服务端消息直到连接关闭；服务端消息仅记录日志
     */
    private void open(String url) {
        Socket s = null;
        try {
            URI uri = URI.create(url);
            boolean secure = "wss".equalsIgnoreCase(uri.getScheme());
            int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);
            s = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port) : new Socket(uri.getHost(), port);
            synchronized (this) {
                socket = s;
            }
            String path = TextUtils.isEmpty(uri.getRawPath()) ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                path += "?" + uri.getRawQuery();
            }
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            s.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: " + uri.getHost() + ":" + port
                    + "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: "
                    + Base64.encodeToString(key, Base64.NO_WRAP) + "\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes("UTF-8"));
            DataInputStream in = new DataInputStream(s.getInputStream());
            String status = readLine(in);
            if (!status.startsWith("HTTP/1.1 101")) {
                throw new IOException("握手失败：" + status);
            }
            while (!readLine(in).isEmpty()) {
                // 跳过响应头
            }
            LogUtils.d("长连接已建立：" + url);
            while (true) {
                int opcode = in.readUnsignedByte() & 0x0F;
                long length = in.readUnsignedByte() & 0x7F;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                if (opcode == 8) {
                    break;
                } else if (opcode == 1) {
                    LogUtils.d("长连接消息：" + new String(payload, "UTF-8"));
                }
            }
            LogUtils.d("长连接已关闭");
        } catch (IOException | RuntimeException e) {
            LogUtils.e("长连接断开：" + e.getMessage());
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                throw new IOException("连接已关闭");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }
}
