/*
 * Test screen for opening web pages in BrowserActivity: a list whose first row is an address field
 * with an enter button and whose other rows are earlier addresses. New text is kept once in memory
 * and in a cache file named webtest, written as serialized strings appended to a single object
 * stream and read back when the screen is created. Text starting with http is passed as the
 * target_url extra, and tapping a history row opens its address the same way.
 */
package com.dradenix.webview.test;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.BrowserActivity;
import com.dradenix.webview.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * web 工程测试
 */
public class WebTestActivity extends FragmentActivity implements View.OnKeyListener {
    private ListView websiteList;
    private EditText addressInput;
    private Button enterButton;
    private MyAdapter adapter;
    /**
     * Holds the addresses in display order; the adapter reads this list directly, with row n
     * showing entry n-1.
     */
    private List<String> history = new ArrayList<>();
    private File cacheDir;

    //检查是否已经添加过相同的链接
    private void addUrl(String url) {
        // The check compares whole strings, so a repeated address is neither stored nor listed
        // again, but it is still opened.
        boolean isRepeat = false;
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).equals(url)) {
                isRepeat = true;
            }
        }
        if (!isRepeat) {
            appendToCacheFile(url, "webtest", true);
            history.add(url);
            adapter.notifyDataSetInvalidated();
        }
        // Only text beginning with http, which includes https addresses, opens the browser; other
        // text is saved to history but opens nothing.
        if (url.startsWith("http") || url.startsWith("https")) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("target_url", url);
            startActivity(intent);
        }
    }

    private void appendToCacheFile(String append, String cacheName, boolean isAppend) {
        // The external cache is used while storage is mounted, and the internal cache otherwise;
        // readHistoryFile chooses the same way, so both reach the same file.
        cacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? getApplicationContext().getExternalCacheDir() : getApplication().getCacheDir();
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            File oFile = new File(cacheDir, cacheName);
            boolean isFileExists = oFile.exists();
            // Append mode keeps earlier entries, and the ObjectOutputStream constructor then
            // writes its header at the end of the file.
            fos = new FileOutputStream(oFile, isAppend);
            oos = new ObjectOutputStream(fos);
            // Example: a 100-byte history file grows to 104 bytes once the new header is written;
            // cutting it back to 100 lets the next object continue the old stream, so one
            // ObjectInputStream can read every entry. A newly created file keeps its header.
            if (isAppend && isFileExists) {
                FileChannel outChannel = fos.getChannel();
                long oldLength = outChannel.position();
                //去掉新流刚写入的4字节流头，让追加的对象接在已有的流后面
                outChannel.truncate(oldLength - 4);
            }
            oos.writeObject(append);
        } catch (FileNotFoundException e) {
            MJLogger.e("WebTestActivity", e);
        } catch (IOException e) {
            MJLogger.e("WebTestActivity", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    MJLogger.e("WebTestActivity", e);
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    MJLogger.e("WebTestActivity", e);
                }
            }
        }
    }


    private void initView() {
        ///准备数据
        websiteList = (ListView) findViewById(R.id.list_websit);
        // History is loaded before the adapter is created, because the adapter's row count depends
        // on it.
        history = readHistoryFile("webtest");
        adapter = new MyAdapter();
        websiteList.setAdapter(adapter);
    }

    ///读取历史记录
    protected List<String> readHistoryFile(String cacheName) {
        cacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? getApplicationContext().getExternalCacheDir() : getApplicationContext().getCacheDir();
        // A missing file is logged and gives an empty list, and a read error part way through
        // keeps the entries read so far.
        List<String> list = new ArrayList<>();
        FileInputStream is = null;
        ObjectInputStream ois = null;
        try {
            File iFile = new File(cacheDir, cacheName);
            is = new FileInputStream(iFile);
            ois = new ObjectInputStream(is);
            String extractCity;
            // Entries come back in the order they were appended.
            while (is.available() > 0) {//文件读完时跳出读取循环
                extractCity = (String) ois.readObject();// ois.readObject()返回一个Object对象，必须强转换成String类型
                list.add(extractCity);
            }
        } catch (FileNotFoundException e) {
            MJLogger.e("WebTestActivity", e);
        } catch (StreamCorruptedException e) {
            MJLogger.e("WebTestActivity", e);
        } catch (IOException e) {
            MJLogger.e("WebTestActivity", e);
        } catch (ClassNotFoundException e) {
            MJLogger.e("WebTestActivity", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MJLogger.e("WebTestActivity", e);
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    MJLogger.e("WebTestActivity", e);
                }
            }
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceTool.setTranslucentStatusBar(getWindow());
        setContentView(R.layout.activity_web_test);
        initView();

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only Enter on text starting with http is consumed. Both its down and up events return
        // true, but only the down event adds the address, so one press acts once.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (addressInput.getText().toString().startsWith("http") || addressInput.getText().toString().startsWith("https")) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    addUrl(addressInput.getText().toString());
                }
                return true;
            }
        }
        return false;
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The one extra row is the address field at position 0.
            return history.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            //显示网址数据
            if (position == 0) {
                // Row 0 is inflated again on every call, and each time the addressInput and
                // enterButton fields are pointed at the new views, which onKey and the button then
                // read.
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_item, null);
                addressInput = (EditText) view.findViewById(R.id.address);
                enterButton = (Button) view.findViewById(R.id.btn_enter);
                addressInput.setTextColor(Color.BLACK);
                addressInput.setOnKeyListener(WebTestActivity.this);
                enterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any non-empty text is accepted here, unlike the Enter key path, which
                        // needs an http prefix.
                        if (addressInput.getText().toString() != null && !addressInput.getText().toString().equals("")) {
                            addUrl(addressInput.getText().toString());
                        }
                    }
                });
            } else {
                // Each history row is built as a new 45dp-high TextView.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceTool.dpToPx(45f));
                final TextView textView = new TextView(getApplicationContext());
                textView.setLayoutParams(params);
                textView.setPadding(DeviceTool.dpToPx(20f), DeviceTool.dpToPx(20f), 0, 0);
                textView.setMaxLines(1);
                textView.setMaxEms(30);
                textView.setText(history.get(position - 1));//因为多加了一个，所以需要减去1
                textView.setTextColor(Color.BLUE);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tapped row opens its address directly, without going through addUrl,
                        // so the history is not changed.
                        if (textView.getText() != null && !textView.getText().equals("")) {
                            Intent intent = new Intent(WebTestActivity.this, BrowserActivity.class);
                            intent.putExtra("target_url", textView.getText().toString());
                            startActivity(intent);
                        }
                    }
                });
                view = textView;
            }
            return view;
        }
    }
}
