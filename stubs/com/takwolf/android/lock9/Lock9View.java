/*
 * A small working replacement for the pattern view that the lock screens inflate (its library is
 * not served here). It shows a 3x3 grid of dots numbered 1 to 9, row by row. Touching and moving
 * across dots joins each dot once, in order; lifting the finger hands the joined dots' numbers
 * (for example "1235") to the CallBack's onFinish, then clears the pattern.
 */
package com.takwolf.android.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Lock9View extends View {

    public interface CallBack {
        void onFinish(String password);
    }

    private final List<Integer> joined = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CallBack callBack;

    /**
     * Only the base view reads the layout attributes. The library's node image and line colour
     * attributes have no effect here, and dots are always drawn as fixed grey and white circles.
     */
    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8f);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private float centerX(int dot) {
        return (dot % 3 + 0.5f) * getWidth() / 3f;
    }

    private float centerY(int dot) {
        return (dot / 3 + 0.5f) * getHeight() / 3f;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 9f;
    }

    /** The dot (0 to 8) whose circle holds the point, or -1. */
    private int dotAt(float x, float y) {
        for (int dot = 0; dot < 9; dot++) {
            if (Math.hypot(x - centerX(dot), y - centerY(dot)) <= radius()) {
                return dot;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int dot = dotAt(event.getX(), event.getY());
                if (dot >= 0 && !joined.contains(dot)) {
                    joined.add(dot);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                StringBuilder password = new StringBuilder();
                for (int joinedDot : joined) {
                    password.append(joinedDot + 1);
                }
                joined.clear();
                invalidate();
                if (password.length() > 0 && callBack != null) {
                    callBack.onFinish(password.toString());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                joined.clear();
                invalidate();
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        for (int i = 1; i < joined.size(); i++) {
            canvas.drawLine(centerX(joined.get(i - 1)), centerY(joined.get(i - 1)),
                    centerX(joined.get(i)), centerY(joined.get(i)), paint);
        }
        for (int dot = 0; dot < 9; dot++) {
            paint.setColor(joined.contains(dot) ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(centerX(dot), centerY(dot), radius() / 2, paint);
        }
    }
}
