/*
 * A long-lived background service that keeps the IM message listener and a call-invite broadcast
 * subscription alive, and runs scheduled tasks on request. onStartCommand handles three actions:
 * run a TaskManager task by type, stop all tasks, or start the QAV SDK for a passed user. New IM
 * messages become heads-up chat notifications, but only after the sender's avatar finishes loading
 * through Glide, and only when none of the chat, home or order screens is in front. onDestroy
 * undoes what onCreate set up.
 */
package com.pritevik.student.thread;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pritevik.student.call.CallActivity;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.HomeActivity;
import com.pritevik.student.ui.StudentChatActivity;
import com.pritevik.student.ui.order.StudentServiceOrderDetailActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.TIMConversation;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.dialogs.AccountHelper;
import com.ralvarex.util.json.JsonParser;
import com.ralvarex.task.TaskManager;
import com.zenvavex.base.BaseApplication;
import com.zenvavex.base.bean.ChatBean;
import com.zenvavex.base.bean.ChatFriendInfor;
import com.zenvavex.base.bean.SessionEntity;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.CommonUtils;
import com.zenvavex.base.qavsdk.presenter.SessionPresenter;
import com.zenvavex.base.view.headsupnotification.HeadsUp;
import com.zenvavex.base.view.headsupnotification.HeadsUpManager;

import java.util.List;

import rx.Subscription;
import rx.android.content.ContentObservable;

public class AmigoService extends Service implements
		TIMMessageListener {

	public static final String ACTION_START_QAVSDK = "com.pritevik.app.start_qavsdk_action";
	public static final String ARG_USER = "arg_user";
	public static final String ACTION_RUN_TASK = "com.pritevik.app.run_task";
	public static final String ACTION_STOP_TASK = "com.pritevik.app.stop_task";
	
	/**
	 * Taken from the BaseApplication in onCreate and released in onDestroy; it stays null if there
	 * is no application context.
	 */
	private SessionPresenter qavPresenter;

	/**
	 * Handed to bound clients, which call getService() to reach this instance in the same process.
	 */
	private IBinder binder = new LocalBinder();

	/**
	 * Set by registerReceivers; onDestroy unsubscribes it so broadcasts stop reaching a destroyed
	 * service.
	 */
	private Subscription inviteSubscription;

	@Override
	public void onCreate() {
		super.onCreate();
		if (getApplicationContext() != null) {
			qavPresenter = ((BaseApplication) getApplicationContext())
					.getSessionPresenter();
		}

		// Registered at creation, so the invite listener runs no matter which start command, if
		// any, arrives.
		registerReceivers();
		
		//启动腾讯聊天消息监听器
		TIMManager.getInstance().addMessageListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (TextUtils.equals(ACTION_RUN_TASK, action)) {
				int type = intent.getIntExtra("type", -1);
				// The default -1 and any other non-positive type are ignored; HomePicsUpdateTask
				// sends its interval hours, 1, as the type.
				if (type > 0) {
					TaskManager.getInstance(this.getApplicationContext()).runTask(type);
				}
			} else if (TextUtils.equals(ACTION_STOP_TASK, action)) {
				TaskManager.getInstance(this.getApplicationContext()).stopAll();
			} else if (TextUtils.equals(action, ACTION_START_QAVSDK)) {
				User user = intent.getParcelableExtra(ARG_USER);
				if (user != null) {
					CommonUtils.startQavSdk(this, user);
				}
			}
		}

		// After the process is killed, START_STICKY restarts the service with a null intent, which
		// the null check above handles.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (inviteSubscription != null) {
			inviteSubscription.unsubscribe();
		}
		if (qavPresenter != null) {
			qavPresenter.release();
		}

		TIMManager.getInstance().removeMessageListener(this);
	}
	
	@Override
	public boolean onNewMessages(List<TIMMessage> msgs) {
		// No message is notified while one of these screens is in front.
		if(!UserSession.isTopActivity(this, StudentChatActivity.class.getName(), 
				HomeActivity.class.getName(), StudentServiceOrderDetailActivity.class.getName())) {
			for (int i = 0; i < msgs.size(); i ++) {
				TIMMessage msg = msgs.get(i);
				// Messages for which SessionPresenter.readSignal returns non-null are skipped;
				// only the others become notifications.
				if(msg != null && SessionPresenter.readSignal(msg) == null)handleNewMessage(msg);
			}
		}
		// Returning false lets other registered message listeners receive the same messages.
		return false;
	}

	private void registerReceivers() {
		// Only the invite action leads to an activity in startCallActivity; the other two actions
		// are received but start nothing.
		IntentFilter filter = new IntentFilter("com.example.base.ACTION_START_CONTEXT_COMPLETE");
		filter.addAction("com.example.base.ACTION_CLOSE_CONTEXT_COMPLETE");
		filter.addAction("com.example.base.ACTION_RECV_INVITE");
		inviteSubscription = ContentObservable
				.fromBroadcast(this, filter)
				.subscribe(intent -> startCallActivity(intent));
	}

	private void startCallActivity(Intent intent) {
		if (intent.getAction().equals("com.example.base.ACTION_START_CONTEXT_COMPLETE")) {
		} else if (TextUtils.equals(intent.getAction(),
				"com.example.base.ACTION_RECV_INVITE")) {
			// NEW_TASK is required to start an activity from a service. The invite's isVideo flag
			// is passed on and defaults to false.
			startActivity(new Intent(Intent.ACTION_MAIN).setClass(this,
					CallActivity.class)
					.putExtra("isVideo",
							intent.getBooleanExtra("isVideo", false))
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	public class LocalBinder extends Binder {
		public AmigoService getService() {
			return AmigoService.this;
		}
	}

	private void handleNewMessage(TIMMessage message) {
		TIMConversation conversation = message.getConversation();
		String peer = conversation.getPeer();
		SessionEntity item = new SessionEntity();
		item.message = message;
		item.name = peer;
		item.time = message.timestamp();
		item.count = conversation.getUnreadMessageNum();
		// Each element is visited in turn, so a later custom element overwrites an earlier one,
		// and the last non-custom element wins the same way.
		for (int i = 0; i < message.getElementCount(); ++i) {
			TIMElem elem = message.getElement(i);
			if (elem != null) {
				if(elem.getType() == TIMElemType.Custom) {
					item.customElem = elem;
				} else {
					item.elem = elem;
				}
			}
		}
		// A message without a custom element is dropped, because the sender name, avatar and text
		// all come from that element's JSON.
		if (!(item.customElem instanceof TIMCustomElem)) {
			return;
		}
		// The custom element's desc is the JSON parsed into ChatBean; if parsing fails, the error
		// is printed and no notification appears.
		JsonParser parser = new JsonParser<>(((TIMCustomElem)item.customElem).getDesc());
		try {
			ChatBean chatBean = (ChatBean)parser.parse("", ChatBean.class);
			// The notification is posted from the target's callbacks, so it appears only once the
			// avatar load has succeeded or failed.
			Glide.with(this).load(chatBean.fromHeadimg).asBitmap().into(new ChatAvatarTarget(this, chatBean, message));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final void showChatNotification(ChatBean chatBean, TIMMessage message, Bitmap bitmap){
		HeadsUpManager headsUpManager = HeadsUpManager.getInstant(getApplication());
    	
    	RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.im_notifaction_item);
    	contentView.setTextViewText(R.id.textview_name, chatBean.fromUname);
    	contentView.setTextViewText(R.id.textview_content, chatBean.content);
    	// timestamp() is in seconds and is multiplied by 1000 to match currentTimeMillis; for
    	// example, 1,700,000,000 becomes 1,700,000,000,000 ms.
    	contentView.setTextViewText(R.id.textview_time, AccountHelper.INSTANCE.formatTimeAgo(System.currentTimeMillis(), message.timestamp()*1000L));
    	contentView.setImageViewBitmap(R.id.imageview_head, bitmap);
    	
    	ChatFriendInfor chatFriendInfor = new ChatFriendInfor();
    	chatFriendInfor.headimg = chatBean.fromHeadimg;
    	chatFriendInfor.uid = message.getSender();
    	chatFriendInfor.uname = chatBean.fromUname;
    	
		// Request code and notification id are both the sender's hashCode + 3, so each sender gets
		// one notification slot, and FLAG_UPDATE_CURRENT refreshes its extras. The intent array
		// places HomeActivity beneath StudentChatActivity, so Back from the chat returns to home.
		PendingIntent pendingIntent = PendingIntent.getActivities(this, message.getSender().hashCode() + 3,
				new Intent[]{new Intent(this, HomeActivity.class),
				new Intent(this, StudentChatActivity.class).putExtra("to_user", chatFriendInfor)}, PendingIntent.FLAG_UPDATE_CURRENT);
		HeadsUp headsUp = new HeadsUp.Builder(this)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setContent(contentView)
				.setFullScreenIntent(pendingIntent, false)
				.buildHeadUp();
		headsUpManager.notify(message.getSender().hashCode() + 3, headsUp);
		
		UserSession.onNotificationPosted(this);
    }

	/** The sender's head image for a chat notification; without one the notification shows none. */
	static final class ChatAvatarTarget extends SimpleTarget<Bitmap> {
		private final AmigoService service;
		private final ChatBean chatBean;
		private final TIMMessage message;

		ChatAvatarTarget(AmigoService service, ChatBean chatBean, TIMMessage message) {
			this.service = service;
			this.chatBean = chatBean;
			this.message = message;
		}

		@Override
		public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
			service.showChatNotification(chatBean, message, bitmap);
		}

		@Override
		public void onLoadFailed(Exception e, Drawable errorDrawable) {
			service.showChatNotification(chatBean, message, null);
		}
	}

}
