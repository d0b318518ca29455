/*
 * Draws its text twice, first as a thick black outline and then filled in the view's own colors,
 * so the text shows a dark border that stays readable on any background.
 */
package com.google.zxing.client.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class StrokeTextView extends TextView{

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The outline is drawn first so that the fill pass paints over the inner half of the stroke
     * and leaves only the outer half showing. The text colors are saved beforehand and restored
     * for the fill pass.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // 获取当前字符串的字体颜色
        ColorStateList states = getTextColors();
        // 配置描边画笔属性
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE); // 设置描边，即空心
        paint.setStrokeJoin(Paint.Join.ROUND); // 设置拐角处的样式，结合空心来说，就是轮廓的样式
        paint.setStrokeMiter(10.0f); // 设置斜接限制

        // 设置字体颜色，即为描边颜色
        setTextColor(Color.BLACK);
        // The width is in pixels and is centred on the glyph edge, so about 2.5 px of black shows
        // outside each letter.
        paint.setStrokeWidth(5.0f);
        super.onDraw(canvas); // 绘制轮廓

        paint.setStyle(Paint.Style.FILL); // 设置填充
        setTextColor(states); // 设置字体颜色
        super.onDraw(canvas); // 绘制实体
    }
}
