/*
 * Shows a two-sided vote on a subject, with option 1 on the red side and option 2 on the blue
 * side, and reveals the result as a pair of proportional bars. The host fills it through setters
 * (subject id, title, option names, icons, counts, voted state). It must set the counts before a
 * vote or a setVoted reveal, because the bar widths and labels are read from them. A tap runs
 * onClick, which calls vote; a successful response updates the count and the voted flag, colors
 * the chosen option and starts animateBars. That animation slides the two option layouts apart,
 * then layoutProgress, refreshCounts and animateProgress place the bar container between them,
 * write the counts and grow the bars.
 */
package com.dradenix.mjweather.feed.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.http.fdsapi.VoteRequest;
import com.dradenix.mjweather.feed.R;
import com.dradenix.mjweather.feed.event.UpdateCommentCountEvent;
import com.dradenix.mjweather.feed.utils.EventUtils;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;

import org.greenrobot.eventbus.EventBus;

/**
 * 投票组件
 */
public class VoteView extends RelativeLayout implements View.OnClickListener
{
    
    /**
     * 图片操作
     */
    private ImageView circleOneIcon;
    private ImageView circleTwoIcon;
    
    /**
     * 主题id
     */
    private long subjectId;
    
    /**
     * Set by setVoted from the host or by a successful request; while true, taps only show the
     * already-voted toast.
     */
    private boolean voted = false;
    /**
     * 进度条
     */
    private View redProgressView;
    private View blueProgressView;
    private TextView voteTitleView;
    private LinearLayout redLayout;
    private LinearLayout blueLayout;
    private TextView redScaleText;
    private TextView blueScaleText;
    private TextView optionOneText;
    private TextView optionTwoText;
    /**
     * 进度条容器
     */
    private RelativeLayout progressLayout;
    /**
     * 已投票人数
     */
    private int agreeBlueNum = 0;
    /**
     * Vote count for option 1 (red). It is summed with agreeBlueNum for the bar shares and
     * incremented locally after a successful vote rather than reloaded.
     */
    private int agreeRedNum = 0;
    /**
     * Option recolored by setVoted when it replays the reveal for an earlier vote; 1 means option
     * one, any other value option two. It must be set before setVoted.
     */
    private int votedType = 0;
    
    /**
     * Both constructors take an AttributeSet, so the view is built by XML inflation or with
     * explicit attributes. Each inflates the children before any setter can use them.
     */
    public VoteView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }
    
    public VoteView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews(context);
    }
    
    /**
     * Returns a bar width in dp out of the 165 dp container: type 1 gets the red share, any other
     * type the blue share, each plus 0.005 before truncation. With 3 red and 1 blue votes, red is
     * 165 × 0.755 = 124.575 → 124 and blue is 165 × 0.255 = 42.075 → 42.
     */
    private int computeProgressWidth(int type)
    {
        int count = agreeRedNum + agreeBlueNum;
        if (count == 0)
        {
            // With no votes yet, both bars animate to zero width and the division by zero is
            // avoided.
            return 0;
        }
        // The 1.0f factor forces floating division; plain int division would give 0 for any
        // minority share.
        double width = agreeRedNum * 1.0f / count;
        if (type == 1)
        {
            width += 0.005;
        }
        else
        {
            // The blue share is derived from the red one, so the two add up to one before the
            // small offsets.
            width = (1 - agreeRedNum * 1.0f / count) + 0.005;
        }
        // The cast truncates, and animateProgress converts this dp value to pixels on every frame.
        return (int) (165 * width);
    }
    
    private void bindClickListeners()
    {
        redLayout.setOnClickListener(this);
        blueLayout.setOnClickListener(this);
    }
    
    private void initViews(Context context)
    {
        // Inflates the layout as children of this view, so the lookups below find their ids in it;
        // every setter depends on the fields assigned here.
        View.inflate(context, R.layout.layout_subject_vote, this);
        voteTitleView = (TextView) findViewById(R.id.tv_vote_title);
        redLayout = (LinearLayout) findViewById(R.id.ll_red);
        blueLayout = (LinearLayout) findViewById(R.id.ll_blue);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        redScaleText = (TextView) findViewById(R.id.tv_red_scale);
        blueScaleText = (TextView) findViewById(R.id.tv_bule_scale);
        optionOneText = (TextView) findViewById(R.id.tv_option_one);
        optionTwoText = (TextView) findViewById(R.id.tv_option_two);
        redProgressView = findViewById(R.id.red_progress);
        blueProgressView = findViewById(R.id.blue_progress);
        circleOneIcon = (ImageView) findViewById(R.id.iv_circle1);
        circleTwoIcon = (ImageView) findViewById(R.id.iv_circle2);
        
        // Listeners are bound only after redLayout and blueLayout are found, since both are
        // dereferenced here.
        bindClickListeners();
    }
    
    /**
     * Converts a count to its label: 0 gives an empty string, 1 to 999999 the digits, anything
     * larger "999999+", and a negative value an empty string. For 1200000 the label becomes
     * "999999+", which refreshCounts then suffixes with 人.
     */
    private String formatCount(int number)
    {
        int maxCount = 999999;
        if (number == 0)
        {
            return "";
        }
        else if (number > 0 && number <= maxCount)
        {
            return number + "";
        }
        else if (number > maxCount)
        {
            return maxCount + "+";
        }
        return "";
    }
    
    /**
     * 投票成功之后更改票数
     */
    private void refreshCounts()
    {
        // With no votes the labels are left untouched. Otherwise both sides are rewritten, so a
        // side with zero votes shows only the suffix, because formatCount returns an empty string
        // for 0.
        int count = agreeRedNum + agreeBlueNum;
        if (count == 0)
        {
            return;
        }
        
        redScaleText.setText(formatCount(agreeRedNum) + "人");
        blueScaleText.setText(formatCount(agreeBlueNum) + "人");
    }
    
    private void vote(long subjectId, final int option)
    {
        // Sends the vote; all state changes happen in the callback, so nothing changes on screen
        // until the server answers.
        new VoteRequest(subjectId, option).execute(new MJHttpCallback<MJBaseRespRc>()
        {
            @Override
            public void onSuccess(MJBaseRespRc entity)
            {
                // Only a non-null, OK response counts the vote; a non-OK one shows the server's
                // description and a null one is ignored.
                if (entity != null && entity.OK())
                {
                    // Option 1 is the red side; any other option is counted for blue.
                    if (option == 1)
                    {
                        agreeRedNum++;
                    }
                    else
                    {
                        agreeBlueNum++;
                    }
                    // The count is incremented before animateBars, so the bar widths and labels
                    // include this vote.
                    setOptionColor(option);
                    animateBars();
                    // voted is set only on success, so after a failed or rejected request the user
                    // can tap again.
                    voted = true;

                    // Posts the new total together with the field subjectId, so subscribers to
                    // UpdateCommentCountEvent receive this subject's updated count.
                    EventBus.getDefault().post(new UpdateCommentCountEvent(agreeRedNum+agreeBlueNum,VoteView.this.subjectId,null));
                }
                else if (null != entity)
                {
                    ToastTool.showMessage(entity.getDesc());
                }
            }
            
            // Result and network failures are silent: no toast, no state change, and voted stays
            // false.
            @Override
            protected void onResultFailure(IResult result)
            {
            
            }
            
            @Override
            protected void onFailed(MJException e)
            {
            }
        });
    }
    
    /**
     * Slides the red layout 19 dp left and the blue layout 19 dp right over 300 ms, both starting
     * together, opening room for the bar container between them.
     */
    private void animateBars()
    {
        // 初始化位移动画
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(redLayout,
                "translationX", 0,
                -DeviceTool.dpToPx(19));
        animator1.setDuration(300);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(blueLayout,
                "translationX", 0,
                DeviceTool.dpToPx(19));
        animator2.setDuration(300);
        animator1.start();
        animator2.start();
        // 监听
        animator1.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            
            }
            
            @Override
            public void onAnimationEnd(Animator animator)
            {
                // Only the red slide's end triggers the next stage. layoutProgress positions the
                // container, refreshCounts writes the labels, and the container is made visible
                // before the bars start growing, so they appear in place.
                layoutProgress();
                refreshCounts();
                progressLayout.setVisibility(View.VISIBLE);
                animateProgress();
            }
            
            @Override
            public void onAnimationCancel(Animator animation)
            {
            
            }
            
            @Override
            public void onAnimationRepeat(Animator animation)
            {
            
            }
        });
    }
    
    /**
     * 布局
     */
    public void layoutProgress()
    {
        // 进度条容器
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                DeviceTool.dpToPx(165),
                DeviceTool.dpToPx(50));
        // The 165 × 50 dp container is placed right of the red layout, then pulled left by 20 dp
        // plus half of the red layout's width in excess of 50 dp, so it overlaps the red side.
        progressParams.addRule(RelativeLayout.RIGHT_OF, R.id.ll_red);
        int width1 = redLayout.getWidth();
        int width2 = DeviceTool.dpToPx(50);
        // Uses the measured width, so this must run after layout. For example, a red layout 90 px
        // wide at density 1 gives (90 − 50) / 2 = 20 and a left margin of −20 − 20 = −40 px.
        int leftMargin = (width1 - width2) / 2;
        progressParams.leftMargin = -DeviceTool.dpToPx(20) - leftMargin;
        progressLayout.setLayoutParams(progressParams);
        
        // 蓝色选项
        RelativeLayout.LayoutParams blueParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftMargin = (blueLayout.getWidth() - DeviceTool.dpToPx(50)) / 2;
        blueParams.leftMargin = -DeviceTool.dpToPx(20) - leftMargin;
        // The blue layout is placed right of the container with the same overlap. These new
        // LayoutParams replace the ones from XML, so any other rules those views had are dropped.
        blueParams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_progress);
        blueLayout.setLayoutParams(blueParams);
    }
    
    @Override
    public void onClick(View v)
    {
        // The network check comes first and applies even to a user who already voted, who then
        // sees the connection toast instead of the voted one.
        if (!DeviceTool.isNetworkConnected())
        {
            ToastTool.showToast(R.string.network_connect_fail);
            return;
        }
        // Taps refused by EventUtils.allowClick are dropped silently.
        if (!EventUtils.allowClick())
        {
            return;
        }
        if (v == redLayout)
        {
            // 点击红色
            if (!voted)
            {
                // The statistics event is recorded before the request, so it counts attempts
                // whether or not the vote succeeds.
                EventManager.getInstance().recordEvent(EVENT_TAG.FEEDS_TOPIC_VOTE, subjectId + "");
                vote(subjectId, 1);
            }
            else
            {
                ToastTool.showToast(R.string.feed_subject_voted);
            }
        }
        else if (v == blueLayout)
        {
            // 点击蓝色
            if (!voted)
            {
                EventManager.getInstance().recordEvent(EVENT_TAG.FEEDS_TOPIC_VOTE,subjectId + "");
                vote(subjectId, 2);
            }
            else
            {
                ToastTool.showToast(R.string.feed_subject_voted);
            }
        }
    }
    
    public void animateProgress()
    {
        // The red bar grows from 0 to its computed dp width over 500 ms. Each frame builds fresh
        // LayoutParams 10 dp tall, which leaves the bar at the container's left edge.
        ValueAnimator progressAnimator1 = ValueAnimator.ofInt(0, computeProgressWidth(1));
        progressAnimator1.setDuration(500);
        progressAnimator1.start();
        progressAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int width = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        DeviceTool.dpToPx(width),
                        DeviceTool.dpToPx(10));
                redProgressView.setLayoutParams(params);
            }
        });
        
        ValueAnimator progressAnimator2 = ValueAnimator.ofInt(0, computeProgressWidth(2));
        progressAnimator2.setDuration(500);
        progressAnimator2.start();
        progressAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int width = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        DeviceTool.dpToPx(width),
                        DeviceTool.dpToPx(10));
                // ALIGN_PARENT_RIGHT anchors the blue bar at the right edge, so the two bars grow
                // toward each other from opposite ends.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                blueProgressView.setLayoutParams(params);
            }
        });
    }
    
    /**
     * The count setters only store the value; nothing is redrawn until a vote or setVoted runs the
     * reveal.
     */
    public void setAgreeBlueNum(int agreeBlueNum)
    {
        this.agreeBlueNum = agreeBlueNum;
    }
    
    public void setAgreeRedNum(int agreeRedNum)
    {
        this.agreeRedNum = agreeRedNum;
    }
    
    /**
     * A null or empty url leaves the current image; otherwise red_icon is passed to
     * ImageUtils.loadImage together with the url.
     */
    public void setOneIcon(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            ImageUtils.loadImage(getContext(), url,
                    circleOneIcon, R.drawable.red_icon);
        }
    }
    
    public void setOptionOneName(String name)
    {
        optionOneText.setText(name);
    }
    
    public void setOptionTwoName(String name)
    {
        optionTwoText.setText(name);
    }
    
    public void setSubjectId(long id)
    {
        subjectId = id;
    }
    
    public void setTwoIcon(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            ImageUtils.loadImage(getContext(), url,
                    circleTwoIcon, R.drawable.bule_icon);
        }
    }
    
    public void setVoteTitle(String title)
    {
        voteTitleView.setText(title);
    }
    
    /**
     * The first flag is stored as is; the reveal runs only when it is true and isVoted is false.
     * setVoted(true, false) recolors the votedType option and plays the animations with the
     * current counts, while setVoted(true, true) just marks the vote without drawing the bars.
     */
    public void setVoted(boolean voted, boolean isVoted)
    {
        this.voted = voted;
        if (voted && !isVoted)
        {
            setOptionColor(votedType);
            animateBars();
        }
    }
    
    public void setVotedType(int voteType)
    {
        votedType = voteType;
    }
    
    /**
     * Type 1 colors option one red; every other value, including 0, colors option two blue.
     */
    public void setOptionColor(int type)
    {
        if (type == 1)
        {
            // 第一项
            optionOneText.setTextColor(DeviceTool.getColor(R.color.red_progress));
        }
        else
        {
            // 第二项
            optionTwoText.setTextColor(DeviceTool.getColor(R.color.blue_progress));
            
        }
    }
}
