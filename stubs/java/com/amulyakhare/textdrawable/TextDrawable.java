/*
 * Draws a solid rectangle in one colour with its text centred on it, sized by the builder's width
 * and height. Unlike the TextDrawable library, which also builds round and rounded-rectangle
 * shapes and can draw a border, this stub offers only buildRect and has no border setting.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * Stand-in for the TextDrawable library, which no package registry serves. It holds only what
 * AccountActivity calls, written from that caller: builder().beginConfig().width().height()
 * .textColor().useFont().fontSize().bold().toUpperCase().endConfig().buildRect(text, color).
 * The result is a solid rectangle in the given colour with the text drawn centred on it.
 */
public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint;
    private final int width;
    private final int height;
    private final int fontSize;

    private TextDrawable(Builder builder, String text, int color) {
        super(new RectShape());
        this.width = builder.width;
        this.height = builder.height;
        this.fontSize = builder.fontSize;
        this.text = builder.toUpperCase && text != null ? text.toUpperCase() : text;

        getPaint().setColor(color);
        getPaint().setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Typeface font = builder.font;
        if (builder.bold) {
            font = Typeface.create(font, Typeface.BOLD);
        }
        textPaint.setTypeface(font);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (text == null || text.isEmpty()) {
            return;
        }
        Rect r = getBounds();
        int count = canvas.save();
        canvas.translate(r.left, r.top);
        int w = r.width();
        int h = r.height();
        // without a font size the text takes half of the shorter side
        textPaint.setTextSize(fontSize > 0 ? fontSize : Math.min(w, h) / 2f);
        float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, w / 2f, y, textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /** Collects the settings between beginConfig() and endConfig(), then builds the drawable. */
    public static class Builder {
        private int width = -1;
        private int height = -1;
        private int textColor = 0xffffffff;
        private Typeface font = Typeface.DEFAULT;
        private int fontSize = -1;
        private boolean bold;
        private boolean toUpperCase;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder bold() {
            this.bold = true;
            return this;
        }

        public Builder toUpperCase() {
            this.toUpperCase = true;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
