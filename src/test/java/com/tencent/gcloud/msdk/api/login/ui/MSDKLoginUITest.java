/*
 * Robolectric tests that drive the sign-in screen opened by MSDKPlatform.Login.loginUI against the
 * local account service set up in start. Each test types into the screen's fields by view id and
 * clicks its buttons. It then waits for a toast or for a result delivered to the game, and checks
 * the screen's visibility and the observer ids the game heard. The helpers sendCode and register
 * put together the steps that a verification-code form needs: account, send, fetch the code from
 * the test server, then fill in and submit the rest of the form.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gcloud.msdk.MSDKTestGame;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MSDKLoginUITest {
    private MSDKTestGame game;

    @Before
    public void start() throws Exception {
        // withAccountService gives the game the server that the screens talk to; later steps read
        // verification codes and its port from game.server.
        game = new MSDKTestGame().withAccountService();
    }

    @After
    public void stop() {
        game.stop();
    }

    private View view(int id) {
        return game.activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /**
     * Fills a form's account field, asks for a code, and waits for the toast confirming the send.
     * Only then does it read the issued code back from the test server, which works only for the
     * account that was just typed.
     */
    private String sendCode(int accountField, int sendButton, String account) throws Exception {
        type(accountField, account);
        // Clears earlier toasts so that a stale confirmation from a previous send cannot end the
        // wait below too early.
        ShadowToast.reset();
        view(sendButton).performClick();
        game.await(() -> "verification code sent".equals(ShadowToast.getTextOfLatestToast()));
        return game.server.verifyCode(account);
    }

    /** Registers through the open screen's register form; the game hears the sign-in. */
    private MSDKLoginRet register(String account, String password) throws Exception {
        // Counts results already heard so that the registration's sign-in is awaited as the next
        // one. On a fresh game this is 0, so awaitResult(1) is used.
        int heard = game.results.size();
        view(R.id.msdk_login_ui_register_btn).performClick();
        String code = sendCode(R.id.msdk_register_enter_mobile_email, R.id.msdk_register_send_verification_code, account);
        type(R.id.msdk_register_enter_password, password);
        type(R.id.msdk_register_enter_password_again, password);
        type(R.id.msdk_register_enter_verification_code, code);
        view(R.id.msdk_register_button).performClick();
        // The register form reports its sign-in to the game as an ordinary login result, so the
        // caller gets the retCode, openID and methodNameID the screen produced.
        return (MSDKLoginRet) game.awaitResult(heard + 1);
    }

    @Test
    public void registerThenSignInWithPassword() throws Exception {
        MSDKPlatform.Login.loginUI("");
        assertEquals(View.VISIBLE, view(R.id.msdk_login_ui_login_btn).getVisibility());

        MSDKLoginRet ret = register("ann@example.com", "secret-123");
        // The first observer the game hears after registering is 101. The result carries method
        // 123 and a 16-character openID.
        assertEquals(Integer.valueOf(101), game.observers.get(0));
        assertEquals(0, ret.retCode);
        assertEquals(123, ret.methodNameID);
        assertEquals(16, ret.openID.length());
        // The screen's views are removed once the sign-in succeeds, so its title can no longer be
        // found.
        assertNull("the screen is gone", view(R.id.msdk_login_ui_title));
        assertEquals(ret.openID, MSDKPlatform.Login.getLoginRet().openID);

        // The logout is also delivered as a result. Counting from the registration as result 1 and
        // the logout as result 2, the password sign-in below is result 3.
        MSDKPlatform.Login.logout("Passport", "", false);
        MSDKPlatform.Login.loginUI("");
        type(R.id.msdk_login_ui_mobile_email_enter, "ann@example.com");
        type(R.id.msdk_login_ui_password_enter, "secret-123");
        view(R.id.msdk_login_ui_login_btn).performClick();
        MSDKLoginRet again = (MSDKLoginRet) game.awaitResult(3);
        assertEquals(0, again.retCode);
        assertEquals("the same account", ret.openID, again.openID);
    }

    @Test
    public void wrongPasswordKeepsTheScreenWithTheServiceMessage() throws Exception {
        MSDKPlatform.Login.loginUI("");
        type(R.id.msdk_login_ui_mobile_email_enter, "+4915112345678");
        type(R.id.msdk_login_ui_password_enter, "password1");
        view(R.id.msdk_login_ui_login_btn).performClick();
        game.await(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, view(R.id.msdk_login_ui_login_btn).getVisibility());
        // A failed password sign-in is shown as a toast on the screen. Observer 101 is never
        // raised, so the game does not learn of the failure.
        assertFalse("the game hears no failure while the screen handles it", game.observers.contains(101));
    }

    @Test
    public void resetPasswordByVerificationCode() throws Exception {
        MSDKPlatform.Login.loginUI("");
        register("bo@example.com", "first-pass");

        MSDKPlatform.Login.logout("Passport", "", false);
        MSDKPlatform.Login.loginUI("");
        view(R.id.msdk_login_ui_forgot_password).performClick();
        assertEquals(game.activity.getString(R.string.login_tencent_game_passport_reset_password),
                ((TextView) view(R.id.msdk_login_ui_title)).getText().toString());
        String code = sendCode(R.id.msdk_forget_password_enter_mobile_email, R.id.msdk_forget_password_send_verification_code, "bo@example.com");
        type(R.id.msdk_forget_password_enter_password, "second-pass");
        type(R.id.msdk_forget_password_enter_password_again, "second-pass");
        type(R.id.msdk_forget_password_enter_verfication_code, code);
        view(R.id.msdk_forget_password_reset_button).performClick();
        game.await(() -> "Your password was reset.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, view(R.id.msdk_login_ui_login_btn).getVisibility());
    }

    @Test
    public void inputRulesStopBadFormsBeforeTheService() {
        MSDKPlatform.Login.loginUI("");
        // The checks fire in this order: empty account, bad account format, password shorter than
        // 8 characters, then disallowed characters. Each click shows only the first rule that
        // fails.
        view(R.id.msdk_login_ui_login_btn).performClick();
        assertEquals("Please enter your email or mobile number.", ShadowToast.getTextOfLatestToast());
        type(R.id.msdk_login_ui_mobile_email_enter, "not an account");
        view(R.id.msdk_login_ui_login_btn).performClick();
        assertEquals("Please enter a valid email or mobile number.", ShadowToast.getTextOfLatestToast());
        type(R.id.msdk_login_ui_mobile_email_enter, "a@b.co");
        type(R.id.msdk_login_ui_password_enter, "short");
        view(R.id.msdk_login_ui_login_btn).performClick();
        assertEquals("Please enter a password of at least 8 characters.", ShadowToast.getTextOfLatestToast());
        // "with space" has 10 characters, so it passes the length rule and is stopped only by the
        // character rule because of the space.
        type(R.id.msdk_login_ui_password_enter, "with space");
        view(R.id.msdk_login_ui_login_btn).performClick();
        assertEquals("The password may hold only letters, digits and symbols.", ShadowToast.getTextOfLatestToast());

        view(R.id.msdk_login_ui_register_btn).performClick();
        type(R.id.msdk_register_enter_mobile_email, "a@b.co");
        type(R.id.msdk_register_enter_verification_code, "1");
        type(R.id.msdk_register_enter_password, "password1");
        type(R.id.msdk_register_enter_password_again, "password2");
        // The mismatch is reported even though the code "1" was never sent, so the password
        // comparison happens before anything reaches the service.
        view(R.id.msdk_register_button).performClick();
        assertEquals("The two passwords differ.", ShadowToast.getTextOfLatestToast());
        assertTrue(MSDKLoginUIUtils.isValidMobile("+8613800138000"));
        assertFalse(MSDKLoginUIUtils.isValidMobile("12345"));
    }

    @Test
    public void closingAReopenedScreenAnswersOnce() {
        MSDKPlatform.Login.loginUI("");
        view(R.id.msdk_login_ui_close).performClick();
        MSDKPlatform.Login.loginUI("");
        view(R.id.msdk_login_ui_close).performClick();
        // Each close answers once, giving two results for two openings. The second result's
        // retCode is 2.
        assertEquals(2, game.results.size());
        assertEquals(2, game.results.get(1).retCode);

        // Destroying the activity after both screens were closed must not deliver a third result.
        game.controller.pause().stop().destroy();
        assertEquals("a closed screen does not answer again", 2, game.results.size());
    }

    @Test
    public void storedAccountSignsInAgainOnOpen() throws Exception {
        MSDKPlatform.Login.loginUI("");
        String openID = register("cy@example.com", "cy-password").openID;

        // With an account stored by the registration, reopening signs in at once as result 2, with
        // the same openID and method 123. No views are added to the content frame.
        MSDKPlatform.Login.loginUI("");
        MSDKLoginRet ret = (MSDKLoginRet) game.awaitResult(2);
        assertEquals(123, ret.methodNameID);
        assertEquals(openID, ret.openID);
        assertNull(view(R.id.msdk_login_ui_title));
        ViewGroup content = game.activity.findViewById(android.R.id.content);
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void wakeupThatSignsInDirectlySaysSo() {
        MSDKPlatform.Login.loginUI("");
        // A login result delivered with the "wakeup" tag while the screen is open switches the
        // progress text to the auto-login message.
        MSDKPlatform.deliver(MSDKPlatform.OBSERVER_LOGIN, new MSDKLoginRet(119, 1011), "wakeup");
        assertEquals(game.activity.getString(R.string.auto_login_in_progress),
                ((TextView) view(R.id.msdk_login_ui_progressbar_text)).getText().toString());
    }
}
