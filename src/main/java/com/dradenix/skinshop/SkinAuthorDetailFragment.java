/*
 * Shows one author's banner and paged skin list. Author name, icon, download count and description
 * come from the launching intent and fill the banner first. Each page is fetched with a blocking
 * request whose XML carries both an author block and skin entries. The author part is parsed into
 * authorInfo and pushed to the banner on the UI thread. A love button in the host activity sends
 * one like per author, and a per-author flag in the shop preferences blocks repeats and keeps the
 * praised icon.
 */
package com.dradenix.skinshop;

import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.http.skinstore.GetSkinsRequest;
import com.dradenix.http.skinstore.LoveToAuthorRequest;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.skinshop.entiy.SkinAuthorInfo;
import com.dradenix.skinshop.entiy.SkinPullParser;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.util.Util;
import com.dradenix.tool.DeviceTool;

import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SkinAuthorDetailFragment extends SkinBaseFragment implements View.OnClickListener
{
    private TextView loveCountView;
    private TextView personalCountView;
    private TextView designerView;
    private String authorName;
    private String authorDesc;
    private SkinAuthorDetailActivity activity;
    private int authorId;
    private String authorIcon;
    private int authorDownCount;
    private SkinAuthorInfo authorInfo;
    /**
     * Holds the server's reply string from the last successful like.
     */
    private String praiseCount = "";

    @Override
    protected void addBannerView(BannerViewCallback callback)
    {
        // The banner is built from intent values. Like count, post count and description are
        // refreshed later by updateAuthorViews.
        View view = View.inflate(getActivity(), R.layout.skin_author_detail_banner, null);
        loveCountView = (TextView) view.findViewById(R.id.author_skin_love_count);
        RemoteImageView skinIcon = (RemoteImageView) view.findViewById(R.id.skin_author_photo);
        TextView skinName = (TextView) view.findViewById(R.id.tv_author_name);
        personalCountView = (TextView) view.findViewById(R.id.tv_skin_total_count);
        TextView downloadNumber = (TextView) view.findViewById(R.id.tv_skin_downlond_number);
        designerView = (TextView) view.findViewById(R.id.more_desingers);
        designerView.setText(authorDesc);
        skinIcon.loadUrlWithPlaceholder(authorIcon, R.drawable.loading_cn);
        skinIcon.setBorder(true);
        skinName.setText(authorName);
        // The total shown is the intent value through formatCount. For example, 123456 reads as
        // "12万".
        downloadNumber.setText(getString(R.string.total_download_num) + formatCount(authorDownCount));
        if (callback != null)
        {
            callback.onBannerReady(view);
        }
    }

    @Override
    protected void loadExtras()
    {
        fragmentTag = "2";
    }

    @Override
    protected List<SkinSDInfo> requestSkinList()
    {
        List<SkinSDInfo> skinList = null;
        try
        {
            // authorId, pageIndex and pageOffset are joined with dashes into the XML file name.
            // For example, author 7 on page 1 with offset 20 gives
            // authorNewPaySkinList-7-1-20.xml.
            String url = "/data" + "/xml/skin/skinstore/authorNewPaySkinList-" + authorId + "-" + pageIndex + "-" + pageOffset + ".xml?Platform=1"
                    + "&Version=" + shopPref.getDeviceProperty() + "&UserID=" + shopPref.getProcessSkinId();
            // executeSync blocks, which is why updateAuthorViews posts its view changes through
            // runOnUiThread.
            String response = new GetSkinsRequest(url).executeSync();
            if (!Util.isNullOrEmpty(response))
            {
                // An empty response keeps the authorInfo from an earlier page.
                authorInfo = parseAuthorInfo(response);
            }
            updateAuthorViews();
            skinList = SkinPullParser.getInstance().parseSkinList(response);
        } catch (Exception e)
        {
        }
        return skinList;
    }

    /**
     * Fields are read only after an author start tag has created info, so name or love tags before
     * it are ignored. Numeric tags go through Integer.parseInt, which throws on non-numeric text.
     * Returns null when no author tag exists.
     */
    private SkinAuthorInfo parseAuthorInfo(String xml) throws Exception
    {
        XmlPullParser factory = Xml.newPullParser();
        factory.setInput(new StringReader(xml));
        int eventType = factory.getEventType();
        SkinAuthorInfo info = null;
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    if ("author".equals(factory.getName()))
                    {
                        info = new SkinAuthorInfo();
                    }
                    if (info != null)
                    {
                        if ("name".equals(factory.getName()))
                        {
                            String name = factory.nextText();
                            info.setNickname(name);
                        } else if ("skinNum".equals(factory.getName()))
                        {
                            int skinNum = Integer.parseInt(factory.nextText());
                            info.setPostCount(skinNum);
                        } else if ("totalDownload".equals(factory.getName()))
                        {
                            String downloadNum = factory.nextText();
                            info.setTotalDownload(Integer.parseInt(downloadNum));
                        } else if ("desc".equals(factory.getName()))
                        {
                            String desc = factory.nextText();
                            info.setDescription(desc);
                        } else if ("love".equals(factory.getName()))
                        {
                            String love = factory.nextText();
                            info.setLikeCount(Integer.parseInt(love));
                        }
                    }
                    break;
            }
            eventType = factory.next();
        }
        return info;
    }

    private void requestLove(final TextView loveView)
    {
        new LoveToAuthorRequest(authorName, authorId).execute(new MJBaseHttpCallback<String>()
        {
            @Override
            protected void onSuccess(String result)
            {
                boolean isOk = false;
                // The replies "a" and "b" and the empty reply count as a rejected like and show
                // the failure toast.
                if (result != null && !result.equals("") && !result.equals("a") && !result.equals("b"))
                {
                    praiseCount = result;
                    isOk = true;
                }
                if (isOk)
                {
                    // Sets the per-author flag, so later taps show the already-loved message
                    // instead of a new request.
                    shopPref.setWidgetFlag(authorId, true);
                    if (activity != null)
                    {
                        activity.ivLove.setImageResource(R.drawable.sns_hot_praised);
                    }
                    // 作者信息可能尚未加载
                    if (authorInfo != null)
                    {
                        if (!"".equals(praiseCount))
                        {
                            // The trimmed reply is parsed as the new total like count.
                            authorInfo.setLikeCount(Integer.parseInt(praiseCount.trim()));
                        } else
                        {
                            int count = authorInfo.getLikeCount();
                            authorInfo.setLikeCount(count + 1);
                        }
                        if (!Util.isNullOrEmpty(String.valueOf(authorInfo.getLikeCount())))
                        {
                            loveView.setText(DeviceTool.getString(R.string.sns_picture_praise_plus) + authorInfo.getLikeCount());
                        }
                    }
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.like_request_success), Toast.LENGTH_SHORT).show();
                } else
                {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.like_request_failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onFailed(MJException e)
            {

            }
        });
    }

    /**
     * Only a parsed author block changes the banner. Otherwise the intent values set in
     * addBannerView stay on screen.
     */
    private void updateAuthorViews()
    {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (authorInfo != null && !Util.isNullOrEmpty(String.valueOf(authorInfo.getLikeCount())))
                    {
                        loveCountView.setText(DeviceTool.getString(R.string.sns_picture_praise_plus) + authorInfo.getLikeCount());
                        personalCountView.setText(getString(R.string.skin_author_personal_count) + String.valueOf(authorInfo.getPostCount()));
                        designerView.setText(authorInfo.getDescription());
                    }
                }
            });
    }

    /**
     * Negative counts become 0. 10000 to 999999 is divided by 10000, for example 999999 gives
     * "99万". Up to 9999999 is divided by 1000000, for example 2500000 gives "2百万". Up to 99999999
     * is divided by 10000000, for example 35000000 gives "3千万". Larger counts stay as plain
     * digits.
     */
    public String formatCount(int count)
    {
        String countStr = "";
        if (count < 0)
        {
            count = 0;
        }
        countStr = count + "";
        if (count > 9999 && count <= 999999)
        {
            countStr = count / 10000 + "万";
        } else if (count > 999999 && count <= 9999999)
        {
            countStr = count / 1000000 + "百万";
        } else if (count > 9999999 && count <= 99999999)
        {
            countStr = count / 10000000 + "千万";
        }
        return countStr;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // authorId is already set here, because onCreateView runs before onActivityCreated.
        activity = (SkinAuthorDetailActivity) getActivity();
        if (activity != null)
        {
            activity.ivLoveMaskFl.setOnClickListener(this);
            // An author liked before shows the praised icon as soon as the screen opens.
            if (shopPref.isWidgetFlag(authorId))
            {
                activity.ivLove.setImageResource(R.drawable.sns_hot_praised);
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
        if (!Util.isClickIntervalPassed())
        {// 连续点击过滤
            return;
        }

        // Only the love mask frame in the activity's title bar triggers the like flow.
        if (activity != null && v == activity.ivLoveMaskFl)
        {
            if (!shopPref.isWidgetFlag(authorId))
            {
                requestLove(loveCountView);
            } else
            {
                Toast.makeText(getActivity(), getString(R.string.you_have_loved), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A missing authorId extra defaults to 0, and that value is used in the list URL and the
        // like flag.
        authorId = getActivity().getIntent().getIntExtra("authorId", 0);
        authorIcon = getActivity().getIntent().getStringExtra("authorIcon");
        authorName = getActivity().getIntent().getStringExtra("authorName");
        authorDownCount = getActivity().getIntent().getIntExtra("authorDownCount", 0);
        authorDesc = getActivity().getIntent().getStringExtra("authorDesc");
        // pageOffset is the number placed after pageIndex in the request file name.
        pageOffset = 20;
        pageSize = 19;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }
}
