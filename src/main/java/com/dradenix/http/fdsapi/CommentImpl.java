/*
 * Read access to a comment's nickname, text and typed list of replies.
 */
package com.dradenix.http.fdsapi;

import java.util.List;

public interface CommentImpl<T extends ReplyCommentImpl> {

    String getNick();

    String getComment();


    List<T> getReplyCommentList();

}
