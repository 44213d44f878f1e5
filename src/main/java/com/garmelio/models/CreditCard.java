/*
 * Holds one payment card's number, holder, expiry, CVV, owner id and selection flag, and derives
 * display data from the number. A private prefix-and-length check maps the number to a type code,
 * which getImage turns into a drawable resource and the two shorter argument constructors store as
 * cardType. getXXXCardNumber masks all but the last four characters, and toString bundles these
 * derived values with stored fields into a JSON string. These derivations assume a non-null number
 * long enough for their substring calls.
 */
package com.garmelio.models;

import com.garmelio.R;

import org.json.JSONObject;

public class CreditCard {
    private String cardNumber;
    private String holderName;
    private String CVV;
    private String cardType;
    private String image;
    private boolean isSelected;
    private String userId;
    private String expiryDate;

    public CreditCard() {
        this.cardNumber = null;
        this.holderName = null;
        this.cardType = null;
        this.image = null;
        this.userId = null;
        this.expiryDate = null;
        this.CVV = null;
        this.isSelected = false;
    }

    /**
     * Derives cardType from the number, so the number must be non-null and long enough for
     * getCardType's prefix checks.
     */
    public CreditCard(String cardNumber) {
        this.cardNumber = cardNumber;
        this.holderName = null;
        this.cardType = getCardType(cardNumber);
        this.image = null;
        this.userId = null;
        this.expiryDate = null;
        this.CVV = null;
        this.isSelected = false;
    }

    public CreditCard(String cardNumber, String holderName, String expiryDate, String userId, String CVV) {
        this.cardNumber = cardNumber;
        this.holderName = holderName;
        this.cardType = getCardType(cardNumber);
        this.expiryDate = expiryDate;
        this.userId = userId;
        this.CVV = CVV;
        this.isSelected = false;
    }

    /**
     * Unlike the five-argument constructor, stores cardType exactly as passed, without checking it
     * against the number.
     */
    public CreditCard(String cardNumber, String holderName, String cardType, String expiryDate, String userId, String CVV) {
        this.cardNumber = cardNumber;
        this.holderName = holderName;
        this.isSelected = false;
        this.cardType = cardType;
        this.expiryDate = expiryDate;
        this.userId = userId;
        this.CVV = CVV;
    }

    public String getCVV() {
        return CVV;
    }

    public void setCVV(String CVV) {
        this.CVV = CVV;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Ignores the image field and recomputes the type from cardNumber on every call; code 3 has no
     * branch of its own, so it falls through to card_cc just as code 5 does.
     */
    public int getImage() {
        String type = getCardType(this.cardNumber);
        if (type.equals("0"))
            return R.drawable.card_visa;
        else if (type.equals("1"))
            return R.drawable.card_master;
        else if (type.equals("2"))
            return R.drawable.card_american_express;
        else
            return R.drawable.card_cc;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * Keeps only the final four characters after a fixed mask, e.g. a number ending 4321 gives
     * "XXX XXX XXX 4321"; fewer than four characters makes substring throw.
     */
    public String getXXXCardNumber() {
        int value = this.cardNumber.length();
        return "XXX" + " XXX" + " XXX" + " " + this.cardNumber.substring(value - 4, value);
    }

    /**
     * @param cardNumber card number
     * @return type number
     *              0 => for VISA
     *              1 => for MASTER
     *              2 => for american express
     *              3 => for discover
     *              5 => invalid number
     */
    private String getCardType(String cardNumber) {
        // Rules are tried in order and the first match returns: a leading 4 with length 13 or 16,
        // then 222 or 51 to 55 at length 16, then 34 at length 15, then 6011 at length 16. A
        // number shorter than four characters that matches no earlier rule makes a later substring
        // throw.
        String firstDigit = cardNumber.substring(0, 1); //Checking visa card
        int cardLength = cardNumber.length();
        if (firstDigit.equals("4")) {   //Checking length of card number for 13 or 16 digits
            if (cardLength == 13 || cardLength == 16) return "0";
        }

        if (cardNumber.substring(0, 3).equals("222") && cardLength == 16) //Checking master card
            return "1";
        String firstTwoDigit = cardNumber.substring(0, 2);
        if ((firstTwoDigit.equals("51") || firstTwoDigit.equals("52") || firstTwoDigit.equals("53") || firstTwoDigit.equals("54") || firstTwoDigit.equals("55")) && cardLength == 16)
            return "1";
        if (firstTwoDigit.equals("34") && cardLength == 15) //Checking american express
            return "2";
        if (cardNumber.substring(0, 4).equals("6011") && cardLength == 16) //Checking discover  card
            return "3";

        return "5"; //Invalid number
    }

    @Override
    public String toString() {
        // JSONObject.put drops keys whose value is null, and CVV and cardType are never written;
        // any exception, including one from getImage or the masking call, is printed and the keys
        // put so far are returned.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("cardNumber", cardNumber);
            jsonObject.put("holderName", holderName);
            jsonObject.put("userId", userId);
            jsonObject.put("image", getImage());
            jsonObject.put("cardNumberXXX", getXXXCardNumber());
            jsonObject.put("expDate", getExpiryDate());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
