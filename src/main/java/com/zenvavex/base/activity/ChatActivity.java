/*
 * Chat screen. onCreate reads the peer, the order id and the input flag from the intent, opens the
 * C2C conversation, builds the views, and then calls loadData and loadMessages. Every send goes
 * through sendMessage. The send callback and any incoming message from this peer both trigger
 * loadMessages, which refetches the newest pageSize messages and rebuilds the list. Scrolling to
 * the top grows pageSize by PAGE_SIZE to reach older messages. The scroll listener and the load
 * callback share pendingLoad, autoScroll and scrollToBottom to decide where the list lands. The
 * emoji, media and voice panels share one container, and each toggle hides the other panels when
 * it opens its own.
 */
package com.zenvavex.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFileElem;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.pritevik.amigochat.adapter.EmojiAdapter;
import com.pritevik.amigochat.adapter.EmojiPagerAdapter;
import com.pritevik.amigochat.emoji.EmojiManager;
import com.pritevik.amigochat.widgets.RecordButton;
import com.pritevik.galleryamigo.SelectPhotoActivity;
import com.pritevik.galleryamigo.model.PhotoInfo;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.dialogs.AccountHelper;
import com.zenvavex.base.AppResourceIds;
import com.zenvavex.base.adapter.ChatMessageAdapter;
import com.zenvavex.base.bean.ChatBean;
import com.zenvavex.base.bean.ChatEntity;
import com.zenvavex.base.bean.ChatFriendInfor;
import com.zenvavex.base.mvp.order.OrderListPresenter;
import com.zenvavex.base.manager.service.OrderUi;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.android.view.OnClickEvent;
import rx.android.view.ViewObservable;

/**
 * Abstract one-to-one chat screen over a C2C conversation. Subclasses supply loadData,
 * onTextSent and buildChatBean, whose JSON rides along with every sent message.
 */
public  abstract class ChatActivity extends BaseActvity implements OrderUi {

    /**
     * Intent extras: a parcelable ChatFriendInfor, a long order id (0 if absent), and a boolean
     * that hides the input frame when false (default true).
     */
    public static final String EXTRA_TO_USER = "to_user";
    public static final String EXTRA_ORDER_ID = "orderId";
    public static final String EXTRA_ENABLE = "enable";

    /**
     * Step by which pageSize grows each time older history is requested.
     */
    private static final int PAGE_SIZE = 20;
    private static final int REQUEST_PICK_IMAGE = 1;

    protected long orderId;
    protected OrderListPresenter presenterCallbacks;
    protected Button sendButton;
    protected  ArrayList<ChatEntity> messages = new ArrayList<ChatEntity>();
    protected  EditText inputEditText;
    protected ChatMessageAdapter chatAdapter;
    protected RecyclerView messageList;


    /**
     * pendingLoad blocks a second older-page request until the current fetch returns. autoScroll
     * records whether the last item was visible when scrolling stopped. scrollToBottom is cleared
     * only for an older-page load and is set true again after every successful load.
     */
    boolean pendingLoad = false;
    boolean autoScroll = true;
    boolean scrollToBottom = true;
    /**
     * Count of newest messages each loadMessages asks for; it only grows, so every refresh
     * refetches the whole loaded history.
     */
    int pageSize = PAGE_SIZE;
    private boolean inputEnabled;

    protected ChatFriendInfor friendInfo;
    private List<List<String>> emojiGroups; // emoji列表
    protected ArrayList<View> emojiPages;  // emoji列表数据集合
    protected ViewPager emojiPager;
    /**
     * Index of the emoji page in view, kept by the pager's page listener and used to find which
     * adapter a grid click came from.
     */
    private int selectedEmojiPage = 0; // 选中的emoji页

    // view
    private View frameOther;  // 表情和多媒体所在容器
    private ImageButton emojiButton; // 表情按钮
    private ImageButton soundButton; // 语音按钮
    private ImageButton addMediaButton; // 多媒体按钮
    private RecordButton recordButton;
    private View mediaButtonsFrame; // 多媒体按钮所在容器
    private InputMethodManager inputMethodManager;
    TIMConversation conversation;
    private ArrayList<EmojiAdapter> emojiAdapters;


    /**
     * Deferred, so a new ChatStateOnSubscribe is created for each subscription, and bound to this
     * activity through AppObservable.bindActivity.
     */
    protected Observable<Boolean> chatReadyObservable = AppObservable.bindActivity(this, Observable.defer(this::createEventObservable));

    @Override
    public void setCallbacks(Object callbacks) {
        // The cast throws ClassCastException for anything but an OrderListPresenter.
        this.setPresenterCallbacks((OrderListPresenter) callbacks);
    }

    final Observable createEventObservable(){
        return Observable.create(new ChatStateOnSubscribe(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.Layouts.activity_chat);

        // friendInfo must be present: its uname and uid are read right below, so a missing extra
        // fails here.
        friendInfo = getIntent().getParcelableExtra(EXTRA_TO_USER);
        orderId = getIntent().getLongExtra(EXTRA_ORDER_ID, 0);
        inputEnabled = getIntent().getBooleanExtra(EXTRA_ENABLE, true);


        setSupportActionBar((Toolbar)this.findViewById(AppResourceIds.Ids.toolbar));
        getSupportActionBar().setTitle(friendInfo.uname);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(AppResourceIds.BackgroundDrawables.toolbar_back_icon);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Conversation keyed by the peer uid; loadMessages and sendMessage both go through it.
        conversation = TIMManager.getInstance().getConversation(
                TIMConversationType.C2C,
                friendInfo.uid);


        // initViews must run before loadMessages, because the load callback writes into
        // chatAdapter and messageList.
        initViews();
        loadData();
        loadMessages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract ChatBean buildChatBean(String message);

    protected abstract void onTextSent(String text);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first selected photo is sent; the media panel is closed and its button icon
        // reset before sending.
        if (resultCode == RESULT_OK){
            if(requestCode == REQUEST_PICK_IMAGE){
                ArrayList<PhotoInfo> selectPics = data.getParcelableArrayListExtra(SelectPhotoActivity.EXTRA_SELECT_PHOTOS);
                String photoName = selectPics.get(0).getPath();
                addMediaButton.setImageResource(AppResourceIds.BackgroundDrawables.btn_add_media_selector);
                mediaButtonsFrame.setVisibility(View.GONE);
                sendMedia(photoName, 0, TIMElemType.Image);
            }
        }
    }


    protected abstract void loadData();


    private void initViews() {
        messageList = (RecyclerView) this.findViewById(AppResourceIds.Ids.listview_chat);
        messageList.setLayoutManager(new LinearLayoutManager(ChatActivity.this, LinearLayoutManager.VERTICAL, false));

        sendButton = (Button)this.findViewById(AppResourceIds.Ids.button_send);
        // Taps arrive as Rx click events; errors are only printed.
        ViewObservable.clicks(this.findViewById(AppResourceIds.Ids.button_send)).subscribe(this::onSendClick, Throwable::printStackTrace);
        inputEditText = (EditText) this.findViewById(AppResourceIds.Ids.edittext_content);
        ViewObservable.clicks(inputEditText).subscribe(this::hideEmojiPanel, Throwable::printStackTrace);
        // When input is disabled, the whole input frame is hidden, leaving the history read-only.
        if (inputEnabled) {
            this.findViewById(AppResourceIds.Ids.frame_input).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(AppResourceIds.Ids.frame_input).setVisibility(View.GONE);
        }

        // 初始化聊天适配器
        chatAdapter = new ChatMessageAdapter(this, messages);
        messageList.setAdapter(chatAdapter);
        // messages is still empty at this point, since loadMessages runs after initViews.
        if (chatAdapter.getItemCount() > 1) {
            messageList.scrollToPosition(chatAdapter.getItemCount() - 1);
        }

        // Touching the list closes the soft keyboard; returning false leaves the touch to the
        // RecyclerView's own scrolling.
        messageList.setOnTouchListener(this::onListTouch);

        messageList.addOnScrollListener(new ChatScrollListener(this));



        // 初始化表情面板内容
        initEmojiPanel();
        // initEmojiPanel has already created emojiPager, which the click handlers below rely on.
        frameOther = this.findViewById(AppResourceIds.Ids.frame_other);
        emojiButton = (ImageButton) this.findViewById(AppResourceIds.Ids.button_emjin);
        mediaButtonsFrame = this.findViewById(AppResourceIds.Ids.frame_media_buttons);
        addMediaButton = (ImageButton) this.findViewById(AppResourceIds.Ids.button_add_media);
        ViewObservable.clicks(this.findViewById(AppResourceIds.Ids.button_emjin)).subscribe(this::onEmojiToggle, Throwable::printStackTrace);
        ViewObservable.clicks(addMediaButton).subscribe(this::onMediaToggle, Throwable::printStackTrace);
        ViewObservable.clicks(this.findViewById(AppResourceIds.Ids.btn_add_photo)).subscribe(this::onPickImage, Throwable::printStackTrace);
        soundButton = (ImageButton) this.findViewById(AppResourceIds.Ids.button_sound);
        recordButton = (RecordButton) this.findViewById(AppResourceIds.Ids.btn_voice_record);
        ViewObservable.clicks(soundButton).subscribe(this::onVoiceToggle, Throwable::printStackTrace);
        // The record button hands back the file path and a length, which becomes the sound
        // element's duration.
        recordButton.setOnFinishedRecordListener(this::sendVoice);
    }

    /**
     * sendText rejects empty input with a toast, but the panels are closed either way.
     */
    final void onSendClick(OnClickEvent rxClickEvent) {
        String content = inputEditText.getText().toString();
        sendText(content);
        frameOther.setVisibility(View.GONE);
        emojiPager.setVisibility(View.GONE);

    }

    final void hideEmojiPanel(OnClickEvent rxClickEvent) {
        frameOther.setVisibility(View.GONE);
        emojiPager.setVisibility(View.GONE);
        emojiButton.setImageResource(AppResourceIds.MicDrawables.btn_emjin);
    }

    private boolean onListTouch(View v, MotionEvent event) {
        hideKeyboard();
        return false;
    }

    final void onEmojiToggle(OnClickEvent rxClickEvent) {
        // isShown is true only when the pager and all its ancestors are visible, so a hidden
        // frameOther also counts as closed.
        if (emojiPager.isShown()) {
            frameOther.setVisibility(View.GONE);
            emojiPager.setVisibility(View.GONE);
            emojiButton.setImageResource(AppResourceIds.MicDrawables.btn_emjin);
        } else {
            frameOther.setVisibility(View.VISIBLE);
            emojiPager.setVisibility(View.VISIBLE);
            mediaButtonsFrame.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            emojiButton.setImageResource(AppResourceIds.MicDrawables.btn_emjin_selected);
            soundButton.setImageResource(AppResourceIds.MicDrawables.btn_sound);
            addMediaButton.setImageResource(AppResourceIds.MicDrawables.btn_add_media);
            hideKeyboard();
        }
    }

    /**
     * Opening shows the photo buttons and turns this button into a keyboard icon; closing restores
     * the add icon.
     */
    private void onMediaToggle(OnClickEvent rxClickEvent) {
        if (mediaButtonsFrame.isShown()) {
            frameOther.setVisibility(View.GONE);
            mediaButtonsFrame.setVisibility(View.GONE);
            addMediaButton.setImageResource(AppResourceIds.MicDrawables.btn_add_media);
        } else {
            frameOther.setVisibility(View.VISIBLE);
            mediaButtonsFrame.setVisibility(View.VISIBLE);
            emojiPager.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            soundButton.setImageResource(AppResourceIds.MicDrawables.btn_sound);
            emojiButton.setImageResource(AppResourceIds.MicDrawables.btn_emjin);
            addMediaButton.setImageResource(AppResourceIds.MicDrawables.btn_keybroad);
            hideKeyboard();

        }
    }




    private void onPickImage(OnClickEvent rxClickEvent) {
        UserSession.selectPhoto(this, REQUEST_PICK_IMAGE);
    }

    /**
     * Switches between the text field and the record button; opening voice hides every panel and
     * resets the other two icons.
     */
    private void onVoiceToggle(OnClickEvent rxClickEvent) {
        if (recordButton.isShown()) {
            soundButton.setImageResource(AppResourceIds.MicDrawables.btn_sound);
            frameOther.setVisibility(View.GONE);
            inputEditText.setVisibility(View.VISIBLE);

            recordButton.setVisibility(View.GONE);
        } else {
            inputEditText.setVisibility(View.GONE);
            soundButton.setImageResource(AppResourceIds.MicDrawables.btn_keybroad);
            emojiButton.setImageResource(AppResourceIds.MicDrawables.btn_emjin);
            addMediaButton.setImageResource(AppResourceIds.MicDrawables.btn_add_media);
            frameOther.setVisibility(View.GONE);
            mediaButtonsFrame.setVisibility(View.GONE);
            emojiPager.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }

    private void sendVoice(String voicePath, int length) {
        sendMedia(voicePath, length, TIMElemType.Sound);
    }


    final void loadMessages() {
        if (conversation != null) {
            // The callback replaces the whole list with the result, so each call reloads the
            // latest pageSize messages rather than appending a page.
            conversation.getMessage(pageSize, null, new MessageListCallback(this));
        }
    }

    public void sendText(String text) {
        // Empty or null text shows a toast and sends nothing.
        if(TextUtils.isEmpty(text)){
            Toast.makeText(ChatActivity.this, AppResourceIds.Strings.please_input_text, Toast.LENGTH_SHORT).show();
            return;
        }else{
            // Each text message carries two elements: the text itself, and a custom element with
            // empty data whose description is the subclass's ChatBean as JSON.
            TIMMessage timMessage = new TIMMessage();
            TIMCustomElem timCustomElem = new TIMCustomElem();
            TIMTextElem timTextElem = new TIMTextElem();
            ChatBean chatBean = buildChatBean(text);

            timTextElem.setText(text);
            timCustomElem.setData(new byte[0]);
            timCustomElem.setDesc(chatBean.toJsonStr());
            timMessage.addElement(timTextElem);
            timMessage.addElement(timCustomElem);
            sendMessage(timMessage);
        }
    }

    private void sendMedia(String path, int length, TIMElemType mediaType){
        byte[] data = null;
        // An empty path, or an empty or missing file, is dropped silently; File.length is 0 for a
        // file that does not exist.
        if(path.length() == 0 ){
            return;
        }
        File file = new File(path);
        if(file.length() == 0){
            return;
        }
        // The whole file is read into memory before any element is built; a read failure prints
        // the trace and sends nothing.
        data = new byte[(int)file.length()];
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new FileInputStream(file));
            dis.readFully(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // An Image element carries only the path; Sound and File elements carry the bytes read
        // above, and when adding one returns nonzero, nothing is sent.
        TIMMessage timMessage = new TIMMessage();
        TIMImageElem image = new TIMImageElem();

        if(mediaType == TIMElemType.Image){
            image.setPath(path);
            timMessage.addElement(image);
        }else if(mediaType == TIMElemType.Sound){
            TIMSoundElem timSoundElem = new TIMSoundElem();
            timSoundElem.setData(data);
            timSoundElem.setDuration(length);
            if(timMessage.addElement(timSoundElem) != 0){
                return;
            }
        }else if(mediaType == TIMElemType.File){
            TIMFileElem timFileElem = new TIMFileElem();
            // The file name is the text after the last slash; for example, a/b/c.txt gives c.txt.
            timFileElem.setFileName(path.substring(path.lastIndexOf("/")+1));
            timFileElem.setData(data);
            Log.d("TAG", "file size:"+data.length);
            if(timMessage.addElement(timFileElem)!= 0){
                return;
            }
        }
        TIMCustomElem timCustomElem = new TIMCustomElem();
        timCustomElem.setData(new byte[0]);

        // Every media message uses the same default caption in its ChatBean, plus the local path.
        ChatBean chatBean = buildChatBean(getString(AppResourceIds.Strings.chat_image_default_text));
        chatBean.path = path;

        timCustomElem.setDesc(chatBean.toJsonStr());
        timMessage.addElement(timCustomElem);
        sendMessage(timMessage);
        frameOther.setVisibility(View.GONE);

    }


    public void sendMessage(TIMMessage message){
        // Both success and failure end in a reload of the message list through
        // MessageSendCallback.
        conversation.sendMessage(message, new MessageSendCallback(this));
    }




    @Override
    public long getOrderId() {
        return orderId;
    }

    @Override
    public void showError(String error) {

    }

    public void setPresenterCallbacks(OrderListPresenter presenterCallbacks) {
        this.presenterCallbacks = presenterCallbacks;
    }

    @Override
    public boolean isModal() {
        return false;
    }



    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // Logged through the app Logger, which BaseApplication sets to LogLevel.NONE.
        com.orhanobut.logger.Logger.t(ChatActivity.class.getSimpleName()).d("new messge listnener:"+list.size());
        for(TIMMessage timMessage : list){
            String sender = timMessage.getConversation().getPeer();
            // One reload covers the whole batch, hence the break; messages from other peers cause
            // no reload.
            if(friendInfo.uid.equals(sender)){
                loadMessages();
                break;
            }
        }

        return true;
    }


    private void hideKeyboard(){
        AccountHelper.INSTANCE.hideKeyboard(this);
    }


    /**
     * 初始化表情面板
     */
    private void initEmojiPanel(){
        // Each emoji row becomes one pager page, laid out as a 7-column grid.
        emojiGroups = EmojiManager.Companion.getOrCreateInstance().getEmojiRows();
        emojiPager = (ViewPager) findViewById(AppResourceIds.Ids.pager_emoji);
        emojiPages = new ArrayList<>();
        emojiAdapters = new ArrayList<>();
        for (int page = 0; page < emojiGroups.size(); page++){
            // Grids and adapters are added in the same order, so entry n of emojiAdapters backs
            // page n of the pager.
            GridView emojiPage = new GridView(getBaseContext());
            EmojiAdapter adapter = new EmojiAdapter(getBaseContext(), emojiGroups.get(page));
            emojiPage.setAdapter(adapter);
            emojiAdapters.add(adapter);
            emojiPage.setOnItemClickListener(this::onEmojiItemClick);
            emojiPage.setBackgroundColor(0);
            emojiPage.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            emojiPage.setCacheColorHint(0);
            emojiPage.setNumColumns(7);
            emojiPage.setHorizontalSpacing(1);
            emojiPage.setVerticalSpacing(1);
            emojiPage.setPadding(5, 0, 5, 0);
            emojiPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
            emojiPage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            emojiPage.setGravity(Gravity.CENTER);
            emojiPages.add(emojiPage);
        }
        EmojiPagerAdapter vpAdapter = new EmojiPagerAdapter(emojiPages);
        emojiPager.setAdapter(vpAdapter);
        emojiPager.setCurrentItem(0);
        emojiPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                selectedEmojiPage = position;
            }
        });
    }

    final void onEmojiItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // All grids share this handler, so the click position is looked up in the adapter of the
        // current page.
        String emojiName = (String) emojiAdapters.get(selectedEmojiPage).getItem(position);
        // The delete key removes one character before the cursor, or a whole bracketed token when
        // the cursor sits right after a closing bracket.
        if(emojiName.equals("EMOJI_DELETE_NAME")){
            if (!TextUtils.isEmpty(inputEditText.getText())){
                int selectionStart = inputEditText.getSelectionStart();// 获取光标的位置
                String body = inputEditText.getText().toString();
                if (selectionStart > 0){
                    String charBeforeCursor = body.substring(selectionStart - 1, selectionStart);
                    // 如果是表情的尾部，就整体删除
                    if("]".equals(charBeforeCursor)){
                        // Example: in "ab[xy]" with the cursor at 6, the character before it is
                        // "]", the last "[" at or before index 5 is at 2, and 2 to 6 is deleted,
                        // leaving "ab".
                        int tokenStart = body.lastIndexOf("[", selectionStart - 1);  //获取最后一个表情的位置
                        if (tokenStart >= 0) {
                            inputEditText.getText().delete(tokenStart, selectionStart);
                        } else {
                            inputEditText.getText().delete(selectionStart - 1, selectionStart);
                        }
                    }else{
                        inputEditText.getText().delete(selectionStart - 1, selectionStart);
                    }

                }
            }
        }else {
            SpannableString emojiSpan = EmojiManager.Companion.getOrCreateInstance().getEmojiSpan(
                    getBaseContext(),
                    emojiName);
            // Names that yield no span are ignored.
            if (emojiSpan != null){
                inputEditText.append(emojiSpan);
            }
        }
    }

    /** Tells the subclass the chat is ready to load its order (one true, then done). */
    static final class ChatStateOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final ChatActivity activity;

        ChatStateOnSubscribe(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Emits true only while someone is subscribed and the activity is not finishing; it
            // completes in every case.
            if (!subscriber.isUnsubscribed() && !activity.isFinishing()) {
                subscriber.onNext(true);
            }
            subscriber.onCompleted();
        }
    }

    /**
     * Follows whether the newest message is in sight (new ones then scroll into view); at the top
     * of the list it asks for the next PAGE_SIZE older messages, while a full page came last time.
     */
    static final class ChatScrollListener extends RecyclerView.OnScrollListener {
        private final ChatActivity activity;

        ChatScrollListener(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Acts only once scrolling settles.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Example: with 30 items, stopping with position 29 visible gives autoScroll true;
            // stopping at 25 gives false, so new messages will not pull the list down.
            activity.autoScroll = layoutManager.findLastVisibleItemPosition() >= activity.chatAdapter.getItemCount() - 1;
            // Requires the first item to be fully visible, no load in flight, and at least
            // pageSize messages held; fewer means the last fetch came back short, and no further
            // paging is tried.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && !activity.pendingLoad
                    && activity.messages.size() >= activity.pageSize) {
                activity.pendingLoad = true;
                activity.scrollToBottom = false;
                // Example: after 20 messages, pageSize becomes 40, and the next fetch asks for the
                // newest 40.
                activity.pageSize += PAGE_SIZE;
                activity.loadMessages();
            }
        }
    }

    /**
     * The conversation's last pageSize messages (newest first) become the list, oldest first;
     * they count as read. The list then shows the newest message, or,
     * after an older page, the message that was at the top.
     */
    static final class MessageListCallback implements TIMValueCallBack<List<TIMMessage>> {
        private final ChatActivity activity;

        MessageListCallback(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onError(int code, String desc) {
            // Clears the flag so a later scroll to the top can try again; the list is left as it
            // was.
            activity.pendingLoad = false;
        }

        @Override
        public void onSuccess(List<TIMMessage> list) {
            // before is the old count, used below to keep the reading position after an older page
            // arrives.
            int before = activity.messages.size();
            activity.messages.clear();
            for (int i = list.size() - 1; i >= 0; i--) {
                TIMMessage message = list.get(i);
                ChatEntity entity = new ChatEntity();
                entity.senderName = message.getSender();
                entity.time = message.timestamp();
                entity.status = message.status();
                entity.type = activity.conversation.getType();
                entity.bSelf = message.isSelf();
                // A custom element goes to customElem and any other to elem; when a message has
                // several of one kind, the last one wins.
                for (int e = 0; e < message.getElementCount(); e++) {
                    TIMElem elem = message.getElement(e);
                    if (elem.getType() == TIMElemType.Custom) {
                        entity.customElem = elem;
                    } else {
                        entity.elem = elem;
                    }
                }
                // The sender's avatar comes from the ChatBean JSON in the custom element; headimg
                // stays null when that yields no bean.
                ChatBean bean = ChatMessageAdapter.chatBean(entity.customElem);
                entity.headimg = bean != null ? bean.fromHeadimg : null;
                activity.messages.add(entity);
            }
            // Guarded because an empty result has no message to mark.
            if (!list.isEmpty()) {
                activity.conversation.setReadMessage(list.get(0));
            }
            activity.chatAdapter.notifyDataSetChanged();
            if (activity.scrollToBottom || activity.autoScroll) {
                if (activity.chatAdapter.getItemCount() > 0) {
                    activity.messageList.scrollToPosition(activity.chatAdapter.getItemCount() - 1);
                }
            } else {
                // Example: 20 messages before and 40 after gives position 20, the old top item,
                // now below the 20 older ones.
                activity.messageList.scrollToPosition(Math.max(activity.messages.size() - before, 0));
            }
            // Reset here, so only the load that follows a top scroll can keep the reading
            // position.
            activity.scrollToBottom = true;
            activity.pendingLoad = false;
        }
    }

    /**
     * A message has gone (or failed): the list shows its state. A text that went is cleared from
     * the input and handed to onTextSent.
     */
    static final class MessageSendCallback implements TIMValueCallBack<TIMMessage> {
        private final ChatActivity activity;

        MessageSendCallback(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onError(int code, String desc) {
            // The SDK's error text is shown as is.
            Toast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
            activity.loadMessages();
        }

        @Override
        public void onSuccess(TIMMessage message) {
            for (int i = 0; i < message.getElementCount(); i++) {
                // The input is cleared only when a text element is found, so a media send keeps
                // any typed draft.
                if (message.getElement(i) instanceof TIMTextElem) {
                    activity.inputEditText.setText("");
                    activity.onTextSent(((TIMTextElem) message.getElement(i)).getText());
                }
            }
            // Forces the reload to land on the newest message, the one just sent.
            activity.scrollToBottom = true;
            activity.loadMessages();
        }
    }
}
