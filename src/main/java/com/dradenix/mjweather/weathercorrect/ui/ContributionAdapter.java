/*
 * Feeds a RecyclerView with a contribution ranking list. The list always has one extra row after
 * the data: a footer, or a single empty-state row when there is no data. getItemViewType picks one
 * of five numeric view types from the row position, the login state and each item's itemType.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills rank, nickname,
 * score and avatar. The logged-in user's own row is position 0 and has its own rank formatting and
 * a local profile fallback. truncateByWidth shortens nicknames using a
 * two-columns-per-wide-character width.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.http.wcr.WeatherCorrectRankResp;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.ProcessPrefer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class ContributionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context context;
  private LayoutInflater inflater;
  /**
   * The constructor replaces this with the caller's list, which may be null. Every reader guards
   * against null before using it.
   */
  private List<WeatherCorrectRankResp.RankInfo> rankInfos = new ArrayList<>();

  /**
   * Keeps the caller's list reference, so changes the caller makes to that list show up here after
   * a notify call.
   */
  public ContributionAdapter(final Context context, List<WeatherCorrectRankResp.RankInfo> rankInfos) {
    super();
    this.context = context;
    this.rankInfos = rankInfos;
    inflater = LayoutInflater.from(context);
  }

  /**
   * 最多显示返回的字符长度
   */
  public static String truncateByWidth(String str, int width) {
    String retStr = str;
    // Quick exit: a string whose char count is at most half the width cannot exceed the width even
    // if every char counts as 2. For example, with width 20, anything up to 10 chars is returned
    // unchanged. Null is also returned unchanged.
    if (null == retStr || retStr.length() <= width / 2) {
      return retStr;
    }
    StringBuffer buf = new StringBuffer();
    char[] chares = str.trim().toCharArray();
    int count = 0;
    // First pass measures the trimmed string: chars with code 161 or higher count as 2 columns and
    // the rest as 1. If the total fits, the original untrimmed string is returned.
    for (int i = 0; i < chares.length; i++) {
      if ((int) chares[i] >= 161) {
        count = count + 2;
      } else {
        count += 1;
      }
    }
    if (count <= width) {
      return retStr;
    }
    int len = 0;
    // Second pass copies chars until the next one would pass the width, then adds "...". Example
    // at width 20 with 12 wide chars: the total is 24, so 10 chars are kept (20 columns), the 11th
    // would reach 22 and stops the loop, giving 10 chars plus "...".
    for (int i = 0; i < chares.length; i++) {
      if ((int) chares[i] >= 161) {
        len = len + 2;
        if (len > width)
          break;
        else
          buf.append(chares[i]);
      } else {
        len += 1;
        if (len > width)
          break;
        else
          buf.append(chares[i]);
      }
    }
    buf.append("...");
    retStr = buf.toString();
    return retStr;
  }

  @Override
  public int getItemCount() {
    // With no data there is one row, the empty state. Otherwise the data rows are followed by one
    // trailing footer row, so 3 items give 4 rows.
    if (rankInfos == null || rankInfos.isEmpty()) {
      return 1;
    }
    return 1 + rankInfos.size();
  }

  // view types: 1 empty, 2 rank item, 3 own rank header, 4 and 5 footer
  @Override
  public int getItemViewType(int position) {
    int count = getItemCount();
    // The empty-state branch is reached only when the list is null or empty, because getItemCount
    // is then 1. Example with 3 items while logged in: count is 4, position 0 returns 3, positions
    // 1 and 2 return 2, and position 3 returns 4.
    if (rankInfos != null && !rankInfos.isEmpty() || count != 1) {
      // With exactly one item while logged in, that item is the user's own row at position 0. The
      // trailing row at position 1 then shows the empty-state layout instead of a footer.
      if (rankInfos.size() == 1 && position == 1 && AccountProvider.getInstance().isLoggedIn()) {
        return 1;
      }
      // A data item flagged with itemType 5 is drawn as a footer even though it sits inside the
      // data range.
      if (position < rankInfos.size() && rankInfos.get(position).itemType == 5) {
        return 5;
      }
      if (position == count - 1) {
        return 4;
      }
      if (position == 0 && AccountProvider.getInstance().isLoggedIn()) {
        return 3;
      }
      return 2;
    } else {
      return 1;
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    String face = "";
    String nickname = "";
    WeatherCorrectRankResp.RankInfo info = null;
    // The trailing row's position equals the list size, so info stays null there and only the
    // footer case runs.
    if (rankInfos != null && position < rankInfos.size()) {
      info = rankInfos.get(position);
    }
    int dataType = holder.getItemViewType();
    switch (dataType) {
      case 2: {
        ContributionHolder contributionHolder = (ContributionHolder) holder;
        TextView rankView = contributionHolder.rankView;
        if (null != info) {
          rankView.setText(String.valueOf(info.rank));
          if(!TextUtils.isEmpty(info.nick_name)){
            nickname = info.nick_name.trim();
          }
          contributionHolder.nicknameView.setText(truncateByWidth(nickname, 20));
          contributionHolder.scoreView.setText(String.valueOf(info.score));
          if (!TextUtils.isEmpty(info.head_portrait)) {
            RequestCreator creator = Picasso.with(context).load(info.head_portrait);
            creator.error(R.drawable.correct_head);
            creator.into(contributionHolder.faceView);
          } else {
            contributionHolder.faceView.setImageDrawable(context.getResources().getDrawable(R.drawable.correct_head));
          }
        }
      }
      break;
      case 3: {
        ContributionHolder contributionHolder = (ContributionHolder) holder;
        TextView rankView = contributionHolder.rankView;
        if (null != info) {
          // Rank 0 means unranked and shows "--". Any rank from 1000 upward collapses to "999+".
          rankView.setText(info.rank == 0 ? "--" : (info.rank >= 1000 ? "999+" : String.valueOf(info.rank)));
          if (!TextUtils.isEmpty(info.nick_name)) {
            nickname = info.nick_name.trim();
          }
          face = info.head_portrait;
          // When the server sends no nickname for the own row, the nickname and avatar come from
          // the locally stored profile, looked up by the sns id. This replaces any server avatar
          // too.
          if (TextUtils.isEmpty(nickname)) {
            ProcessPrefer prefer = new ProcessPrefer();
            String uid = prefer.getSnsId();
            UserInfo userInfo = UserInfoSQLiteManager.getInstance(context).getUserInfo(uid);
            nickname = userInfo.nick;
            face = userInfo.face;
          }
          contributionHolder.nicknameView.setText(truncateByWidth(nickname, 20));
          contributionHolder.scoreView.setText(String.valueOf(info.score));
          if (!TextUtils.isEmpty(face)) {
            RequestCreator creator = Picasso.with(context).load(face);
            creator.error(R.drawable.correct_head);
            creator.into(contributionHolder.faceView);
          } else {
            contributionHolder.faceView.setImageDrawable(context.getResources().getDrawable(R.drawable.correct_head));
          }
        }
      }
      break;
      case 4:
      case 5:
        FooterViewHolder viewHolder = (FooterViewHolder) holder;
        viewHolder.progressBar.setVisibility(View.GONE);
        // The footer text depends only on its position. A list that ends at row 100 or earlier
        // shows load_all; a longer one shows load_end.
        if (position <= 100) {
          viewHolder.statusText.setText(R.string.load_all);
        } else {
          viewHolder.statusText.setText(R.string.load_end);
        }
        break;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 4:
      case 5: {
        View view = inflater.inflate(R.layout.item_contribution_rank_footer, parent, false);
        return new FooterViewHolder(view);
      }
      // The empty-state row reuses FooterViewHolder. onBindViewHolder has no case 1, so this row
      // is never bound.
      case 1: {
        View view = inflater.inflate(R.layout.item_contribution_data_empty, parent, false);
        return new FooterViewHolder(view);
      }
      case 3: {
        View view = inflater.inflate(R.layout.item_contribution_rank_header, parent, false);
        return new ContributionHolder(view);
      }
      case 2: {
        View view = inflater.inflate(R.layout.item_contribution_rank, parent, false);
        return new ContributionHolder(view);
      }
      default: {
        View view = inflater.inflate(R.layout.item_contribution_rank, parent, false);
        return new ContributionHolder(view);
      }
    }
  }

  /**
   * Holds the footer's loading spinner and status text. The spinner is always hidden on bind.
   */
  private class FooterViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;
    public TextView statusText;

    public FooterViewHolder(View v) {
      super(v);
      progressBar = (ProgressBar) itemView.findViewById(R.id.pb_loading);
      statusText = (TextView) itemView.findViewById(R.id.tv_load_status);
    }
  }

  /**
   * Shared by rank rows and the own-rank header. Both layouts must contain the four ids looked up
   * here.
   */
  public class ContributionHolder extends RecyclerView.ViewHolder {
    public TextView rankView, nicknameView, scoreView;
    public RoundCornerImageView faceView;

    public ContributionHolder(View v) {
      super(v);
      rankView = (TextView) v.findViewById(R.id.tv_contri_rank);
      faceView = (RoundCornerImageView) v.findViewById(R.id.iv_face);
      nicknameView = (TextView) v.findViewById(R.id.tv_nickname);
      scoreView = (TextView) v.findViewById(R.id.tv_score);
    }
  }
}
