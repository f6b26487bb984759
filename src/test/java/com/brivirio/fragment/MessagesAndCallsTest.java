/*
 * Follows the viewer's message and call events for book 39 into SmsFragmentActivity and
 * TelFragmentActivity and back. It checks stored messages, the byte counter, photo display, the
 * photo screen, and which reply the viewer shows after each outcome. The Reader places the viewer
 * on the page just before an event, and the helpers here read the chat list and the call screen's
 * player, the latter through private fields. Some tests launch the chat or call screen directly
 * with extras instead of coming from the viewer.
 */
package com.brivirio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirio.activity.GalleryViewActivity;
import com.brivirio.activity.SmsFragmentActivity;
import com.brivirio.activity.TelFragmentActivity;
import com.brivirio.activity.ViewerActivity;
import com.brivirio.data.SmsData;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.testing.Host;
import com.brivirio.testing.Reader;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.db.DatabaseManager;
import com.fentevia.util.UUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessagesAndCallsTest {

    private final Host host = new Host();
    private final Reader reader = new Reader(host);
    private final Context app = reader.app;

    private ListView chat() {
        // The message list of the chat screen, which must be the top activity.
        return host.top(SmsFragmentActivity.class).findViewById(R.id.lv_smslist);
    }

    private SmsData lastMessage() {
        ListView list = chat();
        // The newest message is the last row of the adapter.
        return (SmsData) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    /**
     * Types into the field of the top activity and presses send.
     */
    private void send(String message) {
        ((EditText) host.top().findViewById(R.id.et_sms)).setText(message);
        host.clickText("보내기");
    }

    private String telPlaying() {
        // The call screen keeps its fragment in a private field, and the fragment keeps its player
        // in another; both are read by name.
        Object fragment = ReflectionHelpers.getField(host.top(TelFragmentActivity.class), "mFragment");
        return ((UMediaPlayer) ReflectionHelpers.getField(fragment, "mTelPlayer")).getPlayUrl();
    }

    @Test
    public void sentMessageIsStoredThenRepliesAndTheCharactersAnswerFollow() {
        reader.save("101", 4);
        ViewerActivity viewer = reader.open(-1);
        reader.tap();
        assertEquals("지우에게 문자를 보내시겠습니까?", Reader.dialogText());
        // After this dialog click the chat screen is on top.
        host.dialogClick(R.id.udialog_lay_no);

        TextView counter = host.top(SmsFragmentActivity.class).findViewById(R.id.iv_sms_length);
        EditText field = host.top().findViewById(R.id.et_sms);
        int toasts = ShadowToast.shownToastCount();
        // 61 characters count as 122 bytes, over the 120 limit, so the counter turns red. No new
        // toast appears, and the latest is still the photo hint.
        field.setText(new String(new char[61]).replace('\0', '가'));
        assertEquals("122/120 byte", counter.getText().toString());
        assertEquals(0xFFFF0000, counter.getCurrentTextColor());
        assertEquals("사진을 누르면 크게 볼 수 있습니다.", ShadowToast.getTextOfLatestToast());
        field.setText(new String(new char[62]).replace('\0', '가'));
        // At 62 characters exactly one toast is added.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        send("나도 반가워");
        assertEquals("나도 반가워", lastMessage().strText);
        assertEquals(SmsData.SENDER_ME, lastMessage().nSender);
        // A sent message is dated with month-day and time to the second.
        assertTrue(lastMessage().strDate.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        host.back();
        host.run(2500);
        assertEquals(viewer, host.top());
        // Either of two replies may follow, so the test accepts both.
        assertTrue(reader.text(R.id.tv_msg).matches("답장 고마워!|또 문자해 줘\\."));
        reader.tap();
        reader.tap();
        // Two taps later the character's own message arrives. It is stored after the one sent
        // earlier, as the row before it shows.
        assertEquals("지우에게서 문자가 왔습니다.", Reader.dialogText());
        host.dialogClick(R.id.udialog_lay_ok);
        assertEquals("나도 보고 싶었어.", lastMessage().strText);
        assertEquals(SmsData.SENDER_YOU, lastMessage().nSender);
        assertEquals("나도 반가워", ((SmsData) chat().getAdapter().getItem(chat().getAdapter().getCount() - 2)).strText);
        host.back();
        reader.host.run(2500);
        assertEquals("사진 하나 보낼게.", reader.text(R.id.tv_msg));
    }

    @Test
    public void tiresomeAndLeavingWithoutAnAnswerGoOn() {
        reader.save("101", 4);
        reader.open(-1);
        reader.tap();
        // Choosing yes here skips the chat, and after 2500 ms the viewer shows the next page.
        host.dialogClick(R.id.udialog_lay_yes);
        host.run(2500);
        assertEquals("사진 하나 보낼게.", reader.text(R.id.tv_msg));

        reader.tap();
        // An incoming message vibrates for 1000 ms.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        host.dialogClick(R.id.udialog_lay_ok);
        host.top(SmsFragmentActivity.class);
        // Leaving the chat without an answer still moves the viewer on.
        host.back();
        host.run(2500);
        assertEquals("내일 또 보자.", reader.text(R.id.tv_msg));
    }

    @Test
    public void receivedPhotoIsShownOpensInThePhotoScreenAndAnAnswerPlaysTheReplies() {
        reader.save("101", 5);
        reader.open(-1);
        reader.tap();
        assertEquals("지우에게서 문자가 왔습니다.", Reader.dialogText());
        host.dialogClick(R.id.udialog_lay_ok);
        SmsData photo = lastMessage();
        // The photo message keeps only the file name in strImage.
        assertEquals("photo01.jpg", photo.strImage);
        ListView list = chat();
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        ImageView image = row.findViewById(R.id.iv_cter_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The thumbnail is expected to be scaled to a width of half the screen height, within one
        // pixel.
        host.await(() -> image.getDrawable() instanceof BitmapDrawable && Math.abs(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() - UUtil.PX_HEIGHT / 2) <= 1);

        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        host.process();
        GalleryViewActivity gallery = host.top(GalleryViewActivity.class);
        host.run(100);
        ImageView big = gallery.findViewById(R.id.iv_cter);
        host.await(() -> big.getDrawable() instanceof BitmapDrawable);
        // the square photo is fitted to the screen's width and centred on its height
        RectF shown = new RectF(big.getDrawable().getBounds());
        big.getImageMatrix().mapRect(shown);
        // The expected bounds span the full width with the top at (height − width) / 2. On a
        // 480×800 view that is 0,160 to 480,640.
        assertEquals(new RectF(0, (big.getHeight() - big.getWidth()) / 2f, big.getWidth(), (big.getHeight() + big.getWidth()) / 2f), shown);
        // The touch hint is hidden on the photo screen.
        assertEquals(View.GONE, gallery.findViewById(R.id.lay_touch).getVisibility());
        host.back();

        // Answering the photo message leads to the replies that follow an answer.
        send("예쁘다!");
        host.back();
        host.run(2500);
        assertEquals("예쁘지?", reader.text(R.id.tv_msg));
    }

    /**
     * Launches the chat directly as a received-message screen. The test expects N in smsUse to
     * disable the text field and Y to enable it.
     */
    private SmsFragmentActivity openChat(String smsUse) {
        Intent i = new Intent(app, SmsFragmentActivity.class)
                .putExtra(app.getString(R.string.extra_activity_type), UDefine.ACTIVITY_RESULT_SMS_RECEIVE)
                .putExtra(app.getString(R.string.extra_bookid), "39")
                .putExtra(app.getString(R.string.extra_cter_name), "지우")
                .putExtra(app.getString(R.string.extra_sms_reply), "또 보자")
                .putExtra(app.getString(R.string.extra_sms_use), smsUse);
        return (SmsFragmentActivity) host.launch(i);
    }

    @Test
    public void chatKeepsEachBooksMessagesFollowsTheBrandAndRespectsItsRules() {
        reader.book();
        // A message stored for book 40 must not appear in book 39's chat.
        new DatabaseManager(app).smsInsert(message("다른 책", 0), "40");
        // An image message with a lips=3 query is expected to be marked paid and drawn with the
        // lips placeholder.
        SmsData paid = message(UDefine.SMS_IMAGE + "photo02.jpg?lips=3", 1);
        new DatabaseManager(app).smsInsert(paid, "39");
        // The brand value is set before each launch, and the character image view is expected
        // under both values.
        ShadowBuild.setBrand("VEGA");
        SmsFragmentActivity chat = openChat("N");
        assertNotNull(chat.findViewById(R.id.iv_cter));
        ListView list = chat();
        assertEquals(2, list.getAdapter().getCount());
        // The reply passed in the intent is added as the newest message.
        assertEquals("또 보자", lastMessage().strText);
        SmsData first = (SmsData) list.getAdapter().getItem(0);
        assertTrue(first.isPaid);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.lips_image, shadowOf(((ImageView) row.findViewById(R.id.iv_cter_image)).getDrawable()).getCreatedFromResId());

        EditText field = chat.findViewById(R.id.et_sms);
        assertFalse(field.isEnabled());
        assertEquals("지금은 문자를 보낼 수 없습니다.", ShadowToast.getTextOfLatestToast());
        host.back();

        ShadowBuild.setBrand("lge");
        SmsFragmentActivity again = openChat("Y");
        // The second launch adds another copy of the intent's reply, so the count grows from 2 to
        // 3.
        assertEquals(3, chat().getAdapter().getCount());
        assertTrue(((EditText) again.findViewById(R.id.et_sms)).isEnabled());
        assertNotNull(again.findViewById(R.id.iv_cter));
    }

    /**
     * Builds a message with a sender code and a fixed date.
     */
    private static SmsData message(String text, int sender) {
        SmsData m = new SmsData();
        m.strText = text;
        m.nSender = sender;
        m.strDate = "12-01 10:00:00";
        return m;
    }

    /** From the viewer to the call event of chapter 3. */
    private TelFragmentActivity ring() {
        // Page 1 of chapter 103 is the page before the call, so one tap rings.
        reader.save("103", 1);
        reader.open(-1);
        reader.tap();
        TelFragmentActivity call = host.top(TelFragmentActivity.class);
        host.run(100);
        // The ringtone plays from a content URI, not from a book file.
        assertTrue(telPlaying().startsWith("content://"));
        return call;
    }

    @Test
    public void answeredCallPlaysItsVoiceWithTheTimeThenTheFirstChoicesReplies() {
        TelFragmentActivity call = ring();
        host.click(R.id.lay_accept_call);
        host.run(400);
        // Answering switches to the book's call voice and starts the timer at 00:00.
        assertTrue(telPlaying().endsWith("/39/res/tel01.mp3"));
        assertEquals("00:00", ((TextView) call.findViewById(R.id.tv_call_time)).getText().toString());
        // When the voice ends, end.mp3 plays and the screen shows the call has ended before it
        // closes.
        host.await(() -> telPlaying().equals("end.mp3"));
        assertEquals("통화 종료", ((TextView) call.findViewById(R.id.tv_calling)).getText().toString());
        host.await(call::isFinishing);
        host.run(2500);
        assertEquals("목소리 들으니 좋다.", reader.text(R.id.tv_msg));
    }

    @Test
    public void rejectedCallPlaysTheUnansweredToneThenTheSecondChoicesReplies() {
        TelFragmentActivity call = ring();
        // Rejecting plays receive_end.mp3 instead and leads to the second choice's reply.
        host.click(R.id.lay_accept_reject);
        host.await(() -> telPlaying().equals("receive_end.mp3"));
        host.await(call::isFinishing);
        host.run(2500);
        assertEquals("왜 안 받아...", reader.text(R.id.tv_msg));
    }

    @Test
    public void outgoingCallWaitsThenCalls() {
        reader.book();
        Intent i = new Intent(app, TelFragmentActivity.class)
                .putExtra(app.getString(R.string.extra_activity_type), UDefine.ACTIVITY_RESULT_TEL_SEND)
                .putExtra(app.getString(R.string.extra_bookid), "39")
                .putExtra(app.getString(R.string.extra_cter_name), "지우")
                .putExtra(app.getString(R.string.extra_sound_url), "http://127.0.0.1:8093/love/files/39/voice.mp3");
        TelFragmentActivity call = (TelFragmentActivity) host.launch(i);
        host.run(100);
        // An outgoing call first plays wait.mp3 with the accept controls invisible.
        assertEquals("wait.mp3", telPlaying());
        assertEquals(View.INVISIBLE, call.findViewById(R.id.lay_accept).getVisibility());
        // After 5 s of waiting, the voice URL from the intent is played.
        host.run(5000);
        host.await(() -> telPlaying().endsWith("/voice.mp3"));
    }
}
