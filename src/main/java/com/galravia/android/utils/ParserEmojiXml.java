/*
 * Reads an XML stream as UTF-8 with a pull parser and turns each brow element into an EmojiModel,
 * whose code and name come from its child code and name elements. The models are collected in
 * document order and returned as one list.
 */
package com.galravia.android.utils;

import android.util.Xml;

import com.galravia.android.model.EmojiModel;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ParserEmojiXml {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * @param is 资源的输入流
     * @return 解析所得的集合
     */
    public static List<EmojiModel> defaultEmojiList(InputStream is) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{is}, null, changeQuickRedirect, true, 1936, new Class[]{InputStream.class}, List.class);
        if (proxyResult.isSupported) {
            return (List) proxyResult.result;
        }
        // Stays null if parsing fails before the START_DOCUMENT event is handled, so callers can
        // receive null.
        List<EmojiModel> emojiModelList = null;
        EmojiModel emojiModel = null;

        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {

            xmlPullParser.setInput(is, "UTF-8");

            // The first event is START_DOCUMENT, which creates the list; the loop ends at
            // END_DOCUMENT.
            for (int event = xmlPullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlPullParser.next()) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT: {
                        emojiModelList = new ArrayList<EmojiModel>();
                    }
                    break;
                    case XmlPullParser.START_TAG: {
                        if ("brow".equals(xmlPullParser.getName())) {
                            // A new model starts at each brow start tag; code and name tags fill
                            // whichever model is open.
                            emojiModel = new EmojiModel();
                        } else if ("code".equals(xmlPullParser.getName())) {
                            // nextText reads the element's text and moves the parser to its end
                            // tag, so the END_TAG case never sees code or name.
                            emojiModel.setCode(xmlPullParser.nextText());
                        } else if ("name".equals(xmlPullParser.getName())) {
                            emojiModel.setName(xmlPullParser.nextText());
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        if ("brow".equals(xmlPullParser.getName())) {
                            // A model is added only when its brow closes; e.g.
                            // <brow><code>a</code><name>b</name></brow> yields one model with code
                            // a and name b.
                            emojiModelList.add(emojiModel);
                            emojiModel = null;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }
        // Any exception ends parsing without a report, and the list built so far is returned,
        // which may be partial or null.
        return emojiModelList;
    }
}
