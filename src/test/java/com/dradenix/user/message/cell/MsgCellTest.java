/*
 * Builds NewMessage objects in memory with liveView, one per case, and calls
 * MsgCell.buildDescription directly, with no server or activity. Each call gets a name TextView
 * that starts hidden, so the tests can see when the cell fills and shows it for a like, and when
 * it leaves it hidden. Expected texts are either the sender's nick joined to a label and the
 * subtitle, or resource strings read from the application.
 */
package com.dradenix.user.message.cell;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.dradenix.http.message.bean.NewMsg;
import com.dradenix.user.R;
import com.dradenix.user.message.NewMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The summary line of a message centre row: live-view rows tell a comment from a reply and one
 * like from several, naming the first sender; a kind the row does not know says nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgCellTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * msgType is fixed at 3, while subType and commentType pick the case; each nick becomes one
     * NewMsg.Nick in order, so passing none leaves an empty but non-null list.
     */
    private static NewMessage liveView(int subType, int commentType, String... nicks) {
        NewMessage message = new NewMessage();
        message.msgType = 3;
        message.subType = subType;
        message.commentType = commentType;
        message.fromNick = "晚霞收集者";
        message.subtitle = "这片云真好看";
        message.nicks = new ArrayList<>();
        for (String nick : nicks) {
            NewMsg.Nick n = new NewMsg.Nick();
            n.nick = nick;
            message.nicks.add(n);
        }
        return message;
    }

    /**
     * A new view per case, GONE at first, so a visible result can only come from buildDescription.
     */
    private TextView hiddenName() {
        TextView name = new TextView(app);
        name.setVisibility(View.GONE);
        return name;
    }

    @Test
    public void liveViewRowsTellCommentsRepliesAndLikesApart() {
        // With subType 1 the text is fromNick, a label, then subtitle; commentType 1 gives the
        // comment label and 2 the reply label.
        assertEquals("晚霞收集者评论：这片云真好看",
                new MsgCell(liveView(1, 1), null).buildDescription(hiddenName()));
        assertEquals("晚霞收集者回复：这片云真好看",
                new MsgCell(liveView(1, 2), null).buildDescription(hiddenName()));

        TextView name = hiddenName();
        // With subType 2 and one nick, the praise_you text is returned and the first nick is put
        // into the name view, which is made visible.
        assertEquals(app.getString(R.string.praise_you),
                new MsgCell(liveView(2, 0, "雨后彩虹"), null).buildDescription(name));
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("雨后彩虹", name.getText().toString());

        name = hiddenName();
        assertEquals(app.getString(R.string.wait_praise_you),
                new MsgCell(liveView(2, 0, "雨后彩虹", "晚霞收集者"), null).buildDescription(name));
        assertEquals("雨后彩虹", name.getText().toString());
    }

    @Test
    public void aRowWithNothingToNameFallsBack() {
        TextView name = hiddenName();
        // subType 2 with no nicks falls back to empty_msg and leaves the name hidden; commentType
        // 3, neither comment nor reply, falls back the same way.
        assertEquals(app.getString(R.string.empty_msg), new MsgCell(liveView(2, 0), null).buildDescription(name));
        assertEquals(View.GONE, name.getVisibility());
        assertEquals(app.getString(R.string.empty_msg), new MsgCell(liveView(1, 3), null).buildDescription(name));

        NewMessage unknown = liveView(1, 1);
        unknown.msgType = 7;
        // An unhandled msgType yields the empty string, not the empty_msg text.
        assertEquals("", new MsgCell(unknown, null).buildDescription(name));
    }
}
