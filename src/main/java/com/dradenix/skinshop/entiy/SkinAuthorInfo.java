/*
 * Plain data holder for an author profile: an id, nickname, avatar URL, description and six
 * counters, each with a getter and a setter. Nothing is validated or derived. Setters store values
 * exactly as given, and getters return them unchanged.
 */
package com.dradenix.skinshop.entiy;

public class SkinAuthorInfo {
    private int authorId;
    /**
     * Text fields start as empty strings, so their getters return "" rather than null unless a
     * setter stores null.
     */
    private String nickname = "";
    private String avatarUrl = "";
    private String description = "";
    /**
     * The counters start at 0 and, like authorId, are plain ints with no range check, so negative
     * values are kept as set.
     */
    private int followCount = 0;
    private int fansCount = 0;
    private int likeCount = 0;
    private int postCount = 0;
    private int totalDownload = 0;
    private int resolutionCount = 0;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getTotalDownload() {
        return totalDownload;
    }

    public void setTotalDownload(int totalDownload) {
        this.totalDownload = totalDownload;
    }

    public int getResolutionCount() {
        return resolutionCount;
    }

    public void setResolutionCount(int resolutionCount) {
        this.resolutionCount = resolutionCount;
    }
}
