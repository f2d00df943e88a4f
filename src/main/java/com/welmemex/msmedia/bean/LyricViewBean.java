/*
 * Draws a list of lyric lines as a centered vertical column. The line at the current index is
 * drawn in blue at the view's vertical middle, and the other lines are drawn in grey above and
 * below it. Callers supply the lines through setSentenceEntities and move the highlight with
 * SetIndex. The view records its width and height in onSizeChanged, and onDraw positions every
 * line from them; each constructor scales the text size by the screen density from GetParams
 * before init prepares the two paints.
 */
package com.welmemex.msmedia.bean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.GetParams;

import java.util.ArrayList;
import java.util.List;

public class LyricViewBean extends TextView {

    private List<LyricContentBean> mSentenceEntities;

    private Paint CurrentPaint;

    private Paint NotCurrentPaint;

    private float TextHigh;

    private float TextSize;

    private float high; // 显示区域的高

    private float width; // 显示区域的宽

    private int Index; // 当前歌词的位置

    {
        // TextHigh is a fixed 25-pixel step that is never density-scaled, while TextSize is
        // replaced in every constructor.
        TextHigh = 25;
        TextSize = 16;
        Index = 0;
        mSentenceEntities = new ArrayList<LyricContentBean>();
    }

    public LyricViewBean(Context context) {
        super(context);
        GetParams params = new GetParams();
        // Example: a density of 2 gives 32-pixel text, while consecutive lines stay 35 pixels
        // apart.
        TextSize = 16 * params.getDensity(context);
        init();
    }

    public LyricViewBean(Context context, AttributeSet attrs) {
        super(context, attrs);
        GetParams params = new GetParams();
        TextSize = 16 * params.getDensity(context);
        init();
    }

    public LyricViewBean(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        GetParams params = new GetParams();
        TextSize = 16 * params.getDensity(context);
        init();
    }

    /**
     * Keeps a reference to the caller's list, so later changes to it appear at the next draw; a
     * null list makes onDraw throw inside its try and draw no lyrics.
     */
    public void setSentenceEntities(List<LyricContentBean> mSentenceEntities) {
        this.mSentenceEntities = mSentenceEntities;
    }

    private void init() {
        setFocusable(true);

        CurrentPaint = new Paint();
        CurrentPaint.setAntiAlias(true);
        CurrentPaint.setTextAlign(Paint.Align.CENTER);

        NotCurrentPaint = new Paint();
        NotCurrentPaint.setAntiAlias(true);
        NotCurrentPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (canvas == null) {
            return;
        }

        // Colors, sizes and typefaces are reapplied on every draw, so changes to TextSize take
        // effect at the next onDraw.
        CurrentPaint.setColor(Color.BLUE);
        NotCurrentPaint.setColor(getResources().getColor(R.color.c_8e8e8e));

        CurrentPaint.setTextSize(TextSize);
        CurrentPaint.setTypeface(Typeface.SERIF);

        NotCurrentPaint.setTextSize(TextSize);
        NotCurrentPaint.setTypeface(Typeface.SERIF);

        // Any exception, such as an Index outside the list or an empty list, is swallowed, so
        // nothing further is drawn beyond what super.onDraw produced.
        try {
            canvas.drawText(mSentenceEntities.get(Index).getLyric(), width / 2,
                    high / 2, CurrentPaint);

            float tempY = high / 2;

            for (int i = Index - 1; i >= 0; i--) {

                tempY = tempY - TextHigh - 10;

                canvas.drawText(mSentenceEntities.get(i).getLyric(),
                        width / 2, tempY, NotCurrentPaint);

            }

            tempY = high / 2;

            // Later lines move down by the same 35-pixel step; lines past the view's height are
            // still drawn but land outside the visible area.
            for (int i = Index + 1; i < mSentenceEntities.size(); i++) {
                tempY = tempY + TextHigh + 10;
                canvas.drawText(mSentenceEntities.get(i).getLyric(),
                        width / 2, tempY, NotCurrentPaint);

            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recorded because onDraw centers text on width / 2 and high / 2; before the first size
        // change both are 0, so lines are positioned around the top-left corner.
        high = h;
        width = w;

    }

    /**
     * Only changes the stored index; the new highlight appears only after something triggers
     * onDraw, such as a call to invalidate.
     */
    public void SetIndex(int index) {
        Index = index;
    }
}
