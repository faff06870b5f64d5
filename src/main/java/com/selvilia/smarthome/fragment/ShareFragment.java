/*
 * Shows the user's personal shares and the public square as two swipeable pages, each with a list
 * and a tab button. The host activity supplies the data: onAttach casts it to
 * ShareFragmentCallbacks, and onCreateView hands it each list's adapter to fill. The personal list
 * loads immediately, and the square list loads the first time its page is selected. Both adapters
 * also receive the callbacks object, so the delete methods of the interface, keyed by device id
 * and recipient mobile, are reached from either list.
 */
package com.selvilia.smarthome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selvilia.main.R;
import com.selvilia.smarthome.adapter.SharePersonalListAdapter;
import com.selvilia.smarthome.adapter.ShareSquareListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShareFragment extends Fragment implements View.OnClickListener {

	private ListView lvPersonal, lvSquare;
	private SharePersonalListAdapter personalShareListAdapter;
	private ShareSquareListAdapter squareShareListAdapter;
	/**
	 * Load-once flags per list, reset whenever the view is rebuilt so a fresh view fetches its
	 * data again.
	 */
	private boolean isPersonalLoaded = false;
	private boolean isSquareLoaded = false;

	private ShareFragmentCallbacks shareFragmentCallbacks;

	private LinearLayout mTabBtnPersonal, mTabBtnSquare;
	private ViewPager mViewPager;

	private PagerAdapter mAdapter;
	private List<View> mViews;

	private int currentIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share, container, false);

		mViewPager = (ViewPager) view.findViewById(R.id.share_viewpager);
		mTabBtnPersonal = (LinearLayout) view.findViewById(R.id.tab_btn_pic);
		mTabBtnSquare = (LinearLayout) view.findViewById(R.id.tab_btn_vid);
		mTabBtnPersonal.setOnClickListener(this);
		mTabBtnSquare.setOnClickListener(this);

		mViews = new ArrayList<View>();

		View tabPersonal = inflater.inflate(R.layout.share_tab_personal, null);
		View tabSquare = inflater.inflate(R.layout.share_tab_square, null);
		mViews.add(tabPersonal);
		mViews.add(tabSquare);

		// The two page views are created once and held in mViews; destroyItem detaches a view
		// without discarding it, so instantiateItem can re-add the same instance and identity
		// comparison can match a page to its view.
		mAdapter = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = mViews.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mViews.size();
			}

		};

		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Clears both highlights first so only the newly selected tab is marked.
				resetTabBtn();
				switch (position) {
				case 0:
					// The adapters are assigned later in onCreateView, which returns before any
					// page change can reach this listener.
					if (!isPersonalLoaded) {
						shareFragmentCallbacks
								.updateSharePersonalList(personalShareListAdapter);
						isPersonalLoaded = true;
					}
					mTabBtnPersonal
							.setBackgroundResource(R.drawable.bottom_bar_selected);
					break;
				case 1:
					if (!isSquareLoaded) {
						shareFragmentCallbacks
								.updateShareSquareList(squareShareListAdapter);
						isSquareLoaded = true;
					}
					mTabBtnSquare
							.setBackgroundResource(R.drawable.bottom_bar_selected);
					break;
				}
				// Records the page last selected through the listener; page 0 at creation does not
				// pass through here.
				currentIndex = position;
			}
		});

		lvPersonal = (ListView) tabPersonal.findViewById(R.id.lv_personal);
		lvSquare = (ListView) tabSquare.findViewById(R.id.lv_square);

		// Built after onAttach has set shareFragmentCallbacks, so the adapters receive the
		// activity rather than null.
		personalShareListAdapter = new SharePersonalListAdapter(getActivity(),
				shareFragmentCallbacks);
		squareShareListAdapter = new ShareSquareListAdapter(getActivity(),
				shareFragmentCallbacks);
		isPersonalLoaded = false;
		isSquareLoaded = false;

		lvPersonal.setAdapter(personalShareListAdapter);
		lvSquare.setAdapter(squareShareListAdapter);

		// Page 0 starts selected without an onPageSelected call, so the personal list is requested
		// here; the flag keeps the listener from requesting it again.
		if (!this.isPersonalLoaded) {
			shareFragmentCallbacks
					.updateSharePersonalList(personalShareListAdapter);
			this.isPersonalLoaded = true;
		}

		return view;
	}

	protected void resetTabBtn() {
		// A null background clears the selected look applied in onPageSelected.
		mTabBtnPersonal.setBackgroundDrawable(null);
		mTabBtnSquare.setBackgroundDrawable(null);
	}

	/**
	 * The contract the host activity must implement; each method receives the adapter of the list
	 * it concerns.
	 */
	public interface ShareFragmentCallbacks {
		public void updateSharePersonalList(
				SharePersonalListAdapter sharePersonalListAdapter);

		public void updateShareSquareList(
				ShareSquareListAdapter shareSquareListAdapter);

		public void deleteSharePersonal(
				SharePersonalListAdapter sharePersonalListAdapter,
				String deviceId, String toUserMobile);

		public void deleteShareSquare(
				ShareSquareListAdapter shareSquareListAdapter, String deviceId,
				String toUserMobile);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Throws at attach time if the host activity lacks the interface, instead of failing
			// later at the first callback.
			shareFragmentCallbacks = (ShareFragmentCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " 必须实现OnFragmentInteractionListener");
		}
	}

	@Override
	public void onClick(View v) {
		// Switches the pager only; when the page changes, the listener above updates the highlight
		// and loads that page's list if it has not been loaded.
		if (mTabBtnPersonal == v) {
			mViewPager.setCurrentItem(0);
		} else if (mTabBtnSquare == v) {
			mViewPager.setCurrentItem(1);
		}
	}
}
