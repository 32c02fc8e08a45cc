/*
 * Puts one fixed HTML string from VegaKeys into its TextView. FROM_HTML_MODE_LEGACY turns tags
 * such as <p> into styled spans, so the tags themselves don't appear.
 */
package com.miviren.ghostshop;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the hashtag lists of VegaKeys.hashtagsHtml, rendered as HTML.
 */
public class HashtagActivity extends AppCompatActivity {
    public TextView txtHashtags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag);

        txtHashtags = findViewById(R.id.txtHashtags);
        txtHashtags.setText(Html.fromHtml(VegaKeys.hashtagsHtml, Html.FROM_HTML_MODE_LEGACY));
    }
}
