/*
 * Robolectric tests for the registration form: a successful registration followed by login from
 * the success screen, then the field checks and a username the server already has. `fill` builds a
 * new `RegisterActivity` and types five fields. `submit` ticks the agreement checkbox and taps OK.
 * The checks run on the device before anything is sent, and each refusal shows its own toast.
 */
package com.garvolix.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garvolix.reader.R;
import com.garvolix.reader.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends ServerTestBase {

	/**
	 * Every call builds a new activity, so the screens in `fieldChecksAndServerRefusal` share
	 * nothing but the latest toast.
	 */
	private static RegisterActivity fill(String username, String name, String idno, String phone, String mail) {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.register_username)).setText(username);
		((EditText) reg.findViewById(R.id.register_name)).setText(name);
		((EditText) reg.findViewById(R.id.register_idno)).setText(idno);
		((EditText) reg.findViewById(R.id.register_phone)).setText(phone);
		((EditText) reg.findViewById(R.id.register_email)).setText(mail);
		return reg;
	}

	/**
	 * The box is ticked before the tap because, as the first test asserts, the OK button stays
	 * disabled until it is.
	 */
	private static void submit(RegisterActivity reg) {
		((CheckBox) reg.findViewById(R.id.tkxy_status)).setChecked(true);
		reg.findViewById(R.id.main_head_ok).performClick();
	}

	@Test
	public void registerThenLogInClosesTheRegisterScreen() {
		RegisterActivity reg = fill("newreader", "赵新", "310101200001010011", "13812345678", "new.reader@mail.example");
		assertFalse(reg.findViewById(R.id.main_head_ok).isEnabled());
		submit(reg);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(RegisterSuccessActivity.class.getName(), next.getComponent().getClassName());

		// The success screen is built from the intent the register screen started, so it gets the
		// extras the registration put in.
		RegisterSuccessActivity done = Robolectric.buildActivity(RegisterSuccessActivity.class, next).setup().get();
		done.findViewById(R.id.login_btn).performClick();
		waitFor(done::isFinishing);
		assertEquals(done.getString(R.string.library_msg_login_success), ShadowToast.getTextOfLatestToast());
		// Logging in from the success screen also finishes the register screen that stays open
		// under it.
		assertTrue(reg.isFinishing());
		assertTrue(app().isLogin());
		assertEquals("newreader", app().getProperty("lastcache_loginusername"));
		assertEquals("newreader", server.readerOfToken(UIHelper.getSharedPreference(app(), "authcode")));
		assertEquals(1, app().getAccounts().get(0).getStatus());
	}

	@Test
	public void fieldChecksAndServerRefusal() {
		submit(fill("", "赵新", "310101200001010011", "13812345678", "a@mail.example"));
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		submit(fill("newreader", "", "310101200001010011", "13812345678", "a@mail.example"));
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		// This phone number differs from the accepted 13812345678 only in its first three digits,
		// and it is refused.
		submit(fill("newreader", "赵新", "310101200001010011", "15412345678", "a@mail.example"));
		assertEquals("请输入有效电话号码", ShadowToast.getTextOfLatestToast());
		submit(fill("newreader", "赵新", "310101200001010011", "13812345678", "a@mail"));
		assertEquals("请输入有效的邮箱地址", ShadowToast.getTextOfLatestToast());

		// The toast is reset so that the wait below ends on the server's reply, not on the last
		// field-check toast.
		ShadowToast.reset();
		// reader01 already exists on the test server. Registration is refused: no success toast
		// and no next screen.
		RegisterActivity taken = fill("reader01", "张明", "310101200001010011", "13812345678", "a@mail.example");
		submit(taken);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse("注册成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(taken).getNextStartedActivity());
	}
}
