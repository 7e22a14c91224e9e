/*
 * Bridges native audio/video code to the IM SDK singleton IMSdkInt. The class exposes init,
 * sendCmd and four ID-conversion calls, and reports most outcomes through native methods. Each
 * outcome first goes to a *Java helper, which posts a Runnable with
 * AVUILoopProxy.postTaskToMainLooper so the native callback runs on the main looper. init must run
 * before the openId conversions, because they read the stored AuthInfo. init also registers the
 * two push listeners that deliver incoming buffers. Command direction, room kind and server kind
 * travel as int ordinals of the nested enums.
 */
package com.tencent.av.sdk;

import android.content.Context;
import android.util.Log;

import com.tencent.openqq.IMCmdListener;
import com.tencent.openqq.IMError;
import com.tencent.openqq.IMPushListener;
import com.tencent.openqq.IMReqListener;
import com.tencent.openqq.IMSdkInt;
import com.tencent.openqq.IMUserId;
import com.tencent.openqq.IMUserIdListener;

import java.util.ArrayList;
import java.util.List;

public class AVMSFNetwork
{
    public static String LOGTAG = "AVMSFNetwork";
    public int nativeObj;
    /**
     * Cached tinyId of this account. Zero means it has not been fetched yet, so getTinyId asks the
     * IM SDK again on every call while the value stays 0.
     */
    private long m_tinyId;
    /**
     * Set by init. openId2TinyId and batchOpenId2TinyId read uidType and openAppId from it, so
     * calling them before init throws NullPointerException.
     */
    private AuthInfo mAuthInfo;

    /**
     * Credentials passed to init. Of its fields, only uidType and openAppId are read in this
     * class. openAppId must be a decimal integer string because it goes through Integer.parseInt.
     */
    public static class AuthInfo 
    {
        public String uidType;
        public String openAppId;
        public String openId;
        public String accessToken;
        public String sdkAppId;
        public String sdkAppIdToken;

        public AuthInfo()
        {
            uidType = "";
            openAppId = "";
            openId = "";
            accessToken = "";
            sdkAppId = "";
            sdkAppIdToken = "";
        }
        public AuthInfo(String uidType, String openAppId, String openId, String accessToken, String sdkAppId, String sdkAppIdToken)
        {
            this.uidType = uidType;            
            this.openAppId = openAppId;
            this.openId = openId;
            this.accessToken = accessToken;
            this.sdkAppId = sdkAppId;
            this.sdkAppIdToken = sdkAppIdToken;
        }
    }
    
    /**
     * Defers onInit to the main looper. The final parameters are captured so the Runnable still
     * sees them after init has returned.
     */
    private void onInitJava(final boolean result, final long selfTinyId)
    {
        AVUILoopProxy.postTaskToMainLooper(new Runnable() {
            @Override
            public void run() {                  
                onInit(result, selfTinyId);  
            }
        });
    }

    private void onUninitJava(final boolean result)
    {
        AVUILoopProxy.postTaskToMainLooper(new Runnable() {
            @Override
            public void run() {                  
                onUninit(result);  
            }
        });
    }

    /**
     * Implemented natively. It receives the init result and this account's tinyId on the main
     * looper.
     */
    public native void onInit(boolean result, long selfTinyId);

    public native void onUninit(boolean result);

    /**
     * Direction of a command buffer. Code compares plain ints against ordinal(), so these
     * positions (C2S_REQUEST 0 through S2C_RESPONSE 3) are the values passed to and from native
     * code. Reordering the constants changes those values.
     */
    public enum CMD_TYPE{
        C2S_REQUEST,
        C2S_RESPONSE,
        S2C_REQUEST,
        S2C_RESPONSE
    }

    /**
     * Single funnel for every incoming buffer: the two listeners set in init and the multi-room
     * replies in sendCmd. On failure cmdBuf is null, so native code gets result false with no
     * buffer.
     */
    final void onRecvCmdJava(final boolean result, final byte[] cmdBuf, final int cmdType)
    {
        AVUILoopProxy.postTaskToMainLooper(new Runnable() {
            @Override
            public void run() {                  
                onRecvCmd(result, cmdBuf, cmdType);  
            }
        });
    }

    /**
     * Implemented natively. On the paths shown, cmdType is the ordinal of either S2C_REQUEST or
     * C2S_RESPONSE.
     */
    public native void onRecvCmd(boolean result, byte[] cmdBuf, int cmdType);

    /**
     * Room kind for sendCmd: PAIR is 1 and MULTI is 2. NULL (0) or any other value makes sendCmd
     * do nothing after its log line.
     */
    public enum ROOM_TYPE{
        NULL,
        PAIR,
        MULTI,
    }

    /**
     * Chooses the multi-room endpoint in sendCmd. APP (1) calls requestMultiVideoApp and INFO (2)
     * calls requestMultiVideoInfo. NULL (0) sends nothing.
     */
    public enum SERVER_TYPE{
        NULL,
        APP,
        INFO,
    }
    
    /**
     * Lazily fetches the tinyId from the IM SDK and caches it. Once the cached value is nonzero,
     * it is returned without asking the SDK again.
     */
    public long getTinyId()
    {
        if(0 == m_tinyId)
        {
            m_tinyId = IMSdkInt.get().getTinyId();
        }
        
        Log.i(LOGTAG, "getTinyId. "+", m_tinyId = "+m_tinyId);
            
        return m_tinyId;
    }

    /**
     * Stores the auth info, registers the listeners that feed onRecvCmdJava, then reports success
     * with the current tinyId. The reported result is always true, and onInit runs later on the
     * main looper, after init returns. A null pAuthInfo throws in the first log call.
     */
    public void init(Context context, final AuthInfo pAuthInfo)
    {
        Log.i(LOGTAG, "init. "+", context = "+context
                +", uidType = "+pAuthInfo.uidType
                +", openAppId = "+pAuthInfo.openAppId
                +", openId = "+pAuthInfo.openId
                +", sdkAppId = "+pAuthInfo.sdkAppId
        );

        mAuthInfo = pAuthInfo;
        
        //setSharpSvrPushListener， 为了接收s2c请求。
        IMSdkInt.get().setSharpSvrPushListener(new IMPushListener(){
            @Override
            public void onRecv(byte[] bizBuf)
            {
                Log.i(LOGTAG, "recv s2c req successfully.");

                // Server-initiated requests arrive here and are tagged S2C_REQUEST (ordinal 2) for
                // native code.
                onRecvCmdJava(true, bizBuf, CMD_TYPE.S2C_REQUEST.ordinal());
            }
            @Override
            public void onError(IMError error, String errorMsg){
                Log.e(LOGTAG, "recv s2c req failed.");

                onRecvCmdJava(false, null, CMD_TYPE.S2C_REQUEST.ordinal());
            }
           });

        //setSharpSvrRspListener， 为了接收c2s回包.
        IMSdkInt.get().setSharpSvrRspListener(new IMPushListener(){
            @Override
            public void onRecv(byte[] bizBuf)
            {
                Log.i(LOGTAG, "recv c2s rsp successfully.");
            
                // Replies to pair-room c2s requests arrive through this listener, not through the
                // IMReqListener passed at send time. They are tagged C2S_RESPONSE (ordinal 1).
                onRecvCmdJava(true, bizBuf, CMD_TYPE.C2S_RESPONSE.ordinal());
            }
            @Override
            public void onError(IMError error, String errorMsg){
                Log.e(LOGTAG, "recv c2s rsp failed.");

                onRecvCmdJava(false, null, CMD_TYPE.C2S_RESPONSE.ordinal());
            }
           });

        // getTinyId runs synchronously here, so the value passed is whatever the SDK reports at
        // this moment, or the cached value.
        onInitJava(true, getTinyId());     
    }
    
    /**
     * Only posts a successful onUninit to the main looper. The listeners, cached tinyId and auth
     * info are left as they were.
     */
    public void uninit()
    {
        Log.i(LOGTAG, "uninit.");
        
        onUninitJava(true);     
    }

    /**
     * Routes one outgoing buffer by roomType, then by cmdType for pair rooms or by serverType for
     * multi rooms. For example, roomType 1 with cmdType 0 calls requestSharpSvr to peerTinyId.
     * roomType 2 with serverType 2 calls requestMultiVideoInfo and ignores both peerTinyId and
     * cmdType. Pair sends only log their outcome, while multi sends forward the reply to
     * onRecvCmdJava.
     */
    public void sendCmd (long peerTinyId, final byte[] cmdBuf, final int cmdType, final int serverType, final int roomType)
    {
        // cmdBuf.length is read before any routing, so a null buffer throws here.
        Log.i(LOGTAG, "sendCmd. "
                +"peerTinyId = "+peerTinyId
                +", len = "+cmdBuf.length
                +", cmdType = "+cmdType
                +", serverType = "+serverType
                +", roomType = "+roomType
        );
            
        if (roomType == ROOM_TYPE.PAIR.ordinal()) {//pair
            if (cmdType == CMD_TYPE.C2S_REQUEST.ordinal()) {//c2s request
                // This listener only logs. The reply itself comes through the response listener
                // registered in init.
                IMSdkInt.get().requestSharpSvr(peerTinyId, cmdBuf,new IMReqListener(){
                    @Override
                    public void onSucc()
                    {
                        Log.i(LOGTAG, "send c2s req successfully.");
                    }
                    @Override
                    public void onError(IMError error, String errorMsg)
                    {
                        Log.e(LOGTAG, "send c2s req failed.");
                    }
                });
            } else if (cmdType == CMD_TYPE.S2C_RESPONSE.ordinal()) {//s2c response
                IMSdkInt.get().responseSharpSvr(peerTinyId, cmdBuf,new IMReqListener(){
                    @Override
                    public void onSucc()
                    {
                        Log.i(LOGTAG, "send s2c rsp successfully.");
                    }
                    @Override
                    public void onError(IMError error, String errorMsg)
                    {
                        Log.e(LOGTAG, "send s2c rsp failed.");
                    }
                });
            } else {
                // Pair rooms accept only C2S_REQUEST and S2C_RESPONSE. C2S_RESPONSE or S2C_REQUEST
                // ends here with nothing sent.
                Log.e(LOGTAG, "send. cmd type error.");
            }
        } else if (roomType == ROOM_TYPE.MULTI.ordinal()) {//multi
            if (serverType == SERVER_TYPE.APP.ordinal()) {//app
                // Multi-room replies come back in this callback's out_buf. They are forwarded as
                // C2S_RESPONSE, the same tag the pair-room response listener uses, so native code
                // receives both paths alike.
                IMSdkInt.get().requestMultiVideoApp(cmdBuf, new IMCmdListener(){
                    @Override
                    public void onSucc(byte[] out_buf){
                        Log.i(LOGTAG, "recv c2s rsp successfully.");

                        onRecvCmdJava(true, out_buf, CMD_TYPE.C2S_RESPONSE.ordinal());
                    }
                    @Override
                    public void onError(IMError error, String errorMsg){
                        Log.e(LOGTAG, "send c2s req failed.");

                        onRecvCmdJava(false, null, CMD_TYPE.C2S_RESPONSE.ordinal());
                    }
                });
            } else if (serverType == SERVER_TYPE.INFO.ordinal()) {//info
                // Same as the APP branch except for the endpoint. Any serverType other than APP or
                // INFO falls through with nothing sent.
                IMSdkInt.get().requestMultiVideoInfo(cmdBuf, new IMCmdListener(){
                    @Override
                    public void onSucc(byte[] out_buf){
                        Log.i(LOGTAG, "recv c2s rsp successfully.");

                        onRecvCmdJava(true, out_buf, CMD_TYPE.C2S_RESPONSE.ordinal());
                    }
                    @Override
                    public void onError(IMError error, String errorMsg){
                        Log.e(LOGTAG, "send c2s req failed.");

                        onRecvCmdJava(false, null, CMD_TYPE.C2S_RESPONSE.ordinal());
                    }
                });            
            }
        }
    }

    /**
     * Native result callbacks for the four ID conversions, each invoked on the main looper by its
     * matching *Java helper. On failure, single lookups get ID 0 or an empty string, and batches
     * get null arrays with num 0.
     */
    public native void onOpenId2TinyId(boolean result, long tinyId, String openId);
    public native void onTinyId2OpenId(boolean result, String openId, long tinyId);
    public native void onBatchOpenId2TinyId(boolean result, long[] tinyIds, String[] openIds, int num);
    public native void onBatchTinyId2OpenId(boolean result, String[] openIds, long[] tinyIds, int num);

    /**
    * OpenID转换为tinyId
    * 
    * @param openId
    *            打开Id
    */
    public void openId2TinyId(final String openId) {
        // The SDK call takes a list, so the single openId is wrapped as a one-element batch.
        ArrayList<IMUserId> uids = new ArrayList<IMUserId>();
        IMUserId uid = new IMUserId();
        uid.setUidType(mAuthInfo.uidType);
        // Throws NumberFormatException before any request is made if openAppId is not an integer
        // string. For example, "1400" becomes 1400.
        uid.setUserAppId(Integer.parseInt(mAuthInfo.openAppId));
        uid.setUserId(openId);
        uids.add(uid);

        Log.i(LOGTAG, "OpenIdToTinyId openId = " + openId);

        
        IMSdkInt.get().userIdToTinyId(uids, new IMUserIdListener() {

            @Override
            public void onSucc(List uidList) {
                Log.i(LOGTAG, "openId2TinyId successfully.");
                
                // Only the first returned entry is used. An empty list is reported the same way as
                // an SDK error: false, tinyId 0 and openId "".
                if (uidList.size() > 0) {
                    IMUserId imUid = (IMUserId) uidList.get(0);
                    onOpenId2TinyIdJava(true, imUid.getTinyId(), imUid.getOpenId());
                } else {
                    onOpenId2TinyIdJava(false, 0, "");
                }
            }

            @Override
            public void onError(IMError error, String errorMsg) {
                Log.e(LOGTAG, "openId2TinyId failed.");
                
                onOpenId2TinyIdJava(false, 0, "");
            }

        });
    }
    
    public void onOpenId2TinyIdJava(final boolean result, final long tinyId, final String openId)
    {
        AVUILoopProxy.postTaskToMainLooper(new Runnable() {
            @Override
            public void run() {            
                Log.i(LOGTAG, "onOpenId2TinyIdJava. " + "result = "+result+", openId = "+openId+", tinyId = "+tinyId);
                        
                onOpenId2TinyId(result, tinyId, openId);  
            }
        });
    }

    /**
    * TinyId转换为OpenID
    * 
    * @param accountId
    *            访问id
    */
    public void tinyId2OpenId(long accountId) {
        // Wrapped as a one-element list, as in openId2TinyId. This direction reads no auth info.
        ArrayList<Long> tinyIdList = new ArrayList<Long>();
        tinyIdList.add(accountId);

        Log.i(LOGTAG, "TinyIdToOpenId tinyId = " + accountId);
        
        IMSdkInt.get().tinyIdToUserId(tinyIdList, new IMUserIdListener() {

            @Override
            public void onSucc(List uidList) {
                Log.i(LOGTAG, "on tinyId2OpenId successfully.");
                
                // A non-empty reply reports only its first entry, and both IDs are taken from the
                // returned IMUserId rather than from the request.
                if (uidList.size() > 0) {
                    IMUserId imUid = (IMUserId) uidList.get(0);
                    onTinyId2OpenIdJava(true, imUid.getOpenId(), imUid.getTinyId());
                } else {
                    onTinyId2OpenIdJava(false, "", 0);
                }
            }

            @Override
            public void onError(IMError error, String errorMsg) {
                Log.e(LOGTAG, "on tinyId2OpenId failed.");
                
                onTinyId2OpenIdJava(false, "", 0);
            }
        });
    }
    
    /**
     * Main-looper hop for onTinyId2OpenId. Its argument order puts openId before tinyId, the
     * reverse of onOpenId2TinyIdJava.
     */
    public void onTinyId2OpenIdJava(final boolean result, final String openId, final long tinyId)
    {
        AVUILoopProxy.postTaskToMainLooper(new Runnable() {
            @Override
            public void run() {  
                Log.i(LOGTAG, "onTinyId2OpenIdJava. " + "result = "+result+", openId = "+openId+", tinyId = "+tinyId);
                
                onTinyId2OpenId(result, openId, tinyId);  
            }
        });
    }

    /**
    * OpenID转换为tinyId
    * 
    * @param openIds
    *            数组
    * @param num
    *            数量
    */
    public void batchOpenId2TinyId(final String[] openIds, int num) {
        Log.i(LOGTAG, "BatchOpenId2TinyId count = " + num);
        // Only the first num entries of openIds are read. A num larger than the array length
        // throws ArrayIndexOutOfBoundsException, and num 0 sends an empty list.
        ArrayList<IMUserId> uids = new ArrayList<IMUserId>();
        for (int i = 0; i < num; i++) {
            IMUserId uid = new IMUserId();
            uid.setUidType(mAuthInfo.uidType);
            uid.setUserAppId(Integer.parseInt(mAuthInfo.openAppId));
            uid.setUserId(openIds[i]);
            uids.add(uid);
           
            Log.i(LOGTAG, "BatchOpenId2TinyId openId = " + openIds[i]);
        }
        // 执行批量查询
        IMSdkInt.get().userIdToTinyId(uids, new IMUserIdListener() {

            @Override
            public void onSucc(List uidList) {
                Log.i(LOGTAG, "on batchOpenId2TinyId successfully.");
                
                if (uidList.size() > 0) {
                    // The reported count is the reply's size, not num. Asking for 3 openIds and
                    // getting 2 entries back passes count 2. Entries follow the reply's order, and
                    // each position pairs the openId and tinyId of one returned IMUserId.
                    int resultBatchSize = uidList.size();
                    String[] resultOpenIds = new String[resultBatchSize];
                    long[] resultAccounts = new long[resultBatchSize];
                    for (int i = 0; i < resultBatchSize; i++) {
                        IMUserId imUid = (IMUserId) uidList.get(i);
                        resultOpenIds[i] = imUid.getOpenId();
                        resultAccounts[i] = imUid.getTinyId();
                    }

                    onBatchOpenId2TinyIdJava(true, resultAccounts, resultOpenIds, resultBatchSize);
                } else {
                    // An empty reply is reported like an error: false, null arrays and count 0.
                    onBatchOpenId2TinyIdJava(false, null, null, 0);
                }
            }

            @Override
            public void onError(IMError error, String errorMsg) {
                Log.e(LOGTAG, "on batchOpenId2TinyId failed.");
                
                onBatchOpenId2TinyIdJava(false, null, null, 0);
            }

        });
    }
    
    /**
     * The logging loop runs num times, so on failure, with num 0, the null arrays are never
     * indexed.
     */
    public void onBatchOpenId2TinyIdJava(final boolean result, final long[] tinyIds, final String[] openIds, final int num)
    {
        AVUILoopProxy.postTaskToMainLooper(new Runnable() {
            @Override
            public void run() {  
                Log.i(LOGTAG, "onBatchOpenId2TinyIdJava. " + "result = "+result+", count = "+num);
                for (int i = 0; i < num; i++) {
                    Log.i(LOGTAG, "onBatchOpenId2TinyIdJava. " + "result = "+result+", openId = "+openIds[i]+", tinyId = "+tinyIds[i]);
                }
                onBatchOpenId2TinyId(result, tinyIds, openIds, num);  
            }
        });
    }

    /**
    * tinyId转换为OpenID
    * 
    * @param tinyIds
    *            数组
    * @param num
    *            数量
    */
    public void batchTinyId2OpenId(final long[] tinyIds, int num) {
        Log.i(LOGTAG, "BatchTinyId2OpenId count = " + num);
        // Copies the first num tinyIds into boxed Longs for the SDK list. The same bounds rule as
        // batchOpenId2TinyId applies.
        ArrayList<Long> accounts = new ArrayList<Long>();
        for (int i = 0; i < num; i++){
            accounts.add(tinyIds[i]);
            
            Log.i(LOGTAG, "BatchTinyId2OpenId tinyId = " + tinyIds[i]);
        }
        // 执行批量查询
        IMSdkInt.get().tinyIdToUserId(accounts, new IMUserIdListener() {

            @Override
            public void onSucc(List uidList) {
                Log.i(LOGTAG, "on batchTinyId2OpenId successfully.");
                
                // Builds the result the same way as batchOpenId2TinyId, then passes openIds before
                // tinyIds to match onBatchTinyId2OpenId's parameter order.
                if (uidList.size() > 0) {
                    int resultBatchSize = uidList.size();
                    String[] resultOpenIds = new String[resultBatchSize];
                    long[] resultAccounts = new long[resultBatchSize];
                    for (int i = 0; i < resultBatchSize; i++) {
                        IMUserId imUid = (IMUserId) uidList.get(i);
                        resultOpenIds[i] = imUid.getOpenId();
                        resultAccounts[i] = imUid.getTinyId();
                    }

                   onBatchTinyId2OpenIdJava(true, resultOpenIds, resultAccounts, resultBatchSize);
                } else {
                    onBatchTinyId2OpenIdJava(false, null, null, 0);
                }
            }

            @Override
            public void onError(IMError error, String errorMsg) {
                Log.e(LOGTAG, "on batchTinyId2OpenId failed.");
                
                onBatchTinyId2OpenIdJava(false, null, null, 0);
            }

        });
    }
    
    /**
     * Same main-looper hop and zero-count logging as onBatchOpenId2TinyIdJava, with the two array
     * arguments in reversed order.
     */
    public void onBatchTinyId2OpenIdJava(final boolean result, final String[] openIds, final long[] tinyIds, final int num)
    {
        AVUILoopProxy.postTaskToMainLooper(new Runnable() {
            @Override
            public void run() {  
                Log.i(LOGTAG, "onBatchTinyId2OpenIdJava. " + "result = "+result+", count = "+num);
                for (int i = 0; i < num; i++) {
                    Log.i(LOGTAG, "onBatchTinyId2OpenIdJava. " + "result = "+result+", openId = "+openIds[i]+", tinyId = "+tinyIds[i]);
                }
                onBatchTinyId2OpenId(result, openIds, tinyIds, num);  
            }
        });
    }
}
