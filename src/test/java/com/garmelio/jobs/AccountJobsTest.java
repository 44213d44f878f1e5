/*
 * Drives the account screens end to end through AccountSteps, on an app that AccountApp starts
 * afresh with the backend reset before each test. The first test walks through sign up, log out, a
 * wrong password, forgot password and a successful sign in, checking dialog texts, Prefs and the
 * toolbar label. The second answers the Google and Facebook sign-in activities with built results,
 * while the FacebookGraph shadow serves Facebook's "me" request. The third edits the account info
 * and country, then logs in against the backend with the new password to read back what was saved.
 * The toolbar's done view acts as Login, Logout and the form's save.
 */
package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;

import com.garmelio.R;
import com.garmelio.classes.Prefs;
import com.garmelio.fragment.CountryListFragment;
import com.garmelio.fragment.ForgotPasswordFragment;
import com.garmelio.fragment.LoginFragment;
import com.garmelio.fragment.MyAccountFragment;
import com.garmelio.fragment.SignInFragment;
import com.garmelio.fragment.SignUpFragment;
import com.garmelio.fragment.UpdateAccountInfo;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Jobs 20-22: sign up, sign in, forgot password, log out; Google and Facebook; account info. */
public class AccountJobsTest extends AccountApp {

    @Test
    public void signUpLogOutSignInAndForgotPassword() {
        s.openMyAccount();
        // While logged out, the toolbar's done view on My Account is the login entry, so clicking
        // it opens LoginFragment.
        s.click(activity.toolbar.findViewById(R.id.toolbar_tv_done));
        s.waitFor(LoginFragment.class);
        s.click(R.id.login_tv_create_account);
        s.waitFor(SignUpFragment.class);
        s.type(R.id.login_et_email, "nora@mail.example");
        s.type(R.id.login_et_password, "secret77");
        // The same button id submits the sign-up form, and the success dialog must be dismissed
        // before MyAccountFragment appears.
        s.click(R.id.tv_signin);
        assertEquals("Your account is created.", s.dialogMessage());
        s.dialogButton(R.id.cd_button);
        s.waitFor(MyAccountFragment.class);
        Prefs prefs = new Prefs(activity);
        assertTrue(prefs.isLoggedIn());
        assertEquals("nora@mail.example", prefs.getEmail());
        assertEquals("Logout", ((TextView) activity.toolbar.findViewById(R.id.toolbar_tv_done)).getText().toString());

        s.click(activity.toolbar.findViewById(R.id.toolbar_tv_done));
        assertEquals("Are you sure you want to logout?", s.dialogMessage());
        // cd_yes confirms the logout, and Prefs is read right after the click with no wait.
        s.dialogButton(R.id.cd_yes);
        assertFalse(prefs.isLoggedIn());
        assertEquals("Login", ((TextView) activity.toolbar.findViewById(R.id.toolbar_tv_done)).getText().toString());

        s.click(activity.toolbar.findViewById(R.id.toolbar_tv_done));
        s.waitFor(LoginFragment.class);
        s.click(R.id.login_img_signin);
        s.waitFor(SignInFragment.class);
        s.type(R.id.login_et_email, "nora@mail.example");
        // This password differs from the sign-up password by one character, so the sign in is
        // refused and Prefs stays logged out.
        s.type(R.id.login_et_password, "secret78");
        s.click(R.id.tv_signin);
        assertEquals("Invalid email address or password.", s.dialogMessage());
        s.dialogButton(R.id.cd_button);
        assertFalse(prefs.isLoggedIn());

        // After the error dialog the screen is still SignInFragment, which has the forgot-password
        // link.
        s.click(R.id.login_tv_forgot_password);
        s.waitFor(ForgotPasswordFragment.class);
        s.type(R.id.login_et_email, "nora@mail.example");
        s.click(R.id.tv_reset_password);
        assertEquals("We have sent a link to reset your password to nora@mail.example.", s.dialogMessage());
        s.dialogButton(R.id.cd_button);
        // The reset only sends a link, so the original password still works below.
        s.waitFor(SignInFragment.class);

        s.type(R.id.login_et_email, "nora@mail.example");
        s.type(R.id.login_et_password, "secret77");
        s.click(R.id.tv_signin);
        // Only the start of the greeting is checked.
        assertTrue(s.dialogMessage().startsWith("Welcome back"));
        s.dialogButton(R.id.cd_button);
        s.waitFor(MyAccountFragment.class);
        assertTrue(prefs.isLoggedIn());
        assertEquals("nora@mail.example", ((TextView) activity.findViewById(R.id.dh_tv_email)).getText().toString());
    }

    @Test
    @Config(shadows = FacebookGraph.class)
    public void googleAndFacebookSignIn() throws Exception {
        Prefs prefs = new Prefs(activity);
        s.openMyAccount();
        s.click(activity.toolbar.findViewById(R.id.toolbar_tv_done));
        s.waitFor(LoginFragment.class);
        s.click(R.id.img_google_plus);
        ShadowActivity.IntentForResult google = shadowOf(activity).getNextStartedActivityForResult();
        // Checks that Google sign-in was started with request code 444; the result is then
        // delivered to that same started intent.
        assertEquals(444, google.requestCode);
        // Google's sign-in activity answers with the account it signed in (the SDK's own JSON form).
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject()
                .put("id", "1177").put("tokenId", "google-id-token-1177").put("email", "layla@mail.example")
                .put("displayName", "Layla Haddad").put("photoUrl", "https://photos.example/layla.png")
                .put("expirationTime", "" + (System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "layla").put("grantedScopes", new JSONArray().put("email")).toString());
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertEquals("Welcome Layla Haddad!", s.dialogMessage());
        s.dialogButton(R.id.cd_button);
        s.waitFor(MyAccountFragment.class);
        assertEquals("layla@mail.example", prefs.getEmail());
        assertEquals("https://photos.example/layla.png", prefs.getProfilePicture());
        // The login type is 0 after Google and 1 after Facebook below.
        assertEquals(0, prefs.getLoginType());

        s.click(activity.toolbar.findViewById(R.id.toolbar_tv_done));
        // Logging out first makes the toolbar a login entry again, so the Facebook flow starts
        // from a logged-out state.
        s.dialogButton(R.id.cd_yes);
        assertFalse(prefs.isLoggedIn());

        s.click(activity.toolbar.findViewById(R.id.toolbar_tv_done));
        s.waitFor(LoginFragment.class);
        s.click(R.id.img_facebook);
        ShadowActivity.IntentForResult facebook = shadowOf(activity).getNextStartedActivityForResult();
        // The Facebook request code is checked through FacebookSdk and not against a literal.
        assertTrue(FacebookSdk.isFacebookRequestCode(facebook.requestCode));
        // FacebookActivity answers with the login request it was given and the token it got.
        Parcelable request = facebook.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The arguments are the token, app id, user id "2233", the granted permissions, no
        // declined or expired permissions, the source, an expiry an hour ahead, a last refresh of
        // now, and a data-access expiry an hour ahead.
        AccessToken token = new AccessToken("fb-token-2233", FacebookSdk.getApplicationId(), "2233",
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), new Date(), new Date(System.currentTimeMillis() + 3600000));
        // createTokenResult is not public, so it is found and made accessible by reflection; it is
        // static, so invoke gets a null target.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // Must be set before the result is delivered, because the app's Graph "me" request after
        // login is answered from this field.
        FacebookGraph.me = new JSONObject().put("id", "2233").put("name", "Omar Farouk").put("email", "omar@mail.example")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://photos.example/omar.png")));
        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        assertEquals("Welcome Omar Farouk!", s.dialogMessage());
        s.dialogButton(R.id.cd_button);
        s.waitFor(MyAccountFragment.class);
        assertEquals("omar@mail.example", prefs.getEmail());
        assertEquals(1, prefs.getLoginType());
        s.click(activity.toolbar.findViewById(R.id.toolbar_tv_done));
        s.dialogButton(R.id.cd_yes);
        assertFalse(prefs.isLoggedIn());
        // Logging out also clears the SDK's current access token.
        assertEquals(null, AccessToken.getCurrentAccessToken());
    }

    @Test
    public void accountInfoAndCountry() {
        Prefs prefs = new Prefs(activity);
        // The reset backend already holds this account, and the form below shows its name and
        // country.
        s.signIn("demo@garmelio.example", "demo1234");
        s.click(R.id.relativeAccount);
        s.waitFor(UpdateAccountInfo.class);
        assertEquals("Dana", s.text(R.id.et_name));
        assertEquals("United Arab Emirates", s.text(R.id.et_country));
        s.click(R.id.et_country);
        s.waitFor(CountryListFragment.class);
        // Egypt is picked first and Oman later, and the form ends up showing Oman.
        s.clickRow(R.id.recycler_view, "Egypt");
        s.type(R.id.et_search, "united");
        // The search narrows the rows to names containing the typed text, in the order shown.
        assertEquals(Arrays.asList("United Arab Emirates", "United Kingdom", "United States"), s.rows(R.id.recycler_view));
        s.type(R.id.et_search, "om");
        s.clickRow(R.id.recycler_view, "Oman");
        // On the country list the done view returns to the form.
        s.click(activity.toolbar.findViewById(R.id.toolbar_tv_done));
        s.waitFor(UpdateAccountInfo.class);
        assertEquals("Oman", s.text(R.id.et_country));

        s.type(R.id.et_name, "Dania");
        s.type(R.id.et_mobile, "968555123");
        // The current password is entered together with the new password and its confirmation.
        s.type(R.id.et_c_password, "demo1234");
        s.type(R.id.et_n_pass, "newpass9");
        s.type(R.id.et_nc_pass, "newpass9");
        // On the form the done view saves, and the success dialog follows.
        s.click(activity.toolbar.findViewById(R.id.toolbar_tv_done));
        assertEquals("Your account information is updated.", s.dialogMessage());
        s.dialogButton(R.id.cd_button);
        s.waitFor(MyAccountFragment.class);
        assertEquals("Dania", prefs.getFName());
        // Checks the country id that Prefs holds after Oman was picked.
        assertEquals(161, prefs.getCountryId());
        // Logs in directly against the backend with the new password, bypassing the UI, so the
        // name, mobile and country are read as the server stored them.
        JSONObject login = AccountSteps.backend("action", "login", "email_address", "demo@garmelio.example", "password", "newpass9");
        assertEquals("true", login.optString("result"));
        assertEquals("Dania", login.optString("first_name"));
        assertEquals("968555123", login.optString("telephone"));
        assertEquals("Oman", login.optString("country_name"));
    }

    /** Facebook's Graph API for the test's Facebook user: answers "me", as unreachable otherwise. */
    @Implements(GraphRequest.class)
    public static class FacebookGraph {
        /**
         * Static, so the test sets it before the Facebook result; every "me" request dereferences
         * it.
         */
        static JSONObject me;

        @Implementation
        protected static List<GraphResponse> executeBatchAndWait(GraphRequestBatch batch) {
            List<GraphResponse> responses = new ArrayList<>();
            for (GraphRequest request : batch) {
                GraphResponse response = "me".equals(request.getGraphPath())
                        ? new GraphResponse(request, null, me.toString(), me)
                        : new GraphResponse(request, null, new FacebookRequestError(-1, "IOException", "offline"));
                responses.add(response);
                if (request.getCallback() != null) {
                    new Handler(Looper.getMainLooper()).post(() -> request.getCallback().onCompleted(response));
                }
            }
            return responses;
        }
    }
}
