/*
 * Checks that ArticleActivity, opened with a URL, a title and a summary as extras, shows the
 * title, loads the URL into its web view and shares the summary with the URL. Robolectric records
 * the started intent and the web view's last loaded URL, so no real page or share target is
 * needed.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    /** A doctor's article shows under its title and is shared with its summary and address. */
    @Test
    public void showsTheArticleAndSharesIt() {
        String url = GlobalVar.httpUrl + "article/7.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("URL", url).putExtra("title", "健康小贴士").putExtra("content", "春季养生");
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        assertEquals("健康小贴士", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.wv_article)).getLastLoadedUrl());

        activity.findViewById(R.id.tv_share).performClick();
        // The share button starts a chooser, and the actual send intent sits inside it under
        // EXTRA_INTENT; its text is the summary, a newline, then the URL.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("春季养生\n" + url, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
