/*
 * A response with one page of app comments: data holds the entries and total holds the count
 * across all pages.
 */
package com.dradenix.http.appmoji001.data;

import com.dradenix.requestcore.entity.MJBaseRespResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of comments on an app, with the total count (-1: unknown).
 */
public class CommentResult extends MJBaseRespResult implements Serializable {
    /**
     * The page's entries, in the order the response lists them.
     */
    public ArrayList<CommentInfo> data;
    /**
     * The default lets a caller tell a missing total apart from a real count of zero.
     */
    public int total = -1;

    public static class CommentInfo implements Serializable {
        public String nickname;
        public String faceurl;
        public String content;
        public String time;
        /**
         * Stars arrive as a string and must be parsed before any arithmetic.
         */
        public String stars;
        public String token;

        public String getNickname() {
            return nickname;
        }

        public String getFaceurl() {
            return faceurl;
        }

        /**
         * The only setter, so the face url can be replaced after parsing.
         */
        public void setFaceurl(String faceurl) {
            this.faceurl = faceurl;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }

        public String getStars() {
            return stars;
        }

        public String getToken() {
            return token;
        }
    }
}
