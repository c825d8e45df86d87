/*
 * Lists user search results, with a paging footer row after a non-empty list. Each user row shows
 * the nickname with the keyword tinted, an avatar with certificate type, a title or signature, a
 * praise count and a follow button. The footer's state integer comes from addUsers or
 * setFooterState and is passed straight to FooterView.updateStatus. Clicks on the row and on the
 * follow button go through one shared listener, which reads the data stored in view tags during
 * bind and forwards it to OnUserHandlerListener.
 */
package com.dradenix.newliveview.search.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.FooterView;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.snsforum.entity.User;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.newliveview.base.view.AttentionButton;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchFriendAdapter extends AbsRecyclerAdapter
{
    /**
     * onAttentionClicked receives the row's User and its button; onHomepageClicked receives the
     * user's sns_id and nickname.
     */
    public interface OnUserHandlerListener {
        void onAttentionClicked(User user, AttentionButton attentionButton);
        void onHomepageClicked(long userId, String nick);

    }

    private List<User> users = new ArrayList<>();

    /**
     * Starts at 1; addUsers sets it to 1 when more pages exist and to 4 otherwise.
     */
    private int footerState = 1;
    private String keyword;

    public OnUserHandlerListener userHandlerListener;

    public void setUserHandlerListener(OnUserHandlerListener userHandlerListener) {
        this.userHandlerListener = userHandlerListener;
    }

    /**
     * Dispatches on view id. The root view carries the user id as its default tag and the nickname
     * under id_tag, while the follow button carries the whole User under id_tag_2. Clicks are
     * ignored while no handler is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.attention_btn) {
                if (userHandlerListener != null) {
                    User userItem = (User) v.getTag(R.id.id_tag_2);
                    userHandlerListener.onAttentionClicked(userItem, (AttentionButton) v);
                }

            } else if (i == R.id.v_root){
                if (userHandlerListener != null) {
                    // Unboxes the Long stored by bind from sns_id.
                    long userId = (long) v.getTag();
                    String nick = (String)v.getTag(R.id.id_tag);
                    userHandlerListener.onHomepageClicked(userId,nick);
                }

            }

        }
    };

    class UserViewHolder extends RecyclerView.ViewHolder {

        private CertificateRoundImageView faceView;
        private TextView nameView;
        private TextView officeView;
        private TextView infoView;
        private View rootView;
        private AttentionButton attentionButton;


        public UserViewHolder(View itemView) {
            super(itemView);
            faceView = itemView.findViewById(R.id.riv_item_face);
            attentionButton = (AttentionButton) itemView.findViewById(R.id.attention_btn);
            nameView = itemView.findViewById(R.id.tv_name);
            officeView = itemView.findViewById(R.id.tv_office);
            infoView = itemView.findViewById(R.id.tv_info);
            rootView = itemView.findViewById(R.id.v_root);
            rootView.setOnClickListener(clickListener);
            attentionButton.setOnClickListener(clickListener);
        }

        /**
         * The name is set before highlighting because highlightKeyword rebuilds its spans from the
         * view's current text.
         */
        public void bind(User item) {
            nameView.setText(item.nick);
            highlightKeyword(nameView, keyword);
            long userId = item.sns_id;
            rootView.setTag(userId);
            rootView.setTag(R.id.id_tag,item.nick);
            attentionButton.setTag(R.id.id_tag_2, item);


            ImageUtils.loadImage(context ,item.face_url,faceView ,R.drawable.default_user_face_male);
            faceView.setCertificateType(item.offical_type);

            // The official title is preferred, and the signature is shown when the title is empty.
            String office = TextUtils.isEmpty(item.officla_title) ? item.sign : item.officla_title;
            officeView.setText(office);

            // The praise count is followed by a string-resource suffix.
            infoView.setText(item.praise_num + DeviceTool.getString(R.string.praise_num));

            attentionButton.setFollowState(item.is_followed, item.is_fans);

            // The follow button is hidden on the current user's own row and shown on every other
            // row, so a recycled holder gets the right state.
            if (AccountProvider.getInstance().isLoggedIn() && AccountProvider.getInstance().getAccountKey().equals(""+item.sns_id)) {
                attentionButton.setVisibility(View.INVISIBLE);
            } else {
                attentionButton.setVisibility(View.VISIBLE);
            }
        }

    }



    public SearchFriendAdapter(Context pContext) {
        super(pContext);
    }

    /**
     * Same regex-based tinting as in the city adapter: backslashes are escaped, and a pattern that
     * fails leaves the text with the spans added so far.
     */
    private void highlightKeyword(TextView textView, String keyWord) {
        keyWord = keyWord.replaceAll("\\\\", "\\\\\\\\");
        Spannable spannable = new SpannableString(textView.getText());
        try {
            Pattern pattern = Pattern.compile(keyWord);
            Matcher matcher = pattern.matcher(spannable);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                ForegroundColorSpan span = new ForegroundColorSpan(DeviceTool.getColor(R.color.c_4294ea));
                spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }catch (Exception ex) {
        }
        textView.setText(spannable);
    }

    @Override
    public int getItemCount() {

        // One extra row for the footer, but only when there are users: 3 users give 4 rows, and 0
        // users give 0 rows with no footer.
        return users.size() == 0? 0 : users.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // The footer sits at position users.size(), after the last user, and uses view type 1;
        // user rows use 0.
        return position == users.size() ? 1 : 0;

    }

    /**
     * A null list leaves the users unchanged, but the keyword and footer state are still updated
     * and the list refreshes.
     */
    public void addUsers(List<User> items, boolean isHasMore, String keyword) {
        this.keyword = keyword;
        if (items != null) {
            users.addAll(items);
        }
        footerState = isHasMore? 1 : 4;
        notifyDataSetChanged();
    }

    public void clearUsers() {
        users.clear();
        notifyDataSetChanged();
    }

    /**
     * Refreshes only the footer row, and skips this when there are fewer than two rows, because
     * then no users and no footer exist.
     */
    public void setFooterState(int state) {
        footerState = state;
        if (getItemCount() > 1) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            viewHolder.footerView.updateStatus(footerState);
        } else {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            userViewHolder.bind(users.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            // Inflated without a parent, so the layout's root parameters are not applied.
            View inflate = inflater.inflate(R.layout.item_piclist_footer, null);
            holder = new FooterViewHolder(inflate);
        } else {
            View inflate = inflater.inflate(R.layout.rv_item_search_user, parent, false);
            holder = new UserViewHolder(inflate);
        }
        return holder;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        private final FooterView footerView;
        public FooterViewHolder(View itemView) {
            super(itemView);
            // The footer starts in state 1 until its first bind.
            footerView = itemView.findViewById(R.id.v_footer);
            footerView.setTextColor(R.color.c_999999);
            footerView.setTextSize(14);
            footerView.updateStatus(1);
        }
    }
}
