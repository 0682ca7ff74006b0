/*
 * Clickable text span that paints its text in one fixed color parsed from a hex string, with no
 * underline; clicking it does nothing.
 */
package com.pelmetro.app.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorClickableSpan extends ClickableSpan {

    int linkColor = Color.parseColor("#4cb7ac");
    private String target;

    public ColorClickableSpan(String target) {
        this.target = target;
    }

    @Override
    public void onClick(View widget) {
    }

    // 设置链接颜色，去掉下划线
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }
}
