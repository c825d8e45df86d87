/*
 * Raw-typed CommentImpl whose methods return an empty nick, a null comment and a null reply list.
 */
package com.dradenix.http.fdsapi;

import java.util.List;

public class ReplyCommentImpl implements CommentImpl{


    @Override
    public String getNick() {
        return "";
    }

    @Override
    public String getComment() {
        return null;
    }

    @Override
    public List getReplyCommentList() {
        return null;
    }
}
