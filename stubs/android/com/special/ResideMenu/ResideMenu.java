// Stand-in for the ResideMenu side-menu UI library: a plain overlay menu on the left, shown and hidden
// without animation or swipes; only the members MenuActivity calls.
package com.special.ResideMenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selvilia.main.R;

public class ResideMenu {
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	private final Activity activity;
	/** 盖在活动内容上的一层：菜单背景 + 左侧菜单，关着时 GONE */
	private final FrameLayout overlay;
	private final LinearLayout layoutLeftMenu;
	private final LinearLayout layoutLeftMenuItems;

	public ResideMenu(Activity activity) {
		this.activity = activity;
		overlay = new FrameLayout(activity);
		overlay.setVisibility(View.GONE);
		// 点菜单以外的地方关上菜单
		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		// 菜单放不下时可滚动
		ViewGroup scrollView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.residemenu_left, overlay, false);
		layoutLeftMenu = (LinearLayout) scrollView.getChildAt(0);
		layoutLeftMenuItems = (LinearLayout) layoutLeftMenu.findViewById(R.id.layout_left_menu_items);
		overlay.addView(scrollView);
	}

	public void setBackground(int drawableRes) {
		overlay.setBackgroundResource(drawableRes);
	}

	/** 把菜单层加在活动内容之上 */
	public void attachToActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 原库按此比例缩小内容；这里菜单盖在内容上，不缩放 */
	public void setScaleValue(float scaleValue) {
	}

	public LinearLayout getLayoutLeftMenu() {
		return layoutLeftMenu;
	}

	/** 只有左侧菜单 */
	public void addMenuItem(ResideMenuItem menuItem, int direction) {
		// The direction is ignored: an item meant for the right goes into the left list too,
		// whereas the library keeps a separate right-hand menu.
		layoutLeftMenuItems.addView(menuItem);
	}

	/** 没有滑动打开，无需禁用 */
	public void setSwipeDirectionDisable(int direction) {
	}

	public void openMenu(int direction) {
		// DIRECTION_RIGHT leaves the menu shut here, whereas the library opens its right-hand
		// menu.
		if (direction == DIRECTION_LEFT) {
			overlay.setVisibility(View.VISIBLE);
		}
	}

	public void closeMenu() {
		overlay.setVisibility(View.GONE);
	}

	public boolean isOpened() {
		return overlay.getVisibility() == View.VISIBLE;
	}

	/** 没有滑动，也就没有要忽略的视图 */
	public void clearIgnoredViewList() {
	}

	/** 照活动默认的方式把触摸交给窗口里的视图（打开时菜单层在最上面） */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			activity.onUserInteraction();
		}
		return activity.getWindow().superDispatchTouchEvent(ev) || activity.onTouchEvent(ev);
	}
}
