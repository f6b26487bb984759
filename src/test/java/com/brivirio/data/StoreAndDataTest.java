/*
 * Checks the data layer apart from any screen: the message store, parsing of a chapter's JSON into
 * pages, choices and replies, and parcel round trips of chapter and book info. It also covers the
 * request fields HttpProtocol builds and the application's folder size and call volume. Each test
 * builds its input inline and asserts the parsed or stored result field by field. The Host
 * supplies the device id that the request fields must carry.
 */
package com.brivirio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Parcel;

import com.brivirio.http.HttpProtocol;
import com.brivirio.single_free.sheusurp.MyApplication;
import com.brivirio.testing.Host;
import com.brivirio.util.UDefine;
import com.brivirio.util.db.DatabaseManager;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class StoreAndDataTest {

    /**
     * Used here for its device id, which protocolBuildsEachRequestsFields compares with the
     * request fields.
     */
    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A message with a server index and a fixed date. Index 0 stands for a message with no server
     * index, which the store keeps without the newer-than check.
     */
    private static SmsData sms(String text, long serverIndex) {
        SmsData m = new SmsData();
        m.strText = text;
        m.serverIndex = serverIndex;
        m.strDate = "12-01 10:00:00";
        return m;
    }

    @Test
    public void storeKeepsServerMessagesOnlyWhenNewerInOrderPerBook() {
        DatabaseManager store = new DatabaseManager(app);
        store.smsInsert(sms("첫째", 15), "39");
        store.smsInsert(sms("다시 15", 15), "39");
        store.smsInsert(sms("옛것", 9), "39");
        store.smsInsert(sms("새것", 16), "39");
        store.smsInsert(sms("로컬", 0), "39");
        store.smsInsert(sms("남의 책 it's", 0), "it's");
        // Of the five messages for book 39, three are kept. The first 15 is kept; the second 15
        // and the 9 are dropped as not newer than 15; 16 is kept; the index-0 message is kept
        // anyway.
        List<SmsData> list = store.getSmsData("39");
        assertEquals(3, list.size());
        assertEquals("첫째", list.get(0).strText);
        assertEquals("새것", list.get(1).strText);
        assertEquals("로컬", list.get(2).strText);
        // The last index is the highest server index kept, and 0 for a book with no messages.
        assertEquals(16, store.getLastIndex("39"));
        // A book id containing a quote is stored and read back like any other.
        assertEquals("남의 책 it's", store.getSmsData("it's").get(0).strText);
        assertEquals(0, store.getLastIndex("40"));
    }

    @Test
    public void pagesCarryTheirPicturesOnAndSplitNameLineAndHearts() throws Exception {
        JSONObject chapter = new JSONObject("{\"bid\":\"39\",\"cid\":\"7\",\"title\":\"t\",\"page\":["
                + "{\"bg\":\"a.jpg\",\"cter\":\"c.png\",\"bgm\":\"m.mp3\",\"txt\":\"[지우]안녕[3]\"},"
                + "{\"txt\":\"그냥 말\"},"
                + "{\"bg\":\"none\",\"cter\":\"none\",\"txt\":\"[나]음[-2]\",\"event\":\"q\"}],"
                + "\"q\":{\"q_type\":1,\"q_index\":1,\"q_selection\":2,\"reply\":["
                + "{\"txt\":\"가[2]\",\"event\":0},{\"txt\":\"r1\",\"event\":0},{\"txt\":\"나\",\"event\":1},{\"txt\":\"r2\",\"cter\":\"d.png\",\"event\":1}]},"
                + "\"telsounds\":[{\"snd\":\"t.mp3\"},{\"snd\":\"\"}],\"giftnames\":[{\"txt\":\"꽃\"}]}");
        // These static names are what pages inherit from earlier pages. They keep their values
        // between tests in one process, so they are cleared and this chapter starts with none.
        UDefine.SAVE_BG = UDefine.SAVE_CTER = UDefine.SAVE_BGM = UDefine.SAVE_EFFECT = UDefine.SAVE_REPLY_CTER = "";
        BookData book = new BookData();
        assertTrue(book.setData("8", chapter.toString()));
        // The first argument of setData becomes the next chapter's id.
        assertEquals("8", book.strNextChapterID);
        PageData p0 = book.mPageDataList.get(0), p1 = book.mPageDataList.get(1), p2 = book.mPageDataList.get(2);
        assertEquals("지우", p0.strName);
        assertEquals("안녕", p0.strScript);
        // [지우]안녕[3] splits into the speaker, the line and a heart value of 3.
        assertEquals(3, p0.nHeartPoint);
        assertEquals("a.jpg", p1.strBg);
        assertEquals("c.png", p1.strCter);
        assertEquals("m.mp3", p1.strBgm);
        assertEquals("", p1.strName);
        // A page without bg, cter or bgm takes those of the page before it. A line with no
        // brackets has an empty name and the default heart value of 1.
        assertEquals(1, p1.nHeartPoint);
        // The value none clears a picture instead of inheriting it.
        assertEquals("", p2.strBg);
        assertEquals("", p2.strCter);
        assertEquals(-2, p2.nHeartPoint);
        // The empty sound entry is dropped, leaving one of the two.
        assertEquals(1, book.arrSoundList.size());
        assertEquals("꽃", book.arrGiftList.get(0));

        EventData event = p2.mEventData;
        assertEquals(1, event.nType);
        assertEquals(2, event.nSelectCount);
        // Replies are grouped by their event value. The first reply in each group becomes the
        // choice, with its text and hearts, and the rest become its replies: 가 with r1, then 나
        // with r2.
        assertEquals(2, event.mChoiceDataList.size());
        assertEquals("가", event.mChoiceDataList.get(0).strScript);
        assertEquals(2, event.mChoiceDataList.get(0).nHeartPoint);
        assertEquals("r1", event.mChoiceDataList.get(0).mReplyDataList.get(0).strScript);
        assertEquals(1, event.mChoiceDataList.get(0).mReplyDataList.size());
        assertEquals("d.png", event.mChoiceDataList.get(1).mReplyDataList.get(0).strCter);
        // a last reply with a higher event value is a choice of its own
        EventData last = new EventData(new JSONObject("{\"q_type\":1,\"reply\":["
                + "{\"txt\":\"가\",\"event\":0},{\"txt\":\"r1\",\"event\":0},{\"txt\":\"다\",\"event\":1}]}"));
        // Here 다 starts choice 1 and has no replies of its own.
        assertEquals(2, last.mChoiceDataList.size());
        assertEquals(1, last.mChoiceDataList.get(0).mReplyDataList.size());
        assertEquals("다", last.mChoiceDataList.get(1).strScript);

        // Input that is not JSON makes setData return false.
        assertFalse(new BookData().setData("", "not json"));
    }

    @Test
    public void chapterAndBookInfoSurviveAParcelAndBadEntriesAreDropped() throws Exception {
        ChapterData chapter = new ChapterData();
        chapter.setData(new JSONObject("{\"cid\":102,\"title\":\"꽃\",\"coin\":1,\"is_use\":\"y\",\"rating\":19}"));
        // The lower-case y given for is_use leaves nUse at 0.
        assertEquals(0, chapter.nUse);
        Parcel parcel = Parcel.obtain();
        chapter.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before it is read back.
        parcel.setDataPosition(0);
        ChapterData back = (ChapterData) ChapterData.CREATOR.createFromParcel(parcel);
        assertEquals(102, back.nChapterID);
        assertEquals("꽃", back.strTitle);
        assertEquals(19, back.nRating);

        List<BookInfoData> books = MyApplication.getInstance().setBookInfo(new JSONArray(
                "[{\"bid\":\"39\",\"title\":\"봄\",\"thumb\":\"t.jpg\",\"update\":\"1 2\",\"e_type\":\"EP_HALF\",\"start_ep\":2},\"x\"]"));
        // The non-object entry x is dropped, leaving one book.
        assertEquals(1, books.size());
        BookInfoData info = books.get(0);
        // The thumbnail gets a query built from the update field with its space removed, so 1 2
        // becomes ?d=12.
        assertEquals("t.jpg?d=12", info.strThumb);
        assertEquals("", info.strCterImg);
        // With no ending field in the JSON, strEnding is Y.
        assertEquals("Y", info.strEnding);
        parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BookInfoData infoBack = (BookInfoData) BookInfoData.CREATOR.createFromParcel(parcel);
        assertEquals("봄", infoBack.strTitle);
        assertEquals(2, infoBack.nEventStartEp);
        assertEquals(UDefine.EVENT_HALF, MyApplication.getInstance().getEventType(infoBack.strEventType));
        assertEquals(UDefine.EVENT_FREE, MyApplication.getInstance().getEventType("EP_FREE"));
        // Any event type string other than the known ones maps to EVENT_EMPTY.
        assertEquals(UDefine.EVENT_EMPTY, MyApplication.getInstance().getEventType("other"));
    }

    /**
     * Returns the value of the first field with the given name, or null when none matches. The
     * tests use null to show that a field was left out.
     */
    private static String field(Vector<NameValuePair> fields, String name) {
        for (NameValuePair p : fields)
            if (p.getName().equals(name)) return p.getValue();
        return null;
    }

    @Test
    public void protocolBuildsEachRequestsFields() {
        HttpProtocol protocol = new HttpProtocol();
        Vector<NameValuePair> chapter = protocol.getChapter(app, "101", "");
        assertEquals(host.deviceId, field(chapter, "device_enc"));
        assertEquals("101", field(chapter, "uid"));
        // With an empty locale, getChapter leaves the locale field out, while getChapterList still
        // sends it, empty.
        assertNull(field(chapter, "locale"));
        assertEquals("kr", field(protocol.getChapter(app, "101", "kr"), "locale"));
        assertEquals("", field(protocol.getChapterList(app, "39", ""), "locale"));
        assertEquals("N", field(protocol.getBookInfoDetail(app, "39"), "cheat"));
        // The leave request joins the device id, the given number, the app code and the book id
        // with colons.
        assertEquals(host.deviceId + ":1:bp_secret_love:39", field(protocol.getLeave(app, 1), "data"));
        Vector<NameValuePair> child = protocol.setAgreementChild(app);
        assertEquals("bp_secret_love", field(child, "app_code"));
        assertEquals("39", field(child, "bid"));
    }

    @Test
    public void applicationMeasuresBookFilesAndSetsTheCallVolume() throws IOException {
        MyApplication application = MyApplication.getInstance();
        // A book with no folder yet reports an empty string rather than a size.
        assertEquals("", application.getDirectorySize(app, "39"));
        File dir = new File(UDefine.RES_PATH(app, "39"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg"))) {
            // 5767168 bytes is 5.5 × 1024 × 1024, so the size is given in megabytes with two
            // decimals, formatted with the default locale.
            out.write(new byte[5767168]);
        }
        assertEquals(String.format(Locale.getDefault(), "%.2f", 5.5f), application.getDirectorySize(app, "39"));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        application.setTelSoundValue(app);
        // The call volume is half the music stream's maximum by integer division, so an odd
        // maximum such as 15 would give 7. setUserSoundValue then brings back the user's 3.
        assertEquals(max / 2, application.getSoundValue(app));
        application.setUserSoundValue(app);
        assertEquals(3, application.getSoundValue(app));
    }
}
