/*
 * Collapsing toolbar that moves the expanded title by calling private members of the support
 * library through reflection. Construction with attributes fetches the private text helper once
 * and sets its expanded vertical gravity. Every onLayout then recomputes the expanded bounds from
 * the width of the textview_name view. The helper fetched at construction is the state both steps
 * share, and each reflection failure is caught and printed so layout carries on with the library's
 * own placement.
 */
package com.pritevik.student.ui.view;

import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.pritevik.student.online.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Adjusts the private collapsing text helper of CollapsingToolbarLayout through reflection,
 * so the expanded title is vertically centered and placed over R.id.textview_name.
 */
public class CustomCollapsingToolbarLayout extends CollapsingToolbarLayout {

    private Object collapsingTextHelper;

    public CustomCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public CustomCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextGravity();
    }

    public CustomCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTextGravity();
    }

    private void initTextGravity(){
        try {
            // The lookup goes through getSuperclass() because the field is private to
            // CollapsingToolbarLayout, and getDeclaredField does not see inherited private fields.
            Field mCollapsingTextHelperField = getClass().getSuperclass().getDeclaredField("mCollapsingTextHelper");
            mCollapsingTextHelperField.setAccessible(true);
            try {
                collapsingTextHelper = mCollapsingTextHelperField.get(this);
                Class[] params = new Class[1];
                params[0] = int.class;
                try {
                    Method method = collapsingTextHelper.getClass().getDeclaredMethod("setExpandedTextVerticalGravity", params);
                    method.setAccessible(true);
                    try {
                        // CENTER_VERTICAL centres the expanded title vertically within its bounds.
                        // The horizontal position is set later, in onLayout.
                        method.invoke(collapsingTextHelper, Gravity.CENTER_VERTICAL);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        TextView nameTextView = (TextView) findViewById(R.id.textview_name);
        // The width comes from the last measure pass, which completes before layout runs.
        int textWidth = nameTextView.getMeasuredWidth();
        // Centres a title of textview_name's width in this view. With r - l = 1080 and a text
        // width of 300, left = 540 - 150 = 390.
        int left = (r - l) / 2 - textWidth / 2;
        Class[] params = new Class[4];
        params[0] = int.class;
        params[1] = int.class;
        params[2] = int.class;
        params[3] = int.class;

        try {

            Field mExpandedMarginTopField = getClass().getSuperclass().getDeclaredField("mExpandedMarginTop");
            Method method = collapsingTextHelper.getClass().getDeclaredMethod("setExpandedBounds", params);
            mExpandedMarginTopField.setAccessible(true);
            method.setAccessible(true);
            // The top is the private expanded margin plus t, while right and bottom are passed as
            // r and b unchanged. The boxed Integer from Field.get is unboxed for the int
            // parameter.
            method.invoke(collapsingTextHelper, left, (Integer)mExpandedMarginTopField.get(this) + t, r, b);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
