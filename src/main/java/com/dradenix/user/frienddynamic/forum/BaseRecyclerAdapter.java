/*
 * Feeds a RecyclerView with friend posts, an optional header of recommended users and a trailing
 * footer, and keeps follow and praise state in step with events from other screens. The fragment
 * passes each loaded page to updateData, which fills dynamicList and userList. getItemViewType
 * maps each position to a layout, and onCreateViewHolder and onBindViewHolder build and fill the
 * rows. The constructor registers with EventBus, so unregister must be called when the screen goes
 * away; eventDoLike then changes beans in place and redraws. The header holder is kept in
 * headHolder so that user-list changes can rebind it directly, and refreshUsers fetches a new set
 * of recommended users through its own page counter.
 */
package com.dradenix.user.frienddynamic.forum;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.ugc.DynamicListResquest;
import com.dradenix.http.ugc.bean.DynamicBean;
import com.dradenix.http.ugc.bean.DynamicListResp;
import com.dradenix.http.ugc.bean.UserBean;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.user.R;
import com.dradenix.user.frienddynamic.forum.holderView.BaseViewHolder;
import com.dradenix.user.frienddynamic.forum.holderView.DynamicAction;
import com.dradenix.user.frienddynamic.forum.holderView.DynamicHolder;
import com.dradenix.user.frienddynamic.forum.holderView.DynamicPic2Holder;
import com.dradenix.user.frienddynamic.forum.holderView.DynamicPic3Holder;
import com.dradenix.user.frienddynamic.forum.holderView.FooterHolder;
import com.dradenix.user.frienddynamic.forum.holderView.HeadViewHolder;
import com.dradenix.user.frienddynamic.forum.holderView.RecommendUserHolder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Adapter positions match dynamicList indices one to one, with one extra position after the end
 * for the footer or, on an empty list, for the placeholder.
 */
public class BaseRecyclerAdapter extends RecyclerView.Adapter {
    private ArrayList<DynamicBean> dynamicList = new ArrayList<>();
    private ArrayList<UserBean> userList = new ArrayList<>();
    /**
     * Page number of the last response accepted by updateData, used to drop a repeated delivery of
     * the same page.
     */
    private int lastLoadType = 0;
    private Context context;
    /**
     * Page counter for recommended-user requests only; it is separate from the fragment's feed
     * page.
     */
    private int page = 1;
    /**
     * Set when the header row is created, so follow changes can rebind the user list without a
     * full rebind.
     */
    private HeadViewHolder headHolder;
    /**
     * One of the FooterHolder states, as set by the fragment and read when the footer is bound.
     */
    private int footerState;
    private ForumDynamicFragment fragment;
    /**
     * Friend count from the latest response, shown by the header.
     */
    private int friendCount;

    /**
     * View types: 98 footer, 0 placeholder while the list is empty,
     * 11 / 12 / 13 posts with one (or no), two or more pictures, other types as the bean's own type.
     */
    @Override
    public int getItemViewType(int position) {
        // With 5 posts, positions 0 to 4 are posts and position 5 is the footer.
        if (position == dynamicList.size()
                && dynamicList.size() != 0)
            return 98;
        else if (position == 0 && dynamicList.size() == 0) {
            return 0;
        }
        DynamicBean dynamicBean = dynamicList.get(position);
        int type = dynamicBean.type;
        // Types 1 and 3 pick a layout by picture count: 0 or 1 image gives 11, 2 images give 12,
        // and 3 or more give 13.
        if (type == 1 || type == 3) {
            if (dynamicBean.getImageList() == null || dynamicBean.getImageList().size() == 0 || dynamicBean.getImageList().size() == 1) {
                return 11;
            } else if (dynamicBean.getImageList().size() == 2) {
                return 12;
            } else {
                return 13;
            }
        }
        // Other types, such as 2 for a recommended user or 99 for the header placeholder, are used
        // directly as view types.
        return type;
    }

    public BaseRecyclerAdapter(Context context, ForumDynamicFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        // Stays registered until unregister is called, so eventDoLike receives DynamicAction posts
        // from anywhere in the app.
        EventBus.getDefault().register(this);
    }

    private void refreshUsers() {
        // Asks for 20 per page with the third argument true, whereas the fragment's feed requests
        // pass false.
        DynamicListResquest request = new DynamicListResquest(page, 20, true);
        request.execute(new MJHttpCallback<DynamicListResp>() {
            @Override
            protected void onFailed(MJException e) {
            }

            @Override
            public void onSuccess(DynamicListResp result) {
                if (result != null && result.OK()) {
                    // A response is accepted only with exactly three users. Any other count resets
                    // the counter, so the next call starts again from page 1. Failures are ignored
                    // and leave the current users shown.
                    if (result.userBeanList != null && result.userBeanList.size() == 3) {
                        userList.clear();
                        userList.addAll(result.userBeanList);
                        page++;
                        if (headHolder != null) {
                            headHolder.bindUserList(userList);
                        }
                    } else {
                        page = 1;
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the list is non-empty and every user is followed, so an empty list
     * never triggers a refresh.
     */
    private boolean allUsersFollowing() {
        boolean has = false;
        for (UserBean user : userList) {
            if (!user.is_following) return false;
            else has = true;
        }
        return has;
    }

    /**
     * The page argument is the fragment's feed page for this response, not this.page.
     */
    public void updateData(DynamicListResp dynamicListResp, int page) {
        if (dynamicListResp != null) {
            friendCount = dynamicListResp.fcount;
            // A second delivery of the same page is skipped so it is not appended twice; for
            // example, with lastLoadType 3, page 3 is ignored, while page 1 always reloads.
            if (lastLoadType != page || page == 1) {
                if (page == 1) {
                    // Page 1 means a refresh, so it replaces everything, including any old header
                    // placeholder.
                    dynamicList.clear();
                }
                // An empty list means this is the first content. The header placeholder goes in at
                // index 0 only when users came back, which shifts every post down by one position.
                if (dynamicList.size() == 0) {
                    if (dynamicListResp.dynamicBeanList != null) dynamicList.addAll(dynamicListResp.dynamicBeanList);
                    if (dynamicListResp.userBeanList != null && dynamicListResp.userBeanList.size() != 0) {
                        userList.clear();
                        userList.addAll(dynamicListResp.userBeanList);
                        // placeholder item for the recommended users header
                        DynamicBean headViewDynamic = new DynamicBean();
                        headViewDynamic.type = 99;
                        dynamicList.add(0, headViewDynamic);
                    }
                } else {
                    if (dynamicListResp.dynamicBeanList != null) dynamicList.addAll(dynamicListResp.dynamicBeanList);
                }
                // Later pages that carry users replace the recommended set as well.
                if (dynamicListResp.userBeanList != null && dynamicListResp.userBeanList.size() > 0) {
                    userList.clear();
                    userList.addAll(dynamicListResp.userBeanList);
                }
                lastLoadType = page;
                // After a first page, refreshUsers starts again from its page 1.
                if (lastLoadType == 0 || lastLoadType == 1) this.page = 1;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs on the main thread, so the beans and the adapter notifications are touched from the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventDoLike(DynamicAction action) {
        if (action == null) return;
        switch (action.actionType) {
            // Action 1 is a follow: it marks every post by that user and the matching header user
            // as followed.
            case 1:
                for (DynamicBean dynamicBean : findDynamicsBySnsId(action.targetId)) {
                    if (dynamicBean != null) dynamicBean.is_following = true;
                }
                UserBean userBean = findUserBySnsId(action.targetId);
                if (userBean != null) userBean.is_following = true;
                if (headHolder != null) {
                    headHolder.bindUserList(userList);
                }
                notifyDataSetChanged();
                // Once every recommended user is followed, a new set is fetched 2 seconds later.
                if (allUsersFollowing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshUsers();
                        }
                    }, 2000);
                }
                break;
            // Action 3 praises a post found by dynamicId, and action 2 praises a topic found by
            // id. Each raises praiseNum by one and sets its own praised flag.
            case 3:
                DynamicBean post = findByDynamicId(action.targetId);
                if (post != null) {
                    addPraise(post);
                    post.isPraise = true;
                }
                notifyDataSetChanged();
                break;
            case 2:

                DynamicBean topic = findById(action.targetId);
                if (topic != null) {
                    addPraise(topic);
                    topic.hasPraised = true;
                }
                notifyDataSetChanged();
                break;
            // Action 4 comes from the fragment's scroll listener when the list returns to the top.
            case 4:
                refreshUsers();
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The extra position is the footer, or the placeholder when there are no entries.
        return dynamicList.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows are bound by holder class. Holders of any other class, such as the BaseViewHolder
        // placeholder, get no data.
        if (holder instanceof DynamicHolder) {
            ((DynamicHolder) holder).bindDynamic(dynamicList.get(position));
        } else if (holder instanceof RecommendUserHolder) {
            ((RecommendUserHolder) holder).bindData(dynamicList.get(position));
        } else if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).bindUserListAt(userList, friendCount);
        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).showState(footerState);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        switch (type) {
            case 11:
                return new DynamicHolder(LayoutInflater.from(context).inflate(R.layout.item_friend_dynamics_one_pic, viewGroup, false), fragment);
            case 12:
                return new DynamicPic2Holder(LayoutInflater.from(context).inflate(R.layout.item_friend_dynamics_two_pic, viewGroup, false), fragment);
            case 13:
                return new DynamicPic3Holder(LayoutInflater.from(context).inflate(R.layout.item_friend_dynamics_more_pic, viewGroup, false), fragment);
            case 2:
                return new RecommendUserHolder(LayoutInflater.from(context).inflate(R.layout.item_recomend_user_friend_dynamic, viewGroup, false), fragment);
            case 99:
                // The reference is kept for later header rebinds from follow events and user
                // refreshes.
                headHolder = new HeadViewHolder(LayoutInflater.from(context).inflate(R.layout.header_friend_dynamic_forum_header, viewGroup, false), fragment);
                return headHolder;
            case 98:
                return new FooterHolder(LayoutInflater.from(context).inflate(R.layout.liveview_loading_view, viewGroup, false));
            default:
                // Type 0, the empty placeholder, and any type not listed get a bare ImageView.
                return new BaseViewHolder(new ImageView(context));
        }
    }

    /**
     * snsId must be non-null because equals is called on it. Returns every matching post, or an
     * empty list, never null.
     */
    public ArrayList<DynamicBean> findDynamicsBySnsId(String snsId) {
        ArrayList<DynamicBean> dynamicBeans = new ArrayList<>();
        for (DynamicBean dynamicBean : dynamicList) {
            if (dynamicBean != null && snsId.equals(dynamicBean.getSnsId())) {
                dynamicBeans.add(dynamicBean);
            }
        }
        return dynamicBeans;
    }

    /**
     * Returns the first post whose dynamicId matches, or null; the argument must be non-null.
     */
    public DynamicBean findByDynamicId(String dynamicId) {
        for (DynamicBean dynamicBean : dynamicList) {
            if (dynamicBean != null && dynamicId.equals(dynamicBean.dynamicId)) {
                return dynamicBean;
            }
        }
        return null;
    }

    /**
     * Matches on the id field, which merged topics carry, rather than on dynamicId.
     */
    public DynamicBean findById(String id) {
        for (DynamicBean dynamicBean : dynamicList) {
            if (dynamicBean != null && id.equals(dynamicBean.id)) {
                return dynamicBean;
            }
        }
        return null;
    }

    /**
     * Counts every entry, including the header placeholder; for example, 30 entries give "30" and
     * 51 give "50+".
     */
    public String getDynamicCountText() {
        int count = dynamicList.size();
        if (count <= 50) {
            return count + "";
        } else {
            return "50+";
        }
    }

    /**
     * Returns the last matching user, or null when none matches.
     */
    public UserBean findUserBySnsId(String snsId) {
        UserBean targetUser = null;
        for (UserBean userBean : userList) {
            if (userBean != null && snsId.equals(userBean.snsId)) {
                targetUser = userBean;
            }
        }
        return targetUser;
    }

    public void addPraise(DynamicBean dynamicBean) {
        // Either branch leaves praiseNum one higher: 0 becomes 1 and 4 becomes 5.
        if (dynamicBean.praiseNum == 0) {
            dynamicBean.praiseNum = 1;
        } else {
            dynamicBean.praiseNum++;
        }
    }

    /**
     * Counts a praise only when the post is not already praised, so repeated returns from the
     * detail screen do not raise the count twice. Comment text that is not numeric makes
     * Integer.parseInt throw NumberFormatException.
     */
    public void updatePraiseAndComment(String dynamicId, String commentNum) {
        if (TextUtils.isEmpty(dynamicId)) return;
        DynamicBean postBean = findByDynamicId(dynamicId);
        if (postBean != null) {
            if (!postBean.isPraise) {
                addPraise(postBean);
            }
            postBean.isPraise = true;
            if (!TextUtils.isEmpty(commentNum)) {
                postBean.commentNum = Integer.parseInt(commentNum);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Same as updatePraiseAndComment but for topics, which are looked up by id and use hasPraised.
     */
    public void markPraised(String dynamicId) {
        if (TextUtils.isEmpty(dynamicId)) return;
        DynamicBean topicBean = findById(dynamicId);
        if (topicBean != null) {
            if (!topicBean.hasPraised) {
                addPraise(topicBean);
            }
            topicBean.hasPraised = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the adapter; the new state shows the next time the footer is bound.
     */
    public void setFooterState(int state) {
        this.footerState = state;
    }

    /**
     * Must be called once the adapter is no longer used, to balance the registration in the
     * constructor.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Flips the followed flag on every post by the user and on the header user, then rebinds the
     * header and the list.
     */
    public void toggleFollow(String snsId) {
        if (TextUtils.isEmpty(snsId)) return;
        for (DynamicBean dynamicBean : findDynamicsBySnsId(snsId)) {
            if (dynamicBean != null) {
                if (dynamicBean.is_following) {
                    dynamicBean.is_following = false;
                } else {
                    dynamicBean.is_following = true;
                }
            }
        }
        UserBean userBean = findUserBySnsId(snsId);
        if (userBean != null) {
            if (userBean.is_following) {
                userBean.is_following = false;
            } else {
                userBean.is_following = true;
            }
        }
        if (headHolder != null) {
            headHolder.bindUserList(userList);
        }
        notifyDataSetChanged();
    }
}
