/*
 * Robolectric tests that drive the account screens against AccountServer, listening on the port of
 * the server URL resource and seeded with one registered player and one tourist. Each test saves
 * an account and ticket, builds LansavelShowMainActivity, clicks buttons by id name, and checks
 * toasts, results and the stored values. Child screens are built from the intent the parent
 * started, and their results are handed back by hand. Server replies arrive through AsyncTask, so
 * click polls the main looper until a new toast shows.
 */
package com.lansavel.gamesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansavel.corigin.U3DCallbackEvent;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// The stub must listen where backendPost connects, so the resource URL has to name an
		// explicit port; Uri.getPort gives -1 when it has none.
		int port = Uri.parse(text("lansavel_server_url")).getPort();
		// The first entry is a registered player with password secret01. The empty password of the
		// second entry makes it a tourist in the stub.
		server = AccountServer.start(port, "ticket01:player01:secret01", "ticket02:tourist@1:");
	}

	@After
	public void stopServer() {
		// A zero delay frees the port at once for the next test's server.
		server.stop(0);
	}

	private static String text(String name) {
		return GameResource.getStringResourceByName(RuntimeEnvironment.getApplication(), name);
	}

	/**
	 * The account and ticket are saved before setup so that the screen's onCreate already sees
	 * them.
	 */
	private static LansavelShowMainActivity open(String account, String ticket) {
		Utils.storageTicket(RuntimeEnvironment.getApplication(), "account", account);
		Utils.storageTicket(RuntimeEnvironment.getApplication(), "ticket", ticket);
		return Robolectric.buildActivity(LansavelShowMainActivity.class).setup().get();
	}

	private static <T extends View> T view(Activity activity, String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	/**
	 * Arguments alternate view id and text. Fields not listed keep their earlier text, which the
	 * refusal tests rely on when they change only some fields.
	 */
	private static void type(Activity activity, String... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) view(activity, idsAndTexts[i])).setText(idsAndTexts[i + 1]);
		}
	}

	/**
	 * The child is built from the exact intent the parent started, so returnTo can hand that
	 * intent back as the request.
	 */
	private static <T extends Activity> T openChild(Activity parent, String button, Class<T> screen) {
		view(parent, button).performClick();
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static void returnTo(Activity parent, Activity child) {
		// Robolectric does not deliver a finished child's result on its own. This passes the
		// child's result code and data into the parent's onActivityResult.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * Waits at most 200 × 25 ms, about 5 seconds, for a new toast and returns the latest toast's
	 * text. If no new toast appears, it returns an older toast's text.
	 */
	private static String click(Activity activity, String button) throws InterruptedException {
		int shown = ShadowToast.shownToastCount();
		view(activity, button).performClick();
		for (int i = 0; i < 200 && ShadowToast.shownToastCount() == shown; i++) {
			Thread.sleep(25);
			// Runs the queued main-thread work, including AsyncTask's onPostExecute, which shows
			// the toast.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void openShowsTheAccountAndTheButtonsForItsKind() {
		LansavelShowMainActivity tourist = open("tourist@1", "ticket02");
		assertEquals("tourist@1", ((Button) view(tourist, "touristBtn")).getText().toString());
		assertEquals(View.VISIBLE, view(tourist, "TouristBindBtn").getVisibility());
		assertEquals(View.INVISIBLE, view(tourist, "ModifyPasswordBtn").getVisibility());
		// Pressing back must not close the main screen.
		tourist.onBackPressed();
		assertFalse(tourist.isFinishing());

		LansavelShowMainActivity player = open("player01", "ticket01");
		assertEquals(View.INVISIBLE, view(player, "TouristBindBtn").getVisibility());
		assertEquals(View.VISIBLE, view(player, "ModifyPasswordBtn").getVisibility());
	}

	@Test
	public void enterGameHandsTheTicketBack() {
		LansavelShowMainActivity main = open("player01", "ticket01");
		view(main, "EnterGameBtn").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertEquals("ticket01", shadowOf(main).getResultIntent().getStringExtra("ticket"));
		assertEquals("false", shadowOf(main).getResultIntent().getStringExtra("showLogin"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void logoutClearsTheTicket() {
		LansavelShowMainActivity main = open("player01", "ticket01");
		view(main, "LogoutBtn").performClick();
		assertEquals("", LansavelUtil.getLocalTicket(main));
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertEquals("true", shadowOf(main).getResultIntent().getStringExtra("showLogin"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void modifyPasswordKeepsTheNewTicketAndClosesBothScreens() throws Exception {
		LansavelShowMainActivity main = open("player01", "ticket01");
		ModifyPasswordActivity modify = openChild(main, "ModifyPasswordBtn", ModifyPasswordActivity.class);
		assertEquals("player01", ((Button) view(modify, "loginedAccountBtn")).getText().toString());

		// The padded new password checks trimming. The second change must use both the new
		// password and the new ticket, because the stub retires the old ticket on every success.
		type(modify, "OriginPasswordField", "secret01", "passwdField", " secret02 ", "repeatPasswdField", "secret02");
		assertEquals(text("status_modify_password_success"), click(modify, "ModifyPasswordBtn"));
		type(modify, "OriginPasswordField", "secret02", "passwdField", "secret03", "repeatPasswdField", "secret03");
		assertEquals(text("status_modify_password_success"), click(modify, "ModifyPasswordBtn"));
		// 32 is the length of the stub's ticket, a UUID with its dashes removed.
		assertEquals(32, LansavelUtil.getLocalTicket(main).length());
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
		returnTo(main, modify);
		// The main screen passes the child's RESULT_OK on and finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertTrue(main.isFinishing());
	}

	@Test
	public void modifyPasswordRefusals() throws Exception {
		LansavelShowMainActivity tourist = open("tourist@1", "ticket02");
		// A tourist is refused before any child screen opens.
		assertEquals(text("only_register_account_can_modify_password"), click(tourist, "ModifyPasswordBtn"));
		assertNull(shadowOf(tourist).getNextStartedActivityForResult());

		LansavelShowMainActivity main = open("player01", "ticket01");
		ModifyPasswordActivity modify = openChild(main, "ModifyPasswordBtn", ModifyPasswordActivity.class);
		type(modify, "OriginPasswordField", "short", "passwdField", "secret02", "repeatPasswdField", "secret02");
		assertEquals(text("status_origin_password_format_invalid"), click(modify, "ModifyPasswordBtn"));
		type(modify, "OriginPasswordField", "secret01", "passwdField", "bad password!", "repeatPasswdField", "bad password!");
		assertEquals(text("status_passwd_format_invalid"), click(modify, "ModifyPasswordBtn"));
		// Only the new-password fields change here, and the mismatch is in letter case only.
		type(modify, "passwdField", "secret02", "repeatPasswdField", "SECRET02");
		assertEquals(text("password_verify_fail"), click(modify, "ModifyPasswordBtn"));
		// None of the local refusals opened a progress dialog, so no request was sent.
		assertNull(ShadowDialog.getLatestDialog());

		type(modify, "OriginPasswordField", "wrong001", "repeatPasswdField", "secret02");
		// The stub answers -3 for a wrong origin password.
		assertEquals(text("status_origin_password_invalid"), click(modify, "ModifyPasswordBtn"));
		// Switching to the tourist's ticket makes the stub answer -7 for modifyPassword.
		Utils.storageTicket(modify, "ticket", "ticket02");
		assertEquals(text("status_login_with_account"), click(modify, "ModifyPasswordBtn"));
		// With the server gone, the request fails and backendPost gives null.
		server.stop(0);
		assertEquals(text("status_modify_password_fail"), click(modify, "ModifyPasswordBtn"));
		assertFalse(modify.isFinishing());

		view(modify, "CloseBtn").performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(modify).getResultCode());
		returnTo(main, modify);
		assertFalse(main.isFinishing());
	}

	@Test
	public void bindKeepsTheNewAccountAndClosesBothScreens() throws Exception {
		LansavelShowMainActivity main = open("tourist@1", "ticket02");
		TouristBindActivity bind = openChild(main, "TouristBindBtn", TouristBindActivity.class);
		type(bind, "accountField", " player02 ", "passwdField", "secret02");
		assertEquals(text("status_bind_success"), click(bind, "BindBtn"));
		assertEquals("player02", LansavelUtil.getLocalAccount(main));
		assertEquals(32, LansavelUtil.getLocalTicket(main).length());
		returnTo(main, bind);
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertTrue(main.isFinishing());
	}

	@Test
	public void bindRefusals() throws Exception {
		LansavelShowMainActivity main = open("tourist@1", "ticket02");
		TouristBindActivity bind = openChild(main, "TouristBindBtn", TouristBindActivity.class);
		// "short" fails the account pattern before the password is looked at.
		type(bind, "accountField", "short", "passwdField", "secret02");
		assertEquals(text("status_account_format_invalid"), click(bind, "BindBtn"));
		type(bind, "accountField", "player02", "passwdField", "bad password!");
		assertEquals(text("status_passwd_format_invalid"), click(bind, "BindBtn"));
		assertNull(ShadowDialog.getLatestDialog());

		// player01 already exists, so the stub answers -4, and the stored account stays as it was.
		type(bind, "accountField", "player01", "passwdField", "secret02");
		assertEquals(text("status_bind_fail"), click(bind, "BindBtn"));
		assertFalse(bind.isFinishing());
		assertEquals("tourist@1", LansavelUtil.getLocalAccount(bind));

		// Close finishes with RESULT_CANCELED, so the main screen stays open.
		view(bind, "CloseBtn").performClick();
		returnTo(main, bind);
		assertFalse(main.isFinishing());
	}

	@Test
	public void u3dEventValuesAreTheirNames() throws Exception {
		// Every public field of U3DCallbackEvent, read statically, must hold its own name as its
		// value.
		for (Field event : U3DCallbackEvent.class.getFields()) {
			assertEquals(event.getName(), event.get(null));
		}
	}
}
