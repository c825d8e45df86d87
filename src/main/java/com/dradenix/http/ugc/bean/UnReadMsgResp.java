/*
 * Response extending MJBaseRespRc with a list of unread entries and unread counts for each kind as
 * ints, each 0 when unset. The last declaration holds two fields:
 * unread_topicmessage_praise_count, which its trailing comment describes, and
 * unread_message_total.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class UnReadMsgResp extends MJBaseRespRc {
	public List<UnReadMsg> list;
	public int unread_feedstream_count;//动态消息数量
	public int unread_topic_speech_at_count;//个人动态@me信息数量
	public int unread_topic_release_post_count;//个人动态发帖子信息数量
	public int unread_topic_praise_message_count;//话题点赞消息数量
	public int unread_topicmessage_count;//评论消息数量
	public int unread_topic_conmment_reply_message_count;//评论回复消息数量
	public int unread_topic_conmment_message_count;//帖子评论消息数量
	public int unread_topic_del_post_count;//帖子被删除消息数量
	public int unread_topic_del_count;//帖子评论删除消息数量
	// unread_message_total: 未读消息总数,包含所有未读消息
	public int unread_topicmessage_praise_count, unread_message_total;//话题贴点赞消息数量
}
