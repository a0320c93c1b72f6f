/*
 * Stand-in for the servers that the app talks to (they cannot be had here): one small HTTPS server on this
 * machine, port 443, with the certificate in stubs/server/standin.p12 (its CA is in stubs/server/truststore.p12 and
 * in the app's res/raw/capturein). The runs map the servers' host names to this machine with the JVM hosts file
 * stubs/server/hosts. It keeps state and does the real work:
 *  - fe.service.example /rest/authorize: checks the proof of possession and issues a certificate for the key;
 *    /rest/certificates: hands out issued certificates (M1), revokes one identity (MR1) or all identities of a device
 *    (MR2, by its mass-revoke id or a signed mass-revoke record); /rest/spmanagement: the provider list, signed.
 *  - sp.service.example /enroll and /login: a service provider that checks the identity's certificate and signature.
 *  - fido.service.example /initreg, /continuereg and /winrevoke: a FIDO UAF server and the Windows revoke.
 *  - pc.service.example /capturein/login, /getchallenge, /postchallenge: a Windows PC.
 *  - logs.service.example /upload: the log upload.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

public final class StandInServer {

    public static final String PASSWORD = "changeit";
    public static final String APP_ID = "http://www.app-id.example";

    /** An identity the server knows: its key, its device's mass-revoke id, its certificate. */
    public static final class Identity {
        PublicKey key;
        String encodedKey;
        String mrid;
        String certificate;
        public boolean revoked;
    }

    public final Map<String, Identity> identities = new HashMap<>();
    public final List<JSONObject> providers = new ArrayList<>();
    public final List<String> loggedIn = new ArrayList<>();
    public final Set<String> fidoRegistered = new HashSet<>();
    public final List<byte[]> uploads = new ArrayList<>();
    public boolean pcLoggedIn;
    public boolean signListWithOtherKey;
    /** The authorize requests answered so far, and the number of the one to refuse (0: none). */
    public int authorizeRequests;
    public int refuseAuthorizeRequest;

    private final File folder;
    private final KeyPair ca;
    private final PrivateKey listKey;
    private final Map<String, String> challenges = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;
    private String pcChallenge;
    private String pcUser;

    /** @param folder stubs/server: the server's key stores. */
    public StandInServer(File folder) throws Exception {
        this.folder = folder;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The CA key pair is made anew by each constructor. Like the identities map and every
        // other field, it lives only in memory. After a restart, all identities are gone, and
        // certificates issued before it were signed by a key that no longer exists. A server that
        // issues certificates keeps its CA key.
        ca = generator.generateKeyPair();
        listKey = (PrivateKey) load("splist.p12").getKey("splist", PASSWORD.toCharArray());
        JSONObject provider = new JSONObject();
        provider.put("guid", "sp-1");
        provider.put("name", "Service Provider");
        provider.put("type", "login");
        provider.put("enrollurl", "https://sp.service.example/enroll");
        provider.put("loginurl", "https://sp.service.example/login");
        provider.put("start", "2020-01-01");
        provider.put("end", "2099-12-31");
        providers.add(provider);
    }

    public synchronized StandInServer start() throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(load("standin.p12"), PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        // All five host names reach this one socket, opened on whatever address fe.service.example
        // resolves to, and route tells them apart only by the Host header. The servers this stands
        // in for answer on their own hosts. Here they share one lock and one set of state, and the
        // service provider reads the front end's identities map directly.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("fe.service.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    private KeyStore load(String name) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(folder, name))) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        int status = 200;
        String reply;
        try {
            synchronized (this) {
                reply = route(host, path, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            }
            if (reply == null) {
                status = 404;
                reply = "{\"error\":\"not found\"}";
            }
        } catch (Exception e) {
            status = 400;
            reply = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] out = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream response = exchange.getResponseBody()) {
            response.write(out);
        }
    }

    private String route(String host, String path, String contentType, byte[] body) throws Exception {
        switch (host + path) {
            case "fe.service.example/rest/authorize":
                return authorize(form(body));
            case "fe.service.example/rest/certificates":
                return certificates(form(body));
            case "fe.service.example/rest/spmanagement":
                return providerList(form(body));
            case "sp.service.example/enroll":
                return enroll(form(body));
            case "sp.service.example/login":
                return login(form(body));
            case "fido.service.example/initreg":
                return initRegistration(new JSONObject(new String(body, "UTF-8")));
            case "fido.service.example/continuereg":
                return continueRegistration(new JSONObject(new String(body, "UTF-8")));
            case "fido.service.example/winrevoke":
                return windowsRevoke(new JSONObject(new String(body, "UTF-8")));
            case "pc.service.example/capturein/login":
                return pcLogin(new JSONObject(new String(body, "UTF-8")));
            case "pc.service.example/capturein/getchallenge":
                return pcGetChallenge();
            case "pc.service.example/capturein/postchallenge":
                return pcPostChallenge(new JSONObject(new String(body, "UTF-8")));
            case "logs.service.example/upload":
                uploads.add(body);
                return "{\"resultStatus\":\"OK\"}";
            default:
                return null;
        }
    }

    // ---- fe.service.example ------------------------------------------------------------------------------------

    private String authorize(Map<String, String> form) throws Exception {
        // The counter also counts calls that are later refused. When it reaches
        // refuseAuthorizeRequest, which is set from outside through the public field, that call
        // gets respCode 500 with no checks; for example, with the field at 2, the second call is
        // refused. The server this stands in for offers no such switch.
        if (++authorizeRequests == refuseAuthorizeRequest) {
            return respCode("500");
        }
        String uuid = form.get("cinidentifier");
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(base64(form.get("cinpubkey"))));
        boolean proven = verify(key, uuid, form.get("cinsignedid"))
                && verify(key, join(uuid, "", form.get("cinpubkey"), form.get("cinmrid"), form.get("cinpoptype"),
                form.get("cinnonce"), form.get("cinmts")), form.get("cinms"));
        if (!proven) {
            return respCode("400");
        }
        Identity identity = new Identity();
        identity.key = key;
        identity.encodedKey = form.get("cinpubkey");
        identity.mrid = form.get("cinmrid");
        identity.certificate = issue(uuid, key);
        identities.put(uuid, identity);
        return respCode("100");
    }

    private String certificates(Map<String, String> form) throws Exception {
        String uuid = form.get("cinidentifier");
        Identity identity = identities.get(uuid);
        String type = form.get("mtype");
        if ("M1".equals(type)) {
            if (identity == null) {
                return respCode("404");
            }
            return new JSONObject().put("respCode", identity.revoked ? "599" : "100")
                    .put("respIdentity", identity.revoked ? uuid : identity.certificate).toString();
        }
        if (identity == null || !verify(identity.key, uuid, form.get("cinsignedid"))
                || !verify(identity.key, join(uuid, "", form.get("cinoptype"), form.get("cinnonce"), form.get("cinmts")), form.get("cinms"))) {
            return respCode("400");
        }
        if ("MR1".equals(type)) {
            identity.revoked = true;
            return respCode("100");
        }
        if ("MR2".equals(type)) {
            String mrid = massRevokeId(form.get("cinmr"));
            if (mrid == null) {
                return respCode("400");
            }
            for (Identity other : identities.values()) {
                if (mrid.equals(other.mrid)) {
                    other.revoked = true;
                }
            }
            return respCode("100");
        }
        return respCode("400");
    }

    /** The hashed mass-revoke id that a revoke-all names: the device's own id, or a signed record of another device. */
    private String massRevokeId(String mr) throws Exception {
        if (mr == null) {
            return null;
        }
        if (!mr.contains("mtype=MR3")) {
            return hex(MessageDigest.getInstance("SHA-1").digest(mr.getBytes()), false);
        }
        Map<String, String> record = form(mr.getBytes("ISO-8859-1"));
        Identity signer = identities.get(record.get("cinidentifier"));
        if (signer == null || !verify(signer.key, join(record.get("cinidentifier"), "", record.get("cinoptype"),
                record.get("cinnonce"), record.get("cinmts")), record.get("cinms"))) {
            return null;
        }
        return signer.mrid;
    }

    private String providerList(Map<String, String> form) throws Exception {
        StringBuilder contents = new StringBuilder();
        JSONArray list = new JSONArray();
        for (JSONObject provider : providers) {
            list.put(provider);
            contents.append(provider.getString("guid")).append(provider.getString("name")).append(provider.getString("type"))
                    .append(provider.getString("enrollurl")).append(provider.getString("loginurl"))
                    .append(provider.getString("start")).append(provider.getString("end"));
        }
        String check = contents + hex(MessageDigest.getInstance("SHA1").digest(
                Base64.getEncoder().encodeToString(contents.toString().getBytes()).getBytes()), true);
        Signature signer = Signature.getInstance("SHA1withRSA");
        // With signListWithOtherKey set, the list is signed by a throwaway key pair instead of the
        // key from splist.p12. The signature then fails to verify against the list key's public
        // half, whereas the provider list of the imitated server is signed with its list key.
        if (signListWithOtherKey) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signer.initSign(generator.generateKeyPair().getPrivate());
        } else {
            signer.initSign(listKey);
        }
        signer.update(check.getBytes());
        String sha1 = hex(MessageDigest.getInstance("SHA-1").digest(list.toString().getBytes()), true);
        return new JSONObject().put("error", sha1.equals(form.get("hashValue")) ? "A200" : "A300").put("sha1", sha1)
                .put("datetime", new Date().toString())
                .put("splist", new JSONObject().put("signature", Base64.getEncoder().encodeToString(signer.sign()))
                        .put("serviceProviderList", list)).toString();
    }

    // ---- a service provider ---------------------------------------------------------------------------------------

    private Identity certified(Map<String, String> form) throws Exception {
        Identity identity = identities.get(form.get("cinidentifier"));
        boolean valid = identity != null && !identity.revoked && identity.certificate.equals(form.get("cincert"))
                && verify(identity.key, form.get("cinsession"), form.get("cinsignedsid"));
        return valid ? identity : null;
    }

    private String enroll(Map<String, String> form) throws Exception {
        return new JSONObject().put("resultStatus", certified(form) != null ? "OK" : "FAILED").toString();
    }

    private String login(Map<String, String> form) throws Exception {
        if (certified(form) == null) {
            return new JSONObject().put("resultStatus", "FAILED").toString();
        }
        loggedIn.add(form.get("cinidentifier"));
        return new JSONObject().put("resultStatus", "OK").put("resultDescr", "200").toString();
    }

    // ---- FIDO UAF and the Windows revoke ----------------------------------------------------------------------

    private String initRegistration(JSONObject request) throws Exception {
        String challenge = token();
        challenges.put(challenge, request.getString("GeneratedChallenge"));
        JSONObject header = new JSONObject().put("upv", new JSONObject().put("major", 1).put("minor", 0))
                .put("op", "Reg").put("appID", APP_ID).put("serverData", token());
        JSONArray accepted = new JSONArray().put(new JSONArray().put(new JSONObject().put("userVerification", 1)));
        return new JSONObject().put("header", header).put("challenge", challenge)
                .put("policy", new JSONObject().put("accepted", accepted)).toString();
    }

    private String continueRegistration(JSONObject response) throws Exception {
        JSONObject data = new JSONObject(new String(Base64.getUrlDecoder().decode(response.getString("payload")), "UTF-8"));
        // Only the challenge and appId of the decoded client data are checked. A challenge is
        // removed only after a successful registration, so it can be used again after a failure. A
        // FIDO UAF server also checks the facetID against its trusted facets, and this code reads
        // no facetID.
        if (!challenges.containsKey(data.getString("challenge")) || !APP_ID.equals(data.getString("appId"))) {
            return "{\"resultStatus\":1400}";
        }
        ByteBuffer tlv = ByteBuffer.wrap(Base64.getUrlDecoder().decode(response.getJSONArray("messages")
                .getJSONObject(0).getString("data"))).order(ByteOrder.LITTLE_ENDIAN);
        tlv.getShort();
        tlv.getShort();
        int signedStart = tlv.position();
        tlv.getShort();
        int signedLength = (tlv.getShort() & 0xFFFF) + 4;
        byte[] signedData = new byte[signedLength];
        System.arraycopy(tlv.array(), signedStart, signedData, 0, signedLength);
        tlv.position(signedStart + signedLength + 4);
        byte[] signature = Base64.getMimeDecoder().decode(element(tlv, 0x2E06));
        String keyId = new String(element(tlv, 0x2E05), "UTF-8");
        for (Map.Entry<String, Identity> identity : identities.entrySet()) {
            if (keyId.equals(identity.getValue().certificate)) {
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(identity.getValue().key);
                verifier.update(signedData);
                if (verifier.verify(signature)) {
                    challenges.remove(data.getString("challenge"));
                    fidoRegistered.add(identity.getKey());
                    return "{\"resultStatus\":1200}";
                }
            }
        }
        return "{\"resultStatus\":1401}";
    }

    private static byte[] element(ByteBuffer tlv, int tag) {
        int found = tlv.getShort() & 0xFFFF;
        byte[] value = new byte[tlv.getShort() & 0xFFFF];
        tlv.get(value);
        if (found != tag) {
            throw new IllegalArgumentException("unexpected tag " + Integer.toHexString(found));
        }
        return value;
    }

    private String windowsRevoke(JSONObject request) throws Exception {
        for (Map.Entry<String, Identity> identity : identities.entrySet()) {
            if (identity.getValue().certificate.equals(request.getString("Certificate"))
                    && fidoRegistered.contains(identity.getKey())
                    && verify(identity.getValue().key, request.getString("GeneratedChallenge"), request.getString("SignedChallenge"))) {
                fidoRegistered.remove(identity.getKey());
                return "{\"resultStatus\":1200}";
            }
        }
        return "{\"resultStatus\":1401}";
    }

    // ---- a Windows PC -----------------------------------------------------------------------------------------------

    private String pcLogin(JSONObject request) throws Exception {
        Identity identity = identities.get(request.getString("UserUUID"));
        boolean known = identity != null && !identity.revoked && fidoRegistered.contains(request.getString("UserUUID"))
                && identity.certificate.equals(request.getString("Certificate"));
        pcUser = known ? request.getString("UserUUID") : null;
        pcChallenge = null;
        pcLoggedIn = false;
        return new JSONObject().put("resultStatus", known ? 1200 : 1401).toString();
    }

    private String pcGetChallenge() throws Exception {
        if (pcLoggedIn) {
            return "{\"resultStatus\":1200}";
        }
        if (pcUser == null) {
            return "{\"resultStatus\":1401}";
        }
        pcChallenge = token();
        return new JSONObject().put("resultStatus", 1202).put("resultDesc", pcChallenge).toString();
    }

    private String pcPostChallenge(JSONObject request) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(identities.get(pcUser).key);
        verifier.update(Base64.getUrlDecoder().decode(request.getString("GeneratedChallenge")));
        pcLoggedIn = pcChallenge != null && pcChallenge.equals(request.getString("GeneratedChallenge"))
                && verifier.verify(Base64.getUrlDecoder().decode(request.getString("SignedChallenge")));
        return new JSONObject().put("resultStatus", pcLoggedIn ? 1200 : 1401).toString();
    }

    // ---- helpers ----------------------------------------------------------------------------------------------------

    private String issue(String uuid, PublicKey key) throws Exception {
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Principal("CN=CaptureIn Stand-in Identity CA"), BigInteger.valueOf(random.nextLong() & Long.MAX_VALUE),
                new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + 365L * 86400000L),
                new X500Principal("CN=" + uuid), key).build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())));
        return Base64.getEncoder().encodeToString(certificate.getEncoded());
    }

    private static boolean verify(PublicKey key, String text, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(text.getBytes());
            return verifier.verify(base64(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String respCode(String code) throws Exception {
        return new JSONObject().put("respCode", code).toString();
    }

    private static String join(String... parts) {
        return String.join("|", parts);
    }

    private static byte[] base64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    static Map<String, String> form(byte[] body) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String pair : new String(body, "ISO-8859-1").split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                values.put(URLDecoder.decode(pair.substring(0, split), "ISO-8859-1"),
                        URLDecoder.decode(pair.substring(split + 1), "ISO-8859-1"));
            }
        }
        return values;
    }

    private static String hex(byte[] bytes, boolean upper) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format(upper ? "%02X" : "%02x", b));
        }
        return text.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        new StandInServer(new File(args.length > 0 ? args[0] : "stubs/server")).start();
        System.out.println("stand-in server listening on 127.0.0.1:443");
    }
}
