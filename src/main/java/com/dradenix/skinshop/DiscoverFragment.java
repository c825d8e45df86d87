/*
 * Shows the skin shop's category list. Category XML is fetched over the network, parsed into
 * Discover entries and drawn as image cells under a search header. Tapping a cell opens the
 * category screen, and the search button opens the search screen. A status layout switches between
 * loading, no-network, error and content views, and its retry button runs the load again.
 * onCreateView must call initView before setupList, because setupList uses the views that initView
 * finds.
 */
package com.dradenix.skinshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.base.MJFragment;
import com.dradenix.http.cdn.GetSkinKindRequest;
import com.dradenix.imageview.AsyncImageView;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.skinshop.adapter.GridViewWithHeaderBaseAdapter;
import com.dradenix.skinshop.entiy.Discover;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.skinshop.util.Util;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DiscoverFragment extends MJFragment implements View.OnClickListener
{
    private ListView grid;// 皮肤分类列表
    /**
     * The adapter reads this field directly by index, so a successful load replaces the reference
     * and then notifies the adapter.
     */
    private List<Discover> discovers = new ArrayList<Discover>();
    private MyAdapter adapter;
    private EditText searchEdit;
    private Button searchButton;
    private RelativeLayout headerLayout;
    /**
     * Set in onCreateView and used by getCellView to inflate each cell.
     */
    private LayoutInflater inflater;

    private FrameLayout titlecontainer;

    private MJMultipleStatusLayout statusLayout;

    /**
     * The loading view is shown before the network check, so going offline replaces it at once
     * with the no-network view.
     */
    private void loadSkinKinds()
    {
        statusLayout.showLoadingView();
        if (!DeviceTool.isNetworkAvailable())
        {
            statusLayout.showNoNetwork();
            return;
        }
        new GetSkinKindRequest().execute(new MJBaseHttpCallback<String>()
        {
            @Override
            protected void onSuccess(String response)
            {
                // A null result (malformed XML) or an empty result still switches to the content
                // view. It leaves the previous list in place and the search header in its current
                // visibility.
                List<Discover> newDiscovers = parseDiscoverXml(response);
                statusLayout.showContent();
                if (newDiscovers != null && !newDiscovers.isEmpty())
                {
                    headerLayout.setVisibility(View.VISIBLE);
                    discovers = newDiscovers;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFailed(MJException e)
            {
                statusLayout.showErrorView();
            }
        });
    }

    /**
     * 装载皮肤分类
     */
    private void setupList()
    {
        // The adapter must exist before loadSkinKinds, because the success callback calls
        // notifyDataSetChanged on it.
        adapter = new MyAdapter(getActivity());
        headerLayout = createHeaderView();
        titlecontainer.addView(headerLayout);
        // The header stays hidden until the first non-empty category list arrives.
        headerLayout.setVisibility(View.GONE);
        grid.setAdapter(adapter);
        adapter.setColumns(2);
        loadSkinKinds();
    }

    /**
     * Each category start tag creates a Discover from its name, type, classid and backurl
     * attributes, and a missing attribute leaves that field null. The entry is appended at the
     * matching end tag. A document with no category tags yields an empty list. Any parse exception
     * discards everything and returns null.
     */
    private List<Discover> parseDiscoverXml(String xml)
    {
        XmlPullParser factory = Xml.newPullParser();
        Discover discover = null;
        List<Discover> discovers = new ArrayList<Discover>();
        try
        {
            factory.setInput(new StringReader(xml));
            int eventType = factory.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        if ("category".equals(factory.getName()))
                        {
                            discover = new Discover();
                            discover.title = factory.getAttributeValue(null, "name");
                            discover.type = factory.getAttributeValue(null, "type");
                            discover.classId = factory.getAttributeValue(null, "classid");
                            discover.iconUrl = factory.getAttributeValue(null, "backurl");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("category".equals(factory.getName()))
                        {
                            discovers.add(discover);
                        }
                        break;
                }
                eventType = factory.next();
            }
        } catch (Exception ex)
        {
            discovers = null;
        }
        return discovers;
    }

    private void initView(View contentView)
    {
        grid = (ListView) contentView.findViewById(R.id.grid);
        statusLayout = (MJMultipleStatusLayout) contentView.findViewById(R.id.status_layout_dis);
        titlecontainer = (FrameLayout) contentView.findViewById(R.id.fl_title);
        // Retry reuses the same load path, so it repeats the loading view and the network check.
        statusLayout.setOnRetryClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadSkinKinds();
            }
        });
    }

    /**
     * This fragment is the click listener for both the field and the button, but onClick acts only
     * on the button.
     */
    protected RelativeLayout createHeaderView()
    {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout searchLayout = (RelativeLayout) inflater.inflate(R.layout.head_skin_search, null);
        searchEdit = (EditText) searchLayout.findViewById(R.id.search_edittext);
        searchButton = (Button) searchLayout.findViewById(R.id.search_button);
        searchEdit.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        return searchLayout;
    }

    /**
     * Uses the search field's window token, so it needs createHeaderView to have run first.
     */
    public void hideKeyboard()
    {
        if (getActivity() != null)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0))
            {
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Rapid repeat clicks are dropped before any other check.
        if (!Util.isClickIntervalPassed())
        {// 连续点击过滤
            return;
        }
        if (v == searchButton)
        {
            EventManager.getInstance().onEvent(EVENT_TAG.SKIN_SEARCH);// 皮肤搜索
            String para = searchEdit.getText().toString();
            // Network is checked before the text, so an offline tap with an empty field shows the
            // network message.
            if (!DeviceTool.isNetworkAvailable())
            {
                Toast.makeText(getActivity(), R.string.network_exception, Toast.LENGTH_SHORT).show();
                return;
            }
            // TextUtils.isEmpty only tests for null or zero length, so input such as three spaces
            // passes and is sent unchanged as the name extra.
            if (!TextUtils.isEmpty(para))
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SkinSearchActivity.class);
                intent.putExtra("name", para);
                startActivity(intent);
            } else
            {
                Toast.makeText(getActivity(), R.string.search_cant_null, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the fragment's live discovers list, so getDataCount changes as soon as the field is
     * replaced.
     */
    private class MyAdapter extends GridViewWithHeaderBaseAdapter
    {
        public MyAdapter(Context context)
        {
            super(context);
        }

        @Override
        public int getDataCount()
        {
            return discovers.size();
        }

        @Override
        protected View getCellView(int position, View cellView, ViewGroup parent)
        {
            View view = null;
            ViewHolder holder = null;
            final Discover discover = discovers.get(position);
            // A new cell is inflated only when none is recycled. A recycled cell brings its
            // ViewHolder back through its tag.
            if (cellView == null)
            {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.discoverfragment_item, parent, false);
                TextView name = (TextView) view.findViewById(R.id.name);
                holder.image = (RemoteImageView) view.findViewById(R.id.image);
                holder.image.setNeedCache(true);
                holder.image.setIsloadAnnimation(true);
                view.setTag(holder);
            } else
            {
                view = cellView;
                holder = (ViewHolder) view.getTag();
            }
            // The position is stored under the R.id.image key. This is separate from the plain tag
            // set to the icon URL below, so both values coexist on the view.
            holder.image.setTag(R.id.image, position);
            holder.image.setBackgroundResource(R.drawable.moji_cloud_skin);
            holder.image.setLoadNotify(new AsyncImageView.IAsyncImageViewNotify()
            {
            });
            // The listener reads the position from the view's tag at click time, so a recycled
            // cell always opens its current item.
            holder.image.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!Util.isClickIntervalPassed())
                    {// 连续点击过滤
                        return;
                    }
                    int positon = (Integer) v.getTag(R.id.image);
                    Discover discover = discovers.get(positon);
                    // Only type "0" is excluded from opening a category. A null type opens it too,
                    // because "0".equals(null) is false.
                    if (!"0".equals(discover.type))
                    {
                        Intent intent = new Intent(getActivity(), SkinCategoryActivity.class);
                        intent.putExtra("name", discover.title);
                        intent.putExtra("classID", discover.classId);
                        startActivity(intent);
                    }
                }
            });
            // 设置默认加载的背景图片
            holder.image.setTag(discover.iconUrl);
            // Clearing the image before loadUrl stops a recycled cell from showing the previous
            // item's picture while the new one loads.
            holder.image.setImageResource(R.drawable.clear);
            holder.image.loadUrl(discover.iconUrl);
            return view;
        }

        /**
         * Returns the position itself rather than the Discover at that position.
         */
        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
    }

    private static class ViewHolder
    {
        public RemoteImageView image;
    }

    /**
     * The inflater is kept in a field before setupList so cell creation can use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.discoverfragment, container, false);
        this.inflater = inflater;

        initView(contentView);
        setupList();
        SkinShopPref.getInstance();
        return contentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
