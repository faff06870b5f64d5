/*
 * Shows captured photos and videos as two swipeable pages, each holding a list, with a tab button
 * for each page. The host activity supplies the data: onAttach casts it to
 * HistoryFragmentCallbacks, and the fragment hands it each list's adapter to fill. Photos load at
 * view creation and videos load the first time their page is selected. The same callbacks object
 * goes into both adapters, so it must be set in onAttach before onCreateView builds them, which
 * the fragment lifecycle order provides.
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
import com.selvilia.smarthome.adapter.PicListAdapter;
import com.selvilia.smarthome.adapter.VidListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment implements View.OnClickListener {

	private ListView lvPic, lvVid;
	private PicListAdapter lvPicAdapter;
	private VidListAdapter lvVidAdapter;
	/**
	 * Flags so each list asks the activity for data only once per view; onCreateView resets them,
	 * so a recreated view loads again.
	 */
	private boolean isPicLoaded = false;
	private boolean isVidLoaded = false;

	private HistoryFragmentCallbacks historyFragmentCallbacks;

	private LinearLayout mTabBtnPic, mTabBtnVid;
	private ViewPager mViewPager;

	private PagerAdapter mAdapter;
	private List<View> mViews;

	private int currentIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_history, container,
				false);

		mViewPager = (ViewPager) view.findViewById(R.id.history_viewpager);
		mTabBtnPic = (LinearLayout) view.findViewById(R.id.tab_btn_pic);
		mTabBtnVid = (LinearLayout) view.findViewById(R.id.tab_btn_vid);
		mTabBtnPic.setOnClickListener(this);
		mTabBtnVid.setOnClickListener(this);

		mViews = new ArrayList<View>();

		View tabPic = inflater.inflate(R.layout.history_tab_pic, null);
		View tabVid = inflater.inflate(R.layout.history_tab_vid, null);
		mViews.add(tabPic);
		mViews.add(tabVid);

		// The pages are the two views kept in mViews, so destroyItem only detaches a page,
		// instantiateItem re-adds the same instance, and isViewFromObject can compare by identity.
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
				// Clears both tab highlights before marking the selected one, so only one tab
				// appears selected.
				resetTabBtn();
				switch (position) {
				case 0:
					// lvPicAdapter is assigned further down in onCreateView, which returns before
					// any page change can reach this listener.
					if (!isPicLoaded) {
						historyFragmentCallbacks.updatePicList(lvPicAdapter);
						isPicLoaded = true;
					}
					mTabBtnPic
							.setBackgroundResource(R.drawable.bottom_bar_selected);
					break;
				case 1:
					if (!isVidLoaded) {
						historyFragmentCallbacks.updateVidList(lvVidAdapter);
						isVidLoaded = true;
					}
					mTabBtnVid
							.setBackgroundResource(R.drawable.bottom_bar_selected);
					break;
				}
				currentIndex = position;
			}
		});

		lvPic = (ListView) tabPic.findViewById(R.id.lv_pic);
		lvVid = (ListView) tabVid.findViewById(R.id.lv_vid);

		lvPicAdapter = new PicListAdapter(getActivity(),historyFragmentCallbacks);
		lvVidAdapter = new VidListAdapter(getActivity(),historyFragmentCallbacks);
		isPicLoaded = false;
		isVidLoaded = false;

		lvPic.setAdapter(lvPicAdapter);
		lvVid.setAdapter(lvVidAdapter);

		// The pager does not fire onPageSelected for its initial page 0, so the photo list is
		// requested here; the flag then stops the listener from requesting it a second time.
		if (!this.isPicLoaded) {
			historyFragmentCallbacks.updatePicList(lvPicAdapter);
			this.isPicLoaded = true;
		}

		return view;
	}

	protected void resetTabBtn() {
		// A null background removes the highlight set in onPageSelected.
		mTabBtnPic.setBackgroundDrawable(null);
		mTabBtnVid.setBackgroundDrawable(null);
	}

	public interface HistoryFragmentCallbacks {
		public void updatePicList(PicListAdapter picListAdapter);
		public void updateVidList(VidListAdapter vidListAdapter);
		public void deleteVid(VidListAdapter vidListAdapter,Long vidId,String path);
		public void deletePic(PicListAdapter picListAdapter,Long picId,String path);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Throws ClassCastException at attach time if the host activity does not implement the
			// callbacks, since every data load goes through them.
			historyFragmentCallbacks = (HistoryFragmentCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " 必须实现OnFragmentInteractionListener");
		}
	}


	@Override
	public void onClick(View v) {
        // Tab taps only move the pager; when the page changes, the listener above does the
        // highlighting and loading.
        if (mTabBtnPic == v) {
            mViewPager.setCurrentItem(0);
        } else if (mTabBtnVid == v) {
            mViewPager.setCurrentItem(1);
        }
	}
}
