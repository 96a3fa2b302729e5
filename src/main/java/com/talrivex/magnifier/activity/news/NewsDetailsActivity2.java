/*
 * Hosts a NewsDetailFragment for one Article, passed in as a serializable "ARTICLE" extra that
 * start() packs. On first creation the fragment is added to layout_fragment_containter. After a
 * re-creation the fragment manager restores the one it had, so no second copy is added.
 */
package com.talrivex.magnifier.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.news.NewsDetailFragment;
import com.talrivex.magnifier.model.newmodel.information.Article;

public class NewsDetailsActivity2 extends BaseActivity {


    public static void start(Context context, Article article) {
        Intent intent = new Intent(context, NewsDetailsActivity2.class);
        intent.putExtra("ARTICLE", article);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Article article = (Article) getIntent().getSerializableExtra("ARTICLE");
        setContentView(R.layout.activity_news_details2);
        // The fragment is built on every create but only committed when savedInstanceState is
        // null; otherwise this instance is simply dropped.
        NewsDetailFragment newsDetailFragment = NewsDetailFragment.newInstance(article);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_containter, newsDetailFragment).commit();
        }

    }
}
