/*
 * Logs two readers in through the login screen, then drives the account list. Tapping the first
 * reader's row makes that reader the active account, and long-pressing the other reader's row and
 * confirming the dialog removes it. The checks read the app's stored accounts, where status 1
 * marks the active account and 0 the other. They also ask the server which reader the saved
 * authcode now belongs to.
 */
package com.garvolix.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.garvolix.reader.R;
import com.garvolix.reader.ServerTestBase;
import com.garvolix.reader.bean.Account;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountActivityTest extends ServerTestBase {

	/**
	 * Returns -1 when no stored account has that username; no assertion expects -1, so a missing
	 * account fails the comparison.
	 */
	private static int status(String username) {
		for (Account account : app().getAccounts()) {
			if (account.getUsername().equals(username)) {
				return account.getStatus();
			}
		}
		return -1;
	}

	/**
	 * Rows are found by username because the order of the list is not assumed; returns -1 if there
	 * is no such row.
	 */
	private static int position(ListView list, String username) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((Account) list.getItemAtPosition(i)).getUsername().equals(username)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void switchToAnotherAccountThenRemoveTheOther() {
		assertTrue(LoginActivityTest.logIn("reader01", "pass01").isFinishing());
		app().setProperty("loginAuto", "no"); // else the login screen logs reader01 in again at once
		assertTrue(LoginActivityTest.logIn("reader02", "pass02").isFinishing());
		assertEquals(0, status("reader01"));
		assertEquals(1, status("reader02"));

		AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class).setup().get();
		ListView list = (ListView) accounts.findViewById(R.id.library_account_list);
		assertEquals(2, list.getCount());
		int first = position(list, "reader01");
		list.performItemClick(null, first, first);
		waitFor(() -> "账号切换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, status("reader01"));
		assertEquals(0, status("reader02"));
		assertEquals("reader01", app().getProperty("lastcache_loginusername"));
		assertEquals("reader01", server.readerOfToken(UIHelper.getSharedPreference(app(), "authcode")));

		int second = position(list, "reader02");
		// The long-click listener is called directly, with a null view, to open the removal
		// dialog; btn1 in that dialog is pressed to confirm.
		list.getOnItemLongClickListener().onItemLongClick(list, null, second, second);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn1).performClick();
		List<Account> left = app().getAccounts();
		assertEquals(1, left.size());
		assertEquals("reader01", left.get(0).getUsername());
		assertEquals(1, list.getCount());
	}
}
