/*
 * Supplies a fixed set of eight advice pages to a view pager, each page a fresh
 * AdviceDetailFragment told which advice to show through its arguments.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.advice.AdviceDetailFragment;

import kotlin.jvm.internal.Intrinsics;

public final class AdvicePagerAdapter extends FragmentPagerAdapter {
    private final int pageCount = 8;

    public AdvicePagerAdapter(FragmentManager fm) {
        super(fm);
        Intrinsics.checkNotNullParameter(fm, "fm");
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle arguments = new Bundle();
        // Page positions start at zero while advice types start at one, so position 0 shows type 1
        // and position 7 shows type 8.
        arguments.putInt(AdviceDetailFragment.ARGUMENT_ADVICE_TYPE, position + 1);
        Fragment fragment = new AdviceDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
