/*
 * Requests are answered one at a time under the class lock, each logged in requests with its
 * result, and accounts, bindings and orders live in static maps until reset.
 */
package com.veldavia.host;

import com.sylavik.sdk.utils.CommonUtil;
import com.mimetra.sdk.platform.AtlasGameSDK;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the SDK's servers (sdk-api.example, account.example, passport.example,
 * store.example). It takes the place of httpclient's DefaultRequestDirector#execute, so the real
 * POST that NetAsyncTask builds reaches this in-memory server instead of the network. Each sign is
 * checked with the secret key and the order of parts the client uses, and each delivered purchase
 * with the Play public key of the SDK settings; accounts, bindings and orders are kept, and each
 * answer ({result, msg, data}) is computed from the request. An unknown path gets HTTP 404.
 */
@Implements(className = "org.apache.http.impl.client.DefaultRequestDirector")
public class SdkServer {
    /** Every request that reached the server: "host/path", its scheme, parameters and the result sent. */
    public static final List<Map<String, String>> requests = new ArrayList<>();
    /** Tokens and codes the sign-in stand-ins handed out, with the account each stands for. */
    public static final Map<String, String> facebookTokens = new HashMap<>();
    public static final Map<String, String> googleCodes = new HashMap<>();

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> guests = new HashMap<>();
    private static final Map<String, String[]> orders = new HashMap<>();

    private static class Account {
        String id;
        String loginAccount;
        String fbAccount;
        String gpAccount;
    }

    /**
     * Unlike httpclient's DefaultRequestDirector, no connection, retry, redirect or authentication
     * takes place, and only the form fields of an entity body are read, so query-string parameters
     * of the URI never reach handle.
     */
    @Implementation
    protected HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws Exception {
        String path = target.getHostName() + URI.create(request.getRequestLine().getUri()).getPath();
        Map<String, String> p = new LinkedHashMap<>();
        p.put("path", path);
        p.put("scheme", target.getSchemeName());
        if (request instanceof HttpEntityEnclosingRequest) {
            String body = EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity());
            for (NameValuePair pair : URLEncodedUtils.parse(body, StandardCharsets.UTF_8)) {
                p.put(pair.getName(), pair.getValue());
            }
        }
        JSONObject answer = handle(path, p);
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, answer == null ? 404 : 200, "");
        if (answer != null) {
            response.setEntity(new StringEntity(answer.toString(), ContentType.APPLICATION_JSON));
        }
        return response;
    }

    private static synchronized JSONObject handle(String path, Map<String, String> p) throws Exception {
        JSONObject answer = answer(path, p);
        p.put("result", answer == null ? "404" : answer.optString("result"));
        requests.add(p);
        return answer;
    }

    private static JSONObject answer(String path, Map<String, String> p) throws Exception {
        String key = AtlasGameSDK.reflectSDKConfigValue("SECRETKEY");
        String ts = p.get("timeStamp");
        String gameCode = p.get("gameCode");
        Account account = accounts.get(p.get("loginAccount"));
        switch (path) {
            case "sdk-api.example/installInfo":
                return signed(p, ts + key) ? ok(new JSONObject()) : fail("sign error");
            case "account.example/login/dirLogin":
                if (!signed(p, p.get("deviceId") + gameCode + ts + key)) {
                    return fail("sign error");
                }
                if (p.get("deviceId") == null) {
                    return fail("no device id");
                }
                String guest = guests.get(p.get("deviceId"));
                if (guest == null) {
                    guest = "guest" + (guests.size() + 1);
                    guests.put(p.get("deviceId"), guest);
                }
                return ok(data(login(guest), gameCode, ts, key));
            case "sdk-api.example/facebook/v2":
            case "sdk-api.example/google/v2": {
                boolean facebook = path.contains("facebook");
                String credential = facebook ? p.get("accessToken") : p.get("code");
                String thirdParty = facebook ? facebookTokens.get(credential) : googleCodes.remove(credential);
                if (!signed(p, credential + gameCode + ts + key)) {
                    return fail("sign error");
                }
                if (thirdParty == null) {
                    return fail("sign-in not recognised");
                }
                Account bound = boundTo(thirdParty);
                return ok(data(bound != null ? bound : login(thirdParty), gameCode, ts, key));
            }
            case "sdk-api.example/add_server":
                return signed(p, p.get("loginAccount") + p.get("gameServerId") + gameCode + ts + key)
                        ? ok(new JSONObject()) : fail("sign error");
            case "passport.example/bind_fb/v2":
            case "passport.example/bind_gp/v2": {
                boolean facebook = path.contains("fb");
                String thirdParty = facebook ? facebookTokens.get(p.get("accessToken")) : googleCodes.remove(p.get("code"));
                String parts = facebook
                        ? p.get("loginAccount") + p.get("appId") + p.get("accessToken") + p.get("businessToken")
                        : p.get("loginAccount") + p.get("code") + gameCode;
                if (!signed(p, parts + ts + key)) {
                    return fail("sign error");
                }
                if (account == null || thirdParty == null) {
                    return fail("unknown account");
                }
                if ((facebook ? account.fbAccount : account.gpAccount) != null
                        || boundTo(thirdParty) != null || accounts.containsKey(thirdParty)) {
                    return fail("account already bound");
                }
                if (facebook) {
                    account.fbAccount = thirdParty;
                } else {
                    account.gpAccount = thirdParty;
                }
                return ok(data(account, gameCode, ts, key));
            }
            case "passport.example/unbind_fb/v2":
            case "passport.example/unbind_gp/v2": {
                boolean facebook = path.contains("fb");
                if (!signed(p, p.get("loginAccount") + p.get("bindAccount") + gameCode + ts + key)) {
                    return fail("sign error");
                }
                String bound = account == null ? null : facebook ? account.fbAccount : account.gpAccount;
                if (bound == null || !bound.equals(p.get("bindAccount"))) {
                    return fail("account not bound");
                }
                if (facebook) {
                    account.fbAccount = null;
                } else {
                    account.gpAccount = null;
                }
                return ok(data(account, gameCode, ts, key));
            }
            case "store.example/en/google_play/submit": {
                if (!signed(p, p.get("loginAccount") + p.get("productId") + gameCode + ts + key)) {
                    return fail("sign error");
                }
                if (account == null) {
                    return fail("unknown account");
                }
                String orderId = "order" + (orders.size() + 1);
                orders.put(orderId, new String[]{p.get("productId"), "ordered"});
                return ok(new JSONObject().put("orderId", orderId).put("productId", p.get("productId")));
            }
            case "store.example/en/google_play/callback": {
                String orderId = p.get("orderId");
                if (!signed(p, key + p.get("purchaseData") + p.get("dataSignature") + orderId + ts)) {
                    return fail("sign error");
                }
                if (!signedByStore(p.get("purchaseData"), p.get("dataSignature"))) {
                    return fail("purchase not signed by the store");
                }
                String[] order = orders.get(orderId);
                JSONObject purchase = new JSONObject(p.get("purchaseData"));
                if (order == null || !order[0].equals(purchase.optString("productId"))
                        || !orderId.equals(purchase.optString("developerPayload"))) {
                    return fail("purchase does not match the order");
                }
                if ("delivered".equals(order[1])) {
                    return fail("order already delivered");
                }
                order[1] = "delivered";
                return ok(new JSONObject().put("orderId", orderId));
            }
            default:
                return null;
        }
    }

    /** Forgets every request, account, sign-in and order. */
    public static synchronized void reset() {
        requests.clear();
        facebookTokens.clear();
        googleCodes.clear();
        accounts.clear();
        guests.clear();
        orders.clear();
    }

    /** The requests to paths ending with this one. */
    public static synchronized List<Map<String, String>> requestsTo(String pathEnd) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : requests) {
            if (r.get("path").endsWith(pathEnd)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The state of an order: ordered or delivered; null for an unknown one. */
    public static synchronized String orderState(String orderId) {
        String[] order = orders.get(orderId);
        return order == null ? null : order[1];
    }

    private static boolean signed(Map<String, String> p, String parts) {
        return CommonUtil.getMd5Str(parts).equals(p.get("sign"));
    }

    /** Whether the store's SHA1withRSA signature of the purchase data verifies with the Play public key. */
    private static boolean signedByStore(String purchaseData, String dataSignature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                    Base64.getDecoder().decode(AtlasGameSDK.reflectSDKConfigValue("GOOGLE_PLAY_PUBLIC_KEY")))));
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(dataSignature));
        } catch (Exception e) {
            return false;
        }
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("result", 1).put("msg", "success").put("data", data);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("result", 0).put("msg", msg);
    }

    private static Account boundTo(String thirdParty) {
        for (Account a : accounts.values()) {
            if (thirdParty.equals(a.fbAccount) || thirdParty.equals(a.gpAccount)) {
                return a;
            }
        }
        return null;
    }

    private static Account login(String loginAccount) {
        Account a = accounts.get(loginAccount);
        if (a == null) {
            a = new Account();
            a.id = String.valueOf(10000 + accounts.size() + 1);
            a.loginAccount = loginAccount;
            accounts.put(loginAccount, a);
        }
        return a;
    }

    private static JSONObject data(Account a, String gameCode, String ts, String key) throws Exception {
        return new JSONObject().put("ID", a.id).put("LOGIN_ACCOUNT", a.loginAccount)
                .put("GAMECODE", gameCode).put("timeStamp", ts)
                .put("sign", CommonUtil.getMd5Str(a.id + ts + key))
                .put("isBindFB", a.fbAccount != null ? "1" : "0").put("fbAccount", a.fbAccount)
                .put("fbName", a.fbAccount).put("isBindGP", a.gpAccount != null ? "1" : "0")
                .put("gpAccount", a.gpAccount).put("gpName", a.gpAccount);
    }
}
