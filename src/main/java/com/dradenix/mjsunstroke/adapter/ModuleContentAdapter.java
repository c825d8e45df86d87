/*
 * Drives a fixed five-row list: a current-level card, a 24-hour trend line, five daily bars, a
 * three-choice feedback form and a banner. Row content comes from the SunstrokeMainBean plus
 * static fields on SunStrokeMainActivity: the selected group type, each group's level and the
 * grade description map. The holders for rows 0 to 2 are remembered so captureImage can stitch
 * them into one shareable bitmap. Feedback checkbox changes are broadcast through EventBus and
 * mirrored back by the onCheckedChanged subscriber, so register() must be called for that round
 * trip to happen.
 */
package com.dradenix.mjsunstroke.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.helper.MJTipHelper;
import com.dradenix.http.sunstroke.SunstrokeFeedBackRequest;
import com.dradenix.http.sunstroke.bean.SunstrokeMainBean;
import com.dradenix.mjsunstroke.R;
import com.dradenix.mjsunstroke.SunStrokeHelper;
import com.dradenix.mjsunstroke.SunStrokeIntroduceActivity;
import com.dradenix.mjsunstroke.SunStrokeMainActivity;
import com.dradenix.mjsunstroke.SunStrokeTodayDetailActivity;
import com.dradenix.mjsunstroke.SunstrokePrefer;
import com.dradenix.mjsunstroke.widget.FeedbackDialogFragment;
import com.dradenix.mjsunstroke.widget.Hour24View;
import com.dradenix.mjsunstroke.widget.VerticalValueView;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.share.ShareImageManager;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModuleContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final FragmentActivity activity;
    /**
     * Stores the time of the last successful feedback send; the done button reads it to enforce a
     * one-minute wait between sends.
     */
    private SunstrokePrefer prefer = new SunstrokePrefer(AppDelegate.getAppContext());

    public ModuleContentAdapter(SunstrokeMainBean bean, FragmentActivity activity) {
        super();
        this.mainBean = bean;
        this.activity = activity;
    }

    /**
     * Latest feedback row created by onCreateViewHolder; the EventBus subscriber forwards choices
     * to it and drops them while it is still null.
     */
    private FeedbackHolder feedbackHolder;

    /**
     * A null bean makes onBindViewHolder skip every row. setMainBean only swaps the reference, so
     * rows show the new data the next time they are bound.
     */
    private SunstrokeMainBean mainBean;

    public void setMainBean(SunstrokeMainBean bean) {
        mainBean = bean;
    }

    /**
     * The isRegistered check matters because EventBus throws if the same subscriber is registered
     * twice; call this before the feedback row is used so checkbox events come back to it.
     */
    public void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Pair with register() from the owner's lifecycle so the bus no longer holds this adapter once
     * it is discarded.
     */
    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Backs any view type outside 0 to 4 with a blank plain View.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Only rows 0 to 2 carry data; the feedback and banner rows need nothing bound.
     * SunStrokeMainActivity.type is read at bind time, so a type change shows only after the rows
     * are rebound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (mainBean == null) return;
        switch (holder.getItemViewType()) {
            case 1:
                WarnLineHolder warnLineHolder = (WarnLineHolder) holder;
                warnLineHolder.bindHourForecast(mainBean.hourForecast, SunStrokeMainActivity.type);
                break;
            case 2:
                WarnChartHolder warnChartHolder = (WarnChartHolder) holder;
                warnChartHolder.bindDailyForecast(mainBean.dailyForecast);
                break;
            case 0:
                SunLevelHolder levelHolder = (SunLevelHolder) holder;
                levelHolder.bindLevel(mainBean.pubTime, SunStrokeMainActivity.type);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the most recent holder built for types 0, 1 and 2, keyed by type, so captureImage can
     * reach their views; a later holder of the same type replaces the earlier one.
     */
    private SparseArray<RecyclerView.ViewHolder> holders = new SparseArray<>(5);

    /**
     * Each case inflates its own layout and, for rows 0 to 2, records the holder in holders. The
     * feedback holder is also stored in feedbackHolder for the event subscriber.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case 0:
                view = layoutInflater.inflate(R.layout.module_warn_level, parent, false);
                viewHolder = new SunLevelHolder(view, parent.getContext());
                holders.put(0, viewHolder);
                return viewHolder;
            case 1:
                view = layoutInflater.inflate(R.layout.module_warn_line, parent, false);
                viewHolder = new WarnLineHolder(view, parent.getContext());
                holders.put(1, viewHolder);
                return viewHolder;
            case 2:
                view = layoutInflater.inflate(R.layout.module_sunstroke_trend, parent, false);
                viewHolder = new WarnChartHolder(view, parent.getContext());
                holders.put(2, viewHolder);
                return viewHolder;
            case 3:
                view = layoutInflater.inflate(R.layout.module_sunstroke_feedback, parent, false);
                feedbackHolder = new FeedbackHolder(view);
                viewHolder = feedbackHolder;
                return viewHolder;
            case 4:
                view = layoutInflater.inflate(R.layout.module_subscribe_banner, parent, false);
                viewHolder = new BannerHolder(view);
                return viewHolder;
            default:
                return new EmptyViewHolder(new View(parent.getContext()));
        }
    }

    /**
     * The count stays at 5 even when mainBean is null; those rows are created but left unbound.
     */
    @Override
    public int getItemCount() {
        return 5;
    }

    /**
     * Position and view type are the same number, so each row has its own type; the -1 branch
     * cannot be reached while the count is 5.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Requires rows 0 to 2 to have been created, because it reads their holders from holders. The
     * detail link, arrow and chart detail row are hidden before capture and restored in finally,
     * even if a capture throws. Example: heights of 300, 400 and 500 give a 1200-pixel-tall
     * result, with the line drawn at y=300 and the chart at y=700; the width is taken from the
     * level image.
     */
    public Bitmap captureImage() {
        SunLevelHolder levelHolder = null;
        WarnChartHolder chartHolder = null;
        try {
            levelHolder = (SunLevelHolder) holders.get(0);
            WarnLineHolder lineHolder = (WarnLineHolder) holders.get(1);
            chartHolder = (WarnChartHolder) holders.get(2);

            levelHolder.detailText.setVisibility(View.INVISIBLE);
            levelHolder.arrowImage.setVisibility(View.INVISIBLE);
            chartHolder.detailLayout.setVisibility(View.GONE);
            Bitmap level = ShareImageManager.captureViewRgb565(levelHolder.itemView, levelHolder.itemView.getWidth(), levelHolder.itemView.getHeight(), true);
            Bitmap line = ShareImageManager.captureView(lineHolder.itemView, lineHolder.itemView.getWidth(), lineHolder.itemView.getHeight(), true);
            // The chart is captured with the detail row's height subtracted, so the link row is
            // cut off the bottom of the image.
            Bitmap chart = ShareImageManager.captureViewRgb565(chartHolder.itemView, chartHolder.itemView.getWidth(), chartHolder.itemView.getHeight() - chartHolder.detailLayout.getHeight(), false);

            Bitmap bitmap = Bitmap.createBitmap(level.getWidth(), level.getHeight() + line.getHeight() + chart.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(level, 0, 0, paint);
            canvas.drawBitmap(line, 0, level.getHeight(), paint);
            canvas.drawBitmap(chart, 0, level.getHeight() + line.getHeight(), paint);
            // The three parts are recycled once drawn; only the stitched ARGB_8888 bitmap is
            // returned to the caller.
            level.recycle();
            line.recycle();
            chart.recycle();
            return bitmap;
        } finally {
            if (levelHolder != null) {
                levelHolder.detailText.setVisibility(View.VISIBLE);
                levelHolder.arrowImage.setVisibility(View.VISIBLE);
            }
            if (chartHolder != null) {
                chartHolder.detailLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Top card showing the selected group's level title, its publish time and a description whose
     * background reflects the level.
     */
    public final class SunLevelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Context context;
        TextView levelText, desText, pubTimeText, detailText;
        ImageView arrowImage;

        SunLevelHolder(@NonNull View itemView, final Context context) {
            super(itemView);
            this.context = context;
            levelText = (TextView) itemView.findViewById(R.id.today_warn_level);
            desText = (TextView) itemView.findViewById(R.id.today_warn_des);
            pubTimeText = (TextView) itemView.findViewById(R.id.sunstroke_pubtime);
            arrowImage = (ImageView) itemView.findViewById(R.id.blue_arrow_right);
            detailText = (TextView) itemView.findViewById(R.id.warn_level_detail);
            itemView.findViewById(R.id.level_detail_layout).setOnClickListener(this);
        }

        /**
         * The title is built as warn_level_text1 + the group's type text + warn_level_text2.
         */
        @SuppressLint("SetTextI18n")
        void bindLevel(long pubTime, int type) {
            String level = context.getResources().getString(R.string.warn_level_text1)
                    + SunStrokeHelper.getTypeText(type) + context.getResources().getString(R.string.warn_level_text2);
            levelText.setText(level);

            Calendar calendar = Calendar.getInstance();
            // pubTime is in seconds, so it is scaled to milliseconds and read in the device's time
            // zone. Example: 9 hours and 5 minutes is zero-padded to "09:05", then the
            // warn_level_pub suffix is appended.
            calendar.setTimeInMillis(pubTime * 1000);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            String hourStr = hour < 10 ? "0" + hour : hour + "";
            String minuteStr = minute < 10 ? "0" + minute : minute + "";
            String pubText = hourStr + ":" + minuteStr + context.getResources().getString(R.string.warn_level_pub);
            pubTimeText.setText(pubText);

            SunstrokeMainBean.gradeRelation gradeDesBean = null;
            // Types 0, 1 and 2 pick the adult, senior/child and outdoor levels; any other value
            // falls to the pet level. With a null or empty map, neither the background nor the
            // description is changed.
            if (SunStrokeMainActivity.sGradeRelationDesMap != null && SunStrokeMainActivity.sGradeRelationDesMap.size() > 0) {
                if (type == 0) {
                    gradeDesBean = SunStrokeMainActivity.sGradeRelationDesMap.get(SunStrokeMainActivity.adultLevel);
                    desText.setBackgroundResource(SunStrokeHelper.getLevelBackgroundRes(SunStrokeMainActivity.adultLevel));
                } else if (type == 1) {
                    gradeDesBean = SunStrokeMainActivity.sGradeRelationDesMap.get(SunStrokeMainActivity.seniorChildLevel);
                    desText.setBackgroundResource(SunStrokeHelper.getLevelBackgroundRes(SunStrokeMainActivity.seniorChildLevel));
                } else if (type == 2) {
                    gradeDesBean = SunStrokeMainActivity.sGradeRelationDesMap.get(SunStrokeMainActivity.outdoorLevel);
                    desText.setBackgroundResource(SunStrokeHelper.getLevelBackgroundRes(SunStrokeMainActivity.outdoorLevel));
                } else {
                    gradeDesBean = SunStrokeMainActivity.sGradeRelationDesMap.get(SunStrokeMainActivity.petLevel);
                    desText.setBackgroundResource(SunStrokeHelper.getLevelBackgroundRes(SunStrokeMainActivity.petLevel));
                }
            }
            // A missing entry or an empty desc leaves the previous text in place, so a reused
            // holder keeps its earlier description.
            if (gradeDesBean != null && !TextUtils.isEmpty(gradeDesBean.desc)) {
                desText.setText(gradeDesBean.desc);
            }
        }

        /**
         * Taps on the level detail area open the today-detail screen using the context passed to
         * the holder.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, SunStrokeTodayDetailActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Row with the 24-hour trend view, tinted by the selected group's level.
     */
    public final class WarnLineHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final Hour24View hourView;
        private final LinearLayout lineLayout;

        WarnLineHolder(@NonNull View itemView, final Context context) {
            super(itemView);
            this.context = context;
            lineLayout = (LinearLayout) itemView.findViewById(R.id.line_layout);
            hourView = (Hour24View) itemView.findViewById(R.id.hour24_warn_line);
            // The trend view is set up once here, before any data reaches it in bindHourForecast.
            hourView.initView(context);
        }

        /**
         * The group-to-level choice mirrors bindLevel: 0, 1 and 2 are the adult, senior/child and
         * outdoor levels, and anything else is the pet level. The level is turned into a color
         * resource for the row background, and the list is handed to the view as given.
         */
        void bindHourForecast(List<SunstrokeMainBean.hourForecast> list, int type) {
            int level;
            if (type == 0) {
                level = SunStrokeHelper.getLevelColorRes(SunStrokeMainActivity.adultLevel);
            } else if (type == 1) {
                level = SunStrokeHelper.getLevelColorRes(SunStrokeMainActivity.seniorChildLevel);
            } else if (type == 2) {
                level = SunStrokeHelper.getLevelColorRes(SunStrokeMainActivity.outdoorLevel);
            } else {
                level = SunStrokeHelper.getLevelColorRes(SunStrokeMainActivity.petLevel);
            }
            lineLayout.setBackgroundColor(ContextCompat.getColor(context, level));

            hourView.setIndexTrendData(list);
        }
    }

    /**
     * Row with five vertical bars for the daily forecast and five labels for grade descriptions;
     * its detail row opens an introduction screen.
     */
    public final class WarnChartHolder extends RecyclerView.ViewHolder {
        private final VerticalValueView interval1, interval2, interval3, interval4, interval5;
        private final TextView levelText1, levelText2, levelText3, levelText4, levelText5;
        private final LinearLayout detailLayout;
        private int maxGrade = 1;

        WarnChartHolder(@NonNull View itemView, final Context context) {
            super(itemView);
            LinearLayout verticalChartLayout = (LinearLayout) itemView.findViewById(R.id.vertical_chart_layout);
            interval1 = (VerticalValueView) itemView.findViewById(R.id.today_interval_one);
            interval2 = (VerticalValueView) itemView.findViewById(R.id.today_interval_two);
            interval3 = (VerticalValueView) itemView.findViewById(R.id.today_interval_three);
            interval4 = (VerticalValueView) itemView.findViewById(R.id.today_interval_four);
            interval5 = (VerticalValueView) itemView.findViewById(R.id.today_interval_five);
            levelText1 = (TextView) itemView.findViewById(R.id.tv_sunstroke_level1);
            levelText2 = (TextView) itemView.findViewById(R.id.tv_sunstroke_level2);
            levelText3 = (TextView) itemView.findViewById(R.id.tv_sunstroke_level3);
            levelText4 = (TextView) itemView.findViewById(R.id.tv_sunstroke_level4);
            levelText5 = (TextView) itemView.findViewById(R.id.tv_sunstroke_level5);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.detail_layout);
            // Logs the click event before starting the introduction activity.
            detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventManager.getInstance().logEvent(EVENT_TAG.HOT1_HOTLEVEL_CLICK);
                    Intent intent = new Intent(context, SunStrokeIntroduceActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * A grade of 0 leaves the bar's progress untouched instead of setting it to zero.
         */
        private void setIntervalProgress(VerticalValueView interval, int grade) {
            if (grade != 0) {
                interval.setProgress(grade);
            }
        }

        /**
         * A null list leaves the whole row as it was.
         */
        private void bindDailyForecast(List<SunstrokeMainBean.dailyForecast> dailyForecastList) {
            if (dailyForecastList == null) {
                return;
            }
            for (int i = 0; i < dailyForecastList.size(); i++) {
                if (maxGrade < dailyForecastList.get(i).grade) {
                    maxGrade = dailyForecastList.get(i).grade;
                }
            }

            int size = dailyForecastList.size();
            // Bars are filled only when at least five entries exist; only the first five are
            // shown, with entry 0 in the first bar.
            if (size > 4) {
                setIntervalProgress(interval1, dailyForecastList.get(0).grade);
                setIntervalProgress(interval2, dailyForecastList.get(1).grade);
                setIntervalProgress(interval3, dailyForecastList.get(2).grade);
                setIntervalProgress(interval4, dailyForecastList.get(3).grade);
                setIntervalProgress(interval5, dailyForecastList.get(4).grade);

                interval1.setText(dailyForecastList.get(0));
                interval2.setText(dailyForecastList.get(1));
                interval3.setText(dailyForecastList.get(2));
                interval4.setText(dailyForecastList.get(3));
                interval5.setText(dailyForecastList.get(4));
            }
            // Labels need more than four entries in the map and read keys 1 through 5 in order;
            // empty descriptions become blank labels.
            if (SunStrokeMainActivity.sGradeRelationDesMap != null && SunStrokeMainActivity.sGradeRelationDesMap.size() > 4) {
                levelText1.setText(TextUtils.isEmpty(SunStrokeMainActivity.sGradeRelationDesMap.get(1).desc) ? "" : SunStrokeMainActivity.sGradeRelationDesMap.get(1).desc);
                levelText2.setText(TextUtils.isEmpty(SunStrokeMainActivity.sGradeRelationDesMap.get(2).desc) ? "" : SunStrokeMainActivity.sGradeRelationDesMap.get(2).desc);
                levelText3.setText(TextUtils.isEmpty(SunStrokeMainActivity.sGradeRelationDesMap.get(3).desc) ? "" : SunStrokeMainActivity.sGradeRelationDesMap.get(3).desc);
                levelText4.setText(TextUtils.isEmpty(SunStrokeMainActivity.sGradeRelationDesMap.get(4).desc) ? "" : SunStrokeMainActivity.sGradeRelationDesMap.get(4).desc);
                levelText5.setText(TextUtils.isEmpty(SunStrokeMainActivity.sGradeRelationDesMap.get(5).desc) ? "" : SunStrokeMainActivity.sGradeRelationDesMap.get(5).desc);
            }
        }

    }

    /**
     * Feedback form with three mutually linked checkboxes and a done button that is dimmed to 0.4
     * alpha until a box is checked.
     */
    private class FeedbackHolder extends RecyclerView.ViewHolder {
        private CheckBox checkOne, checkTwo, checkThree;
        /**
         * Id (1 to 3) of the last box passed to updateChoice, whether it was checked or cleared;
         * it is sent as the feedback type. It is 0 before any change.
         */
        private int selectedType = 0;
        private final TextView doneText;
        /**
         * While true, the checkbox listeners skip updateChoice; this stops setChecked calls made
         * for a mirrored event from posting that event again.
         */
        private boolean ignoreCheckChanges = false;

        FeedbackHolder(View itemView) {
            super(itemView);
            checkOne = (CheckBox) itemView.findViewById(R.id.sunstroke_hot_one);
            checkTwo = (CheckBox) itemView.findViewById(R.id.sunstroke_hot_two);
            checkThree = (CheckBox) itemView.findViewById(R.id.sunstroke_hot_three);
            doneText = (TextView) itemView.findViewById(R.id.tv_feedback_done);

            MJStateDrawable stateDrawable = new MJStateDrawable(R.drawable.shape_feedbak_allergy);
            doneText.setBackgroundDrawable(stateDrawable);
            doneText.setAlpha(0.4f);

            // Checks run in this order: nothing checked gives a prompt; less than 60,000 ms since
            // the last successful send gives a wait message; otherwise the first box sends at once
            // with position and feedId of -1, and the other boxes first ask for a detail choice in
            // a dialog.
            doneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventManager.getInstance().logEvent(EVENT_TAG.HOT1_REPORT_CLICK);
                    if (!checkOne.isChecked() && !checkTwo.isChecked() && !checkThree.isChecked()) {
                        ToastTool.showStringRes(R.string.please_choose_one);
                    } else if (System.currentTimeMillis() - prefer.getFeedBackTime() < 1 * 60 * 1000L) {
                        ToastTool.showStringRes(R.string.hold_on);
                    } else {
                        if (checkOne.isChecked()) {
                            sendFeedback(selectedType, -1, -1);
                        } else {
                            showFeedbackDialog();
                        }
                    }
                }
            });
            /*
             *使用CheckBox的OnCheckedChanged更新其他CheckBox的选中状态，另外为保证通知CheckBox的CheckChanged事件，使用ignoreCheckChanges变量记录前后的变化
             */
            checkOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Each listener forwards its own id (1, 2 or 3) as a local change, with fromUI
                // false.
                @Override//CompoundButton.OnCheckedChangeListener
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!ignoreCheckChanges) {
                        updateChoice(1, isChecked, false);
                    }
                }
            });
            checkTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!ignoreCheckChanges) {
                        updateChoice(2, isChecked, false);
                    }
                }
            });
            checkThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!ignoreCheckChanges) {
                        updateChoice(3, isChecked, false);
                    }
                }
            });
        }

        /**
         * The dialog's chosen position and feedId are sent together with the current selectedType.
         * It is shown through the activity's support fragment manager with the tag "feed".
         */
        private void showFeedbackDialog() {
            FeedbackDialogFragment dialogFragment = new FeedbackDialogFragment();
            dialogFragment.setDetailListener(new FeedbackDialogFragment.ChooseDetailListener() {
                @Override//ChooseDetailListener
                public void onChoose(int position, int feedId) {
                    sendFeedback(selectedType, position, feedId);
                }
            });
            dialogFragment.show(activity.getSupportFragmentManager(), "feed");
        }

        /**
         * Uses the city id from SunStrokeMainActivity. Only onSuccess stores the send time, so a
         * failed request does not start the one-minute wait.
         */
        private void sendFeedback(int type, int position, int feedId) {
            new SunstrokeFeedBackRequest(SunStrokeMainActivity.mCityId, type, position, feedId).execute(new MJBaseHttpCallback<MJBaseRespRc>() {
                @Override
                protected void onFailed(MJException e) {
                    MJLogger.e("ModuleContentAdapter", e);
                    MJTipHelper.showFailTipRes(AppDelegate.getAppContext(), R.string.sunstroke_feed_failed);
                }

                @Override
                protected void onSuccess(MJBaseRespRc response) {
                    // Clearing the boxes after success goes through setChecked, so the change
                    // listeners run for any box that was checked.
                    prefer.setFeedBackTime(System.currentTimeMillis());
                    MJTipHelper.showSuccessTipRes(AppDelegate.getAppContext(), R.string.sunstroke_feed_success);
                    checkOne.setChecked(false);
                    checkTwo.setChecked(false);
                    checkThree.setChecked(false);
                }
            });
        }

        /**
         * Called with fromUI false from the checkbox listeners, which posts an
         * OnCheckedChangeEvent at the end. Called with fromUI true from the subscriber, which sets
         * ignoreCheckChanges first so the setChecked calls below do not re-enter updateChoice or
         * post again. The flag is always cleared on exit.
         */
        void updateChoice(int checkedId, boolean isChecked, boolean fromUI) {
            if (fromUI) {
                ignoreCheckChanges = true;
            }
            // Only the state of the box in this call sets the button's alpha: full when it was
            // checked, dimmed when it was cleared.
            if (isChecked) {
                doneText.setAlpha(1.0f);
            } else {
                doneText.setAlpha(0.4f);
            }

            selectedType = checkedId;
            // only one option may stay checked; the others are cleared
            switch (checkedId) {
                case 1:
                    // On a mirrored event the box named by the event is set first to match the
                    // event's state; a local change already shows it.
                    if (fromUI) {
                        checkOne.setChecked(isChecked);
                    }
                    checkTwo.setChecked(false);
                    checkThree.setChecked(false);
                    break;
                case 2:
                    if (fromUI) {
                        checkTwo.setChecked(isChecked);
                    }
                    checkOne.setChecked(false);
                    checkThree.setChecked(false);
                    break;
                case 3:
                    if (fromUI) {
                        checkThree.setChecked(isChecked);
                    }
                    checkOne.setChecked(false);
                    checkTwo.setChecked(false);
                    break;
                default:
                    break;
            }
            // EventBus hands this event to every registered subscriber; with ThreadMode.MAIN and a
            // post from the main thread, the subscriber runs before this method continues.
            if (!fromUI) {
                EventBus.getDefault().post(new OnCheckedChangeEvent(checkedId, isChecked));
            }
            ignoreCheckChanges = false;
        }
    }

    /**
     * Carries the checkbox id (1 to 3) in position, plus its new checked state, between adapters
     * through EventBus.
     */
    public static class OnCheckedChangeEvent {
        int position;
        boolean checked;

        OnCheckedChangeEvent(int position, boolean checked) {
            this.position = position;
            this.checked = checked;
        }
    }

    /**
     * Delivered on the main thread; it replays the choice on this adapter's feedback row with
     * fromUI true, and is ignored until that row exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckedChanged(OnCheckedChangeEvent event) {
        if (event != null) {
            if (feedbackHolder != null) {
                feedbackHolder.updateChoice(event.position, event.checked, true);
            }
        }
    }

    /**
     * Banner row with a static inflated layout; nothing is bound to it.
     */
    public final class BannerHolder extends RecyclerView.ViewHolder {

        public BannerHolder(View itemView) {
            super(itemView);
        }

    }

}
