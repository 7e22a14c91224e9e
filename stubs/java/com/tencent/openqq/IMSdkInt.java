/*
 * Stand-in for the old Tencent IM SDK's internal channel (com.tencent.openqq.IMSdkInt) that the AV
 * SDK's AVMSFNetwork sends its call signalling through. No signalling server runs here: this
 * process gives each user id a tiny id on first use and maps them both ways; the signed-in user is
 * the IM stand-in's (TIMManager) login user. A request to a known tiny id is sent (onSucc); one to
 * an unknown id fails, and so does every multi-room request, having no server to answer it.
 * Listeners are called at once, on the caller's thread.
 */
package com.tencent.openqq;

import com.tencent.TIMManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMSdkInt {
    private static final IMSdkInt INSTANCE = new IMSdkInt();

    private final Map<String, Long> tinyIds = new HashMap<>();
    private final Map<Long, String> userIds = new HashMap<>();
    private IMPushListener pushListener;
    private IMPushListener rspListener;

    public static IMSdkInt get() {
        return INSTANCE;
    }

    /** The signed-in user's tiny id, 0 while no one is signed in. */
    public long getTinyId() {
        String self = TIMManager.getInstance().getLoginUser();
        return self.isEmpty() ? 0 : tinyIdOf(self);
    }

    /** Where server-to-client requests arrive. */
    public void setSharpSvrPushListener(IMPushListener listener) {
        pushListener = listener;
    }

    /** Where the answers to client-to-server requests arrive. */
    public void setSharpSvrRspListener(IMPushListener listener) {
        rspListener = listener;
    }

    public void requestSharpSvr(long peerTinyId, byte[] cmdBuf, IMReqListener listener) {
        send(peerTinyId, listener);
    }

    public void responseSharpSvr(long peerTinyId, byte[] cmdBuf, IMReqListener listener) {
        send(peerTinyId, listener);
    }

    public void requestMultiVideoApp(byte[] cmdBuf, IMCmdListener listener) {
        listener.onError(new IMError(IMError.ERR_NO_SERVER), "no multi-room server here");
    }

    public void requestMultiVideoInfo(byte[] cmdBuf, IMCmdListener listener) {
        listener.onError(new IMError(IMError.ERR_NO_SERVER), "no multi-room server here");
    }

    /** Gives each user its tiny id, a new one at a user's first lookup. */
    public void userIdToTinyId(List<IMUserId> uids, IMUserIdListener listener) {
        for (IMUserId uid : uids) {
            uid.tinyId = tinyIdOf(uid.getOpenId());
        }
        listener.onSucc(new ArrayList<>(uids));
    }

    /** The users of the tiny ids that are known, in the order asked; unknown ones are left out. */
    public void tinyIdToUserId(List<Long> tinyIdList, IMUserIdListener listener) {
        List<IMUserId> result = new ArrayList<>();
        synchronized (this) {
            for (Long tinyId : tinyIdList) {
                String userId = userIds.get(tinyId);
                if (userId != null) {
                    IMUserId uid = new IMUserId();
                    uid.setUserId(userId);
                    uid.tinyId = tinyId;
                    result.add(uid);
                }
            }
        }
        listener.onSucc(result);
    }

    private synchronized long tinyIdOf(String userId) {
        Long tinyId = tinyIds.get(userId);
        if (tinyId == null) {
            tinyId = (long) tinyIds.size() + 1;
            tinyIds.put(userId, tinyId);
            userIds.put(tinyId, userId);
        }
        return tinyId;
    }

    private void send(long peerTinyId, IMReqListener listener) {
        boolean known;
        synchronized (this) {
            known = userIds.containsKey(peerTinyId);
        }
        if (known) {
            listener.onSucc();
        } else {
            listener.onError(new IMError(IMError.ERR_UNKNOWN_ID), "unknown tiny id " + peerTinyId);
        }
    }
}
