/*
 * Links a RadioGroup to a list of fragments that share one container. When a button is checked,
 * its index picks the fragment to show, which is added on first use, and every other fragment
 * already added is hidden. Fragments and group children must be in the same order, and each child
 * must be a RadioButton.
 */
package com.pelmetro.app.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部RadioGroup与Fragment的切换：选中第i个RadioButton时显示第i个Fragment，其余隐藏。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private final FragmentActivity activity;
	private final List<Fragment> fragments;
	private final int containerId;
	private final RadioGroup group;
	/**
	 * -1 until a tab is shown, so the first showTab always runs.
	 */
	private int currentTab = -1;

	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId,
			RadioGroup group, int initialTab) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		this.group = group;
		group.setOnCheckedChangeListener(this);
		// An out-of-range initial tab falls back to 0.
		checkTab(initialTab >= 0 && initialTab < fragments.size() ? initialTab : 0);
	}

	/**
	 * 选中第index个标签；超出范围时不变
	 */
	public void checkTab(int index) {
		if (index < 0 || index >= fragments.size() || index >= group.getChildCount()) {
			return;
		}
		RadioButton button = (RadioButton) group.getChildAt(index);
		// Checking a button that is already checked fires no change event, so the fragment is
		// shown directly instead.
		if (button.isChecked()) {
			showTab(index);
		} else {
			button.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (radioGroup.getChildAt(i).getId() == checkedId) {
				showTab(i);
				return;
			}
		}
	}

	private void showTab(int index) {
		// Showing the tab already on screen does nothing.
		if (index == currentTab || index >= fragments.size()) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == index) {
				if (!fragment.isAdded()) {
					ft.add(containerId, fragment);
				}
				ft.show(fragment);
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		// Commits at once, so isAdded is already true on the next call, and the commit is allowed
		// even after the activity's state has been saved.
		ft.commitNowAllowingStateLoss();
		currentTab = index;
	}
}
