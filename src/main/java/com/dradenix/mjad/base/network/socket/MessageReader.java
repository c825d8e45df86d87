/*
 * Reads framed ad responses from the shared socket on an IO thread and delivers each to the
 * callback registered under its session id. A frame is a 5-byte header, whose last four bytes give
 * the body length, followed by a body parsed as an AdResponse. Every parsed frame is also logged
 * as received data usage. The loop ends when the header can't be read, the stream is missing or
 * any exception occurs, and each of these closes the socket through AdSocketManager.closeSocket.
 */
package com.dradenix.mjad.base.network.socket;

import android.text.TextUtils;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.base.network.inter.RequestCallback;
import com.dradenix.statistics.datause.DataUsage;
import com.dradenix.statistics.datause.DataUsageHelper;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MessageReader implements Runnable {
    private InputStream input;
    /**
     * Kept per instance, so stopping one reader doesn't stop another; connect starts a new reader
     * for each socket.
     */
    private boolean running = true;

    @Override
    public void run() {
        // The stream is taken only once; after a reconnect a new reader reads the new stream.
        input = AdSocketManager.getInstance().getInputStream();
        while (running) {
            if (input != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    byte[] lengthArr = new byte[5];
                    int headFlag = 0;
                    // read may return fewer bytes than asked, so the header is filled in a loop. A
                    // zero or negative result stops the loop early, and a short header counts as
                    // length 0.
                    while (headFlag < 5) {
                        int headRead = input.read(lengthArr, headFlag, 5 - headFlag);
                        if (headRead <= 0) {
                            break;
                        }
                        headFlag += headRead;
                    }
                    int length = headFlag < 5 ? 0 : readLength(lengthArr);
                    // 如果读取不到长度，那么说明连接不成功，或者已经断开了
                    if (0 == length) {
                        running = false;
                        AdSocketManager.getInstance().failCount = 0;
                        input = null;
                        try {
                            AdSocketManager.getInstance().closeSocket();
                        } catch (Exception exception) {
                        }
                        continue;
                    }
                    byte[] temp = new byte[1024];
                    int l = length;
                    int readFlag = 0;
                    // 长度不为0，那么开始读
                    while (readFlag < length) {
                        int readLength = input.read(temp, 0, Math.min(l, 1024));
                        if (readLength <= 0) {
                            break;
                        }
                        l -= readLength;
                        readFlag += readLength;
                        bos.write(temp, 0, readLength);
                    }
                    byte[] bodyArr = bos.toByteArray();
                    // If parsing throws, the catch path closes the socket and stops the reader.
                    AdCommonInterface.AdResponse adResponse = AdCommonInterface.AdResponse.parseFrom(bodyArr);
                    if (adResponse != null && !TextUtils.isEmpty(adResponse.getSessionId())) {
                        AdSocketManager.getInstance().failCount = 0;
                        if (AdSocketManager.getInstance().callbacks != null) {
                            if (AdSocketManager.getInstance().callbacks.containsKey(adResponse.getSessionId())) {
                                RequestCallback requestCallback = AdSocketManager.getInstance().callbacks.get(adResponse.getSessionId());
                                if (requestCallback != null) {
                                    RequestCallback removeRequestCallback = AdSocketManager.getInstance().callbacks.remove(adResponse.getSessionId());
                                    // a timeout on another thread may have removed it meanwhile
                                    if (removeRequestCallback != null) {
                                        removeRequestCallback.onResponse(adResponse);
                                    }
                                }
                            }
                        }
                    }
                    // Usage is recorded for every parsed frame, whether or not a callback matched,
                    // counting only body bytes as received. resolveHost is called for each frame
                    // to name the host.
                    String host = AdSocketManager.getInstance().resolveHost();
                    DataUsage dataUsage = new DataUsage(host, "SOCKET", DeviceTool.getNetworkType(), 0L, bodyArr.length, 0L, System.currentTimeMillis());
                    DataUsageHelper.recordUsage(dataUsage);
                } catch (Exception e) {
                    MJLogger.e("MessageReader", e);
                    running = false;
                    input = null;
                    try {
                        AdSocketManager.getInstance().closeSocket();
                    } catch (Exception exception) {
                    }
                } finally {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        MJLogger.e("MessageReader", e);
                    }
                }
            } else {
                running = false;
                AdSocketManager.getInstance().closeSocket();
            }
        }
    }

    /**
     * Ignores header byte 0 and adds bytes 1 to 4 as a big-endian value of unsigned bytes. For
     * example, {b0, 0, 0, 1, 2} gives (1 << 8) + 2 = 258.
     */
    private int readLength(byte[] lengthArr) {
        int length = 0;
        for (int i = 1; i < 5; i++) {
            length += (lengthArr[i] & 0xff) << (4 - i) * 8;
        }
        return length;
    }
}
