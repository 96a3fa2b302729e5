/*
 * Exercises the news tab end to end against the local test backend. Each test reaches the INFO
 * fragment through openNewsTab, which starts the shell as the demo user and, when given a phone
 * number, logs that user in and reopens the shell. Data loads asynchronously, so checks poll with
 * until. Helpers walk the fragment tree (find, detailOf, listOf), read text from the view
 * hierarchy (text, textOf) and simulate input (send for the comment page, pull for a drag
 * gesture). freshUser adds numbered users to the backend state, so the comment tests can have one
 * user write and another read.
 */
package com.talrivex.magnifier;

import static com.talrivex.magnifier.AppLauncher.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.news.CommentReplyActivity;
import com.talrivex.magnifier.activity.news.NewsDetailsActivity2;
import com.talrivex.magnifier.activity.news.ShowImageActivity;
import com.talrivex.magnifier.fragment.NewsHomeFragment;
import com.talrivex.magnifier.fragment.news.GoldTenFragment;
import com.talrivex.magnifier.fragment.news.INFOFragment;
import com.talrivex.magnifier.fragment.news.InfoPolicyFragment;
import com.talrivex.magnifier.fragment.news.InformationFragment;
import com.talrivex.magnifier.fragment.news.NewsDetailFragment;
import com.talrivex.magnifier.model.newmodel.information.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Scanner;

import unnamed.UserSession;

/**
 * The news tab: the feeds list the stand-in's news and strategies, an article opens with its
 * comments, a comment written on it shows there, and its images open full-screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    /**
     * Mixes the clock into the phone numbers so that separate runs do not reuse accounts. It is
     * nanoTime in microseconds modulo 10000: 123456789000 ns gives 123456789, then 6789. For a
     * non-negative clock reading it fits the four-digit field in freshUser.
     */
    private static final int BASE = (int) (System.nanoTime() / 1000 % 10000);
    /**
     * Counts the users made in this JVM. It is static, so the numbers keep rising across test
     * methods.
     */
    private static int lastTele;

    @Test
    public void feedsShowFlashNewsAndListNewsAndStrategies() throws Exception {
        INFOFragment info = openNewsTab(null);
        // The flash feed is a WebView, so the test waits for its shadow to record a URL. It then
        // fetches that URL itself and looks for the expected headline in the served page.
        until(() -> shadowOf((WebView) find(info, GoldTenFragment.class).getView()).getLastLoadedUrl() != null);
        String flash = shadowOf((WebView) find(info, GoldTenFragment.class).getView()).getLastLoadedUrl();
        // The \A delimiter makes Scanner return the whole stream as one token.
        try (Scanner page = new Scanner(new URL(flash).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("国际金价站上关键整数位。"));
        }
        // radio_2 switches to the information feed and radio_1 to the strategy feed. textOf reads
        // each feed list through its adapter, so rows that are not laid out still count.
        info.getView().findViewById(R.id.radio_2).performClick();
        until(() -> textOf(listOf(find(info, InformationFragment.class))).contains("美联储维持利率不变"));
        assertTrue(textOf(listOf(find(info, InformationFragment.class))).contains("美联储维持利率不变"));
        info.getView().findViewById(R.id.radio_1).performClick();
        until(() -> textOf(listOf(find(info, InfoPolicyFragment.class))).contains("原油短线策略"));
        assertTrue(textOf(listOf(find(info, InfoPolicyFragment.class))).contains("原油短线策略"));
    }

    @Test
    public void commentAndReplyShowUnderTheArticleAndReadsCount() throws Exception {
        String writer = freshUser();
        NewsDetailFragment detail = openFirstArticle(openNewsTab(writer));
        assertTrue(AppLauncher.inWindow(detail.getView().findViewById(R.id.tv_title)));
        // The read count is taken before anyone else opens the article. The second user's visit
        // can then be checked as exactly one more read.
        int reads = readCount(text(detail, R.id.tv_page_view));
        // Clicking the comment field starts a separate comment page; send picks up that started
        // intent.
        detail.getView().findViewById(R.id.et_comment).performClick();
        String comment = "库存还会降吗" + System.nanoTime();
        send(comment);

        // A second fresh user opens the article. The comment must therefore come back through the
        // backend rather than be read from the writer's own screen.
        INFOFragment reader = openNewsTab(freshUser());
        NewsDetailFragment again = openFirstArticle(reader);
        assertEquals(reads + 1, readCount(text(again, R.id.tv_page_view)));
        until(() -> textOf(again.getView()).contains(comment));
        assertTrue(textOf(again.getView()).contains(comment));
        ListView comments = (ListView) again.getView().findViewById(R.id.lv_news_commit);
        // Clicking the first comment row opens the reply page for that comment, so the answer sent
        // next is a reply to it.
        comments.performItemClick(null, 0, 0);
        String answer = "还会" + System.nanoTime();
        send(answer);

        // a guest reads the same comments (the page comes as an object without a token)
        ListView news = listOf(find(reader, InformationFragment.class));
        // Skipping the header views gives the first article row, the same one openFirstArticle
        // clicked.
        Article article = (Article) news.getItemAtPosition(news.getHeaderViewsCount());
        UserSession.getInstance().logout();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity2.class).putExtra("ARTICLE", article);
        NewsDetailsActivity2 guest = Robolectric.buildActivity(NewsDetailsActivity2.class, open).setup().get();
        // The expected nickname masks the middle of the writer's number. The first three and the
        // last four characters stay, so 13667890002 shows as 136****6789? No: substring(7) keeps
        // characters 7 to 10, so 13667890002 shows as 136****0002.
        String writerNick = writer.substring(0, 3) + "****" + writer.substring(7);
        // The guest page must show the reply prefix, the masked nickname, a full-width colon and
        // then the answer text.
        until(() -> textOf(guest.getWindow().getDecorView()).contains("回复" + writerNick + "：" + answer));
        assertTrue(textOf(guest.getWindow().getDecorView()).contains("回复" + writerNick + "：" + answer));
    }

    @Test
    public void articleImageOpensFullScreen() throws Exception {
        NewsDetailFragment detail = openFirstArticle(openNewsTab(null));
        LinearLayout body = (LinearLayout) detail.getView().findViewById(R.id.lr_content);
        View image = null;
        // The loop keeps the last ImageView among the body's direct children. The viewer is then
        // expected to report a single image, labelled 1/1.
        for (int i = 0; i < body.getChildCount(); i++) {
            if (body.getChildAt(i) instanceof ImageView) {
                image = body.getChildAt(i);
            }
        }
        assertNotNull(image);
        image.performClick();
        // No wait comes before reading the started intent, so the click must start the viewer at
        // once.
        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.img_page)).getText().toString());
    }

    @Test
    public void pullingTheNewsDownTellsWhetherAnyAreNew() throws Exception {
        INFOFragment info = openNewsTab(null);
        info.getView().findViewById(R.id.radio_2).performClick();
        InformationFragment feed = find(info, InformationFragment.class);
        ListView news = listOf(feed);
        // the list has come and lies on the screen
        until(() -> news.getChildCount() > news.getHeaderViewsCount());
        // Pulling down from the top asks for a refresh. With no newer articles on the backend, the
        // feed must show the no-news message in its visible refresh header.
        pull((PullToRefreshBase<?>) feed.getView().findViewById(R.id.information_list), true);
        until(() -> !text(feed, R.id.tv_refresh_message).isEmpty());
        assertEquals("暂无新资讯", text(feed, R.id.tv_refresh_message));
        assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.news_refresh_headview).getVisibility());
    }

    @Test
    public void pullingUpTheCommentsBringsTheSecondPage() throws Exception {
        NewsDetailFragment detail = openFirstArticle(openNewsTab(freshUser()));
        String first = "第一楼" + System.nanoTime();
        String last = null;
        // Writes eleven comments, for i from 0 to 10, and tags the first so it can be told apart.
        // The checks below rely on that first comment falling outside the first page of comments a
        // reader loads.
        for (int i = 0; i <= 10; i++) {
            detail.getView().findViewById(R.id.et_comment).performClick();
            last = i == 0 ? first : "第" + i + "楼" + System.nanoTime();
            send(last);
        }

        NewsDetailFragment reader = openFirstArticle(openNewsTab(freshUser()));
        String newest = last;
        // the page asks for the first comments twice (made, then resumed): let both answers come
        until(() -> textOf(reader.getView()).contains(newest));
        AppLauncher.idle(5);
        assertTrue(textOf(reader.getView()).contains(newest));
        // The newest comment is present and the oldest absent. So the first page holds fewer than
        // eleven comments and starts from the newest.
        assertTrue(!textOf(reader.getView()).contains(first));
        PullToRefreshScrollView comments = (PullToRefreshScrollView) reader.getView().findViewById(R.id.sc_info_comment);
        ScrollView scroll = comments.getRefreshableView();
        // Scrolling the inner ScrollView by its content's height puts it at the end, where a pull
        // up asks for the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        pull(comments, false);
        until(() -> textOf(reader.getView()).contains(first));
        assertTrue(textOf(reader.getView()).contains(first));
    }

    @Test
    public void articleTurnedWithThePhoneShowsOnce() throws Exception {
        ListView news = listOf(find(openNewsTab(null), InformationFragment.class));
        until(() -> news.getAdapter() != null
                && news.getAdapter().getCount() > news.getHeaderViewsCount() + news.getFooterViewsCount());
        Article article = (Article) news.getItemAtPosition(news.getHeaderViewsCount());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity2.class).putExtra("ARTICLE", article);
        ActivityController<NewsDetailsActivity2> page = Robolectric.buildActivity(NewsDetailsActivity2.class, open).setup();
        until(() -> textOf(page.get().getWindow().getDecorView()).contains(article.getTitle()));
        // recreate destroys and rebuilds the activity, as turning the phone does. Exactly one
        // child in the container afterwards shows the detail fragment was not added a second time.
        page.recreate();
        AppLauncher.idle(3);
        ViewGroup container = (ViewGroup) page.get().findViewById(R.id.layout_fragment_containter);
        assertEquals(1, container.getChildCount());
    }

    /** Types the text into the comment page the last click opened and sends it. */
    private static void send(String text) throws Exception {
        Intent write = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommentReplyActivity page = Robolectric.buildActivity(CommentReplyActivity.class, write).setup().get();
        ((EditText) page.findViewById(R.id.input)).setText(text);
        page.findViewById(R.id.tv_send).performClick();
        // Allows up to 30 idle rounds for the send to finish the page. The assertion after the
        // loop fails if the page never finished.
        for (int i = 0; i < 30 && !page.isFinishing(); i++) {
            AppLauncher.idle();
        }
        assertTrue(page.isFinishing());
    }

    /** Drags the layout down from its top (down) or up from its end with a finger, and lets go. */
    private static void pull(PullToRefreshBase<?> layout, boolean down) {
        // A down pull drags from a quarter to three quarters of the height, and an up pull does
        // the reverse. On an 800 px layout, a down pull runs from 200 to 600 with a midpoint move
        // at 400.
        float from = layout.getHeight() * (down ? 0.25f : 0.75f);
        float to = layout.getHeight() * (down ? 0.75f : 0.25f);
        // The four events share down time 0 and carry event times 0, 10, 20 and 30 ms at x 10. The
        // layout therefore receives one continuous gesture ending in a release.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, to, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, to, 0));
    }

    private static String freshUser() throws Exception {
        // Each number is 136, then BASE zero-padded to four digits, then the counter padded to
        // four. With BASE 6789, the third user is 13667890003.
        String tele = String.format("136%04d%04d", BASE, ++lastTele);
        // The user goes straight into the backend state, with the same password that openNewsTab
        // logs in with.
        TestBackend.get().state().addUser(tele, "pass1234");
        return tele;
    }

    private static NewsDetailFragment openFirstArticle(INFOFragment info) throws Exception {
        // Selects the information feed first, because the article opened is the first one in that
        // feed's list.
        info.getView().findViewById(R.id.radio_2).performClick();
        ListView news = listOf(find(info, InformationFragment.class));
        // Header and footer views count in the adapter, so real rows exist only when the count
        // exceeds both together.
        until(() -> news.getAdapter() != null
                && news.getAdapter().getCount() > news.getHeaderViewsCount() + news.getFooterViewsCount());
        // performItemClick positions include the headers, so getHeaderViewsCount is the index of
        // the first article.
        news.performItemClick(null, news.getHeaderViewsCount(), 0);
        // the article has come once its body is laid out
        until(() -> detailOf(info) != null && detailOf(info).getView() != null
                && ((ViewGroup) detailOf(info).getView().findViewById(R.id.lr_content)).getChildCount() > 0);
        return detailOf(info);
    }

    private static NewsDetailFragment detailOf(INFOFragment info) {
        // The detail fragment is looked up by its simple class name in the manager of INFO's
        // parent, not of INFO itself.
        return (NewsDetailFragment) info.getParentFragment().getChildFragmentManager()
                .findFragmentByTag(NewsDetailFragment.class.getSimpleName());
    }

    /** The news tab of the main shell, for the demo user (tele null) or the given one. */
    private static INFOFragment openNewsTab(String tele) throws Exception {
        // Always starts as demo first. For a given number it then logs in and follows the launcher
        // intent, so the shell reopens for that user.
        MainActivity main = (MainActivity) AppLauncher.start("demo");
        if (tele != null) {
            AppLauncher.login(tele, "pass1234");
            main = (MainActivity) AppLauncher.follow(main.getPackageManager().getLaunchIntentForPackage(main.getPackageName()));
        }
        main.findViewById(R.id.tab_news).performClick();
        // Index 2 is the news tab, third in the tab order hall, position, news, account.
        NewsHomeFragment home = (NewsHomeFragment) main.getTabFragment(2);
        String tag = INFOFragment.class.getSimpleName();
        // its three feeds are added once its page is made
        until(() -> home.getChildFragmentManager().findFragmentByTag(tag) != null && home.getChildFragmentManager()
                .findFragmentByTag(tag).getChildFragmentManager().getFragments().size() >= 3);
        return (INFOFragment) home.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Searches only the parent's direct child fragments and returns the first of the type. When
     * none matches, it fails the test with the type's name.
     */
    private static <T extends Fragment> T find(Fragment parent, Class<T> type) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView listOf(Fragment page) {
        return ((PullToRefreshListView) page.getView().findViewById(R.id.information_list)).getRefreshableView();
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * Strips every non-digit and parses the rest. A label such as "1,234 reads" gives 1234, while
     * a label with no digits throws NumberFormatException.
     */
    private static int readCount(String label) {
        return Integer.parseInt(label.replaceAll("\\D", ""));
    }

    /**
     * Collects the text of every TextView under the view, depth first, one per line.
     */
    private static String textOf(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // A ListView is read by asking its adapter for a fresh view of each item. Every item
        // counts even if it is scrolled off or not laid out, and the list's attached rows are not
        // walked again.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.append(textOf(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
