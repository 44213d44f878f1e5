package server;

import static server.Backend.a;
import static server.Backend.o;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the shop's webservices.php (every Network.M_* action) and filter_webservices.php
 * (filter_landing_page), over the catalog and the in-memory state of users, carts, addresses and
 * orders. Prices in the catalog are in AED; answers are in the currency the request names.
 */
final class Shop {

    /** Option ids inside a cart product id such as "101{1}2{2}1{6}61": size, vase, flavour. */
    private static final int SIZE = 1, VASE = 2, FLAVOUR = 6;
    private static final Pattern OPTION = Pattern.compile("\\{(\\d+)\\}(\\d*)");

    private final Backend backend;
    private final JSONObject cat;
    final JSONObject settings;
    final Map<Integer, JSONObject> products = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> categories = new LinkedHashMap<>();

    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, LinkedHashMap<String, Line>> carts = new HashMap<>();
    private final List<JSONObject> addresses = new ArrayList<>();
    final List<JSONObject> orders = new ArrayList<>();
    private final Set<String> subscribers = new LinkedHashSet<>(), popupEmails = new LinkedHashSet<>();
    private final Set<String> rewardsApplied = new HashSet<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    final List<JSONObject> quotes = new ArrayList<>(), feedback = new ArrayList<>();
    private final List<JSONObject> uploads = new ArrayList<>();
    private int nextUser = 1001, nextAddress = 501, nextOrder = 100001;

    private static final class Line {
        final String key;
        final int pid;
        final boolean cross;
        int qty;

        Line(String key, int pid, boolean cross) {
            this.key = key;
            this.pid = pid;
            this.cross = cross;
        }
    }

    Shop(Backend backend, JSONObject catalog) throws Exception {
        this.backend = backend;
        this.cat = catalog;
        this.settings = catalog.getJSONObject("settings");
        for (JSONObject c : list("categories")) categories.put(c.getInt("id"), c);
        for (JSONObject p : list("products")) products.put(p.getInt("id"), p);
        for (JSONObject u : list("users")) {
            u.put("user_id", nextUser++);
            users.put(u.getInt("user_id"), u);
        }
        // orders placed before the stand-in started (delivered), for the customer of that email
        for (JSONObject order : list("orders")) {
            order.put("customer_id", user(order.optString("customer")).optString("user_id"));
            for (JSONObject line : objects(order.getJSONArray("lines"))) {
                JSONObject p = products.get(line.optInt("product_id"));
                line.put("name", p.optString("name")).put("model", "GM-" + p.optInt("id")).put("image", productImage(p));
            }
            orders.add(order);
        }
    }

    List<JSONObject> list(String key) {
        return objects(cat.optJSONArray(key));
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    // ---------------------------------------------------------------- money, dates, images

    JSONObject cur(String s) {
        for (JSONObject c : list("currencies")) {
            if (c.optString("symbol").equals(s) || c.optString("code").equalsIgnoreCase(s)) return c;
        }
        return list("currencies").get(0);
    }

    static String num(JSONObject cur, double aed) {
        return String.format(Locale.US, "%.2f", aed * cur.optDouble("rate", 1));
    }

    static String fmt(JSONObject cur, double aed) {
        return cur.optString("symbol") + " " + num(cur, aed);
    }

    static String aed(double aed) {
        return String.format(Locale.US, "%.2f", aed);
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    static LocalDate date(String s) {
        for (String pattern : new String[]{"yyyy-M-d", "d-M-yyyy", "d/M/yyyy", "yyyy/M/d"}) {
            try {
                return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern(pattern));
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** Why nothing can be delivered on this date, or null when it can. */
    String dateProblem(String s) {
        LocalDate d = date(s);
        if (d == null) return "Please choose a valid delivery date.";
        if (d.isBefore(today())) return "Please choose a delivery date from today on.";
        // settings closed_dates (yyyy-MM-dd) closes more days while the stand-in runs (a day fully booked)
        if (cat.optJSONArray("blocked_days").toString().contains("\"" + d.format(DateTimeFormatter.ofPattern("MM-dd")) + "\"")
                || String.valueOf(settings.optJSONArray("closed_dates")).contains("\"" + d + "\"")) {
            return "We do not deliver on " + d.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.US)) + ".";
        }
        return null;
    }

    /** Slots still open for delivery on this date. */
    List<JSONObject> slots(LocalDate d) {
        List<JSONObject> open = new ArrayList<>();
        int earliest = LocalTime.now().getHour() + settings.optInt("lead_hours");
        for (JSONObject slot : list("slots")) {
            if (!d.equals(today()) || slot.optInt("end") > earliest) open.add(slot);
        }
        return open;
    }

    JSONObject slot(String id) {
        for (JSONObject slot : list("slots")) if (slot.optString("id").equals(id)) return slot;
        return null;
    }

    double cityFee(String city) {
        for (JSONObject c : list("cities")) if (c.optString("name").equalsIgnoreCase(city)) return c.optDouble("fee");
        return 0;
    }

    String img(JSONObject item, int w, int h, double lighten) {
        int rgb = Integer.parseInt(item.optString("color", "9E9E9E"), 16), out = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = (rgb >> shift) & 0xff;
            out |= ((int) (c + (255 - c) * lighten)) << shift;
        }
        return backend.image(String.format("%06X", out), w, h);
    }

    String productImage(JSONObject p) {
        return img(p, 300, 360, 0);
    }

    // ---------------------------------------------------------------- catalog

    Set<Integer> tree(int cid) {
        Set<Integer> ids = new HashSet<>();
        ids.add(cid);
        for (JSONObject c : categories.values()) if (c.optInt("parent", -1) == cid) ids.addAll(tree(c.optInt("id")));
        return ids;
    }

    boolean inCategory(JSONObject p, int cid) {
        if (cid == 0) return !p.optBoolean("addon");
        Set<Integer> ids = tree(cid);
        for (String key : new String[]{"cats", "occ"}) {
            JSONArray a = p.optJSONArray(key);
            for (int i = 0; a != null && i < a.length(); i++) if (ids.contains(a.optInt(i))) return true;
        }
        return false;
    }

    List<JSONObject> inCategory(int cid) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : products.values()) if (inCategory(p, cid)) found.add(p);
        return found;
    }

    List<JSONObject> occasions() {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : categories.values()) if (c.optBoolean("occasion")) found.add(c);
        return found;
    }

    String categoryNames(JSONObject p, String key) {
        List<String> names = new ArrayList<>();
        JSONArray ids = p.optJSONArray(key);
        for (int i = 0; ids != null && i < ids.length(); i++) names.add(categories.get(ids.optInt(i)).optString("name"));
        return String.join(", ", names);
    }

    /** Every query word starts a word of the product's name, description or categories. */
    boolean matches(JSONObject p, String query) {
        String text = (" " + p.optString("name") + " " + p.optString("desc") + " " + categoryNames(p, "cats") + " "
                + categoryNames(p, "occ")).toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ");
        for (String word : query.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty() && !text.contains(" " + word)) return false;
        }
        return true;
    }

    String deliveryNote(JSONObject p) {
        if (p.optBoolean("prep")) return "Needs 24 hours to prepare";
        return p.optBoolean("instant") ? "Express delivery today" : "Delivery today";
    }

    JSONObject listItem(JSONObject p, JSONObject cur) throws Exception {
        boolean video = p.optBoolean("video");
        return o("p_id", p.optString("id"), "p_name", p.optString("name"), "p_imgurl", productImage(p),
                "p_imglink", backend.origin() + "/product/" + p.optInt("id"),
                "p_price", fmt(cur, p.optDouble("price")), "cur_price", fmt(cur, p.optDouble("price")),
                "p_strike", p.has("strike") ? fmt(cur, p.optDouble("strike")) : "",
                "category_id_for_24hours_preparation_time", p.optBoolean("prep") ? "1" : "0",
                "p_deliverydata", deliveryNote(p), "img_height", "360", "img_width", "300",
                "has_video", video ? "1" : "0", "video_icon", video ? backend.image("FFFFFF", 48, 48) : "",
                "instantdelivery", p.optBoolean("instant"));
    }

    JSONObject category(JSONObject c, String... keys) throws Exception {
        JSONObject out = o(keys[0], c.optString("id"), keys[1], c.optString("name"));
        if (keys.length > 2) out.put(keys[2], img(c, 200, 200, 0));
        return out;
    }

    List<JSONObject> flagged(String flag) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : categories.values()) if (c.optBoolean(flag)) found.add(c);
        return found;
    }

    List<JSONObject> children(int cid) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : categories.values()) if (c.optInt("parent", -1) == cid) found.add(c);
        return found;
    }

    // ---------------------------------------------------------------- webservices.php

    Object action(Backend.Req r) throws Exception {
        String action = r.s("action");
        switch (action) {
            case "leftMenu": return leftMenu(r);
            case "app_latest_version": return o("is_popup_allowed", "Y", "latest_version", settings.optString("latest_version"),
                    "message_title", settings.optString("update_title"), "message_body", settings.optString("update_body"));
            case "user_home_popup_email": return subscribe(r, popupEmails, "Thank you, we will keep you posted.");
            case "user_subscription_and_get_discount": return subscribe(r, subscribers, null);
            case "updateFirebaseID": return pushToken(r);
            case "getp2c": return productList(r);
            case "getprodDetails": return productDetail(r);
            case "occasionList": return occasionList(r);
            case "productVideos": return videos();
            case "getproductVideo": return video(r);
            case "Reviews_customers": return reviews();
            case "getcart": return getCart(r);
            case "addtocart": return addToCart(r);
            case "addtocart_finishing": return changeQuantity(r);
            case "removecartproduct": return removeFromCart(r);
            case "clearcart": carts.remove(r.s("customer_id")); return ok("Your shopping cart is empty");
            case "get_discountred_crossell": return crossSell(r);
            case "getCountryList": return countries();
            case "citydrp": return cities();
            case "getAddressBook": return addressBook(r);
            case "addAddressBook": return saveAddress(r, null);
            case "UpdateAddressBook": return saveAddress(r, address(r));
            case "getpreviousaddresses": return previousAddresses(r);
            case "EditDeliveryaddress": return editDeliveryAddress(r);
            case "deleteaddressbookID": return deleteAddress(r);
            case "deliveryTimings": return deliveryTimings(r);
            case "getCheckoutDetails": return checkoutDetails(r);
            case "blockedDates": return blockedDates(r);
            case "finalCheckoutStep": return finalCheckout(r);
            case "gethistory": return history(r);
            case "advanceDeliveryOption": return deliveryOptions(r);
            case "InsertCakemsg": return cakeMessage(r);
            case "checkoutThanks": return thanks(r);
            case "orderRating": return rating(r);
            case "login": return login(r);
            case "register": return register(r);
            case "fblogin": return socialLogin(r);
            case "forgotPassword": return forgotPassword(r);
            case "updateAccInfo": return updateAccount(r);
            case "getOpenOrders": return orderList(r, "open");
            case "getPastOrders": return orderList(r, "past");
            case "getCancelOrders": return orderList(r, "cancelled");
            case "getOpenOrderDetail": return orderDetail(r, "open");
            case "getPastOrderDetail": return orderDetail(r, "past");
            case "getCancelOrderDetail": return orderDetail(r, "cancelled");
            case "trackOrder": return trackOrder(r);
            case "changeCancelOrder": return changeOrder(r);
            case "getAccountRewards": return rewards(r);
            case "send_email_free_qoute": return quote(r);
            case "sendAppFeedbackEmail": feedback.add(new JSONObject(r.p)); return ok("Thank you for your feedback.");
            case "upimg": return upload(r);
            default:
                System.err.println("stand-in: unknown action " + action);
                return fail("Unknown action " + action);
        }
    }

    static JSONObject ok(String message) throws Exception {
        return o("result", "true", "response", message);
    }

    static JSONObject fail(String message) throws Exception {
        return o("result", "false", "response", message);
    }

    private JSONObject leftMenu(Backend.Req r) throws Exception {
        JSONObject cur = cur(r.s("cur"));
        JSONArray menu = new JSONArray(), bubbles = new JSONArray(), main = new JSONArray(), occasions = new JSONArray(),
                shopBy = new JSONArray(), rows = new JSONArray(), browse = new JSONArray(), bottom = new JSONArray(), banners = new JSONArray();
        for (JSONObject c : flagged("menu")) menu.put(category(c, "cat_id", "cat_name", "cat_img"));
        for (JSONObject c : flagged("bubble")) bubbles.put(category(c, "cat_id", "cat_name", "cat_img"));
        for (JSONObject c : flagged("main")) main.put(category(c, "cat_id", "cat_name", "cat_img"));
        for (JSONObject c : occasions()) occasions.put(category(c, "cat_id", "cat_name", "cat_img"));
        for (JSONObject c : flagged("shopby")) shopBy.put(category(c, "cat_id", "cat_name", "cat_img"));
        for (JSONObject c : flagged("main")) {
            if (c.has("parent")) continue;
            List<JSONObject> top = inCategory(c.optInt("id"));
            top.sort(Comparator.comparingInt(p -> -p.optInt("pop")));
            JSONArray data = new JSONArray();
            for (JSONObject p : top.subList(0, Math.min(6, top.size()))) data.put(listItem(p, cur));
            rows.put(o("category_id", c.optString("id"), "category_name", c.optString("name"), "category_data", data));
            browse.put(category(c, "cat_id", "cat_name", "cat_img"));
            JSONArray sub = new JSONArray();
            for (JSONObject s : children(c.optInt("id"))) sub.put(category(s, "sub_cat_id", "sub_cat_name"));
            bottom.put(category(c, "cat_id", "cat_name", "cat_img").put("subcat", sub));
        }
        for (JSONObject b : list("banners")) {
            banners.put(o("banner_image", img(b, 720, 300, 0), "banner_link_id", b.optString("link"),
                    "type", b.optBoolean("product") ? "product" : "category", "banner_title", b.optString("title"),
                    "banner_subtitle", b.optString("subtitle"), "tabby_status", b.optBoolean("tabby"),
                    "tabby_text", b.optString("tabby_text"), "tabby_popup", b.optBoolean("tabby") ? img(b, 600, 800, 0.5) : ""));
        }
        JSONArray phones = settings.optJSONArray("phones");
        return o("left_menu", menu, "categories_bubbles_list", bubbles, "main_categories_block", main,
                "shop_by_occasions_list", occasions, "shop_by_categories_list", shopBy, "cat_slider", rows,
                "new_banner_slider_2", banners, "browsebycategory", browse, "bottom_cat_Listing_new", bottom,
                "middle_banner", new JSONArray().put(backend.image("8E24AA", 720, 200)),
                "footer_banner", new JSONArray().put(backend.image("3949AB", 720, 200)),
                "phone_numbers", new JSONArray().put(o("number1", phones.optString(0), "number2", phones.optString(1))),
                "popup_image", new JSONArray().put(o("is_popup_on", String.valueOf(settings.optBoolean("popup_on")),
                        "popup_heading", settings.optString("popup_heading"), "popup_desc_image", backend.image("AD1457", 600, 480),
                        "popup_url", settings.optString("popup_url"), "popup_url_Title", settings.optString("popup_url_title"),
                        "image_path", backend.origin() + "/img/")));
    }

    private JSONObject subscribe(Backend.Req r, Set<String> list, String thanks) throws Exception {
        String email = r.s("email_address").toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid email address.");
        if (!list.add(email)) return fail(email + " is already subscribed.");
        if (thanks != null) return ok(thanks);
        for (JSONObject c : list("coupons")) {
            if (c.optBoolean("welcome")) {
                return ok("Thank you for subscribing! Use code " + c.optString("code") + " for " + c.optInt("percent") + "% off your next order.");
            }
        }
        return ok("Thank you for subscribing!");
    }

    private JSONObject pushToken(Backend.Req r) throws Exception {
        if (r.s("device_id").isEmpty() || r.s("firebase_id").isEmpty()) return fail("device_id and firebase_id are required");
        pushTokens.put(r.s("device_id"), r.s("firebase_id"));
        return ok("Token saved");
    }

    // ---------------------------------------------------------------- product lists and filters

    /** Products of cid that pass the filters the product lists send. */
    List<JSONObject> filtered(Backend.Req r) {
        List<Integer> occasions = ids(r.s("occasion_Id") + "," + r.s("occasion_id")), cats = ids(r.s("cat_ids"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : inCategory(r.i("cid"))) {
            if (!any(p, occasions) || !any(p, cats) || !inPrices(p, r.s("price"))) continue;
            if (!r.s("ProductSearchKey").isEmpty() && !matches(p, r.s("ProductSearchKey"))) continue;
            found.add(p);
        }
        return found;
    }

    static List<Integer> ids(String csv) {
        List<Integer> ids = new ArrayList<>();
        for (String s : csv.split(",")) if (s.trim().matches("\\d+")) ids.add(Integer.parseInt(s.trim()));
        return ids;
    }

    private boolean any(JSONObject p, List<Integer> cids) {
        if (cids.isEmpty()) return true;
        for (int cid : cids) if (inCategory(p, cid)) return true;
        return false;
    }

    private static boolean inPrices(JSONObject p, String ranges) {
        if (ranges.isEmpty()) return true;
        for (String range : ranges.split(",")) {
            String[] ends = range.trim().split("-");
            if (ends.length == 2 && p.optDouble("price") >= Double.parseDouble(ends[0]) && p.optDouble("price") < Double.parseDouble(ends[1])) return true;
        }
        return false;
    }

    String priceLabel(JSONObject p) {
        for (JSONObject range : list("price_ranges")) {
            if (inPrices(p, range.optString("range"))) return range.optString("label");
        }
        return "";
    }

    Object filter(Backend.Req r) throws Exception {
        if (!r.s("action").equals("filter_landing_page")) return fail("Unknown action " + r.s("action"));
        List<JSONObject> found = filtered(r);
        JSONArray out = new JSONArray();
        switch (r.s("case")) {
            case "": {
                JSONArray occasions = new JSONArray();
                for (JSONObject c : occasions()) occasions.put(category(c, "category_id", "category_name"));
                return o("categories", new JSONArray().put("Occasion").put("Categories").put("Price"), "occasion", occasions);
            }
            case "response": return productPage(r, found);
            case "occasion":
                for (JSONObject c : occasions()) {
                    int n = count(found, c.optInt("id"));
                    if (n > 0) out.put(category(c, "category_id", "category_name").put("parent_category_id", c.optString("parent")).put("total_products", "" + n));
                }
                return out;
            case "category":
                for (JSONObject group : categories.values()) {
                    if (group.has("parent") || group.optBoolean("hidden") || group.optInt("id") == 50) continue;
                    JSONArray subs = new JSONArray();
                    for (JSONObject s : children(group.optInt("id"))) {
                        int n = count(found, s.optInt("id"));
                        if (n > 0) subs.put(category(s, "CID", "CNAME").put("total_products", "" + n));
                    }
                    int n = count(found, group.optInt("id"));
                    if (n > 0) out.put(category(group, "cat_id", "cat_name").put("parameter", "cat_ids").put("total_products", "" + n)
                            .put("url", backend.origin() + "/category/" + group.optInt("id")).put("sub_cat_Arr", subs));
                }
                return out;
            case "price_slide":
                for (JSONObject range : list("price_ranges")) {
                    int n = 0;
                    for (JSONObject p : found) if (inPrices(p, range.optString("range"))) n++;
                    if (n > 0) out.put(o("price_range", range.optString("range"), "price_range_label", range.optString("label"), "total_products", "" + n));
                }
                return out;
            default:
                return fail("Unknown case " + r.s("case"));
        }
    }

    private int count(List<JSONObject> found, int cid) {
        int n = 0;
        for (JSONObject p : found) if (inCategory(p, cid)) n++;
        return n;
    }

    private JSONObject productPage(Backend.Req r, List<JSONObject> found) throws Exception {
        switch (r.s("sorting")) {
            case "popularity": found.sort(Comparator.comparingInt(p -> -p.optInt("pop"))); break;
            case "low_to_high": found.sort(Comparator.comparingDouble(p -> p.optDouble("price"))); break;
            case "high_to_low": found.sort(Comparator.comparingDouble(p -> -p.optDouble("price"))); break;
            default: break;
        }
        int size = settings.optInt("page_size"), page = Math.max(1, r.i("page"));
        JSONObject cur = cur(r.s("cur"));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) items.put(listItem(found.get(i), cur));
        JSONObject c = categories.get(r.i("cid"));
        boolean banner = c != null && !c.has("parent");
        return o("total_record", new JSONArray().put("" + found.size()),
                "total_pages", new JSONArray().put("" + Math.max(1, (found.size() + size - 1) / size)),
                "has_banner_enabled", new JSONArray().put(String.valueOf(banner)),
                "new_banner_url", banner ? new JSONArray().put(img(c, 720, 240, 0.2)) : new JSONArray(),
                "response", items);
    }

    private JSONObject productList(Backend.Req r) throws Exception {
        JSONArray items = new JSONArray();
        List<JSONObject> found = filtered(r);
        for (JSONObject p : found) items.put(listItem(p, cur(r.s("cur"))));
        return o("result", "true", "totalproductcount", "" + found.size(), "productlist", items);
    }

    private JSONObject occasionList(Backend.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : occasions()) {
            if (r.i("cid") == 0 || count(inCategory(r.i("cid")), c.optInt("id")) > 0) out.put(category(c, "cid", "cname"));
        }
        // the search list also offers the quote form's category (the app opens the form for it)
        if (r.i("cid") == 0) for (JSONObject c : flagged("search")) out.put(category(c, "cid", "cname"));
        return o("result", "true", "occasionList", out);
    }

    private JSONObject productDetail(Backend.Req r) throws Exception {
        JSONObject p = products.get(r.i("pid"));
        if (p == null) return fail("Product not found");
        JSONObject cur = cur(r.s("cur"));
        String date = r.s("delivery_date"), problem = date.isEmpty() ? null : dateProblem(date);
        boolean prep = p.optBoolean("prep"), prepToday = prep && today().equals(date(date));
        double price = p.optDouble("price"), strike = p.optDouble("strike", 0);
        JSONArray gallery = new JSONArray().put(productImage(p)).put(img(p, 300, 360, 0.3)).put(img(p, 300, 360, 0.6));
        JSONArray items = new JSONArray();
        List<JSONObject> sizes = objects(cat.getJSONObject("sizes").optJSONArray(p.optString("sizes")));
        if (sizes.isEmpty()) sizes.add(o("id", "", "name", "Standard", "stems", "", "add", 0));
        for (int i = 0; i < sizes.size(); i++) {
            JSONObject s = sizes.get(i);
            double add = s.optDouble("add");
            items.put(o("options_id", s.optString("id").isEmpty() ? "" : "" + SIZE, "options_value_id", s.optString("id"),
                    "vase_name", s.optString("name"), "vase_price", fmt(cur, price + add), "stems", s.optString("stems"),
                    "product_new_id", p.optString("id"), "p_selected", i == 0 ? "1" : "0",
                    "p_strike", strike > 0 ? fmt(cur, strike + add) : "", "p_time", prep ? "24 hours preparation time" : "",
                    "p_gallery_images", gallery));
        }
        JSONArray vases = new JSONArray();
        for (JSONObject v : p.optBoolean("vases") ? list("vases") : new ArrayList<JSONObject>()) {
            boolean none = v.optInt("id") == 0;
            vases.put(o("options_id", none ? "" : "" + VASE, "options_value_id", none ? "" : v.optString("id"),
                    "vase_name", v.optString("name"), "vase_imgurl", img(v, 160, 160, 0), "vase_price", fmt(cur, v.optDouble("price"))));
        }
        JSONArray flavours = new JSONArray();
        for (JSONObject f : p.optBoolean("theme") ? list("flavours") : new ArrayList<JSONObject>()) flavours.put(o("id", f.optString("id"), "name", f.optString("name")));
        JSONArray addons = new JSONArray();
        for (JSONObject a : inCategory(40)) {
            addons.put(o("finshingitem_pid", a.optString("id"), "item_name", a.optString("name"), "item_imgurl", productImage(a),
                    "item_price", fmt(cur, a.optDouble("price"))));
        }
        return o("p_name", p.optString("name"), "p_model", "GM-" + p.optInt("id"), "p_desc", p.optString("desc"),
                "product_url", backend.origin() + "/product/" + p.optInt("id"),
                "p_video_url", p.optBoolean("video") ? backend.origin() + "/video/" + p.optInt("id") + ".mp4" : "",
                "servingSize", p.optString("serving"), "relatedDetail", "Found in " + categoryNames(p, "cats"),
                "price_include_vat_label", "Inclusive of VAT", "selectedSizeIndex", "0", "gallery_flag", "0",
                "p_image_gallery", gallery, "p_items", items, "p_vases", vases, "theme_flavors", flavours, "finishing_items", addons,
                "is_add_to_cart_allowed", problem == null,
                "valentine_popup_text", problem == null ? "" : problem + " See what we can deliver instead.",
                "valentine_popup_cid", p.getJSONArray("cats").optInt(0), "is_show_valentine_popup", false,
                "is_show_popup", prepToday, "popup_text", prepToday ? p.optString("name") + " needs 24 hours to prepare; it will be delivered tomorrow." : "",
                "tabby_status", price >= 100, "tabby_popup", backend.image("3BFFC1", 600, 800));
    }

    private JSONObject videos() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : products.values()) {
            if (!p.optBoolean("video")) continue;
            out.put(o("product_id", p.optString("id"), "video_thumb", img(p, 320, 180, 0.2), "videotitles", p.optString("name"),
                    "product_video_url", backend.origin() + "/video/" + p.optInt("id") + ".mp4"));
        }
        return o("result", String.valueOf(out.length() > 0), "productVideosList", out);
    }

    private JSONObject video(Backend.Req r) throws Exception {
        JSONObject p = products.get(r.i("product_id"));
        if (p == null || !p.optBoolean("video")) return fail("No video for this product");
        return o("result", "true", "productVideoDetails", o("product_id", p.optString("id"), "product_name", p.optString("name"),
                "product_price", aed(p.optDouble("price")) + " DHS", "product_image", productImage(p)));
    }

    private JSONObject reviews() throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject v : list("reviews")) {
            all.add(o("name", v.optString("name"), "r_time", v.optString("time"), "r_rate", v.optString("rate"),
                    "r_title", v.optString("title"), "r_text", v.optString("text"), "r_type", v.optString("type")));
        }
        for (JSONObject order : orders) {
            if (!order.has("rating")) continue;
            JSONObject u = users.get(order.optInt("customer_id"));
            all.add(o("name", u == null || u.optString("first_name").isEmpty() ? "Customer" : u.optString("first_name"), "r_time", order.optString("rated_on"),
                    "r_rate", order.optString("rating"), "r_title", "Order " + order.optString("order_id"), "r_text", "", "r_type", "3"));
        }
        all.sort(Comparator.comparing((JSONObject v) -> v.optString("r_time")).reversed());
        return o("result", String.valueOf(!all.isEmpty()), "ReviewList", a(all));
    }

    // ---------------------------------------------------------------- cart

    /** The base product and options of a cart product id, or null when the id names nothing sold. */
    Map<Integer, Integer> options(String key) {
        Matcher m = Pattern.compile("^(\\d+)((\\{\\d+\\}\\d*)*)$").matcher(key.trim());
        if (!m.matches()) return null;
        JSONObject p = products.get(Integer.parseInt(m.group(1)));
        if (p == null) return null;
        Map<Integer, Integer> options = new TreeMap<>();
        options.put(0, p.optInt("id"));
        Matcher o = OPTION.matcher(m.group(2));
        while (o.find()) {
            if (o.group(2).isEmpty()) continue;
            int option = Integer.parseInt(o.group(1)), value = Integer.parseInt(o.group(2));
            boolean valid = option == SIZE ? hasId(objects(cat.optJSONObject("sizes").optJSONArray(p.optString("sizes"))), value)
                    : option == VASE ? p.optBoolean("vases") && value > 0 && value < list("vases").size()
                    : option == FLAVOUR && p.optBoolean("theme") && hasId(list("flavours"), value);
            if (!valid) return null;
            options.put(option, value);
        }
        return options;
    }

    private static boolean hasId(List<JSONObject> items, int id) {
        for (JSONObject item : items) if (item.optInt("id") == id) return true;
        return false;
    }

    double unitPrice(Line l) {
        JSONObject p = products.get(l.pid);
        double price = l.cross ? p.optDouble("crossell", p.optDouble("price")) : p.optDouble("price");
        Map<Integer, Integer> options = options(l.key);
        for (JSONObject s : objects(cat.optJSONObject("sizes").optJSONArray(p.optString("sizes")))) {
            if (options.containsKey(SIZE) && s.optInt("id") == options.get(SIZE)) price += s.optDouble("add");
        }
        if (options.containsKey(VASE)) price += list("vases").get(options.get(VASE)).optDouble("price");
        return price;
    }

    String attributes(Line l) {
        JSONObject p = products.get(l.pid);
        Map<Integer, Integer> options = options(l.key);
        List<String> names = new ArrayList<>();
        for (JSONObject s : objects(cat.optJSONObject("sizes").optJSONArray(p.optString("sizes")))) {
            if (options.containsKey(SIZE) && s.optInt("id") == options.get(SIZE)) names.add(s.optString("name"));
        }
        if (options.containsKey(VASE)) names.add(list("vases").get(options.get(VASE)).optString("name"));
        for (JSONObject f : list("flavours")) if (options.containsKey(FLAVOUR) && f.optInt("id") == options.get(FLAVOUR)) names.add(f.optString("name"));
        return String.join(", ", names);
    }

    LinkedHashMap<String, Line> cart(String customer) {
        return carts.computeIfAbsent(customer, k -> new LinkedHashMap<>());
    }

    int itemCount(String customer) {
        int n = 0;
        for (Line l : cart(customer).values()) n += l.qty;
        return n;
    }

    double subtotal(String customer) {
        double sum = 0;
        for (Line l : cart(customer).values()) sum += unitPrice(l) * l.qty;
        return sum;
    }

    /** A guest's cart becomes the signed-in customer's. */
    void mergeCart(String device, String customer) {
        if (device.isEmpty() || device.equals(customer)) return;
        LinkedHashMap<String, Line> guest = carts.remove(device);
        if (guest == null) return;
        for (Line l : guest.values()) add(customer, l.key, l.pid, l.cross, l.qty);
    }

    private void add(String customer, String key, int pid, boolean cross, int qty) {
        Line line = cart(customer).computeIfAbsent(key, k -> new Line(key, pid, cross));
        line.qty += qty;
    }

    JSONArray cartLines(String customer, JSONObject cur) throws Exception {
        JSONArray out = new JSONArray();
        for (Line l : cart(customer).values()) {
            JSONObject p = products.get(l.pid);
            double unit = unitPrice(l);
            String name = p.optString("name") + (attributes(l).isEmpty() ? "" : " (" + attributes(l) + ")");
            out.put(o("product_id", "" + l.pid, "product_id_string", l.key, "name", name, "model", "GM-" + l.pid,
                    "image", productImage(p), "image_url", productImage(p), "image_type_id", "1",
                    "item_price", fmt(cur, unit), "product_price", num(cur, unit), "cost", num(cur, unit),
                    "quantity", "" + l.qty, "subtotal", fmt(cur, unit * l.qty), "weight", "0", "holiday", "0",
                    "delivery_days", p.optBoolean("prep") ? "1" : "0", "tax_class_id", "1", "attributes", attributes(l),
                    "product_ads_on", p.optBoolean("addon") ? "Y" : "N", "category_id_for_cake_message", p.optBoolean("cake") ? "1" : "0"));
        }
        return out;
    }

    private JSONObject getCart(Backend.Req r) throws Exception {
        String customer = r.s("customer_id");
        if (!r.s("uniqueIdentifier_loggedin").isEmpty()) mergeCart(r.s("uniqueIdentifier_loggedin"), customer);
        if (cart(customer).isEmpty()) return fail("Your shopping cart is empty").put("item_count", "0").put("products_array", new JSONArray());
        JSONObject cur = cur(r.s("cur"));
        double total = subtotal(customer);
        return o("result", "true", "response", "", "item_count", "" + itemCount(customer), "products_array", cartLines(customer, cur),
                "items_subtotal", fmt(cur, total), "items_AEDtotal", aed(total), "mini_cart_total", aed(settings.optDouble("min_order")),
                "show_crossell", total >= settings.optDouble("crossell_from") ? 1 : 0);
    }

    private JSONObject addToCart(Backend.Req r) throws Exception {
        String customer = r.s("customer_id");
        if (customer.isEmpty()) return fail("customer_id is required");
        JSONArray items = new JSONArray(r.s("cart_object").isEmpty() ? "[]" : r.s("cart_object"));
        List<Object[]> adds = new ArrayList<>();
        for (JSONObject item : objects(items)) {
            Map<Integer, Integer> options = options(item.optString("product_id"));
            int qty = item.optInt("qty", 1);
            if (options == null || qty < 1) return fail("This product can not be added to the cart");
            adds.add(new Object[]{item.optString("product_id").trim(), options.get(0), qty});
        }
        if (adds.isEmpty()) return fail("Nothing to add");
        for (Object[] add : adds) add(customer, (String) add[0], (Integer) add[1], false, (Integer) add[2]);
        return ok("Product added to your cart").put("cart_count", "" + itemCount(customer));
    }

    private JSONObject changeQuantity(Backend.Req r) throws Exception {
        String customer = r.s("customer_id"), key = r.s("product_id_string");
        Line line = cart(customer).get(key);
        if (r.s("type").equals("plus")) {
            Map<Integer, Integer> options = options(key);
            if (line == null && options == null) return fail("Product not found");
            add(customer, key, options.get(0), line == null && r.s("crosssell_flag").equals("Y"), 1);
        } else {
            if (line == null) return fail("This product is not in your cart");
            if (--line.qty == 0) cart(customer).remove(key);
        }
        return ok("Cart updated").put("cart_count", "" + itemCount(customer));
    }

    private JSONObject removeFromCart(Backend.Req r) throws Exception {
        String customer = r.s("customer_id");
        if (cart(customer).remove(r.s("product_id_string")) == null) return fail("This product is not in your cart");
        return ok("Product removed from your cart").put("cart_count", "" + itemCount(customer));
    }

    private JSONObject crossSell(Backend.Req r) throws Exception {
        JSONObject cur = cur(r.s("cur"));
        double total = subtotal(r.s("customer_id")), from = settings.optDouble("crossell_from");
        JSONArray items = new JSONArray();
        for (JSONObject a : inCategory(40)) {
            if (!a.has("crossell")) continue;
            items.put(o("finshingitem_pid", a.optString("id"), "item_name", a.optString("name"), "item_imgurl", productImage(a),
                    "item_price", fmt(cur, a.optDouble("price")), "discounted_price", fmt(cur, a.optDouble("crossell"))));
        }
        if (total < from) return fail("Add " + fmt(cur, from - total) + " more to your cart to get these offers").put("finishing_items", items);
        return ok("Special prices on add-ons for your order").put("finishing_items", items);
    }

    // ---------------------------------------------------------------- places

    private JSONObject countries() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : list("countries")) {
            out.put(o("country_id", c.optString("id"), "country_name", c.optString("name"), "country_iso_code_2", c.optString("iso2"),
                    "country_iso_code_3", c.optString("iso3"), "dail_code", c.optString("dial")));
        }
        // Both country screens read countryList only when result is not true.
        return o("result", "false", "response", "", "countryList", out);
    }

    String countryName(int id) {
        for (JSONObject c : list("countries")) if (c.optInt("id") == id) return c.optString("name");
        return "";
    }

    private JSONObject cities() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : list("cities")) out.put(c.optString("name"));
        return o("result", "true", "cityList", out);
    }

    // ---------------------------------------------------------------- address book

    List<JSONObject> addresses(String customer) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : addresses) if (a.optString("customer_id").equals(customer)) found.add(a);
        return found;
    }

    JSONObject address(Backend.Req r) {
        for (JSONObject a : addresses) {
            if (a.optString("address_book_id").equals(r.s("address_book_id"))
                    && (r.s("customer_id").isEmpty() || a.optString("customer_id").equals(r.s("customer_id")))) return a;
        }
        return null;
    }

    private JSONObject addressBook(Backend.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject a : addresses(r.s("customer_id"))) {
            out.put(o("address_book_id", a.optString("address_book_id"), "gift_recipient", a.optString("name"), "street", a.optString("street"),
                    "suburb", a.optString("suburb"), "city", a.optString("city"), "location", a.optString("location"),
                    "mobile", a.optString("mobile"), "country", countryName(a.optInt("country_id"))));
        }
        return o("result", "true", "response", out.length() == 0 ? "Your address book is empty" : "", "addresses", out);
    }

    private JSONObject saveAddress(Backend.Req r, JSONObject existing) throws Exception {
        if (existing == null && r.s("action").equals("UpdateAddressBook")) return fail("Address not found");
        String name = r.s("first_name"), street = r.s("street_address1"), city = r.s("city"), mobile = r.s("mobile");
        if (name.isEmpty() || street.isEmpty() || city.isEmpty() || mobile.isEmpty()) return fail("Please fill in the name, address, city and mobile number.");
        if (r.s("customer_id").isEmpty()) return fail("Please sign in");
        JSONObject a = existing != null ? existing : newAddress(r.s("customer_id"));
        a.put("name", name).put("street", street).put("suburb", r.s("street_address2")).put("city", city).put("mobile", mobile)
                .put("location", r.s("location_type")).put("relationship", r.s("relationship")).put("postcode", r.s("postcode"))
                .put("telephone", r.s("telephone")).put("country_id", r.s("country").matches("\\d+") ? r.i("country") : 221);
        return ok(existing != null ? "Address updated" : "Address added to your address book");
    }

    private JSONObject newAddress(String customer) throws Exception {
        JSONObject a = o("address_book_id", "" + nextAddress++, "customer_id", customer);
        addresses.add(a);
        return a;
    }

    private JSONObject previousAddresses(Backend.Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject a : addresses(r.s("customer_id"))) {
            out.put(o("address_book_id", a.optString("address_book_id"), "recipient_name", a.optString("name"),
                    "location_type", a.optString("location"), "relationship", a.optString("relationship"),
                    "address_line1", a.optString("street"), "address_line2", a.optString("suburb"), "city", a.optString("city"),
                    "mobile_number", a.optString("mobile"), "country_name", countryName(a.optInt("country_id", 221)),
                    "postcode", a.optString("postcode"), "telephone", a.optString("telephone")));
        }
        if (out.length() == 0) return fail("No saved address found");
        return o("result", "true", "response", "", "customerAddresses", out);
    }

    private JSONObject editDeliveryAddress(Backend.Req r) throws Exception {
        JSONObject a = address(r);
        if (a == null) return fail("Address not found");
        if (r.s("recipeintname").isEmpty() || r.s("adress1").isEmpty() || r.s("city").isEmpty() || r.s("phonenumber").isEmpty()) {
            return fail("Please fill in the name, address, city and mobile number.");
        }
        a.put("name", r.s("recipeintname")).put("street", r.s("adress1")).put("suburb", r.s("address2")).put("city", r.s("city"))
                .put("mobile", r.s("phonenumber")).put("location", r.s("locationtype"));
        return ok("Record Successfully Updated");
    }

    private JSONObject deleteAddress(Backend.Req r) throws Exception {
        JSONObject a = address(r);
        if (a == null) return fail("Address not found");
        addresses.remove(a);
        return ok("Address deleted");
    }

    // ---------------------------------------------------------------- delivery and checkout

    private JSONObject deliveryTimings(Backend.Req r) throws Exception {
        String problem = dateProblem(r.s("delivery_date"));
        if (problem != null) return fail(problem);
        List<JSONObject> open = slots(date(r.s("delivery_date")));
        if (open.isEmpty()) return fail("No delivery time is left on this date. Please choose another date.");
        JSONObject out = ok("");
        JSONArray names = new JSONArray(), values = new JSONArray();
        for (JSONObject g : list("slot_groups")) {
            JSONArray group = new JSONArray();
            double fee = 0;
            for (JSONObject s : open) {
                if (s.optInt("group") != g.optInt("group")) continue;
                group.put(o("id", s.optString("id"), "name", s.optString("name"), "value", s.optString("value")));
                names.put(s.optString("name"));
                values.put(s.optString("value"));
                fee = s.optDouble("fee");
            }
            String key = "deliverytimings_new" + g.optInt("group");
            out.put(key + "_enable", group.length() > 0).put(key, group)
                    .put(key + "_title", g.optString("title") + (fee > 0 ? " (+ " + fmt(cur(r.s("cur")), fee) + ")" : " (Free)"));
        }
        return out.put("deliverytimings", names).put("deliverytimings_value", values);
    }

    /** Prices the customer's cart for a delivery; coupon may be "rewards_discount". */
    private final class Totals {
        double sub, discount, shipping, dispatch, total, redeemed;
        String message = "";

        Totals(String customer, String city, String slotId, String date, String coupon) {
            sub = subtotal(customer);
            JSONObject user = users.get(parse(customer));
            if (coupon.equals("rewards_discount")) {
                int points = user == null ? 0 : user.optInt("points");
                if (points < 100) {
                    message = "Points are less than 100";
                } else {
                    redeemed = Math.min(points / settings.optDouble("points_per_aed_off"), sub);
                    discount = redeemed;
                    message = "Your reward points are applied";
                }
            } else if (!coupon.isEmpty()) {
                JSONObject c = null;
                for (JSONObject each : list("coupons")) if (each.optString("code").equalsIgnoreCase(coupon)) c = each;
                if (c == null) {
                    message = "The coupon " + coupon + " is not valid";
                } else if (sub < c.optDouble("min")) {
                    message = "The coupon " + c.optString("code") + " needs products worth AED " + aed(c.optDouble("min"));
                } else {
                    discount = c.has("percent") ? Math.round(sub * c.optDouble("percent")) / 100.0 : Math.min(c.optDouble("amount"), sub);
                    message = "The coupon " + c.optString("code") + " is applied";
                }
            }
            JSONObject slot = slot(slotId);
            shipping = cityFee(city) + (slot == null ? 0 : slot.optDouble("fee"));
            dispatch = today().equals(date(date)) ? settings.optDouble("dispatch_fee") : 0;
            total = sub - discount + shipping + dispatch;
        }

        double vat() {
            double percent = settings.optDouble("vat_percent");
            return total * percent / (100 + percent);
        }
    }

    static int parse(String s) {
        return s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
    }

    private JSONObject checkoutDetails(Backend.Req r) throws Exception {
        String customer = r.s("customer_id"), coupon = r.s("discount_coupon");
        if (cart(customer).isEmpty()) return fail("Your shopping cart is empty");
        if (coupon.equals("rewards_discount")) rewardsApplied.add(customer); else rewardsApplied.remove(customer);
        Totals t = new Totals(customer, r.s("city"), r.s("slot_id"), r.s("delivery_date"), coupon);
        JSONObject cur = cur(r.s("cur"));
        boolean instant = true;
        for (Line l : cart(customer).values()) instant &= products.get(l.pid).optBoolean("instant");
        return o("result", "true", "response", "", "item_count", "" + itemCount(customer), "products_array", cartLines(customer, cur),
                "cart_total", fmt(cur, t.sub), "cart_total_int", num(cur, t.sub), "shipping", fmt(cur, t.shipping),
                "discount", fmt(cur, t.discount), "discount_int", num(cur, t.discount), "discount_msg", t.message,
                "redeemPointsPrice", t.redeemed, "FinalTotal", fmt(cur, t.total), "Total_amount_for_checkoutDotcom", aed(t.total),
                "Final_total_for_checkout", num(cur("USD"), t.total), "is_same_day_dispatch_fee", t.dispatch > 0 ? "Y" : "N",
                "dispatch_fee", fmt(cur, t.dispatch), "vat_enable", "true", "vat_label", "VAT (" + settings.optInt("vat_percent") + "%)",
                "vat_amt", fmt(cur, t.vat()), "total_exclusive_vat", fmt(cur, t.total - t.vat()), "instantdelivery", instant);
    }

    private JSONObject blockedDates(Backend.Req r) throws Exception {
        String problem = dateProblem(r.s("date"));
        if (problem != null) return fail(problem + " Please choose another date.").put("valentine_popup_cid", 0);
        JSONObject slot = slot(r.s("slot_id"));
        if (slot == null) return ok("Please choose a delivery time.");
        if (!slots(date(r.s("date"))).contains(slot)) return ok("The delivery time " + slot.optString("name") + " is no longer available. Please choose another time.");
        String customer = r.s("customer_id");
        if (!cart(customer).isEmpty() && subtotal(customer) < settings.optDouble("min_order")) {
            return ok("Value of your shopping cart is below minimum order limit of AED " + aed(settings.optDouble("min_order")) + ".");
        }
        return ok("Available.");
    }

    private JSONObject finalCheckout(Backend.Req r) throws Exception {
        String customer = r.s("customer_id"), method = r.s("payment_method");
        if (cart(customer).isEmpty()) return fail("Your shopping cart is empty");
        String problem = dateProblem(r.s("delivery_date"));
        if (problem != null) return fail(problem);
        if (r.s("firstname").isEmpty() || r.s("street_address").isEmpty() || r.s("city").isEmpty()) return fail("Please give the delivery address.");
        if ((method.equals("ppc") || method.equals("Tabby")) && !backend.paid(r.s("checkout_response"))) return fail("The payment was not approved.");
        String coupon = rewardsApplied.remove(customer) ? "rewards_discount" : r.s("discount_coupon");
        JSONObject slot = slot(r.s("slot_id"));
        Totals t = new Totals(customer, r.s("city"), r.s("slot_id"), r.s("delivery_date"), coupon);
        JSONObject user = users.get(parse(customer));
        JSONArray lines = new JSONArray();
        for (Line l : cart(customer).values()) {
            JSONObject p = products.get(l.pid);
            lines.put(o("product_id", "" + l.pid, "name", p.optString("name"), "model", "GM-" + l.pid, "image", productImage(p),
                    "qty", l.qty, "unit", unitPrice(l), "attributes", attributes(l)));
        }
        int earned = (int) (t.sub * settings.optDouble("points_per_aed")), redeemedPoints = (int) Math.round(t.redeemed * settings.optDouble("points_per_aed_off"));
        String occasion = r.s("occasion");
        JSONObject occ = categories.get(parse(occasion));
        JSONObject order = o("order_id", "" + nextOrder++, "customer_id", customer, "status", "open", "ordered", today().toString(),
                "delivery_date", date(r.s("delivery_date")).toString(), "time", slot == null ? r.s("delivery_time") : slot.optString("name"),
                "recipient", r.s("firstname"), "street", r.s("street_address"), "suburb", r.s("suburb"), "city", r.s("city"),
                "location", r.s("location"), "relationship", r.s("relationship"), "mobile", r.s("mobile"),
                "occasion", occ == null ? occasion : occ.optString("name"), "message", r.s("yourMessage"), "signature", r.s("yourSignature"),
                "anonymous", r.s("sendAnonymously"), "payment_method", method, "lines", lines, "sub", t.sub, "discount", t.discount,
                "shipping", t.shipping, "dispatch", t.dispatch, "total", t.total, "coupon", coupon, "points_earned", earned,
                "points_redeemed", redeemedPoints, "pincode", String.format("%04d", (nextOrder * 7919) % 10000),
                "special_instructions", "", "rec_not", "", "call_me", "", "cake_messages", new JSONObject());
        if (user != null) {
            user.put("points", user.optInt("points") - redeemedPoints + earned).put("redeemed", user.optInt("redeemed") + redeemedPoints);
            order.put("customer_name", (user.optString("first_name") + " " + user.optString("last_name")).trim())
                    .put("customer_email", user.optString("email")).put("customer_mobile", user.optString("telephone"));
        }
        JSONObject book = null;
        for (JSONObject a : addresses(customer)) {
            if (a.optString("name").equals(r.s("firstname")) && a.optString("street").equals(r.s("street_address")) && a.optString("city").equals(r.s("city"))) book = a;
        }
        if (book == null) {
            book = newAddress(customer).put("name", r.s("firstname")).put("street", r.s("street_address")).put("suburb", r.s("suburb"))
                    .put("city", r.s("city")).put("mobile", r.s("mobile")).put("location", r.s("location"))
                    .put("relationship", r.s("relationship")).put("country_id", 221);
        }
        order.put("address_id", book.optString("address_book_id"));
        if (r.s("check_different_delivery").equals("1")) {
            order.put("cash_from", o("name", r.s("firstname2"), "street", r.s("street_address2"), "suburb", r.s("suburb2"),
                    "city", r.s("city2"), "location", r.s("location2"), "mobile", r.s("mobile2")));
        }
        orders.add(order);
        carts.remove(customer);
        return ok("Thank you, your order " + order.optString("order_id") + " is placed").put("order_id", order.optString("order_id"))
                .put("customer_points", "" + earned).put("order_total", aed(t.total)).put("currency", "AED")
                .put("payment_method", method);
    }

    private JSONObject history(Backend.Req r) throws Exception {
        String customer = r.s("customer_id");
        JSONObject user = users.get(parse(customer)), last = null;
        double total = 0;
        for (JSONObject order : orders) {
            if (!order.optString("customer_id").equals(customer) || order.optString("status").equals("cancelled")) continue;
            last = order;
            total += order.optDouble("total");
        }
        JSONArray items = new JSONArray();
        for (JSONObject line : last == null ? new ArrayList<JSONObject>() : objects(last.getJSONArray("lines"))) {
            items.put(o("title", line.optString("name"), "quantity", line.optInt("qty"), "unit_price", aed(line.optDouble("unit")),
                    "reference_id", line.optString("product_id")));
        }
        return o("history", String.valueOf(last != null), "customer_regdate", user == null ? today().toString() : user.optString("regdate"),
                "history_address", last == null ? "" : last.optString("street") + ", " + last.optString("suburb"),
                "history_city", last == null ? "" : last.optString("city"), "history_orders_total", aed(total),
                "history_payment_method", last == null ? "" : last.optString("payment_method"),
                "history_purchased", last == null ? "" : last.optString("ordered") + "T00:00:00Z", "products_array", items);
    }

    JSONObject order(String id, String customer) {
        for (JSONObject order : orders) {
            if (order.optString("order_id").equals(id) && (customer == null || order.optString("customer_id").equals(customer))) return order;
        }
        return null;
    }

    /** open, past (delivered) or cancelled */
    static String state(JSONObject order) {
        if (order.optString("status").equals("cancelled")) return "cancelled";
        return LocalDate.parse(order.optString("delivery_date")).isBefore(today()) ? "past" : "open";
    }

    static String status(JSONObject order) {
        switch (state(order)) {
            case "cancelled": return "Cancelled";
            case "past": return "Delivered";
            default: return LocalDate.parse(order.optString("delivery_date")).equals(today()) ? "Out for delivery" : "Processing";
        }
    }

    private JSONObject deliveryOptions(Backend.Req r) throws Exception {
        JSONObject order = order(r.s("order_id"), r.s("customer_id"));
        if (order == null) return fail("Order not found");
        order.put("rec_not", r.s("rec_not")).put("call_me", r.s("call_me")).put("special_instructions", r.s("special_instructions"));
        return ok("Your delivery options are saved");
    }

    private JSONObject cakeMessage(Backend.Req r) throws Exception {
        JSONObject order = order(r.s("order_id"), null);
        boolean ordered = false;
        for (JSONObject line : order == null ? new ArrayList<JSONObject>() : objects(order.getJSONArray("lines"))) {
            ordered |= line.optString("product_id").equals(r.s("productID"));
        }
        if (!ordered) return fail("This product is not in the order");
        order.getJSONObject("cake_messages").put(r.s("productID"), r.s("cakemsg"));
        return ok("Cake message saved");
    }

    private JSONObject thanks(Backend.Req r) throws Exception {
        JSONObject order = order(r.s("order_id"), null);
        if (order == null) return fail("Order not found");
        JSONObject cur = cur(r.s("cur"));
        JSONArray products = new JSONArray();
        for (JSONObject line : objects(order.getJSONArray("lines"))) {
            products.put(o("id", line.optString("product_id"), "quantity", line.optString("qty"), "name", line.optString("name"),
                    "model", line.optString("model"), "price", fmt(cur, line.optDouble("unit")),
                    "final_price", fmt(cur, line.optDouble("unit") * line.optInt("qty")), "image_type_id", "1",
                    "pType", line.optString("attributes"), "image", line.optString("image")));
        }
        double total = order.optDouble("total"), percent = settings.optDouble("vat_percent"), vat = total * percent / (100 + percent);
        JSONObject details = o(
                "deliveryAddressInfo", o("recipient_name", order.optString("recipient"), "ordered_date", order.optString("ordered"),
                        "delivery_date", order.optString("delivery_date") + ", " + order.optString("time"),
                        "delivery_address", address(order), "mob", order.optString("mobile")),
                "customerInfo", o("name", order.optString("customer_name"), "mobile", order.optString("customer_mobile"),
                        "email", order.optString("customer_email")),
                "orderDetails", o("order_id", order.optString("order_id"), "pincode", order.optString("pincode"),
                        "payment_method", order.optString("payment_method")),
                "orderTotals", o("subtotal", fmt(cur, order.optDouble("sub")), "shipping", fmt(cur, order.optDouble("shipping")),
                        "discount", order.optDouble("discount") > 0 ? "- " + fmt(cur, order.optDouble("discount")) : "",
                        "total", fmt(cur, total), "vat_enable", "true", "vat_label", "VAT (" + settings.optInt("vat_percent") + "%)",
                        "vat_amt", fmt(cur, vat), "total_exclusive_vat", fmt(cur, total - vat),
                        "is_same_day_dispatch_fee", order.optDouble("dispatch") > 0 ? "Y" : "N", "dispatch_fee", fmt(cur, order.optDouble("dispatch"))),
                "gift_data", o("gift_message", order.optString("message"), "special_instructions", order.optString("special_instructions"),
                        "occassion_type", order.optString("occasion"), "delivery_preference1", label(RECIPIENT_ABSENT, order.optString("rec_not")),
                        "delivery_preference2", label(CALL_ON_DELIVERY, order.optString("call_me")), "signature", order.optString("signature")),
                "productsInfo", products);
        return o("result", "true", "response", "", "order_details", details);
    }

    /** The choices OrderProcessedFragment sends as codes 1 to 3 (0: none chosen; other text as is). */
    private static final String[] RECIPIENT_ABSENT = {"Leave gift with reception", "Leave gift at door step (Home Deliveries Only)",
            "No-hand-deliver directly to the recipient..."}, CALL_ON_DELIVERY = {"Call me (sender) Do NOT call the recipient",
            "Call me (sender) If I am not available then call recipient", "Call the recipient"};

    private static String label(String[] labels, String code) {
        int i = parse(code);
        return i >= 1 && i <= labels.length ? labels[i - 1] : code.equals("0") ? "" : code;
    }

    static String address(JSONObject order) {
        List<String> parts = new ArrayList<>();
        for (String key : new String[]{"street", "suburb", "city"}) if (!order.optString(key).isEmpty()) parts.add(order.optString(key));
        return String.join(", ", parts);
    }

    private JSONObject rating(Backend.Req r) throws Exception {
        JSONObject order = order(r.s("order_id"), null);
        int rating = r.i("rating");
        if (order == null) return fail("Order not found");
        if (rating < 1 || rating > 5) return fail("Please give a rating from 1 to 5");
        order.put("rating", rating).put("rated_on", today() + " " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        return ok("Thank you for rating your order " + order.optString("order_id") + " with " + rating + (rating == 1 ? " star" : " stars"));
    }

    // ---------------------------------------------------------------- account

    JSONObject user(String email) {
        for (JSONObject u : users.values()) if (u.optString("email").equalsIgnoreCase(email)) return u;
        return null;
    }

    private JSONObject signedIn(JSONObject u, String message, String device) throws Exception {
        String id = u.optString("user_id");
        mergeCart(device, id);
        List<JSONObject> book = addresses(id);
        return ok(message).put("user_id", id).put("first_name", u.optString("first_name")).put("last_name", u.optString("last_name"))
                .put("email_address", u.optString("email")).put("telephone", u.optString("telephone"))
                .put("default_address_id", book.isEmpty() ? "0" : book.get(0).optString("address_book_id"))
                .put("profile_img", u.optString("profile_img")).put("country_id", "" + u.optInt("country_id", 221))
                .put("country_name", countryName(u.optInt("country_id", 221)));
    }

    private JSONObject newUser(String email, String password, String first, String last) throws Exception {
        JSONObject u = o("user_id", nextUser++, "email", email, "password", password, "first_name", first, "last_name", last,
                "telephone", "", "country_id", 221, "points", 0, "redeemed", 0, "regdate", today().toString(), "profile_img", "");
        users.put(u.getInt("user_id"), u);
        return u;
    }

    private JSONObject login(Backend.Req r) throws Exception {
        JSONObject u = user(r.s("email_address"));
        if (u == null || !u.optString("password").equals(r.p.getOrDefault("password", ""))) return fail("Invalid email address or password.");
        return signedIn(u, "Welcome back " + u.optString("first_name", "").trim() + "!", r.s("device_id"));
    }

    private JSONObject register(Backend.Req r) throws Exception {
        String email = r.s("email_address"), password = r.p.getOrDefault("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid email address.");
        if (password.length() < 6) return fail("The password needs at least 6 characters.");
        if (user(email) != null) return fail("An account with " + email + " already exists.");
        JSONObject u = newUser(email, password, r.s("firstname"), r.s("lastname"));
        u.put("telephone", r.s("telephone")).put("country_id", r.i("country_id") > 0 ? r.i("country_id") : 221);
        return signedIn(u, "Your account is created.", r.s("device_token"));
    }

    private JSONObject socialLogin(Backend.Req r) throws Exception {
        String email = r.s("email_address");
        if (email.isEmpty()) return fail("The sign-in service gave no email address.");
        JSONObject u = user(email);
        if (u == null) u = newUser(email, "", r.s("firstname"), r.s("lastname"));
        return signedIn(u, "Welcome " + u.optString("first_name") + "!", r.s("device_id"));
    }

    private JSONObject forgotPassword(Backend.Req r) throws Exception {
        JSONObject u = user(r.s("email_address"));
        if (u == null) return fail("No account found for " + r.s("email_address") + ".");
        return ok("We have sent a link to reset your password to " + u.optString("email") + ".");
    }

    private JSONObject updateAccount(Backend.Req r) throws Exception {
        JSONObject u = users.get(parse(r.s("customer_id")));
        if (u == null) return fail("Please sign in first.");
        String email = r.s("email_address"), next = r.p.getOrDefault("new_password", "");
        JSONObject other = user(email);
        if (!email.isEmpty() && other != null && other != u) return fail("An account with " + email + " already exists.");
        if (!next.isEmpty()) {
            if (!u.optString("password").equals(r.p.getOrDefault("old_password", ""))) return fail("Your current password is not correct.");
            if (next.length() < 6) return fail("The password needs at least 6 characters.");
            u.put("password", next);
        }
        if (!r.s("firstname").isEmpty()) u.put("first_name", r.s("firstname"));
        // YourInformationFragment sends the full name as firstname alone.
        if (r.p.containsKey("lastname") || !r.s("firstname").isEmpty()) u.put("last_name", r.s("lastname"));
        if (!email.isEmpty()) u.put("email", email);
        if (r.i("country_id") > 0) u.put("country_id", r.i("country_id"));
        u.put("telephone", r.s("telephone"));
        return ok("Your account information is updated.");
    }

    private JSONObject rewards(Backend.Req r) throws Exception {
        JSONObject u = user(r.s("email_address"));
        if (u == null) return fail("No reward points found.");
        int points = u.optInt("points");
        double worth = points / settings.optDouble("points_per_aed_off");
        JSONArray list = new JSONArray();
        int earned = 0;
        for (JSONObject order : orders) {
            if (!order.optString("customer_id").equals(u.optString("user_id")) || state(order).equals("cancelled")) continue;
            earned += order.optInt("points_earned");
            list.put(o("order_id", order.optString("order_id"), "date_delivery", order.optString("delivery_date"),
                    "points_per_order", "" + order.optInt("points_earned")));
        }
        String value = worth == Math.floor(worth) ? "" + (long) worth : String.format(Locale.US, "%.1f", worth);
        return o("result", "true", "response", "", "points_earned", "" + earned, "points_redeemed", "" + u.optInt("redeemed"),
                "points_balance", points + " points worth AED " + value, "point_check_100", points < 100 ? "LESS THEN 100" : "" + points,
                "orders", list);
    }

    // ---------------------------------------------------------------- orders

    private JSONObject orderList(Backend.Req r, String state) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject order : orders) {
            if (!order.optString("customer_id").equals(r.s("customer_id")) || !state(order).equals(state)) continue;
            JSONArray lines = order.getJSONArray("lines");
            String name = lines.getJSONObject(0).optString("name") + (lines.length() > 1 ? " and " + (lines.length() - 1) + " more" : "");
            list.put(o("order_id", order.optString("order_id"), "order_name", name, "date_delivery", order.optString("delivery_date"),
                    "order_status", status(order)));
        }
        if (list.length() == 0) return fail("You have no " + (state.equals("past") ? "past" : state) + " orders.");
        return o("result", "true", "response", "", "orders", list);
    }

    private JSONObject orderDetail(Backend.Req r, String state) throws Exception {
        JSONObject order = order(r.s("order_id"), r.s("customer_id"));
        if (order == null || !state(order).equals(state)) return fail("Order not found");
        JSONObject aedCur = cur("AED"), usd = cur("USD");
        JSONArray products = new JSONArray();
        for (JSONObject line : objects(order.getJSONArray("lines"))) {
            double unit = line.optDouble("unit");
            products.put(o("name", line.optString("name"), "image", line.optString("image"), "qty", line.optString("qty"),
                    "price1_currency", "AED", "price1", num(aedCur, unit), "price2_currency", "USD", "price2", num(usd, unit)));
        }
        return o("result", "true", "response", "", "order_id", order.optString("order_id"), "order_status", status(order),
                "delivered_to", order.optString("recipient"), "date_delivery", order.optString("delivery_date"),
                "delivery_address", address(order), "delivery_street_addr", order.optString("street"),
                "delivery_suburb_addr", order.optString("suburb"), "delivery_city", order.optString("city"),
                "delivery_country_name", countryName(221), "delivery_mobile", order.optString("mobile"),
                "delivery_address_id", order.optString("address_id"), "gift_message", order.optString("message"),
                "order_value", fmt(aedCur, order.optDouble("total")), "rewards", order.optInt("points_earned") + " points",
                "payment_method", order.optString("payment_method"), "products", products);
    }

    private JSONObject trackOrder(Backend.Req r) throws Exception {
        JSONObject order = order(r.s("order_id"), r.s("customer_id"));
        if (order == null) return fail("No order " + r.s("order_id") + " was found on your account.");
        return o("result", "true", "response", "", "orderdetails", o("order_number", order.optString("order_id"),
                "order_status", status(order), "destination", order.optString("city"),
                "delivery_date", order.optString("delivery_date") + ", " + order.optString("time")));
    }

    private JSONObject changeOrder(Backend.Req r) throws Exception {
        JSONObject order = order(r.s("order_id"), r.s("customer_id"));
        if (order == null) return fail("Order not found");
        if (!state(order).equals("open")) return fail("Only open orders can be changed or cancelled.");
        if (r.s("select_key").equals("cancel")) {
            order.put("status", "cancelled");
            JSONObject u = users.get(parse(order.optString("customer_id")));
            if (u != null) {
                u.put("points", u.optInt("points") - order.optInt("points_earned") + order.optInt("points_redeemed"))
                        .put("redeemed", u.optInt("redeemed") - order.optInt("points_redeemed"));
            }
            return ok("Your order " + order.optString("order_id") + " is cancelled.");
        }
        String problem = dateProblem(r.s("date_delivery"));
        if (problem != null) return fail(problem);
        if (r.s("delivery_name").isEmpty() || r.s("delivery_street_address").isEmpty() || r.s("delivery_mobile").isEmpty()) {
            return fail("Please give the recipient, address and mobile number.");
        }
        order.put("recipient", r.s("delivery_name")).put("street", r.s("delivery_street_address")).put("suburb", r.s("delivery_suburb"))
                .put("delivery_date", date(r.s("date_delivery")).toString()).put("mobile", r.s("delivery_mobile"))
                .put("message", r.s("orders_card_message"));
        return ok("Your order " + order.optString("order_id") + " is updated.");
    }

    // ---------------------------------------------------------------- quotes and uploads

    private JSONObject quote(Backend.Req r) throws Exception {
        String name = r.s("free_qoute_name"), email = r.s("free_qoute_email");
        if (name.isEmpty()) return fail("Please give your name.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid email address.");
        int images = 0;
        JSONArray array = r.json == null ? null : r.json.optJSONArray("imgarray");
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                if (Base64.getMimeDecoder().decode(array.optString(i)).length > 0) images++;
            } catch (IllegalArgumentException e) {
                return fail("Image " + (i + 1) + " could not be read.");
            }
        }
        quotes.add(o("name", name, "email", email, "phone", r.s("free_qoute_phone"), "flavour", r.s("free_qoute_flavor"),
                "serving", r.s("free_qoute_ssize"), "comment", r.s("free_qoute_comment"), "images", images));
        return ok("Thank you " + name + ", we will email your quote to " + email + ".");
    }

    private JSONObject upload(Backend.Req r) throws Exception {
        if (r.s("img").isEmpty()) return fail("No image received.");
        uploads.add(o("user", r.s("LoggedInUserID"), "name", r.s("img_name"), "bytes", Base64.getMimeDecoder().decode(r.s("img")).length));
        return ok("Image uploaded.");
    }
}
