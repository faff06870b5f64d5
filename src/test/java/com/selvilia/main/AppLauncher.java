package com.selvilia.main;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvilia.main.activity.BasketMainActivity;
import com.selvilia.stubs.StandInServer;
import com.selvilia.testsupport.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here (README): the stand-in servers, then BasketMainActivity under Robolectric, and
 * prints the page it loads and the views it shows. Run alone: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		StandInServer server = StandIns.start();
		try {
			BasketMainActivity activity = Robolectric.setupActivity(BasketMainActivity.class);
			WebView webView = (WebView) activity.findViewById(R.id.webView);
			System.out.println("BasketMainActivity loads " + shadowOf(webView).getLastLoadedUrl() + " and shows:");
			print(activity.findViewById(android.R.id.content), "  ");
		} finally {
			StandIns.stop(server);
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
