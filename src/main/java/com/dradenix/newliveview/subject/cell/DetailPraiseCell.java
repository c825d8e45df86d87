/*
 * Renders a subject's praise block: a button showing whether the current user has praised and the
 * count, and a single-row grid of praiser avatars that ends in a "more" icon. The constructor
 * picks the largest avatar count, from 11 down to 7, whose computed row width fits the portrait
 * screen. The adapter caps its items at that count and keeps the last slot for the more icon, and
 * refreshRecyclerWidth sizes the row to the actual item count. bindViewHolder stores the bound
 * holder's views in fields, which the click handler, the praise request callback and the scale
 * animation use later. A button tap leads to login, a toast, or a praise request; on success that
 * request prepends the current user, refreshes the grid, animates the icon and notifies
 * statistics, the event bus and the credit task.
 */
package com.dradenix.newliveview.subject.cell;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.http.snsforum.SubjectPraiseRequest;
import com.dradenix.http.snsforum.entity.SubjectDetailResult;
import com.dradenix.http.snsforum.entity.SubjectPraiseResult;
import com.dradenix.imageview.CertificateRoundImageView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.newliveview.subject.EventSubjectPraise;
import com.dradenix.newliveview.subject.ui.SubjectActivity;
import com.dradenix.newliveview.subject.ui.SubjectPraiseListActivity;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞 CELL
 */

public class DetailPraiseCell extends BaseCell<List<SubjectDetailResult.SubjectPraise>> implements View.OnClickListener {

    /**
     * Grid of praiser avatars, created in createViewHolder and re-read from the holder on every
     * bind so it points at the views currently bound.
     */
    private RecyclerView praiseRecycler;
    private GridLayoutManager praiseLayoutManager;
    /**
     * The adapter reads this cell's data and spanCount directly instead of holding its own copy of
     * the list.
     */
    private MyAdapter praiseAdapter;
    /**
     * Praise icon of the last bound holder, the target of playPraiseAnimation.
     */
    private ImageView praiseIcon;
    /**
     * Subject model whose is_praise and praise_num are changed in place after a successful praise
     * and read again on the next bind.
     */
    private SubjectDetailResult.SubjectDetail subjectDetail;
    /**
     * Upper limit on grid cells, fixed in the constructor; getItemCount never returns more than
     * this.
     */
    private int spanCount;
    /**
     * Blocks overlapping praise requests; every callback path clears it.
     */
    private boolean isRequesting = false;
    /**
     * Context of the last bound holder, passed to the credit task after a successful praise.
     */
    private Context context;

    public DetailPraiseCell(SubjectDetailResult.SubjectDetail subjectDetail, List<SubjectDetailResult.SubjectPraise> result) {
        super(result);
        this.subjectDetail = subjectDetail;
        // Tries 11, 10, 9, 8 and 7 in turn, because the loop stops before MIN_COUNT, and keeps the
        // first count whose row fits the portrait width. For example, 11 needs 30 + 297 + 60 =
        // 387dp and 7 needs 30 + 189 + 36 = 255dp.
        final int MAX_COUNT = 11;
        final int MIN_COUNT = 6;

        for (int count = MAX_COUNT; count > MIN_COUNT; count--) {
            int width = calculatePraiseWidth(count);
            if (width <= DeviceTool.getPortraitWidth()) {
                spanCount = count;
                break;
            }
        }
    }

    /**
     * Row width for count avatars: 30dp, plus 27dp per avatar (the ImageViewHolder size), plus 6dp
     * between neighbours. A count of 4 gives 30 + 108 + 18 = 156dp.
     */
    private int calculatePraiseWidth(int count) {
        return DeviceTool.dpToPx(30) + DeviceTool.dpToPx(27) * count + (count - 1) * DeviceTool.dpToPx(6);
    }

    /**
     * Shrinks the grid to exactly the current item count, in both width and span, so the avatars
     * sit in one row with no empty cells. With zero items the layout is left as it was.
     */
    private void refreshRecyclerWidth() {
        int itemCount = praiseAdapter.getItemCount();
        if (itemCount < 1) {
            return;
        }
        praiseRecycler.getLayoutParams().width = calculatePraiseWidth(itemCount);
        praiseLayoutManager.setSpanCount(itemCount);
    }


    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_detail_praise, parent, false);
        praiseRecycler = (RecyclerView) itemView.findViewById(R.id.rv_detail_praise);
        // Starts with the span chosen in the constructor; refreshRecyclerWidth narrows it to the
        // item count when data is present.
        praiseLayoutManager = new GridLayoutManager(parent.getContext(), spanCount);
        praiseRecycler.setLayoutManager(praiseLayoutManager);
        praiseAdapter = new MyAdapter();
        praiseRecycler.setAdapter(praiseAdapter);
        if (data != null) {
            refreshRecyclerWidth();
        }
        return new CustomViewHolder(itemView);
    }

    /**
     * The button's background, icon and text are set only in this method, from subjectDetail, and
     * the holder's views are cached into fields for later use.
     */
    @Override
    public void bindViewHolder(CustomViewHolder holder, int position) {
        context = holder.getContext();
        View linearLayout = holder.getView(R.id.ll_praise_layout);
        ImageView praiseIcon = (ImageView) holder.getView(R.id.iv_praise_pic);
        TextView praiseNum = (TextView) holder.getView(R.id.tv_praise_num);
        // A holder without the button layout is left unbound: no click listener is attached and
        // the recycler fields stay unchanged.
        if (linearLayout == null) {
            return;
        }
        // The recycler, adapter and layout manager are read back from this holder so later
        // refreshes and the praise callback act on the views on screen.
        praiseRecycler = (RecyclerView) holder.getView(R.id.rv_detail_praise);
        praiseAdapter = (MyAdapter) praiseRecycler.getAdapter();
        praiseLayoutManager = (GridLayoutManager) praiseRecycler.getLayoutManager();
        this.praiseIcon = praiseIcon;

        // The praised state shows praise_num in colored text. The unpraised state shows a fixed
        // label string in place of the count, with the other background and icon.
        if (subjectDetail.is_praise) {
            linearLayout.setBackgroundDrawable(new MJStateDrawable(R.drawable.activity_subject_detail_praise_background_white));
            praiseIcon.setImageResource(R.drawable.icon_praised);
            praiseNum.setTextColor(0xFFFF5C5C);
            praiseNum.setText(String.valueOf(subjectDetail.praise_num));
        } else {
            linearLayout.setBackgroundDrawable(new MJStateDrawable(R.drawable.activity_subject_detail_praise_background_red));
            praiseIcon.setImageResource(R.drawable.icon_subject_list_praise_big);
            praiseNum.setTextColor(0xFFFFFFFF);
            praiseNum.setText(R.string.dynameic_praise);
        }
        linearLayout.setPadding(0, 0, 0, 0);
        // This cell handles clicks on both the button and the avatar icons; onClick tells them
        // apart by view id and tag.
        linearLayout.setOnClickListener(this);


        //没有的时候隐藏
        if (praiseRecycler != null) {
            if (data != null && data.size() != 0) {
                praiseRecycler.setVisibility(View.VISIBLE);
            } else {
                praiseRecycler.setVisibility(View.GONE);
            }
        }

    }


    /**
     * A button click leads to a toast, a praise request or login. Any other view is an avatar
     * icon, and its tag decides the target: a SubjectPraise tag opens that user's profile, and the
     * more icon's empty-string tag opens the full praise list.
     */
    @Override
    public void onClick(View v) {

        // Continues only when Utils.isFastClick() returns true.
        if (!Utils.isFastClick()) {
            return;
        }
        Context context = v.getContext();
        if (v.getId() == R.id.ll_praise_layout) {
            if (AccountProvider.getInstance().isLoggedIn()) {
                if (subjectDetail.is_praise) {
                    ToastTool.showStringRes(R.string.click_praised);
                } else {
                    requestPraise(subjectDetail.id);
                }
            } else {
                // Login is started for a result on the hosting SubjectActivity, so the cast
                // requires this cell to be shown inside that activity.
                AccountProvider.getInstance().startLoginActivityForResult((SubjectActivity) context, 100);
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "8");
            }
        } else {
            Object tag = v.getTag();
            if (tag instanceof SubjectDetailResult.SubjectPraise) {
                SubjectDetailResult.SubjectPraise praise = (SubjectDetailResult.SubjectPraise) tag;
                AccountProvider.getInstance().startUserCenter(context, praise.sns_id);
            } else {
                // Opens the full praise list for this subject, with extra_data_type passed as 1.
                Intent intent = new Intent(context, SubjectPraiseListActivity.class);
                intent.putExtra("extra_data_type", 1);
                intent.putExtra("extra_data_id", subjectDetail.id);
                context.startActivity(intent);
            }

        }
    }

    /**
     * Sends one praise request at a time. isRequesting blocks repeats until a callback arrives,
     * and each callback clears it first.
     */
    private void requestPraise(long subjectId) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        new SubjectPraiseRequest(subjectId).execute(new MJHttpCallback<SubjectPraiseResult>() {
            @Override
            protected void onSuccess(SubjectPraiseResult value) {
                DetailPraiseCell.this.isRequesting = false;
                // A null result and a transport failure both call showError with null, which shows
                // no toast; only a server description is ever shown.
                if (value == null) {
                    showError(null);
                    return;
                }
                if (!value.OK()) {
                    showError(value.getDesc());
                    return;
                }
                // If no holder has been bound yet, there are no views to refresh, so the response
                // is dropped without updating the model.
                if (DetailPraiseCell.this.praiseRecycler == null || DetailPraiseCell.this.praiseAdapter == null) {
                    return;
                }
                //更新数据
                subjectDetail.is_praise = true;
                // The count is raised locally instead of being fetched again.
                subjectDetail.praise_num++;

                //把自己插到最前面
                SubjectDetailResult.SubjectPraise temp = new SubjectDetailResult().new SubjectPraise();
                // The entry is built from the logged-in user's info; a sns_id that does not parse
                // as a long becomes 0.
                temp.face = AccountProvider.getInstance().getUserInfo().face;
                temp.nick = AccountProvider.getInstance().getUserInfo().nick;
                temp.offical_type = AccountProvider.getInstance().getUserInfo().offical_type;
                String snsIdStr = AccountProvider.getInstance().getUserInfo().sns_id;
                try {
                    temp.sns_id = Long.parseLong(snsIdStr);
                } catch (Exception e) {
                    temp.sns_id = 0;
                }
                // data is created on demand so that a subject with no praises yet can show the
                // first one.
                if (DetailPraiseCell.this.data == null) {
                    DetailPraiseCell.this.data = new ArrayList<>();
                }
                // Prepending can push the list past spanCount, and getItemCount still caps the
                // grid. For example, with spanCount 9 and 9 entries the grid shows 8 avatars plus
                // the more icon.
                DetailPraiseCell.this.data.add(0, temp);
                // Width and span must be recomputed before notifying, because the item count can
                // grow by one. For example, 3 entries give 4 items before the insert and 5 after.
                refreshRecyclerWidth();
                praiseAdapter.notifyDataSetChanged();
                playPraiseAnimation();

                // Logs the statistics event, posts a bus event with the subject id, then runs the
                // daily praise credit task with the last bound context.
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SUBJECT_PRAISE, "" + DetailPraiseCell.this.subjectDetail.id);
                Bus.getInstance().post(new EventSubjectPraise(DetailPraiseCell.this.subjectDetail.id));

                CreditTaskHelper.doCreditTask(DetailPraiseCell.this.context, CreditTaskType.DAILY_PRAISE, null, false);

            }

            @Override
            protected void onFailed(MJException e) {
                DetailPraiseCell.this.isRequesting = false;
                showError(null);
            }


            // A server-side failure calls super first, then toasts the server's description.
            @Override
            protected void onResultFailure(IResult iResult) {
                super.onResultFailure(iResult);
                DetailPraiseCell.this.isRequesting = false;
                showError(iResult.getDesc());
            }

            // Shows a toast only when the message is non-empty.
            private void showError(@Nullable String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastTool.showMessage(message);
                }
            }

        });
    }

    /**
     * Pops the last bound praise icon by scaling both axes 1 → 1.3 → 0.86 → 1 over 600 ms. Does
     * nothing before the first bind.
     */
    private void playPraiseAnimation() {
        if (praiseIcon == null) {
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.f, 1.3f, 0.86f, 1.f);
        valueAnimator.setDuration(600);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                praiseIcon.setScaleX(scale);
                praiseIcon.setScaleY(scale);
            }
        });

        valueAnimator.start();
    }

    /**
     * One avatar per entry of the cell's data, up to spanCount minus one, followed by the more
     * icon in the last position.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CertificateRoundImageView certificateImageView = new CertificateRoundImageView(parent.getContext());
            return new ImageViewHolder(certificateImageView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageViewHolder viewHolder = (ImageViewHolder) holder;
            // The last position is always the more icon, even when data holds more entries than
            // fit.
            if (position == getItemCount() - 1) {
                viewHolder.icon.setImageResource(R.drawable.icon_more_praise);
                viewHolder.icon.setTag("");
                viewHolder.icon.setOnClickListener(DetailPraiseCell.this);

            } else {
                // Avatar cells carry their SubjectPraise as tag so onClick can open that user's
                // profile, and they show a certificate badge based on offical_type.
                final SubjectDetailResult.SubjectPraise detail = DetailPraiseCell.this.data.get(position);

                Context ctx = viewHolder.icon.getContext();
                ImageUtils.loadImage(ctx, detail.face, viewHolder.icon, R.drawable.default_user_face_male);
                viewHolder.icon.setTag(detail);
                viewHolder.icon.setOnClickListener(DetailPraiseCell.this);
                viewHolder.icon.setCertificateType(detail.offical_type);
            }
        }

        /**
         * A null data gives 0 items. An empty list gives 1 item, the more icon alone, though
         * bindViewHolder hides the grid in that case.
         */
        @Override
        public int getItemCount() {
            if (DetailPraiseCell.this.data == null) {
                return 0;
            }
            // Capped at spanCount. For example, spanCount 11 with 20 entries gives 11 items: 10
            // avatars plus the more icon.
            if (DetailPraiseCell.this.data.size() >= spanCount) {
                return spanCount;
            }
            //否则多出的最后一项用作“更多”入口
            return DetailPraiseCell.this.data.size() + 1;
        }


        /**
         * The item view is the avatar itself: 27dp square with 1dp top and bottom margins and a
         * 1dp border, matching the 27dp used in calculatePraiseWidth.
         */
        private class ImageViewHolder extends RecyclerView.ViewHolder {

            private CertificateRoundImageView icon;

            public ImageViewHolder(View itemView) {
                super(itemView);
                icon = (CertificateRoundImageView) itemView;

                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(DeviceTool.dpToPx(27), DeviceTool.dpToPx(27));
                params.topMargin = DeviceTool.dpToPx(1);
                params.bottomMargin = DeviceTool.dpToPx(1);
                icon.setLayoutParams(params);
                icon.setBorderThickness(DeviceTool.dpToPx(1));
                icon.setBorderOutsideColor(0xFFF2F2F2);
            }

        }
    }


    /**
     * The three cells here return 3, 5 and 4 as their view types.
     */
    @Override
    public int getViewType() {
        return 3;
    }


}
