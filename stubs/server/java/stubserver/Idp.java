/*
 * Stand-in server for local runs (not part of the app): the sign-in token service, POST
 * /connect/token. It checks the form's user against the sync server's users and issues a bearer
 * token, answered as the four-field JSON the app decodes.
 */
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Idp implements Http.Handler
{
    private static final String DEFAULT_SCOPE = "openid HCHB.api.scope mobile.identity";

    private static final class Grant
    {
        final String username;
        final long expiresAt;

        Grant(String username, long expiresAt)
        {
            this.username = username;
            this.expiresAt = expiresAt;
        }
    }

    private final State state;
    private final Map<String, Grant> tokens = new ConcurrentHashMap<>();

    Idp(State state)
    {
        this.state = state;
    }

    @Override
    public Http.Response handle(Http.Request req)
    {
        if (!"POST".equals(req.method))
            return Http.Response.text(405, "POST only");
        Map<String, String> form = parseForm(new String(req.body, StandardCharsets.UTF_8));
        if (!"mobile_auth".equals(form.get("grant_type")))
            return oauthError("unsupported_grant_type", "Only the mobile_auth grant is offered.");
        if (!"mobile_auth.client".equals(form.get("client_id")))
            return oauthError("invalid_client", "Unknown client.");
        String username = form.get("username");
        if (!state.isUser(username) || !state.passwordMatches(username, form.get("password")))
            return oauthError("invalid_grant", "Invalid username or password.");
        if (!state.isOwnServerCode(form.get("server_code")))
            return oauthError("invalid_grant", "Unknown server code.");
        String worker = form.get("worker_id");
        String workerId = state.userSetting(username, "workerId");
        if (worker != null && !worker.trim().equals(workerId != null ? workerId.trim() : String.valueOf(state.agentId(username))))
            return oauthError("invalid_grant", "The worker id does not belong to this user.");

        int lifetime = Integer.parseInt(state.setting("tokenLifetimeSeconds", "3600"));
        String token = Crypto.randomToken(32);
        long now = System.currentTimeMillis();
        tokens.values().removeIf(g -> g.expiresAt < now);
        tokens.put(token, new Grant(username, now + lifetime * 1000L));
        String scope = form.getOrDefault("scope", DEFAULT_SCOPE);
        Log.info("issued a sign-in token to " + username);
        return Http.Response.json(200, "{\"access_token\":\"" + json(token) + "\",\"expires_in\":" + lifetime
                + ",\"token_type\":\"Bearer\",\"scope\":\"" + json(scope) + "\"}");
    }

    /** The user a bearer Authorization header belongs to; null when it is missing, unknown or expired. */
    String userOf(String authorization)
    {
        if (authorization == null)
            return null;
        String[] parts = authorization.trim().split("\\s+", 2);
        if (parts.length != 2 || !parts[0].equalsIgnoreCase("Bearer"))
            return null;
        Grant g = tokens.get(parts[1]);
        return g == null || g.expiresAt < System.currentTimeMillis() ? null : g.username;
    }

    private static Http.Response oauthError(String error, String description)
    {
        Log.info("sign-in token refused: " + description);
        return Http.Response.json(400, "{\"error\":\"" + error + "\",\"error_description\":\"" + json(description) + "\"}");
    }

    private static Map<String, String> parseForm(String body)
    {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&"))
        {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.putIfAbsent(key, value);
        }
        return form;
    }

    static String json(String s)
    {
        StringBuilder out = new StringBuilder(s.length() + 8);
        for (char c : s.toCharArray())
        {
            if (c == '"' || c == '\\')
                out.append('\\').append(c);
            else if (c < 0x20)
                out.append(String.format("\\u%04x", (int) c));
            else
                out.append(c);
        }
        return out.toString();
    }
}
