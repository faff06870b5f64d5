/*
 * Runs the login screen: it shows a captcha image, checks the typed fields and signs the user in.
 * On create it binds the views and fetches a captcha on a background thread, posting the bitmap
 * back to the main thread. When the login button is tapped and all three fields pass their checks,
 * a worker thread calls ctx.login and then ctx.me. The thread reports the outcome to a main-thread
 * Handler through a Message code: 1 opens MenuActivity, while 0 or -1 reloads the captcha and
 * shows a toast. A double press of back within one second opens BasketMainActivity and calls
 * System.exit.
 */
package com.selvilia.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.main.R;
import com.selvilia.main.activity.BasketMainActivity;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.AppException;
import com.selvilia.smarthome.api.dto.UserDto;
import com.selvilia.smarthome.client.CasAuthenticationException;
import com.selvilia.smarthome.client.CasProtocolException;
import com.selvilia.smarthome.common.UIHelper;
import com.selvilia.smarthome.common.URLs;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends AbstractAsyncActivity implements View.OnClickListener {

	public final static int LOGIN_OTHER = 0x00;
	public final static int LOGIN_MAIN = 0x01;
	public final static int LOGIN_SETTING = 0x02;

	private AppContext ctx;

	private EditText mUsername;
	private EditText mPassword;
	private EditText txtPatcha;
	private ImageView imgPatcha;
	private TextView txtRegister;
	private Button btnLogin;

	private InputMethodManager imm;
	/**
	 * Time in ms of the last back press that showed the toast. It starts at 0, so the first press
	 * always lands in the toast branch.
	 */
	private long lastClickBack;

	// 验证码
	private Bitmap patchaBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The Application object must be an AppContext, or this cast throws a ClassCastException.
		ctx = (AppContext) this.getApplication();

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mUsername = (EditText) findViewById(R.id.login_username);

		mPassword = (EditText) findViewById(R.id.login_password);
		txtPatcha = (EditText) findViewById(R.id.txtPatcha);
		imgPatcha = (ImageView) findViewById(R.id.imgPatcha);
		imgPatcha.setOnClickListener(this);
		txtRegister = (TextView) findViewById(R.id.txtRegister);
		txtRegister.setOnClickListener(this);

		btnLogin = (Button) findViewById(R.id.login_btn_login);
		btnLogin.setOnClickListener(this);

		// Fetching a captcha here lets its image show before the first login attempt.
		loadPatcha();
	}

	/**
	 * 加载验证码
	 */
	private void loadPatcha() {
		// Every captcha load, including the reload after a failed login, calls ctx.logout() first.
		ctx.logout();
		// The Handler binds to the calling thread, which is the main thread from onCreate, onClick
		// and the login handler, so the posted runnable may touch the ImageView.
		final Handler patchaHandler = new Handler();
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Runs off the main thread; whatever getPatcha returns, including null, goes
				// straight to setImageBitmap.
				patchaBitmap = ctx.getPatcha();
				patchaHandler.post(new Runnable() {
					@Override
					public void run() {
						imgPatcha.setImageBitmap(patchaBitmap);
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Only length is checked: "abc" passes and "ab" fails.
	 */
	private boolean isUsernameValid(String username) {
		return username.length() >= 3;
	}

	private boolean isFullnameValid(String fullname) {
		return fullname.length() >= 3;
	}

	private boolean isPasswordValid(String password) {
		return password.length() >= 3;
	}

	private void login(final String username, final String password, final String patcha) {

		// login is called from onClick on the main thread, so handleMessage runs there. Message
		// codes: 1 carries a UserDto, 0 carries a failure message, -1 carries a protocol-error
		// message.
		android.os.Handler handler = new android.os.Handler() {
			public void handleMessage(Message msg) {
				// The progress dialog is dismissed before any branch, whatever the outcome.
				dismissProgressDialog();
				if (msg.what == 1) {
					UserDto user = (UserDto) msg.obj;
					if (user != null) {
						UIHelper.ToastMessage(LoginActivity.this, R.string.msg_login_success);
						Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
						intent.putExtra("LOGIN", true);
						LoginActivity.this.startActivity(intent);
						// finish() removes the login screen, so back from MenuActivity does not
						// return here.
						LoginActivity.this.finish();
					}
				} else if (msg.what == 0) {
					// A failed attempt fetches a fresh captcha, then appends msg.obj to the
					// localized prefix; a null message shows as the text "null".
					loadPatcha();
					UIHelper.ToastMessage(LoginActivity.this, getString(R.string.msg_login_fail) + msg.obj);
				} else if (msg.what == -1) {
					loadPatcha();
					UIHelper.ToastMessage(LoginActivity.this, getString(R.string.msg_login_error) + msg.obj);
				}
			}
		};

		// 提示登录
		showProgressDialog("正在登录");

		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				try {
					// login runs before me. If either throws one of the three caught types, the
					// matching catch sets the code instead of 1.
					ctx.login(URLs.CAS_BACK_URL, username, password, patcha);
					ctx.me();
					// The UserDto is built from the typed username and password, not from anything
					// that ctx.me() returns.
					UserDto user = new UserDto();
					user.setUsername(username);
					user.setPassword(password);

					msg.what = 1;// 成功
					msg.obj = user;
				} catch (CasAuthenticationException e) {
					e.printStackTrace();
					msg.what = 0;
					msg.obj = e.getMessage();
				} catch (CasProtocolException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e.getMessage();
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = 0;
					msg.obj = e.getMessage();
				}
				handler.sendMessage(msg);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A press 1000 ms or more after the stored time saves the new time, shows a toast and
		// returns false. Example: a press at t=5000 shows the toast; a press at 5600 (600 ms
		// later) leaves; a press at 6200 after one at 5000 (1200 ms later) shows the toast again.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTimeTap = System.currentTimeMillis();
			if (currentTimeTap - lastClickBack >= 1000) {
				this.lastClickBack = currentTimeTap;
				Toast.makeText(this, "双击返回首页", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				// toBasketMain ends in System.exit, so this path does not return to the super call
				// below.
				this.toBasketMain();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toBasketMain() {
		// 创建Intent对象，准备启动activity
		Intent intent = new Intent(LoginActivity.this, BasketMainActivity.class);

		// 启动intent对应的activity
		LoginActivity.this.startActivity(intent);
		System.exit(0);

	}

	@Override
	public void onClick(View v) {

		if (v == this.txtRegister) {
			Intent toRegister = new Intent(this, RegisterActivity.class);
			LoginActivity.this.startActivity(toRegister);
		}

		if (v == this.btnLogin) {
			// 隐藏键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			String username = mUsername.getText().toString();
			String password = mPassword.getText().toString();
			String patcha = txtPatcha.getText().toString();
			// Errors are marked on every invalid field, but focus goes to the first invalid one in
			// the order username, password, captcha. Example: username "ab" with an empty password
			// marks both fields and focuses the username.
			boolean cancel = false;
			int count = 0;
			View focusView = null;
			// 验证用户名是否正确
			if (TextUtils.isEmpty(username) || !isUsernameValid(username)) {
				mUsername.setError(getString(R.string.error_invalid_username));
				focusView = mUsername;
				cancel = true;
				count++;
			}

			// 验证密码是否正确
			if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
				mPassword.setError(getString(R.string.error_invalid_password));
				// count only rises when the username fails, so the password takes focus only if
				// the username passed.
				if (count == 0) {
					focusView = mPassword;
				}
				cancel = true;
			}

			// 验证码验证
			if (TextUtils.isEmpty(patcha)) {
				txtPatcha.setError(getString(R.string.error_invalid_patcha));
				if (focusView == null) {
					focusView = txtPatcha;
				}
				cancel = true;
			}

			if (cancel) {
				// Any branch that sets cancel also leaves focusView non-null, so this call has a
				// target.
				focusView.requestFocus();
			} else {
				login(username, password, patcha);

			}
		}

		// Tapping the captcha image fetches a new one.
		if (v == this.imgPatcha) {
			loadPatcha();
		}
	}
}
