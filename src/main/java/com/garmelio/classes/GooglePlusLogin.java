/*
 * Signs a user in with a Google account and then signs in to Firebase Auth with that account's ID
 * token. The caller builds it with an Activity as the Context, calls signIn, and must pass the
 * sign-in Task from the RC_SIGN_IN activity result to SignInResult. On success the listener gets
 * the Google account through googleLoginAction. Every failure path shows a CustomDialog titled
 * with the app name instead.
 */
package com.garmelio.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garmelio.R;
import com.garmelio.interfaces.GooglePlusLoginListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

public class GooglePlusLogin {
    private FirebaseAuth firebaseAuth;
    private Context context;
    private final GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInOptions options;
    private GooglePlusLoginListener listener;
    public static final int RC_SIGN_IN = 444;

    public GooglePlusLogin(Context context, GooglePlusLoginListener listener) {
        this.listener = listener;
        this.context = context;
        firebaseAuth = FirebaseAuth.getInstance();
        // Requesting an ID token for the web client id lets getIdToken return a token later, and
        // requestEmail lets getEmail return the address.
        options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.google_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, options);
    }

    public void signIn() {
        // The cast below requires the Context to be an Activity; the result arrives in that
        // Activity's onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        ((Activity) context).startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void signOut() {
        // Ends only the Firebase session; mGoogleSignInClient is not signed out here.
        firebaseAuth.signOut();
    }

    public void SignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the Google sign-in failed or was cancelled, and
            // that case lands in the catch below.
            final GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            // Signed in successfully, show authenticated UI.
            if (acct != null) {
                if (acct.getIdToken() != null) {
                    // The Google ID token becomes a Firebase credential; the access-token argument
                    // is null.
                    AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
                    // Completes asynchronously, so SignInResult returns before the listener or the
                    // failure dialog runs.
                    firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.e("__DATA__", "display name: " + acct.getDisplayName());
                                String personName = acct.getDisplayName();
                                String personEmail = acct.getEmail();
                                String persomPhoto = "";
                                if (acct.getPhotoUrl() != null) {
                                    persomPhoto = acct.getPhotoUrl().toString();
                                }
                                Log.e("__DATA__", "Name: " + personName + ", email: " + personEmail + ", Image: " + persomPhoto);
                                // The listener receives the Google account, not the Firebase
                                // AuthResult.
                                listener.googleLoginAction(acct);
                            } else {
                                CustomDialog customDialog = new CustomDialog((Activity) context);
                                customDialog.setTitle(((Activity) context).getResources().getString(R.string.app_name));
                                customDialog.setMessage("Login Fail, please try again...");
                                customDialog.show();
                            }
                        }
                    });
                } else {
                    CustomDialog customDialog = new CustomDialog((Activity) context);
                    customDialog.setTitle(((Activity) context).getResources().getString(R.string.app_name));
                    customDialog.setMessage("Login Fail, Token not found");
                    customDialog.show();
                }
            } else {
                CustomDialog customDialog = new CustomDialog((Activity) context);
                customDialog.setTitle(((Activity) context).getResources().getString(R.string.app_name));
                customDialog.setMessage("Login Fail, User not found");
                customDialog.show();
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            CustomDialog customDialog = new CustomDialog((Activity) context);
            customDialog.setTitle(((Activity) context).getResources().getString(R.string.app_name));
            // The exception's message is appended to the fixed text.
            customDialog.setMessage("Login Fail, please try again..." + e.getMessage());
            customDialog.show();
        }
    }

}
