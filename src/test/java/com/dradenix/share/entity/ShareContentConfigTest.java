/*
 * Checks how ShareContentConfig turns one builder's settings into content for each channel: each
 * channel's text, picture and content type, the fall-back to text when there is no link or
 * picture, and the channel-type map surviving Java serialization. getRealContent gives the content
 * for one channel. mShareType is the map from channel to content type that putShareType and
 * removeShareType edit.
 */
package com.dradenix.share.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareContentConfigTest {

    @Test
    public void eachChannelGetsItsOwnTextPictureAndType() {
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder("Rain today", "Take an umbrella");
        builder.shareUrl("https://weather.example/r");
        builder.localImagePath("/pic.png");
        builder.wxLocalImagePath("/pic_wx.png");
        // With WX_FRIEND set to PIC, that channel takes the WeChat picture rather than the general
        // one.
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        builder.qqTitle("QQ title");
        builder.removeShareType(ShareChannelType.MESSAGE);
        ShareContentConfig config = builder.build();

        ShareRealContent wx = config.getRealContent(ShareChannelType.WX_FRIEND);
        assertEquals(ShareContentType.PIC, wx.mShareContentType);
        assertEquals("/pic_wx.png", wx.mShareLocalImage);
        // The picture share to WeChat carries the QR-code flag.
        assertTrue(wx.mNeedAddQRCode);

        ShareRealContent qq = config.getRealContent(ShareChannelType.QQ);
        // QQ uses its own title but shares the common summary and picture.
        assertEquals("QQ title", qq.mShareTitle);
        assertEquals("Take an umbrella", qq.mShareSummary);
        assertEquals("/pic.png", qq.mShareLocalImage);
        // a link is shared as a web page unless the channel is given a type
        assertEquals(ShareContentType.WEBPAGE, qq.mShareContentType);
        assertFalse(config.mShareType.containsKey(ShareChannelType.MESSAGE));
    }

    @Test
    public void withoutLinkOrPictureTheTextIsShared() {
        // An empty title, no link and no picture leave TEXT as the type for any channel.
        ShareContentConfig config = new ShareContentConfig.Builder("", "Sunny").build();
        assertEquals(ShareContentType.TEXT, config.getRealContent(ShareChannelType.WB).mShareContentType);
    }

    @Test
    public void theConfigKeepsItsChannelsWhenSerialized() throws Exception {
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder("t", "c");
        builder.removeShareType(ShareChannelType.QQ);
        builder.putShareType(ShareChannelType.WB, ShareContentType.PICANDTEXT);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(builder.build());
        ShareContentConfig copy = (ShareContentConfig) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertFalse(copy.mShareType.containsKey(ShareChannelType.QQ));
        assertEquals(ShareContentType.PICANDTEXT, copy.mShareType.get(ShareChannelType.WB));
        // After QQ is removed and WB's type replaced, four channels remain. The size check catches
        // any channel lost or added in the round trip.
        assertEquals(4, copy.mShareType.size());
    }
}
