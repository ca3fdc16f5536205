/*
 * Lays out a horizontal RecyclerView with adapter c over three strings and spacing 8 inside a
 * 2000×100 area. It then checks each child's text and its left and right margins.
 */
package com.facebook.ads.internal.view.e;

import static org.junit.Assert.*;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Job 23: the list adapter c gives the first and last items four times the spacing. */
@RunWith(RobolectricTestRunner.class)
public class CTest {
    @Test
    public void endItemsGetFourTimesTheSpacing() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new c(Arrays.asList("a", "b", "c"), 8));
        // An exact 2000 px width leaves room for all three items, so all of them are laid out as
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 100);
        assertEquals(3, list.getChildCount());
        // The outer side of the first and last items expects 4 × 8 = 32; every other side expects
        // 8.
        int[][] margins = {{32, 8}, {8, 8}, {8, 32}};
        for (int i = 0; i < 3; i++) {
            MarginLayoutParams lp = (MarginLayoutParams) list.getChildAt(i).getLayoutParams();
            assertArrayEquals(margins[i], new int[]{lp.leftMargin, lp.rightMargin});
            assertEquals("abc".substring(i, i + 1), ((TextView) list.getChildAt(i)).getText().toString());
        }
    }
}
