/*
 * The caller builds the AdRequest and hands it over with the socket and a callback; run serializes
 * it, frames it, and writes it under the socket's lock. Every failure takes one path, including a
 * missing socket, which is thrown on purpose so it lands there. That path logs, removes the
 * session's entry from AdSocketManager's callbacks, tells the callback SOCKET_FAIL, and closes the
 * manager's socket.
 */
package com.dradenix.mjad.base.network.socket;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.AdRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.tool.log.MJLogger;

import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes one ad request to the ad socket as a frame: a flag byte, the body's length in four
 * bytes (big-endian, as MessageReader reads it) and the AdRequest. A failed write reports
 * SOCKET_FAIL and drops the socket.
 */
public class MessageSender implements Runnable {
    private final int type;
    private final Socket socket;
    private final AdCommonInterface.AdRequest.Builder builder;
    private final AdRequestCallback callback;

    public MessageSender(int type, Socket socket, AdCommonInterface.AdRequest.Builder builder, AdRequestCallback callback) {
        this.type = type;
        this.socket = socket;
        this.builder = builder;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (socket == null) {
                throw new IllegalStateException("no ad socket");
            }
            // -1 leaves whatever scene the builder already holds.
            if (type != -1) {
                builder.setRequestScene(type);
            }
            byte[] body = builder.build().toByteArray();
            // Five header bytes come before the body; frame[0] is never set, so it stays zero.
            byte[] frame = new byte[5 + body.length];
            // Big-endian length; for a 300-byte body the four bytes are 0, 0, 1, 44.
            frame[1] = (byte) (body.length >>> 24);
            frame[2] = (byte) (body.length >>> 16);
            frame[3] = (byte) (body.length >>> 8);
            frame[4] = (byte) body.length;
            System.arraycopy(body, 0, frame, 5, body.length);
            // Senders that share this socket each write a whole frame before another starts, so
            // headers and bodies never interleave.
            synchronized (socket) {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            }
        } catch (Exception e) {
            MJLogger.e("MessageSender", e);
            AdSocketManager.getInstance().callbacks.remove(builder.getSessionId());
            if (callback != null) {
                callback.onError(ERROR_CODE.SOCKET_FAIL);
            }
            AdSocketManager.getInstance().closeSocket();
        }
    }
}
