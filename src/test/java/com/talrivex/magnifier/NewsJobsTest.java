package com.talrivex.magnifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.news.CommentReplyActivity;
import com.talrivex.magnifier.activity.news.ShowImageActivity;
import com.talrivex.magnifier.fragment.NewsHomeFragment;
import com.talrivex.magnifier.fragment.news.INFOFragment;
import com.talrivex.magnifier.fragment.news.InfoPolicyFragment;
import com.talrivex.magnifier.fragment.news.InformationFragment;
import com.talrivex.magnifier.fragment.news.NewsDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The news tab: the feeds list the stand-in's news and strategies, an article opens with its
 * comments, a comment written on it shows there, and its images open full-screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    @Test
    public void feedsListNewsAndStrategies() throws Exception {
        INFOFragment info = openNewsTab();
        info.getView().findViewById(R.id.radio_2).performClick();
        AppLauncher.idle();
        assertTrue(textOf(listOf(find(info, InformationFragment.class))).contains("美联储维持利率不变"));
        info.getView().findViewById(R.id.radio_1).performClick();
        AppLauncher.idle();
        assertTrue(textOf(listOf(find(info, InfoPolicyFragment.class))).contains("原油短线策略"));
    }

    @Test
    public void articleOpensCountsTheReadAndShowsANewComment() throws Exception {
        INFOFragment info = openNewsTab();
        info.getView().findViewById(R.id.radio_2).performClick();
        AppLauncher.idle();
        NewsDetailFragment detail = openFirstArticle(info);
        String before = text(detail, R.id.tv_page_view);

        detail.getView().findViewById(R.id.et_comment).performClick();
        Intent write = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommentReplyActivity reply = Robolectric.buildActivity(CommentReplyActivity.class, write).setup().get();
        String comment = "库存还会降吗" + System.nanoTime();
        ((EditText) reply.findViewById(R.id.input)).setText(comment);
        reply.findViewById(R.id.tv_send).performClick();
        for (int i = 0; i < 30 && !reply.isFinishing(); i++) {
            AppLauncher.idle();
        }
        assertTrue(reply.isFinishing());

        detail.getView().findViewById(R.id.ig_back).performClick();
        AppLauncher.idle();
        NewsDetailFragment again = openFirstArticle(info);
        assertTrue(textOf(again.getView()).contains(comment));
        assertEquals(readCount(before) + 1, readCount(text(again, R.id.tv_page_view)));
    }

    @Test
    public void articleImageOpensFullScreen() throws Exception {
        INFOFragment info = openNewsTab();
        info.getView().findViewById(R.id.radio_2).performClick();
        AppLauncher.idle();
        NewsDetailFragment detail = openFirstArticle(info);
        LinearLayout body = (LinearLayout) detail.getView().findViewById(R.id.lr_content);
        View image = null;
        for (int i = 0; i < body.getChildCount(); i++) {
            if (body.getChildAt(i) instanceof ImageView) {
                image = body.getChildAt(i);
            }
        }
        assertNotNull(image);
        image.performClick();
        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.img_page)).getText().toString());
    }

    private static NewsDetailFragment openFirstArticle(INFOFragment info) throws Exception {
        ListView news = listOf(find(info, InformationFragment.class));
        news.performItemClick(null, news.getHeaderViewsCount(), 0);
        for (int i = 0; i < 10; i++) {
            AppLauncher.idle();
        }
        return (NewsDetailFragment) info.getParentFragment().getChildFragmentManager()
                .findFragmentByTag(NewsDetailFragment.class.getSimpleName());
    }

    private static INFOFragment openNewsTab() throws Exception {
        MainActivity main = (MainActivity) AppLauncher.start("demo");
        main.findViewById(R.id.tab_news).performClick();
        for (int i = 0; i < 10; i++) {
            AppLauncher.idle();
        }
        NewsHomeFragment home = (NewsHomeFragment) main.getTabFragment(2);
        return (INFOFragment) home.getChildFragmentManager().findFragmentByTag(INFOFragment.class.getSimpleName());
    }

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

    private static int readCount(String label) {
        return Integer.parseInt(label.replaceAll("\\D", ""));
    }

    private static String textOf(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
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
