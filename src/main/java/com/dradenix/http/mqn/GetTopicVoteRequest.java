/*
 * Fetches vote data for a topic using only the caller's map entries; the reply is parsed as
 * TopicVote.
 */
package com.dradenix.http.mqn;

import com.dradenix.http.mqn.entity.TopicVote;

import java.util.HashMap;

public class GetTopicVoteRequest extends ForumBaseRequest<TopicVote> {
    public GetTopicVoteRequest(HashMap<String, String> paramsMap) {
        super("vote/json/get_topic_vote", paramsMap);
    }
}
