/*
 * Keeps the account, cart, saved-card, delivery, coupon and checkout state in one
 * SharedPreferences file, which the constructor opens in private mode. Each setter writes one or
 * more keys through the shared edit field and applies them asynchronously. Each getter reads one
 * key with a fixed fallback. Saved cards are one JSON array string under CC_CARDS, so every card
 * operation reparses that string, changes the parsed array and writes the whole array back. Login
 * state comes only from the stored user id, and logout clears the account keys before calling the
 * group removers.
 */
package com.garmelio.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.garmelio.models.CreditCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every instance built on the same context opens the same named preferences file, so a value set
 * through one instance is visible through another.
 */
public class Prefs {
    /**
     * All keys below share this one file, so two keys with equal strings would overwrite each
     * other.
     */
    private String name = "USERS";
    private String F_ID = "user_id";
    private String F_EMAIL = "user_email";
    private String F_FNAME = "__fname";
    /**
     * The full name typed on the information screen is kept apart from first and last name.
     * setYourInformation and setFullName write it, and setUserInfo does not.
     */
    private String F_UI_FULL_FNAME = "__full_name";
    private String F_LNAME = "__lname";
    private String F_DEFAULT_ADDRESS_ID = "default_address_id";
    private String F_TELE = "telephone";
    private String F_IMAGE = "profile_img";
    private String F_COUNTRY_ID = "country_id";
    private String F_IP_ADDRESS = "ip_address";
    private String F_COUNTRY_NAME = "country_name";
    private String F_CART_COUNT = "cart_count";
    /**
     * Only logout touches this key. setProfileImage and both profile getters use F_IMAGE instead.
     */
    private String F_PROFILE_IMAGE = "profile_image";
    private String F_DA_NAME = "delivery_address_name";
    private String F_DA_RELATION = "delivery_address_relation";
    private String F_DA_LOCATION = "delivery_address_location";
    private String F_DA_ADDRESS1 = "delivery_address_address_1";
    private String F_DA_ADDRESS2 = "delivery_address_address_2";
    private String F_CITY = "delivery_address_city";
    private String F_COUNTRY = "delivery_address_country";
    private String F_PHONE = "delivery_address_phone";
    private String F_LOGIN_BACK = "back_login";
    private String F_D_DATE = "__d_date__";
    private String F_D_TIME = "__d_time__";
    private String F_D_TIME_ID = "__d_time_id__";
    private String F_D_TIME_VALUE = "__d_time_value__";
    private String F_D_SIGN = "__d_sign__";
    private String F_D_OCCASSION = "__d_occasion__";
    private String F_D_GIFT_MESSAGE = "__d_gift_message__";
    private String F_D_OCCASSION_NAME = "__d_occ_name__";
    private String F_D_ANN = "__d_is_anno__";
    /**
     * The two checkout totals are separate strings, each with its own setter, getter and remover.
     */
    private String F_CHECKOUT_DOT_COM_AMOUNT = "Total_amount_for_checkoutDotcom";
    private String F_CHECKOUT_PAYPAL_AMOUNT = "Final_total_for_checkout";
    private String CR_IS_COUPON = "__coupon__";
    private String CR_COUPON_CODE = "__coupon_code__";
    private String LOGIN_TYPE = "__login_type__";
    private String ALGOLEA_SEARCH = "__algolea_search_";
    private String HOME_SCROLLER = "__home_scroller__";
    private String FCM_TOKEN = "_token_";
    private static final String FB_LOGIN_FIRST_TIME = "__first_time_fb__";
    Context context;
    SharedPreferences pref;
    /**
     * Most setters replace this editor with a fresh pref.edit() before writing, so each apply
     * commits only the keys that method put.
     */
    SharedPreferences.Editor edit;

    public Prefs(Context c) {
        this.context = c;
        // Mode 0 is Context.MODE_PRIVATE.
        pref = context.getSharedPreferences(name, 0);
        edit = pref.edit();
    }

    /**
     * Writes through whatever editor the field already holds, the constructor's or the last
     * setter's, instead of taking a fresh one. Both keys are applied together.
     */
    public void setCurrency( String text, String symbol ){
        edit.putString( "currancy", text );
        edit.putString( "symbol", symbol );
        edit.apply();

    }

    public String getCurrency(){
        return pref.getString( "currancy", "" );
    }

    public String getCurrencySymbol(){
        // Falls back to "AED" when no symbol is stored, while getCurrency falls back to an empty
        // string.
        return pref.getString( "symbol", "AED" );
    }

    /**
     * Static and needs only a context. getUID uses this ANDROID_ID string as the identifier when
     * no user is signed in.
     */
    public static String getDeviceId( Context context ){
        return Settings.Secure.getString( context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }

    public void setCountryId( int id ){
        edit = pref.edit();
        edit.putInt( F_COUNTRY_ID, id );
        edit.apply();
    }

    public void setToken( String token ){
        edit = pref.edit();
        edit.putString( FCM_TOKEN, token );
        edit.apply();
    }

    public String getToken(){
        return pref.getString( FCM_TOKEN, "" );
    }

    public void setCountryName( String name ){
        edit = pref.edit();
        edit.putString( F_COUNTRY_NAME, name );
        edit.apply();
    }

    public int getCountryId(){
        // A return of 0 means no country id is stored.
        return pref.getInt( F_COUNTRY_ID, 0 );
    }

    public String getIpAddress(){
        return pref.getString( F_IP_ADDRESS, "" );
    }

    public void setIpAddress( String value ){
        edit = pref.edit();
        edit.putString( F_IP_ADDRESS, value );
        edit.apply();
    }

    public String getCountryName(){
        return pref.getString( F_COUNTRY_NAME, "" );
    }

    public void setUserId( int id ){
        edit = pref.edit();
        edit.putInt( F_ID, id );
        edit.apply();
    }

    public void setProfileImage( String value ){
        edit = pref.edit();
        edit.putString( F_IMAGE, value );
        edit.apply();
    }

    public String getProfileImage(){
        // Reads the same key as getProfilePicture but returns null instead of "" when nothing is
        // stored.
        return pref.getString( F_IMAGE, null );
    }

    public int getUserId(){
        return pref.getInt( F_ID, 0 );
    }

    public String getCustomerType(){
        // Returns "1" for a signed-in user and "0" for a guest, following isLoggedIn.
        return isLoggedIn() ? "1" : "0";
    }

    /**
     * For example, stored user id 42 gives "42". With no id, or id 0, it gives the device's
     * ANDROID_ID string.
     */
    public String getUID(){
        if( isLoggedIn() )
            return "" + getUserId();
        else
            return getDeviceId( context );
    }

    public void setCartCount( int count ){
        edit = pref.edit();
        edit.putInt( F_CART_COUNT, count );
        edit.apply();
    }

    public String getCartCount(){
        // The int is turned into text, so a count of 3 gives "3" and a missing count gives "0".
        return "" + pref.getInt( F_CART_COUNT, 0 );
    }

    public void setEmail( String email ){
        edit = pref.edit();
        edit.putString( F_EMAIL, email );
        edit.apply();
    }

    public void setBackHistory( String history ){
        edit = pref.edit();
        edit.putString( F_LOGIN_BACK, history  );
        edit.apply();
    }

    public String getBackHistory() {
        // Falls back to FLAG_LOGIN_BACKTO_MY_ACC when no back target has been set.
        return pref.getString( F_LOGIN_BACK, Prefs.FLAG_LOGIN_BACKTO_MY_ACC );
    }

    public String getEmail(){
        return pref.getString( F_EMAIL, "" );
    }

    public boolean isLoggedIn(){
        // A stored id of 0 counts as signed out, so setUserId(0) has the same effect here as
        // logout.
        return pref.getInt( F_ID, 0 ) != 0;
    }
    /*
     Credit card
     */

    public static final String CC_CARDS = "__cc__";
    /**
     * Appends the card even when an entry with the same number and user already exists. A caller
     * that wants one entry per card checks isCCStored first.
     */
    public void setCreditCard( CreditCard creditCard ){
        if( creditCard == null )
            return;
        JSONArray mainArr = null;
        try{
            // getJsonCC gives an empty array when nothing is stored and null when the stored text
            // fails to parse. In the null case this card starts a fresh array, which then replaces
            // the unparsable text.
            if( getJsonCC() == null )
                mainArr = new JSONArray();
            else
                mainArr = getJsonCC();

            JSONObject jso = new JSONObject();
            jso.put( "card_number", creditCard.getCardNumber() );
            jso.put( "holder_name", creditCard.getHolderName() );
            jso.put( "type", creditCard.getCardType() );
            jso.put( "user_id", creditCard.getUserId() );
            jso.put( "cvv", creditCard.getCVV() );
            jso.put( "expiry_date", creditCard.getExpiryDate() );

            // Appending keeps the array in insertion order, which getCCIndex and removeCC rely on
            // for positions.
            mainArr.put( jso );

        }catch ( Exception e ){
            e.printStackTrace();
        }

        if( mainArr == null )
            return;

        edit = pref.edit();
        // The whole array is serialized and rewritten, not just the new entry.
        edit.putString( Prefs.CC_CARDS, mainArr.toString() );
        edit.apply();
    }

    public boolean isCCStored( String ccNumber, String userId ){
        return findCC( ccNumber, userId ) != null;
    }

    /**
     * Matches on card number and user id and changes only holder name and expiry date. Number,
     * type, cvv and user stay as stored. The index from getCCIndex applies to a second parse of
     * the same stored string.
     */
    public void updateCC( String cardNumber, String holderName, String expiryDate, String userId ){
        int index = getCCIndex( cardNumber, userId  );
        if( index == -1 )
            return;
        JSONArray mainArr = getJsonCC();
        if( mainArr == null )
            return;
        try{
            JSONObject object = mainArr.getJSONObject( index );

            object.put( "holder_name", holderName );
            object.put( "expiry_date", expiryDate );

            // put(index, ...) replaces the entry in place, so array length and order stay the
            // same.
            mainArr.put( index, object );

        }catch ( Exception e ){
            e.printStackTrace();
        }

        // Written even when the try block failed, in which case the array goes back unchanged.
        edit = pref.edit();
        edit.putString( Prefs.CC_CARDS, mainArr.toString() );
        edit.apply();

    }

    /**
     * Returns the position of the first entry whose card_number and user_id both equal the
     * arguments. For example, with [{A,1},{B,1}], the call ("B","1") returns 1. It returns -1 when
     * nothing matches, when the store can't be parsed, or when an entry lacks either key, since
     * getString then throws and ends the loop.
     */
    private int getCCIndex( String cardNumber, String userId ){
        JSONArray mainArr = getJsonCC();
        if( mainArr == null )
            return -1;

        try {
            for (int i = 0; i < mainArr.length(); i++) {
                JSONObject jso = mainArr.getJSONObject( i );
                if( jso.getString( "card_number" ).equals( cardNumber ) && jso.getString( "user_id" ).equals( userId ) ){
                    return i;
                }
            }
        }catch ( Exception e ){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same search as getCCIndex, but it returns the matching JSON object, or null under the same
     * failure cases.
     */
    private JSONObject findCC( String cardNumber, String userId ){
        JSONArray mainArr = getJsonCC();
        if( mainArr == null )
            return null;

        try {
            for (int i = 0; i < mainArr.length(); i++) {
                JSONObject jso = mainArr.getJSONObject( i );
                if( jso.getString( "card_number" ).equals( cardNumber ) && jso.getString( "user_id" ).equals( userId ) ){
                    return jso;
                }
            }
        }catch ( Exception e ){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Has three outcomes: an empty array when the key is absent or empty, the parsed array, or
     * null when parsing throws.
     */
    private JSONArray getJsonCC(){
        String storedArr = pref.getString( Prefs.CC_CARDS, "" );
        if( storedArr.isEmpty() )
            return new JSONArray();
        JSONArray mainArr = null;
        try{
            mainArr = new JSONArray( storedArr );

        }catch ( Exception e ){
            e.printStackTrace();
        }
        return mainArr;
    }

    /**
     * Rebuilds the array without the first matching position. With entries 0, 1 and 2 and a match
     * at 1, entries 0 and 2 are written back in that order. Any later duplicates of the same card
     * stay.
     */
    public void removeCC( String cardNumber, String userId ){
        int index = getCCIndex( cardNumber, userId  );
        if( index == -1 )
            return;
        JSONArray mainArr = getJsonCC();
        JSONArray newArr = new JSONArray();
        if( mainArr == null )
            return;

        try{
            for( int i = 0; i < mainArr.length(); i++ ){
                if( i == index )
                    continue;
                JSONObject jso = mainArr.getJSONObject( i );
                newArr.put( jso );
            }

        }catch ( Exception e ){
            e.printStackTrace();
        }

        edit = pref.edit();
        edit.putString( Prefs.CC_CARDS, newArr.toString() );
        edit.apply();

    }

    /**
     * Drops the saved cards of every user at once, not just one card.
     */
    public void removeCC(){
        edit = pref.edit();
        edit.remove(CC_CARDS);
        edit.apply();
    }

    public String getCreditCard(){
        // Returns the raw stored JSON text, or "" when no cards are saved.
        return pref.getString( Prefs.CC_CARDS, "" );
    }

    /**
     * Returns this user's cards in stored order, or a new empty list when none match. The
     * CreditCard constructor takes number, holder, type, expiry, user, cvv, which is not the key
     * order used in setCreditCard, so keep that argument order when editing.
     */
    public List<CreditCard> getCreditCard( String userID ){
        JSONArray mainArr = getJsonCC();
        JSONArray resultArr = new JSONArray();

        try {
            for (int i = 0; i < mainArr.length(); i++) {
                JSONObject jso = mainArr.getJSONObject( i );
                if( jso.getString( "user_id" ).equals( userID ) ){
                    resultArr.put( jso );
                }
            }
        }catch ( Exception e ){
            e.printStackTrace();
        }

        if( resultArr.length() == 0 )
            return new ArrayList<>();


        List<CreditCard> creditCardList = new ArrayList<>();

        for( int i = 0; i < resultArr.length(); i++ ){
            // optString yields "" for a missing key, so partly filled entries still become
            // CreditCard objects.
            JSONObject jsonObject = resultArr.optJSONObject( i );
            creditCardList.add( new CreditCard(
                    jsonObject.optString( "card_number" ),
                    jsonObject.optString( "holder_name" ),
                    jsonObject.optString( "type" ),
                    jsonObject.optString( "expiry_date" ),
                    jsonObject.optString( "user_id" ),
                    jsonObject.optString( "cvv" )
            ));
        }

        return creditCardList;

    }

    public CreditCard getCreditCard(String cardNumber, String userID){
        JSONObject jsonObject = findCC( cardNumber, userID );
        // Returns null when no entry matches both card number and user id.
        if( jsonObject == null )
            return null;
        return new CreditCard(
                jsonObject.optString( "card_number" ),
                jsonObject.optString( "holder_name" ),
                jsonObject.optString( "type" ),
                jsonObject.optString( "expiry_date" ),
                jsonObject.optString( "user_id" ),
                jsonObject.optString( "cvv" )
        );
    }



    /*
     Your information
     */

    public void setYourInformation( String fullName, String email, int country, String phone ){
        // Writes the email, country id and phone keys that other setters also use, so this
        // overwrites what setUserInfo or setEmail stored there.
        edit = pref.edit();
        edit.putString( F_UI_FULL_FNAME, fullName );
        edit.putString( F_EMAIL, email );
        edit.putInt( F_COUNTRY_ID, country );
        edit.putString( F_TELE, phone );
        edit.apply();
    }

    public void setFullName( String fullName ){
        edit = pref.edit();
        edit.putString( F_UI_FULL_FNAME, fullName );
        edit.apply();
    }

    public String getFullName( ){
        return pref.getString( F_UI_FULL_FNAME, "" ) ;
    }

    public int getCountry( ){
        // Reads the same key as getCountryId.
        return pref.getInt( F_COUNTRY_ID, 0 );
    }

    public String getPhone(  ){
        // Reads the same key as getMobileNumber.
        return pref.getString( F_TELE, "" ) ;
    }


    /**
     * This overload also stores the default address id and image. The five-argument overload below
     * leaves those two keys as they were.
     */
    public void setUserInfo( String fname, String lname, String add_id, String tele, String image, int countryId, String countryName ){

        edit = pref.edit();

        edit.putString( F_FNAME, fname );
        edit.putString( F_LNAME, lname );
        edit.putString( F_DEFAULT_ADDRESS_ID, add_id );
        edit.putString( F_TELE, tele );
        edit.putString( F_IMAGE, image );
        edit.putInt( F_COUNTRY_ID, countryId );
        edit.putString(F_COUNTRY_NAME, countryName);
        edit.apply();

    }

    public void setUserInfo( String fname, String lname, String tele, int countryId, String countryName ){

        edit = pref.edit();

        edit.putString( F_FNAME, fname );
        edit.putString( F_LNAME, lname );
        edit.putString( F_TELE, tele );
        edit.putInt( F_COUNTRY_ID, countryId );
        edit.putString(F_COUNTRY_NAME, countryName);
        edit.apply();
    }

    public String getFName(){
        return pref.getString( F_FNAME, "" );
    }

    public String getLName(){
        return pref.getString( F_LNAME, "" );
    }



    public String getMobileNumber(){
        return pref.getString( F_TELE, "" );
    }

    public String getProfilePicture(){
        return pref.getString( F_IMAGE, "" );
    }

    /**
     * The order id and points are kept as strings. removeOrders and logout clear them.
     */
    public void setOrders( String oId, String points ){
        edit = pref.edit();
        edit.putString( Prefs.O_ID, oId );
        edit.putString( Prefs.O_POINTS, points );
        edit.apply();
    }

    public String getOrderId(){
        return pref.getString( Prefs.O_ID, "" );
    }

    public String getOrderPoints(){
        return pref.getString( Prefs.O_POINTS, "" );
    }

    public void removeOrders(){
        edit = pref.edit();
        edit.remove( Prefs.O_ID );
        edit.remove( Prefs.O_POINTS );
        edit.apply();
    }

    public static final String O_ID = "__order_id__";
    public static final String O_POINTS = "__order_points__";
    /*
    Delivery address
     */

    public void setDeliveryAddress( String name, String relation, String location, String address1,
                                    String address2, String city, String country, String phone ){
        edit = pref.edit();
        edit.putString( F_DA_NAME, name );
        edit.putString( F_DA_RELATION, relation );
        edit.putString( F_DA_LOCATION, location );
        edit.putString( F_DA_ADDRESS1, address1 );
        edit.putString( F_DA_ADDRESS2, address2 );
        edit.putString( F_CITY, city );
        edit.putString( F_COUNTRY, country );
        edit.putString( F_PHONE, phone );
        edit.apply();
    }

    /**
     * Returns a fixed-position list: 0 name, 1 relation, 2 location, 3 address1, 4 address2, 5
     * city, 6 country, 7 phone. Each missing value is "".
     */
    public List<String> getDeliveryAddress(){
        List<String> list = new ArrayList<String>();
        list.add(pref.getString(F_DA_NAME, ""));
        list.add(pref.getString( F_DA_RELATION, "" ));
        list.add(pref.getString( F_DA_LOCATION, "" ));
        list.add(pref.getString( F_DA_ADDRESS1, "" ));
        list.add(pref.getString( F_DA_ADDRESS2, "" ));
        list.add(pref.getString( F_CITY, "" ));
        list.add(pref.getString( F_COUNTRY, "" ));
        list.add(pref.getString( F_PHONE, "" ));

        return list;
    }

    public void removeDeliveryAddress(){
        edit = pref.edit();
        edit.remove( F_DA_NAME );
        edit.remove( F_DA_RELATION );
        edit.remove( F_DA_LOCATION );
        edit.remove( F_DA_ADDRESS1 );
        edit.remove( F_DA_ADDRESS2 );
        edit.remove( F_CITY );
        edit.remove( F_COUNTRY );
        edit.remove( F_PHONE );
        edit.apply();
    }

    /*
    Delivery
     */

    public void setDelivery( String date, String time, String occasion, String occasionName,
                             String giftMessage, String sign, boolean isAnno, String tID, String tValue ){
        // The anniversary flag is the only boolean. The other eight values are strings.
        edit = pref.edit();
        edit.putString( F_D_DATE, date );
        edit.putString( F_D_TIME, time );
        edit.putString( F_D_OCCASSION, occasion );
        edit.putString( F_D_OCCASSION_NAME, occasionName );
        edit.putString( F_D_GIFT_MESSAGE, giftMessage );
        edit.putString( F_D_SIGN, sign );
        edit.putBoolean( F_D_ANN, isAnno );
        edit.putString( F_D_TIME_ID, tID );
        edit.putString( F_D_TIME_VALUE, tValue );
        edit.apply();
    }

    public boolean isAnno(){
        return pref.getBoolean( F_D_ANN, false );
    }

    public void setDeliveryDate( String date ){
        edit = pref.edit();
        edit.putString( F_D_DATE, date );
        edit.apply();
    }

    /**
     * Takes no argument and sets the time to "" instead of removing the key.
     */
    public void setDeliveryTime(){
        edit = pref.edit();
        edit.putString( F_D_TIME, "" );
        edit.apply();
    }

    public String getDeliveryDate(){
        return pref.getString( F_D_DATE, "" );
    }

    /**
     * Order is date, time, occasion, gift message, sign, occasion name, time id, time value. This
     * differs from setDelivery's parameter order, and the anniversary flag is left out, so read it
     * with isAnno.
     */
    public List<String> getDelivery(){
        List<String> list = new ArrayList<String>();
        list.add(pref.getString(F_D_DATE, ""));
        list.add(pref.getString( F_D_TIME, "" ));
        list.add(pref.getString( F_D_OCCASSION, "" ));
        list.add(pref.getString( F_D_GIFT_MESSAGE, "" ));
        list.add(pref.getString( F_D_SIGN, "" ));
        list.add(pref.getString( F_D_OCCASSION_NAME, "" ));
        list.add(pref.getString( F_D_TIME_ID, "" ));
        list.add(pref.getString( F_D_TIME_VALUE, "" ));


        return list;
    }

    public void removeDelivery(){
        edit = pref.edit();
        edit.remove( F_D_DATE );
        edit.remove( F_D_TIME );
        edit.remove( F_D_OCCASSION );
        edit.remove( F_D_OCCASSION_NAME );
        edit.remove( F_D_GIFT_MESSAGE );
        edit.remove( F_D_SIGN );
        edit.remove( F_D_ANN );
        edit.remove( F_D_TIME_ID );
        edit.remove( F_D_TIME_VALUE );
        edit.apply();
    }

    /*
    Coupons
     */

    public void setCoupon( boolean isCoupon, String couponCode ){
        edit = pref.edit();
        edit.putBoolean( CR_IS_COUPON, isCoupon );
        // couponCode must be non-null because isEmpty is called on it. An empty code is stored as
        // "rewards_discount".
        if( couponCode.isEmpty() )
            couponCode = "rewards_discount";
        edit.putString( CR_COUPON_CODE, couponCode );
        edit.apply();
    }

    public boolean isCoupon(){
        return pref.getBoolean( CR_IS_COUPON, false );
    }

    public String getCouponCode(){
        return pref.getString( CR_COUPON_CODE, "" );
    }

    public void removeCoupons(){
        edit = pref.edit();
        edit.remove( CR_IS_COUPON );
        edit.remove( CR_COUPON_CODE );
        edit.apply();
    }


    public void setCheckoutAmount( String amount ){
        edit = pref.edit();
        edit.putString( F_CHECKOUT_DOT_COM_AMOUNT, amount );
        edit.apply();
    }


    public String getCheckoutAmount(  ){
        // Falls back to the string "0" when no amount is stored.
        return pref.getString( F_CHECKOUT_DOT_COM_AMOUNT, "0" );
    }

    /*
    Paypal
     */
    public void setPAYPALCheckoutAmout( String amount ){
        edit = pref.edit();
        edit.putString( F_CHECKOUT_PAYPAL_AMOUNT, amount );
        edit.apply();
    }


    public String getPAYPALCheckoutAmout(  ){
        // Falls back to the string "0", like getCheckoutAmount, but it is cleared separately by
        // removePPAmount.
        return pref.getString( F_CHECKOUT_PAYPAL_AMOUNT, "0" );
    }

    public void removePPAmount(){
        edit = pref.edit();
        edit.remove( F_CHECKOUT_PAYPAL_AMOUNT );
        edit.apply();
    }




    public void removeCheckoutAmount(){
        edit = pref.edit();
        edit.remove( F_CHECKOUT_DOT_COM_AMOUNT );
        edit.apply();
    }



    /*

    Facebook setting

     */

    public void setFBAccessTocken( String token ){
        edit = pref.edit();
        // The Facebook token lives under the literal key "ACC_TOCKEN", and logout does not remove
        // it.
        edit.putString( "ACC_TOCKEN", token );
        edit.apply();
    }

    public String getFBAccessTocken(  ){
        return pref.getString( "ACC_TOCKEN", "" );
    }

    public void removeFBAccessTocken(){
        edit = pref.edit();
        edit.remove( "ACC_TOCKEN" );
        edit.apply();
    }

    /**
     * These are the values for setLoginType. Note that Google sign-in is 0, which is also the
     * usual int default elsewhere in this class.
     */
    public static final int LOGIN_FACEBOOK = 1;
    public static final int LOGIN_GPLUS = 0;
    public static final int LOGIN_EMAIL = 2;

    public void setLoginType( int value ){
        edit = pref.edit();
        edit.putInt( LOGIN_TYPE, value );
        edit.apply();
    }

    public void setFirstTimeAppInstall( boolean value ){
        edit = pref.edit();
        edit.putBoolean( FB_LOGIN_FIRST_TIME, value );
        edit.apply();
    }

    public boolean getFirstTimeAppInstall( ){
        // Returns true until setFirstTimeAppInstall(false) has been called, so a fresh install
        // reads as first time.
        return pref.getBoolean( FB_LOGIN_FIRST_TIME, true );
    }

    public int getLoginType(  ){
        // With no stored type, it reports LOGIN_EMAIL (2).
        return pref.getInt( LOGIN_TYPE, LOGIN_EMAIL );
    }

    private static final String FB_USER_ID = "__fb_user_id__";
    public void setFBUserId( String userId ){
        edit = pref.edit();
        edit.putString( FB_USER_ID, userId );
        edit.apply();
    }

    public String getFBUserId(  ){
        return pref.getString( FB_USER_ID, "" );
    }

    public void removeFBUserId(){
        // The try wraps the removal so that logout, which calls this method, keeps going even if
        // the removal throws.
        try {
            edit = pref.edit();
            edit.remove(FB_USER_ID);
            edit.apply();
        }catch ( Exception e ){
            e.printStackTrace();
        }
    }

    public void setAlgolea( String algolea ){
        edit = pref.edit();
        edit.putString( ALGOLEA_SEARCH, algolea );
        edit.apply();
    }

    public String getAlgolea(  ){
        return pref.getString( ALGOLEA_SEARCH, "" );
    }

    /*
     the scroll position of home
     */

    public void setScroll( String scrollY ){
        edit = pref.edit();
        edit.putString( HOME_SCROLLER, scrollY );
        edit.apply();
    }

    public String getScroll( ){
        // Returns the position as text, "0" when unset, so callers parse it themselves.
        return pref.getString( HOME_SCROLLER, "0" );
    }

    public void setPhoneNumbers(String numbers){
        edit = pref.edit();
        edit.putString( "_phoneNumbers", numbers );
        edit.apply();
    }

    /**
     * Expects a JSON array whose first object holds number1 and number2. With the "[]" default,
     * getJSONObject(0) throws and the list comes back empty. If only number2 is missing, the list
     * holds just number1.
     */
    public List<String> getPhoneNumbers(){
        List<String> numbers = new ArrayList<>();

        try{
            JSONObject jso = new JSONArray(pref.getString( "_phoneNumbers", "[]" )).getJSONObject(0);
            numbers.add(jso.getString("number1"));
            numbers.add(jso.getString("number2"));
        }catch ( Exception e ){
            e.printStackTrace();

        }
        return numbers;
    }


    public static final String FLAG_LOGIN_BACKTO_MY_ACC = "back_to_my_acc";
    public static final String FLAG_LOGIN_BACKTO_CART = "back_to_cart";

    /**
     * The first apply clears the account keys. Each remover then takes its own editor and applies
     * its own group. Saved cards, currency, push token, Facebook token, first-install flag, back
     * target, scroll position, IP address and phone numbers are kept.
     */
    public void logout(){
        edit = pref.edit();
        edit.remove( F_ID );
        edit.remove( F_EMAIL );
        edit.remove( F_FNAME );
        edit.remove( F_LNAME );
        edit.remove( F_DEFAULT_ADDRESS_ID );
        edit.remove( F_TELE );
        edit.remove( F_IMAGE );
        edit.remove( F_COUNTRY_ID );
        edit.remove( F_COUNTRY_NAME );
        edit.remove( F_CART_COUNT );
        edit.remove( F_PROFILE_IMAGE );
        edit.remove( F_CHECKOUT_DOT_COM_AMOUNT );
        edit.remove( LOGIN_TYPE );
        edit.remove( F_UI_FULL_FNAME );
        edit.remove( ALGOLEA_SEARCH );
        edit.apply();
        // Runs after the apply above because it replaces the edit field with a new editor.
        removeFBUserId();
        removeCoupons();
        removeDelivery();
        removeCheckoutAmount();
        removePPAmount();
        removeDeliveryAddress();
        removeOrders();
    }
}
