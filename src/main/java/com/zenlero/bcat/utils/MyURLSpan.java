/*
 * Link span that, on click, opens webActivity with its url and title as intent extras instead of
 * the default URL handling. The context that onClick starts the activity from is stored only by
 * the three-argument constructor.
 */
package com.zenlero.bcat.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.zenlero.bcat.ui.activity.webActivity;

public class MyURLSpan extends URLSpan {
    private Context context;
    private String url;
    private String title;

    public MyURLSpan(String url) {
        super(url);

    }

    public MyURLSpan(Context context, String url, String title) {
        this(url);
        this.context = context;
        this.url = url;
        this.title = title;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, webActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        bundle.putString("title",title);
        intent.putExtras(bundle);
        context.startActivity(intent, bundle);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the span neither underlines the text nor applies the link color
        // to it.
        ds.setUnderlineText(false);//去除超链接的下划线
    }
}
