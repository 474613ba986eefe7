package stubs;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the ticketing brand's JS package (system 9 of Feed, the brand of the asset
 * 9.justrideconfig), played by JsPackageStandIn: it sells the brand's tickets through
 * the ticketing plug-in's SDK_* actions. Opened to buy (action=purchase) it lists the back end's
 * products of its fare zone with their prices; a product chosen needs a signed-in account (the
 * sign-in page: email and password), then the order shows its fee and total and the account's saved
 * card, which pays with its security code. What the plug-in answers is shown on the page: a refused
 * sign-in or a declined payment says so (a declined order can be tried again). Opened to sign in (action=sign-in) it exits once signed in.
 * Close and Cancel exit (the app then refreshes the system's state).
 */
class TicketsPackage extends JsPackageStandIn {
    private static final String BRAND = "Transit tickets";
    private static final String ZONE = "montreal"; // the brand's fare zone: its products' selection key
    private static final String EMAIL = "Email", PASSWORD = "Password", CODE = "Security code";

    @Override
    protected void load() {
        action("set-background-color", "#FFFFFF");
        action("dismiss-spinner");
        if ("sign-in".equals(query("action"))) {
            signIn(null, this::exit);
        } else if ("purchase".equals(query("action"))) {
            products();
        } else {
            show(BRAND);
            button("Close", this::exit);
        }
    }

    private void exit() {
        action("exit", null, null);
    }

    /** Asks the plug-in; its answer's payload goes on, or the page shows what failed (with a way out). */
    private void ask(String sdkAction, JSONObject params, String failed, Consumer<JSONObject> then) {
        ask(sdkAction, params, failed, null, then);
    }

    /** As above; a failure also offers to try again when retry is given. */
    private void ask(String sdkAction, JSONObject params, String failed, Runnable retry, Consumer<JSONObject> then) {
        action(sdkAction, params, reply -> {
            JSONObject payload = reply.optJSONObject("payload");
            JSONObject error = payload == null ? new JSONObject() : payload.optJSONObject("error");
            if (error == null) {
                then.accept(payload);
                return;
            }
            show(BRAND, failed, error.optString("description", error.optString("message", "")));
            if (retry != null) button("Try again", retry);
            button("Close", this::exit);
        });
    }

    private void products() {
        show(BRAND, "Loading tickets…");
        ask("sdk-get-available-products", params("selection_keys", new JSONArray().put(ZONE)), "Tickets can't be loaded.", payload -> {
            show(BRAND, "Choose a ticket");
            JSONArray products = payload.optJSONArray("products");
            for (int i = 0; products != null && i < products.length(); i++) {
                JSONObject product = products.optJSONObject(i);
                button(product.optString("name") + ", " + money(product.optJSONObject("price")), () -> choose(product));
            }
            button("Close", this::exit);
        });
    }

    private void choose(JSONObject product) {
        ask("sdk-account-status", null, "The account can't be checked.", status -> {
            if (status.optBoolean("loggedIn")) {
                order(product);
            } else {
                signIn(null, () -> order(product));
            }
        });
    }

    private void signIn(String notice, Runnable then) {
        show(BRAND, "Sign in to your account", notice);
        field(EMAIL);
        field(PASSWORD);
        button("Sign in", () -> {
            JSONObject params = params("username", entered(EMAIL).trim());
            put(params, "password", entered(PASSWORD));
            ask("sdk-sign-in", params, "Signing in failed.", login -> {
                if ("SUCCESS".equals(login.optString("loginResult"))) {
                    then.run();
                } else {
                    signIn("The email or password is not right.", then);
                }
            });
        });
        button("Cancel", this::exit);
    }

    /** The order's quote (fee and total) and the account's saved card. */
    private void order(JSONObject product) {
        show(BRAND, product.optString("name"), "Loading your order…");
        JSONObject params = params("selection_keys", new JSONArray().put(ZONE));
        put(params, "products", new JSONArray().put(put(params("id", product.optInt("productId")), "quantity", 1)));
        ask("sdk-get-quote", params, "The order can't be made.", quote ->
                ask("sdk-get-saved-cards", null, "Your cards can't be loaded.", saved -> {
                    JSONArray cards = saved.optJSONArray("cards");
                    JSONObject card = cards != null && cards.length() > 0 ? cards.optJSONObject(0) : null;
                    show(BRAND, product.optString("name") + ", " + money(product.optJSONObject("price")),
                            "Fee " + money(quote.optJSONObject("transactionFee")), "Total " + money(quote.optJSONObject("paymentDue")),
                            card == null ? "No saved card" : "Pay with " + card.optString("cardType") + " •••• " + card.optString("lastFourDigits"));
                    if (card != null) {
                        field(CODE);
                        button("Pay " + money(quote.optJSONObject("paymentDue")), () -> pay(product, params, card));
                    }
                    button("Cancel", this::exit);
                }));
    }

    private void pay(JSONObject product, JSONObject order, JSONObject card) {
        JSONObject params = new JSONObject();
        put(params, "selection_keys", order.opt("selection_keys"));
        put(params, "products", order.opt("products"));
        put(params, "payment_token", card.optString("id"));
        put(params, "security_code", entered(CODE).trim());
        show(BRAND, "Paying…");
        ask("sdk-complete-purchase", params, "The payment did not go through.", () -> order(product), done -> {
            show(BRAND, "Thank you: your ticket is in your account.");
            button("Close", this::exit);
        });
    }

    private static JSONObject params(String name, Object value) {
        return put(new JSONObject(), name, value);
    }

    private static JSONObject put(JSONObject o, String name, Object value) {
        try {
            return o.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A price in cents as the rider reads it, "$11.00". */
    private static String money(JSONObject price) {
        if (price == null) return "";
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CANADA);
        format.setCurrency(Currency.getInstance(price.optString("currencyCode", "CAD")));
        return format.format(price.optInt("amount") / 100.0);
    }
}
