/*
 * Gathers int constants that alias resource ids, grouped in nested classes by kind (view ids,
 * layouts, strings, drawables, menus), so the older screens can reach them through one class. Each
 * field only holds the id it points at, so a lookup through this class and a direct one give the
 * same int. Renaming or removing a resource breaks the matching field here, and every screen that
 * reads that field must then change with it.
 */
package com.zenvavex.base;

import com.pritevik.student.online.R;

/**
 * The old screens' names for the app's resources, each pointing at the R entry it stands for.
 */
public final class AppResourceIds {

    /**
     * Private because the class only holds constants; nothing here creates an instance.
     */
    private AppResourceIds() {
    }

    /**
     * View ids for findViewById; each field's name equals the name of the id it points at.
     */
    public static final class Ids {
        public static final int toolbar = R.id.toolbar;
        public static final int listview_chat = R.id.listview_chat;
        public static final int button_send = R.id.button_send;
        public static final int edittext_content = R.id.edittext_content;
        public static final int frame_input = R.id.frame_input;
        public static final int frame_other = R.id.frame_other;
        public static final int button_emjin = R.id.button_emjin;
        public static final int frame_media_buttons = R.id.frame_media_buttons;
        public static final int button_add_media = R.id.button_add_media;
        public static final int btn_add_photo = R.id.btn_add_photo;
        public static final int button_sound = R.id.button_sound;
        public static final int btn_voice_record = R.id.btn_voice_record;
        public static final int pager_emoji = R.id.pager_emoji;
        public static final int multi_state_view = R.id.multi_state_view;
        public static final int frame_refresh = R.id.frame_refresh;
        public static final int msgListView = R.id.msgListView;
        public static final int recyclerview_comments = R.id.recyclerview_comments;
        public static final int src_pic = R.id.src_pic;
        public static final int done_menu = R.id.done_menu;
    }

    /**
     * Layout ids. activity_chat is the one name that differs from its target: it points at
     * activity_order_chat, so a screen inflating activity_chat gets the order chat layout.
     */
    public static final class Layouts {
        public static final int activity_chat = R.layout.activity_order_chat;
        public static final int msg_list = R.layout.msg_list;
        public static final int clip_pic_layout = R.layout.clip_pic_layout;
        public static final int fragment_consultant_comment_list = R.layout.fragment_consultant_comment_list;
    }

    /**
     * String ids; each field's name equals its string resource's name exactly as spelled there.
     */
    public static final class Strings {
        public static final int please_wait = R.string.please_wait;
        public static final int update_app_message_text = R.string.update_app_message_text;
        public static final int confrim_label = R.string.confrim_label;
        public static final int i_know_alert = R.string.i_know_alert;
        public static final int please_input_text = R.string.please_input_text;
        public static final int chat_image_default_text = R.string.chat_image_default_text;
        public static final int delete_msg_alert = R.string.delete_msg_alert;
        public static final int delete_label = R.string.delete_label;
        public static final int clip_photo_label = R.string.clip_photo_label;
    }

    /**
     * Drawable ids, each named after its drawable resource.
     */
    public static final class BackgroundDrawables {
        public static final int toolbar_back_icon = R.drawable.toolbar_back_icon;
        public static final int btn_add_media_selector = R.drawable.btn_add_media_selector;
        public static final int infor_middle_divider_background = R.drawable.infor_middle_divider_background;
    }

    /**
     * default_user_head_pic is the one entry here that points at a mipmap rather than a drawable;
     * the chat adapters load that same mipmap directly as their head placeholder.
     */
    public static final class MicDrawables {
        public static final int btn_add_media = R.drawable.btn_add_media;
        public static final int btn_emjin = R.drawable.btn_emjin;
        public static final int btn_emjin_selected = R.drawable.btn_emjin_selected;
        public static final int btn_keybroad = R.drawable.btn_keybroad;
        public static final int btn_sound = R.drawable.btn_sound;
        public static final int default_user_head_pic = R.mipmap.default_user_head_pic;
    }

    public static final class Menus {
        public static final int menu_clip_photo = R.menu.menu_clip_photo;
    }
}
