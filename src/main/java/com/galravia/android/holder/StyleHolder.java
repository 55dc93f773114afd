/*
 * Plain container of public int fields, grouped by screen area and widget, with no behaviour of
 * its own. Every field starts at 0 until something assigns it, so whatever fills an instance
 * decides what each value means.
 */
package com.galravia.android.holder;

public class StyleHolder {
	
	/**
	 * These five general fields sit apart from the per-area groups below.
	 */
	public int style;
	public int style_text;
	public int style_text_2;
	public int style_icon;
	public int style_icon_2;
	
	// 整个APP背景
	public int window_background;
	
	public int main_header_background;
	public int main_header_divider;
	public int main_header_heading_color;
	
	public int navigation_background;
	public int navigation_selector;
	public int navigation_head_line;
	
	public int actionbar_navigation;
	public int actionbar_topic_all;
	public int actionbar_topic_reply;
	public int actionbar_topic_landlord;
	public int actionbar_user;
	public int actionbar_user_avatar_save;
	public int actionbar_user_tips;
	public int actionbar_post;
	public int actionbar_forum_post;
	public int actionbar_more;
	
	public int pull_list_color;
	public int pull_list_header;
	public int pull_list_footer;
	
	public int title;
	public int text;
	public int title_read;
	public int text_read;
	public int forum_tag_color;
	public int forum_tag_bg;
	public int tag_heading_bg;
	
	public int ab_solid;
	
	// 话题列表
	// =======
	// 分享的话题
	public int topic_list_header_item;
	public int topic_list_item;
	// 搜索中的话题
	public int search_subject;
	// 用户中的话题
	public int user_favorite_list_item;
	public int user_mark_list_item;
	public int user_message_list_item;
	public int user_message_self;
	public int user_message_target;
	public int user_reply_list_item;
	public int user_topic_list_item;
	// 活动界面
	public int activity_topic;
	// 搜索界面
	public int activity_search;
	// 用户设置界面
	public int activity_user_set;
	// 导航列表
	public int recommend_app_list_item;
	
	/**
	 * Prompt backgrounds come in two fields, a plain one and a dark one.
	 */
	public int prompt_background_dark;
	public int prompt_background;
	public int list_item_pressed;
	public int selector;
	
	// 分页
	public int page_prev;
	/**
	 * Paging keeps separate fields for the normal and the disabled previous and next controls.
	 */
	public int page_prev_disabled;
	public int page_next;
	public int page_next_disabled;
	
	public int divider;
	public int body_background;
}
