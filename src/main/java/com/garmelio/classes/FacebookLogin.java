/*
 * Wraps Facebook sign-in and event logging for one context and reports results to a
 * FacebookLoginListener. The constructor creates the callback manager and logs an install event
 * once, guarded by a Prefs flag. doLogin registers a result callback, starts a login asking for
 * profile and email, and restarts token and profile trackers. A successful login calls getEmail,
 * which sends an asynchronous Graph "me" request and passes name, email and picture URL to the
 * listener. The hosting Activity must forward its activity results to callbackManager for the
 * login callback to run.
 */
package com.garmelio.classes;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garmelio.interfaces.FacebookLoginListener;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLogin{
    public CallbackManager callbackManager;
    private Context context;
    private FacebookLoginListener listener;
    public AccessTokenTracker accessTokenTracker;
    public ProfileTracker profileTracker;
    AccessToken accessToken;
    /**
     * Set to true by logout and never reset.
     */
    boolean returnParam = false;
    AppEventsLogger logger;

    public FacebookLogin(Context context, FacebookLoginListener listener) {
        this.context = context;
        this.listener = listener;
        callbackManager = CallbackManager.Factory.create();
        // Adds request logging to the SDK's logging behaviours.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);

        Prefs prefs = new Prefs(context);

        logger = AppEventsLogger.newLogger(context);
        if(prefs.getFirstTimeAppInstall()){
            // Cleared before logging, so the install event is sent only the first time the flag
            // reads true.
            prefs.setFirstTimeAppInstall(false);
            logger.logEvent("App Installed");
        }
    }

    public void getEmail() {
        final Prefs prefs = new Prefs(context);
        // Sends the request only while the stored id equals the empty string. The id is stored
        // after a successful response, so later calls do nothing.
        if(prefs.getFBUserId().equals("")) {
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            //get FB info
                            //Userid, Email, pname
                            if (null != response.getError()) {
                                if(listener!=null)listener.facebookLoginError(response.getError().getErrorMessage());
                            } else {
                                String.valueOf(object);
                                Log.d("__DATA__",object.toString());
                                String fbId = object.optString("id");
                                String fbUserName = object.optString("name");
                                String fbEmail = object.optString("email");
                                // Fallback URL built from the id. It is replaced by
                                // picture.data.url when present, and a missing key throws
                                // JSONException, which is printed and leaves the fallback.
                                String profileImg = "http://graph.facebook.com/"+fbId+"/picture?type=large";
                                try {
                                    profileImg = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                }catch(Exception e){
                                    e.printStackTrace();
                                }

                                Log.d("__DATA__",profileImg);
                                // Stored before the listener runs, so a getEmail call made from
                                // the listener will not repeat the request.
                                prefs.setFBUserId(fbId);
                                if(listener!=null)listener.facebookLoginAction(fbUserName,fbEmail,profileImg);
                            }
                            //log the facebook response
                            Log.v("FaceBook Response :",  response.toString());
                        }
                    });

            Bundle parameters = new Bundle();
            // picture.type(large) asks for the nested picture object read above.
            parameters.putString("fields", "id,name,email,gender, picture.type(large)");
            request.setParameters(parameters);
            // Returns at once; the callback runs when the response arrives.
            request.executeAsync();
        }
    }

    public void doLogin() {
        // Registers a fresh callback on the shared LoginManager on each call.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        accessToken = loginResult.getAccessToken();
                        // getEmail uses the SDK's current token, not this field.
                        getEmail();
                    }

                    @Override
                    public void onCancel() {
                        Log.d("__DATA__", "Cancelled By User");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("__DATA__", "Error From FB");
                        exception.printStackTrace();
                        // String concatenation turns a null message into "null" rather than
                        // passing null.
                        listener.facebookLoginError(""+exception.getMessage());
                    }
                });
        // The context must be an Activity, or the cast throws ClassCastException.
        LoginManager.getInstance().logInWithReadPermissions((Activity) context , Arrays.asList("public_profile", "email"));

        // Stops the trackers from an earlier call so repeated logins leave one of each running.
        if (accessTokenTracker != null) accessTokenTracker.stopTracking();
        if (profileTracker != null) profileTracker.stopTracking();
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                accessToken = currentAccessToken;
                AccessToken.setCurrentAccessToken(currentAccessToken);
            }
        };

        profileTracker =  new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

            }
        };

        accessTokenTracker.startTracking();
        profileTracker.startTracking();
    }


    /**
     * Returns true whether or not logOut throws; an exception is only printed.
     */
    public boolean logout(){
        returnParam = true;
        try {
            LoginManager.getInstance().logOut();
        }catch(Exception e){
            e.printStackTrace();
        }
        return returnParam;
    }

    public void sendOrderData(Bundle bundle){
        // Sends an "Order Placed" app event with the bundle's entries as parameters.
        logger.logEvent("Order Placed",bundle);
    }
}
