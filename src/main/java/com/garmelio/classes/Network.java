/*
 * Sends the app's Volley requests to its PHP web service and hands each successful response, as
 * text, to the caller's VResponse callback. Every execute overload first calls warnIfOffline, and
 * it does nothing more when that reports no connection. Otherwise it builds a JSON object, JSON
 * array or string request, usually shows a spinning progress HUD, and queues the request on the
 * AppController singleton. Volley listeners then dismiss the HUD, store the callback in vResponse
 * and pass it the response text; most error listeners log the failure and show a server-down
 * dialog. Only the overloads that assign the progress field share HUD state between calls.
 */
package com.garmelio.classes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.garmelio.activity.AppController;
import com.garmelio.interfaces.DialogCallback;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements DialogCallback so that the offline dialog opened in warnIfOffline can be given this
 * object as its callback.
 */
public class Network implements DialogCallback {

    /**
     * TAG is the log tag for the request, response and error lines written here; two debug lines
     * pass the same text literally.
     */
    public static final String TG = "__TG__",
            TAG = "__DATA__";

    /**
     * URL is the base for the overloads without a URL parameter; the others take whatever base the
     * caller passes, such as these constants.
     */
    public static final String URL_14 = "https://www.store.example/appapis/api14/webservices.php";
    public static final String URL = "https://www.store.example/appapis/api13/webservices.php";
    public static final String URL_FILTER = "https://www.store.example/appapis/api13/filter_webservices.php";
    private Context context;
    /**
     * The JSON overloads compare the upper-cased response type against this exact value to choose
     * a JsonObjectRequest; any other value, RESPONSE_JARRAY included, gets a JsonArrayRequest.
     */
    public static String RESPONSE_JOBJECT = "JSON_ARRAY_REQ";
    public static String RESPONSE_JARRAY = "JSON_OBJ_REQ";

    /**
     * Action names for the web service; each is appended as the action query parameter, so
     * M_SIGN_IN with URL requests URL+"?action=login".
     */
    public static String M_SIGN_IN  = "login";
    public static String M_SIGN_UP  = "register";
    public static String M_FB_GP_LOGIN  = "fblogin";
    public static String M_VIDEO_LINK  = "getproductVideo";
    public static String M_FORGOT_PASSWORD  = "forgotPassword";
    public static String M_APP_LATEST_VERSION  = "app_latest_version";
    public static final String M_F_LANDING_PAGE = "filter_landing_page";
    public static String M_PRODUCT  = "getp2c";
    public static String M_SEND_FEEDBACK  = "sendAppFeedbackEmail";
    public static String M_REVIEWS  = "Reviews_customers";
    public static String M_PRODUCT_DETAIL  = "getprodDetails";
    public static String M_HOME_NAVIGATION  = "leftMenu";
    public static String M_ADD_TO_CART  = "addtocart";
    public static String M_GET_CART  = "getcart";
    public static String M_FINISHING_QTY  = "addtocart_finishing";
    public static String M_VIDEO  = "productVideos";
    public static String M_DISCOUNT_CROSSSALE  = "get_discountred_crossell";
    public static String M_REMOVE_PRODUCT_FROM_CART  = "removecartproduct";
    public static String M_CLEAR_CART  = "clearcart";
    public static String M_TIME_LIST  = "deliveryTimings";
    public static String M_BLOCK_DATES  = "blockedDates";
    public static String M_GET_ADDRESS_BOOK  = "getAddressBook";
    public static String M_SEARCHLIST  = "occasionList";
    public static String M_INSERT_CAKE_MSG  = "InsertCakemsg";
    public static String M_ADV_DEL_OPTIONS  = "advanceDeliveryOption";
    public static String M_GET_COUNTRY  = "getCountryList";
    public static String M_CITY = "citydrp";
    public static String M_GET_CHECKOUT  = "getCheckoutDetails";
    public static String M_ADD_ADDRESS_BOOK  = "addAddressBook";
    public static String M_DELETE_SAVED_ADDRESS  = "deleteaddressbookID";
    public static String M_UPDATE_SAVED_ADDRESS  = "EditDeliveryaddress";
    public static String M_SAVES_ADDRESS  = "getpreviousaddresses";
    public static String M_USER_HOME_POPUP_EMAIL  = "user_home_popup_email";
    public static String M_GET_TABBY_HISTORY = "gethistory";
    public static String M_USER_SUBSCRIPTION  = "user_subscription_and_get_discount";
    public static String M_FINAL_CHECKOUT = "finalCheckoutStep";
    public static String M_SAVE_ACCOUNT_INFO = "updateAccInfo";
    public static String M_GET_OPEN_ORDER = "getOpenOrders";
    public static String M_GET_OPEN_ORDER_DETAIL = "getOpenOrderDetail";
    public static String M_GET_PAST_ORDER = "getPastOrders";
    public static String M_GET_PAST_ORDER_DETAIL = "getPastOrderDetail";
    public static String M_GET_CANCEL_ORDER = "getCancelOrders";
    public static String M_GET_CANCEL_ORDER_DETAIL = "getCancelOrderDetail";
    public static String M_GET_REWARDS = "getAccountRewards";
    public static String M_UPDATE_ADDRESS_BOOK = "UpdateAddressBook";
    public static String M_UPDATE_FIREBASE_ID = "updateFirebaseID";
    public static String M_UPDATE_ORDER_DETAILS = "changeCancelOrder";
    public static String M_RATTING = "orderRating";
    public static String M_THANK_YOU = "checkoutThanks";
    public static String M_TRACK_ORDER = "trackOrder";
    public static String M_UPLOAD_IMAGE = "upimg";
    public static String M_SEND_EMAIL_FREE_QOUTE = "send_email_free_qoute";



    /**
     * Callback of the most recently completed request; each success listener overwrites it with
     * its own caller's callback just before invoking it.
     */
    public VResponse vResponse;
    /**
     * Read by the listeners of the overloads that assign it when the response arrives, so they
     * dismiss whichever HUD the field holds at that moment.
     */
    KProgressHUD progress = null;

    /**
     * The context drives the HUD, the connectivity check and both dialogs, and success casts it to
     * Activity.
     */
    public Network(Context context) {
        this.context = context;
    }

    /**
     * Sends a request with no body, using the Volley method constant in type, to
     * URL+"?action="+actionArg, behind a non-cancellable HUD that stays up until the response or
     * error arrives. The request goes ahead when either actionArg or respons_type is non-empty; if
     * both are null or empty it only logs.
     */
    public void execute(int type, final String actionArg, ContentValues requestJson, final String respons_type, final VResponse output) {
        if (!warnIfOffline()) {
            if ((actionArg != null && !actionArg.isEmpty()) || (respons_type != null && !respons_type.isEmpty())) {

               final KProgressHUD progress = KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                progress.setCancellable(false);
                progress.show();

                // Upper-casing makes the match case-insensitive: "json_array_req" also selects
                // this JSONObject branch.
                if(respons_type.toUpperCase().equals(RESPONSE_JOBJECT)){
                    JsonObjectRequest jsObjRequest =
                            new JsonObjectRequest(type, URL+"?action="+actionArg, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject obj) {
                                    // The callback is stored and called first, and the HUD is
                                    // dismissed only after it returns.
                                    vResponse = output;
                                    vResponse.output(obj.toString());
                                    progress.dismiss();
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, "onErrorResponse: Error msg:1:"+error.getMessage());
                                    progress.dismiss();
                                    // On failure the HUD is removed first, then a non-cancellable
                                    // server-down dialog appears; the callback is not called.
                                    errorMessage();
                                }
                            });
                    AppController.getInstance().addToRequestQueue(jsObjRequest,"json_obj_req");
                }else{
                    JsonArrayRequest jsArryRequest =
                            new JsonArrayRequest(type, URL+"?action="+actionArg, null, new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray obj) {
                                    vResponse = output;
                                    vResponse.output(obj.toString());
                                    progress.dismiss();
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, "onErrorResponse: Error msg:2:"+error.getMessage());
                                    progress.dismiss();
                                    errorMessage();
                                }
                            });
                    AppController.getInstance().addToRequestQueue(jsArryRequest,"json_array_req");
                }


            } else {
                Log.e(TAG, "Please pass valid arguement in 'execute' Method.");
            }
        }
    }

    /**
     * POSTs jparams as the JSON body to context+"?action="+apiname. Here the context parameter is
     * a base URL string, and this.context supplies the HUD. On failure it only logs and dismisses
     * the HUD: no dialog is shown and the callback is not called.
     */
    public void execute(String context, String apiname, JSONObject jparams, final VResponse out_response){
        if (!warnIfOffline()) {
            // The HUD is also kept in the progress field, and both listeners dismiss the HUD
            // shown by this call.
            final KProgressHUD hud = KProgressHUD.create(this.context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progress = hud;
            hud.show();

            // For example, URL_14 with "login" gives URL_14+"?action=login".
            String url = context+"?action="+apiname;
            JsonObjectRequest objectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, jparams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The HUD is dismissed before the callback here, so it is already gone while
                    // the callback runs.
                    hud.dismiss();
                    vResponse = out_response;
                    vResponse.output(response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: Error msg:3:"+error.getMessage());
                    hud.dismiss();
                }
            });

            AppController.getInstance().addToRequestQueue(objectRequest);
        }
    }

    /**
     * Behaves like the first overload but against the caller's preurl base, with extra logging of
     * the URL and response. setCancellable is not called on this HUD. In the JSONObject branch an
     * error only logs and dismisses, with no server-down dialog.
     */
    public void execute(int type, final String actionArg, ContentValues requestJson, final String respons_type, String preurl, final VResponse output) {
        if (!warnIfOffline()) {
            if ((actionArg != null && !actionArg.isEmpty()) || (respons_type != null && !respons_type.isEmpty())) {

                final KProgressHUD progress = KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                progress.show();

                if(respons_type.toUpperCase().equals(RESPONSE_JOBJECT)){
                    Log.d(TAG, preurl+"?action="+actionArg);
                    JsonObjectRequest jsObjRequest =
                            new JsonObjectRequest(type, preurl+"?action="+actionArg, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject obj) {
                                    Log.d(TAG, "Response : "+obj.toString());
                                    // In this branch the HUD is dismissed before the callback; the
                                    // array branch dismisses it after.
                                    progress.dismiss();
                                    vResponse = output;
                                    vResponse.output(obj.toString());
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, "onErrorResponse: Error msg:4:"+error.getMessage());
                                    progress.dismiss();
                                }
                            });
                    // Logs the final URL Volley will request, for example
                    // preurl+"?action=getcart".
                    Log.e(TAG, "execute: URL Method:1:"+jsObjRequest.getUrl());
                    AppController.getInstance().addToRequestQueue(jsObjRequest,"json_obj_req");
                }else{
                    JsonArrayRequest jsArryRequest =
                            new JsonArrayRequest(type, preurl+"?action="+actionArg, null, new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray obj) {
                                    vResponse = output;
                                    vResponse.output(obj.toString());
                                    progress.dismiss();
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, "onErrorResponse: Error msg:5:"+error.getMessage());
                                    if (progress != null)
                                        progress.dismiss();
                                    errorMessage();
                                }
                            });
                    Log.e(TAG, "execute: URL Method:2:"+jsArryRequest.getUrl());
                    AppController.getInstance().addToRequestQueue(jsArryRequest,"json_array_req");
                }


            } else {
                Log.e(TAG, "Please pass valid arguement in 'execute' Method.");
            }
        }
    }

    /**
     * Behaves like the preurl overload without any HUD: nothing is shown or dismissed. On success
     * the callback runs, and on error both branches show the server-down dialog.
     */
    public void execute(int type, final String actionArg, ContentValues requestJson, final String respons_type, String preurl, final VResponse output, boolean custom) {
        if (!warnIfOffline()) {
            if ((actionArg != null && !actionArg.isEmpty()) || (respons_type != null && !respons_type.isEmpty())) {

                if(respons_type.toUpperCase().equals(RESPONSE_JOBJECT)){
                    JsonObjectRequest jsObjRequest =
                            new JsonObjectRequest(type, preurl+"?action="+actionArg, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject obj) {
                                    vResponse = output;
                                    vResponse.output(obj.toString());
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, "onErrorResponse: Error msg:6:"+error.getMessage());
                                    errorMessage();
                                }
                            });
                    AppController.getInstance().addToRequestQueue(jsObjRequest,"json_obj_req");
                }else{
                    JsonArrayRequest jsArryRequest =
                            new JsonArrayRequest(type, preurl+"?action="+actionArg, null, new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray obj) {
                                    vResponse = output;
                                    vResponse.output(obj.toString());
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, "onErrorResponse: Error msg:7:"+error.getMessage());
                                    errorMessage();
                                }
                            });
                    AppController.getInstance().addToRequestQueue(jsArryRequest,"json_array_req");
                }


            } else {
                Log.e(TAG, "Please pass valid arguement in 'execute' Method.");
            }
        }
    }

    /**
     * POSTs param as a form body to URL through a StringRequest. The raw response text goes to the
     * callback unparsed, so it need not be JSON.
     */
    public void execute(final Map<String, String> param, final VResponse out_response){
        if (!warnIfOffline()) {
            final KProgressHUD progress = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progress.show();

            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The full response body is logged at error level before the callback
                            // runs.
                            Log.e(TAG, response);
                            vResponse = out_response;
                            vResponse.output(response);
                            if (progress != null)
                                progress.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "onErrorResponse: Error msg:8:"+error.getMessage());
                            if (progress != null)
                                progress.dismiss();
                            errorMessage();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Log.e(TAG, param.keySet().toString());
                    return param;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * Behaves like the form POST overload but sends to the caller's url and returns header from
     * getHeaders as the request headers.
     */
    public void execute(String url, final Map<String, String> param, final Map<String, String> header, final VResponse out_response){
        if (!warnIfOffline()) {
            final KProgressHUD progress = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progress.show();

            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            vResponse = out_response;
                            vResponse.output(response);
                            if (progress != null)
                                progress.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "onErrorResponse: Error msg:9:"+error.getMessage());
                            if (progress != null)
                                progress.dismiss();
                            errorMessage();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    return param;
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    return header;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * GETs action with param appended as a query string, showing a HUD only when progress is true,
     * and passes the response text to the callback. The HUD is kept in the field, so when progress
     * is false the listeners dismiss any HUD an earlier call left there.
     */
    public void execute(String action, final Map<String, String> param, final VResponse out_response, boolean progress){
        if (!warnIfOffline()) {
            if (progress) {
                this.progress = KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                this.progress.show();
            }

            // Builds action?k1=v1&k2=v2 in the map's iteration order; {"a":"1","b":"2"} gives
            // action?a=1&b=2. Keys and values are joined as given, and an empty map leaves a
            // trailing "?".
            String action_url = action+"?";
            int i_loop =0;
            for (Map.Entry<String, String> entry: param.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                // The first pair gets no "&" because i_loop is still 0 at that point.
                action_url = action_url+(i_loop==0?"":"&")+key+"="+value;
                i_loop++;
            }
            Log.d("__DATA__",action_url);

            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, action_url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            vResponse = out_response;
                            vResponse.output(response);

                            // Network.this is required because the boolean parameter named
                            // progress hides the field inside this method.
                            if (Network.this.progress != null)
                                Network.this.progress.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "onErrorResponse: Error msg:10:"+error.getMessage());
                            if (Network.this.progress != null)
                                Network.this.progress.dismiss();
                            errorMessage();
                        }
                    }
            ) {
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }
    /**
     * Behaves like the previous GET overload but always shows a HUD. It logs the URL after each
     * pair is added, for example action?a=1 and then action?a=1&b=2.
     */
    public void execute(String action, final Map<String, String> param, final VResponse out_response){
        if (!warnIfOffline()) {
            progress = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progress.show();

            String action_url = action+"?";
            int i_loop =0;
            for (Map.Entry<String, String> entry: param.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                action_url = action_url+(i_loop==0?"":"&")+key+"="+value;
                Log.d("__DATA__",action_url);
                i_loop++;
            }

            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, action_url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            vResponse = out_response;
                            vResponse.output(response);

                            if (progress != null)
                                progress.dismiss();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "onErrorResponse: Error msg:11:"+error.getMessage());
                            if (progress != null)
                                progress.dismiss();
                            errorMessage();
                        }
                    }
            ) {
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * DialogCallback hook that closes the screen by casting the constructor context to Activity;
     * it throws ClassCastException if that context is not an Activity.
     */
    @Override
    public void success() {
        ((Activity)context).finish();
    }

    /**
     * Returns true when ConnectionDetector reports no connection, after showing a non-cancellable
     * connection-error dialog with this object as its callback. Each execute overload goes on only
     * when this returns false, so an offline call sends nothing and never reaches its callback.
     */
    private boolean warnIfOffline(){
        if (!ConnectionDetector.isConnectingToInternet(this.context)){
            CustomDialogFeedback cdd = new CustomDialogFeedback(this.context, this);
            cdd.setTitle("Connection Error !");
            cdd.setCancelable(false);
            cdd.setMessage("The internet connection appears to be offline. Please try after some time.");
            cdd.show();
            return true;
        }
        return false;
    }
    /**
     * Shows a non-cancellable server-down dialog on the constructor context. Unlike the offline
     * dialog, it is given no callback.
     */
    private void errorMessage(){
        CustomDialog cdd = new CustomDialog(context);
        cdd.setTitle("Connection Error !");
        cdd.setCancelable(false);
        cdd.setMessage("Server Down, Please try again later...");
        cdd.show();
    }

}
