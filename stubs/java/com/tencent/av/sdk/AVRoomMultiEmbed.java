/*
 * Stand-in for the Tencent AV SDK's AVRoomMultiEmbed (com.tencent.av.sdk.AVRoomMultiEmbed): the
 * room of AVContextExt, entered like an AVRoom.
 */
package com.tencent.av.sdk;

public class AVRoomMultiEmbed extends AVRoom {
    public static class Delegate extends AVRoom.Delegate {
    }

    AVRoomMultiEmbed(Delegate delegate) {
        super(delegate);
    }
}
