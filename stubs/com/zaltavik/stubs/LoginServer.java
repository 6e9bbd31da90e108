// Stand-in for the sign-in service behind the analytics SDK's logins (LoginManager's requests to
// SettingsValidator.URL_LOGIN): a plain stand-in on loopback under /login. It signs in a request
// that names a player and a user id, and a token for every login type but guest; it refuses
// any other with an error body. It keeps every request so that a test or the example can read it.
package com.zaltavik.stubs;

import android.text.TextUtils;

import com.torlalin.stubs.StubServer;
import com.zaltavik.analysis.settings.SettingsValidator;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LoginServer {

    private static final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    private LoginServer() {}

    public static void start() {
        StubServer.handle(SettingsValidator.URL_LOGIN, exchange -> {
            Map<String, String> login = StubServer.query(exchange);
            received.add(login);
            boolean tokenNeeded = !SettingsValidator.LOGIN_TYPE_GUEST.equals(login.get(SettingsValidator.KEY_LOGIN_TYPE));
            String missing = TextUtils.isEmpty(login.get(SettingsValidator.KEY_PLAYER_ID)) ? SettingsValidator.KEY_PLAYER_ID
                    : TextUtils.isEmpty(login.get(SettingsValidator.KEY_USER_ID)) ? SettingsValidator.KEY_USER_ID
                    : tokenNeeded && TextUtils.isEmpty(login.get(SettingsValidator.KEY_LOGIN_TOKEN)) ? SettingsValidator.KEY_LOGIN_TOKEN : null;
            String answer;
            try {
                answer = missing != null ? SettingsValidator.RESPONSE_ERROR_PREFIX + " no " + missing
                        : new JSONObject().put(SettingsValidator.JSON_KEY_CODE, 200)
                                .put(SettingsValidator.JSON_KEY_DATA, SettingsValidator.DATA_SUCCESS).toString();
            } catch (Exception e) {
                answer = SettingsValidator.RESPONSE_FAILURE_PREFIX + " " + e;
            }
            StubServer.respond(exchange, 200, answer);
        });
    }

    /** The login requests received so far, oldest first. */
    public static List<Map<String, String>> received() {
        return received;
    }
}
