/*
 * Stand-in for the data and rules of the app's backend REST server (see BackendServer).
 * Everything lives in memory: users and their sub-accounts, credit, access tokens, the offers
 * catalogue (read from src/main/assets/json/offers.json), recharges with their statuses and the
 * update record. Nothing is written to disk; a new store starts from the seed below.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public class BackendStore {

    // User status values the app shows (AccountsActivity, AccountAdapter).
    public static final long USER_DISABLED = 0;
    public static final long USER_ENABLED = 1;
    public static final long USER_DELETED = 2;
    public static final long USER_PENDING = 3;

    // Recharge status values the app knows (Utils.TOPUPS_STATUS_*).
    public static final long TOPUP_SUCCESS = 0;
    public static final long TOPUP_INVALID_DESTINATION = 4;
    public static final long TOPUP_REPEATED = 667;

    public static final String NAMESPACE = "com.zalmerel.topup";
    public static final long TOKEN_SECONDS = 86400;
    static final long DAY_MS = 24L * 3600 * 1000;

    // Seeded users (named in README).
    public static final String RESELLER_ID = "1b0c7a52-0000-4000-8000-000000000001";
    public static final String RESELLER_EMAIL = "ana@example.com";
    public static final String RESELLER_PASSWORD = "ana12345";
    public static final String RESELLER_EMAIL_TOKEN = "ana-mail-token";
    public static final long RESELLER_CREDIT = 1000;
    public static final String CHILD_ID = "1b0c7a52-0000-4000-8000-000000000002";
    public static final String CHILD_EMAIL = "luis@example.com";
    public static final String CHILD_PASSWORD = "luis12345";
    public static final String CHILD_EMAIL_TOKEN = "luis-mail-token";
    public static final long CHILD_CREDIT = 100;

    /** A refused request: HTTP status plus the OAuth2-style error body. */
    public static class Refused extends RuntimeException {
        public final int status;
        public final String error;

        Refused(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    /** One user; sub-accounts point at their parent through fatherId. */
    public static class User {
        public String id, userName, password, fullName, roles, emailToken, fatherId, lineage;
        public String phoneNumber, identityCard, address, nickName;
        public long credit, status;
        public boolean sterile;
    }

    /** One offer, in the shape of offers.json (persistence/domain/Offer.java). */
    public static class Offer {
        public Long ID;
        public Boolean Active;
        public String Name;
        public String ValidationRegex;
        public Long DefaultProvider;
        public Double PublicPrice;
        public String Description;
        public Double DefaultRetailPrice;
    }

    /** One stored recharge. */
    public static class Topup {
        public long id, productId, status, created;
        public String userId, userName, lineage, name, destination, statusMessage, transactionId;
        public double publicPrice, retailPrice, costPrice;
    }

    private final List<User> users = new ArrayList<>();
    private final List<Offer> offers;
    private final List<Topup> topups = new ArrayList<>();
    private final Map<String, String> tokenUser = new LinkedHashMap<>();
    private final Map<String, Long> tokenExpiry = new LinkedHashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextTopupId = 1;
    private long apkDownloads;
    private Clock clock = Clock.systemUTC();

    public BackendStore(File offersFile) throws IOException {
        String json = new String(Files.readAllBytes(offersFile.toPath()), StandardCharsets.UTF_8);
        this.offers = new Gson().fromJson(json, new TypeToken<List<Offer>>() { }.getType());
        seed();
    }

    /** The catalogue file the app seeds from; looked up from the working directory. */
    public static File defaultOffersFile() {
        String path = System.getProperty("backend.offers", "src/main/assets/json/offers.json");
        return new File(path);
    }

    private void seed() {
        User ana = newUser(RESELLER_ID, RESELLER_EMAIL, RESELLER_PASSWORD, "Ana Pérez", null);
        ana.roles = "Reseller";
        ana.credit = RESELLER_CREDIT;
        ana.emailToken = RESELLER_EMAIL_TOKEN;
        ana.phoneNumber = "52345678";
        ana.identityCard = "85010112345";
        ana.address = "Calle 23 No. 105, Vedado";
        ana.nickName = "ana";
        User luis = newUser(CHILD_ID, CHILD_EMAIL, CHILD_PASSWORD, "Luis Gómez", ana);
        luis.credit = CHILD_CREDIT;
        luis.emailToken = CHILD_EMAIL_TOKEN;
        luis.phoneNumber = "53456789";
        luis.identityCard = "90020223456";
        luis.address = "Calle 10 No. 4, Playa";
        luis.nickName = "luisito";
    }

    private User newUser(String id, String email, String password, String fullName, User father) {
        User u = new User();
        u.id = id;
        u.userName = email;
        u.password = password;
        u.fullName = fullName;
        u.roles = "Reseller";
        u.status = USER_ENABLED;
        u.fatherId = father == null ? null : father.id;
        u.lineage = father == null ? email : father.lineage + "/" + email;
        u.emailToken = randomHex(8);
        users.add(u);
        return u;
    }

    // ---- access for tests and a later mail robot ----

    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    public synchronized User user(String idOrUserName) {
        for (User u : users) {
            if (u.id.equals(idOrUserName) || u.userName.equalsIgnoreCase(idOrUserName)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<Topup> topups() {
        return new ArrayList<>(topups);
    }

    public synchronized List<Offer> offers() {
        return new ArrayList<>(offers);
    }

    /** Mails the server "sent" (password resets). */
    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    public synchronized long apkDownloads() {
        return apkDownloads;
    }

    // ---- login and tokens ----

    public synchronized Map<String, Object> login(String userName, String password, String grantType) {
        if (!"password".equals(grantType)) {
            throw new Refused(400, "unsupported_grant_type", "Solo se admite grant_type=password.");
        }
        User u = userName == null ? null : user(userName.trim());
        if (u == null || u.status == USER_DELETED || !u.password.equals(password)) {
            throw new Refused(400, "invalid_grant", "El usuario o la contraseña no son correctos.");
        }
        if (u.status != USER_ENABLED) {
            throw new Refused(400, "invalid_grant", "La cuenta no ha sido aprobada o está bloqueada.");
        }
        String token = randomHex(24);
        tokenUser.put(token, u.id);
        tokenExpiry.put(token, clock.millis() + TOKEN_SECONDS * 1000);

        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", token);
        m.put("token_type", "bearer");
        m.put("expires_in", TOKEN_SECONDS);
        m.put("userName", u.userName);
        m.put("Id", u.id);
        m.put("FullName", u.fullName);
        m.put("Roles", u.roles);
        m.put("Credit", u.credit);
        m.put("Sterile", u.sterile);
        m.put("CountChildren", (long) children(u).size());
        m.put("EmailToken", u.emailToken);
        m.put("UserStatus", u.status);
        m.put("Enable", u.status == USER_ENABLED);
        return m;
    }

    /** The user behind an Authorization header: "<token_type> <access_token>" or a bare token. */
    public synchronized User authenticate(String header) {
        if (header == null || header.trim().isEmpty()) {
            throw new Refused(401, "invalid_token", "Falta la cabecera Authorization.");
        }
        String token = header.trim();
        int space = token.lastIndexOf(' ');
        if (space >= 0) {
            token = token.substring(space + 1);
        }
        String id = tokenUser.get(token);
        if (id == null || tokenExpiry.get(token) < clock.millis()) {
            throw new Refused(401, "invalid_token", "El token no es válido o ha expirado.");
        }
        User u = user(id);
        if (u == null || u.status != USER_ENABLED) {
            throw new Refused(401, "invalid_token", "La cuenta está deshabilitada.");
        }
        return u;
    }

    // ---- own account ----

    public synchronized Map<String, Object> forgotPassword(String email) {
        User u = email == null ? null : user(email.trim());
        if (u != null && u.status != USER_DELETED) {
            // A real server mails a reset link; this one keeps the mail in its outbox.
            outbox.add(u.userName + ": código de recuperación " + randomHex(4));
        }
        return message("Revise su correo electrónico.");
    }

    public synchronized Map<String, Object> changePassword(User caller, String oldPassword, String newPassword,
                                                           String confirmPassword) {
        if (!caller.password.equals(oldPassword)) {
            throw new Refused(400, "invalid_request", "La contraseña actual no es correcta.");
        }
        if (newPassword == null || newPassword.isEmpty() || !newPassword.equals(confirmPassword)) {
            throw new Refused(400, "invalid_request", "La nueva contraseña y su confirmación no coinciden.");
        }
        caller.password = newPassword;
        return message("La contraseña ha sido cambiada.");
    }

    public synchronized Map<String, Object> me(User caller) {
        return account(caller);
    }

    // ---- sub-accounts ----

    public synchronized List<Map<String, Object>> myChildren(User caller) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : children(caller)) {
            list.add(account(u));
        }
        return list;
    }

    public synchronized Map<String, Object> createChild(User caller, String email, String password, String confirm,
                                                        String fullName, String phone, String ci, String address,
                                                        String nickName, Boolean sterile, String secretToken,
                                                        Long enable, Double initialCredit) {
        if (caller.sterile) {
            throw new Refused(403, "forbidden", "Esta cuenta no puede crear subcuentas.");
        }
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refused(400, "invalid_request", "El correo electrónico no es válido.");
        }
        email = email.trim();
        if (user(email) != null) {
            throw new Refused(400, "invalid_request", "Ya existe un usuario con ese correo.");
        }
        if (fullName == null || fullName.trim().isEmpty()) {
            throw new Refused(400, "invalid_request", "Falta el nombre completo.");
        }
        if (password == null || password.isEmpty() || !password.equals(confirm)) {
            throw new Refused(400, "invalid_request", "La contraseña y su confirmación no coinciden.");
        }
        long credit = initialCredit == null ? 0 : wholeAmount(initialCredit, true);
        if (credit > caller.credit) {
            throw new Refused(400, "insufficient_credit", "Crédito insuficiente para el crédito inicial.");
        }
        User u = newUser(UUID.randomUUID().toString(), email, password, fullName.trim(), caller);
        u.phoneNumber = phone;
        u.identityCard = ci;
        u.address = address;
        u.nickName = nickName;
        u.sterile = sterile != null && sterile;
        if (secretToken != null && !secretToken.isEmpty()) {
            u.emailToken = secretToken;
        }
        u.status = enable != null && enable == 1 ? USER_ENABLED : USER_PENDING;
        caller.credit -= credit;
        u.credit = credit;
        Map<String, Object> m = message("Usuario creado");
        m.put("Id", u.id);
        return m;
    }

    public synchronized Map<String, Object> updateChild(User caller, String id, String fullName, String phone,
                                                        String nickName, String ci, String address, String email) {
        User u = descendant(caller, id);
        if (email != null && !email.trim().isEmpty() && !email.trim().equalsIgnoreCase(u.userName)) {
            email = email.trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Refused(400, "invalid_request", "El correo electrónico no es válido.");
            }
            if (user(email) != null) {
                throw new Refused(400, "invalid_request", "Ya existe un usuario con ese correo.");
            }
            u.userName = email;
            relineage(u);
        }
        if (fullName != null && !fullName.trim().isEmpty()) {
            u.fullName = fullName.trim();
        }
        if (phone != null) {
            u.phoneNumber = phone;
        }
        if (nickName != null) {
            u.nickName = nickName;
        }
        if (ci != null) {
            u.identityCard = ci;
        }
        if (address != null) {
            u.address = address;
        }
        return message("Usuario actualizado");
    }

    /**
     * Toggles enabled (1) and disabled (0); a pending account (3) becomes enabled. With
     * disableLineage=true the new status is given to every living descendant too.
     */
    public synchronized Map<String, Object> toggleStatus(User caller, String id, boolean lineage) {
        User u = descendant(caller, id);
        long next = u.status == USER_ENABLED ? USER_DISABLED : USER_ENABLED;
        List<User> targets = new ArrayList<>();
        targets.add(u);
        if (lineage) {
            for (User d : users) {
                if (d.status != USER_DELETED && isDescendant(u, d)) {
                    targets.add(d);
                }
            }
        }
        for (User t : targets) {
            t.status = next;
            if (next != USER_ENABLED) {
                revokeTokens(t);
            }
        }
        return message(next == USER_ENABLED ? "Cuenta activada" : "Cuenta desactivada");
    }

    public synchronized Map<String, Object> toggleSterile(User caller, String id) {
        User u = descendant(caller, id);
        u.sterile = !u.sterile;
        return message(u.sterile ? "La cuenta es estéril" : "La cuenta es fértil");
    }

    public synchronized Map<String, Object> changeEmailToken(User caller, String destinationId, String token) {
        User u = caller.id.equals(destinationId) ? caller : descendant(caller, destinationId);
        if (token == null || token.trim().isEmpty()) {
            throw new Refused(400, "invalid_request", "El EmailToken no puede estar vacío.");
        }
        u.emailToken = token.trim();
        return message("El EmailToken ha sido actualizado");
    }

    /** Moves credit from the caller to one of its direct sub-accounts. */
    public synchronized Map<String, Object> transferCredit(User caller, String destinationId, Double amount) {
        User u = user(destinationId == null ? "" : destinationId);
        if (u == null || u.status == USER_DELETED || !caller.id.equals(u.fatherId)) {
            throw new Refused(404, "not_found", "La subcuenta no existe.");
        }
        long credit = wholeAmount(amount, false);
        if (credit > caller.credit) {
            throw new Refused(400, "insufficient_credit",
                    "Crédito insuficiente: tiene " + caller.credit + " y quiere transferir " + credit + ".");
        }
        caller.credit -= credit;
        u.credit += credit;
        Map<String, Object> m = message("Crédito transferido");
        m.put("Credit", caller.credit);
        return m;
    }

    // ---- offers ----

    public synchronized List<Map<String, Object>> offerList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Offer o : offers) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", o.ID);
            m.put("Name", o.Name);
            m.put("Active", o.Active);
            m.put("ValidationRegex", o.ValidationRegex);
            m.put("DefaultProvider", o.DefaultProvider);
            m.put("PublicPrice", o.PublicPrice);
            m.put("Description", o.Description);
            m.put("DefaultRetailPrice", o.DefaultRetailPrice);
            list.add(m);
        }
        return list;
    }

    // ---- recharges ----

    /**
     * Sends one recharge per recipient. A trailing "D" marks a repeat the user confirmed and is
     * stripped. Each recipient gets a status: 4 when it does not match the offer's
     * ValidationRegex, 667 when the same destination had a successful recharge in the last 24 h
     * (or earlier in this request) and no "D", otherwise 0. Only status 0 is charged, at the
     * offer's DefaultRetailPrice (rounded up); the whole request is refused when the credit is short.
     */
    public synchronized String sendTopups(User caller, Long productId, Long operatorId, Double productValue,
                                          List<String> recipients) {
        Offer offer = offer(productId);
        if (offer == null || !Boolean.TRUE.equals(offer.Active)) {
            throw new Refused(400, "invalid_offer", "La oferta no existe o no está activa.");
        }
        if (operatorId != null && offer.DefaultProvider != null && !operatorId.equals(offer.DefaultProvider)) {
            throw new Refused(400, "invalid_offer", "El operador no corresponde a la oferta.");
        }
        if (productValue != null && offer.PublicPrice != null
                && Math.abs(productValue - offer.PublicPrice) > 0.001) {
            throw new Refused(400, "invalid_offer", "El precio no corresponde a la oferta; actualice las ofertas.");
        }
        if (recipients == null || recipients.isEmpty()) {
            throw new Refused(400, "invalid_request", "No hay destinatarios.");
        }
        long now = clock.millis();
        double retail = offer.DefaultRetailPrice != null && offer.DefaultRetailPrice > 0
                ? offer.DefaultRetailPrice : offer.PublicPrice;
        long price = (long) Math.ceil(retail);
        Pattern valid = offer.ValidationRegex == null ? null : Pattern.compile(offer.ValidationRegex);

        List<Topup> made = new ArrayList<>();
        long total = 0;
        for (String recipient : recipients) {
            String dest = recipient == null ? "" : recipient.trim();
            boolean repeat = dest.endsWith("D");
            if (repeat) {
                dest = dest.substring(0, dest.length() - 1);
            }
            Topup t = new Topup();
            t.destination = dest;
            if (valid != null && !valid.matcher(dest).matches()) {
                t.status = TOPUP_INVALID_DESTINATION;
                t.statusMessage = "Destino no válido";
            } else if (!repeat && (recentSuccess(dest, now) || hasSuccess(made, dest))) {
                t.status = TOPUP_REPEATED;
                t.statusMessage = "Número repetido (últimas 24 Hrs)";
            } else {
                t.status = TOPUP_SUCCESS;
                t.statusMessage = "Transacción exitosa";
                t.costPrice = price;
                total += price;
            }
            made.add(t);
        }
        if (total > caller.credit) {
            throw new Refused(400, "insufficient_credit",
                    "Crédito insuficiente: tiene " + caller.credit + " y las recargas cuestan " + total + ".");
        }
        caller.credit -= total;
        int ok = 0;
        for (Topup t : made) {
            t.id = nextTopupId++;
            t.transactionId = String.format("TX-%08d", t.id);
            t.created = now;
            t.userId = caller.id;
            t.userName = caller.userName;
            t.lineage = caller.lineage;
            t.productId = offer.ID;
            t.name = offer.Name;
            t.publicPrice = offer.PublicPrice == null ? 0 : offer.PublicPrice;
            t.retailPrice = retail;
            topups.add(t);
            if (t.status == TOPUP_SUCCESS) {
                ok++;
            }
        }
        return "Recargas enviadas: " + ok + " de " + made.size() + " exitosas. Crédito: " + caller.credit;
    }

    public synchronized List<Map<String, Object>> myTopups(User caller, String start, String end) {
        long from = parseDate(start, "start_date"), to = parseDate(end, "end_date");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Topup t : topups) {
            if (t.userId.equals(caller.id) && t.created >= from && t.created <= to) {
                list.add(topupJson(t));
            }
        }
        return list;
    }

    public synchronized List<Map<String, Object>> allTopups(User caller, String start, String end) {
        long from = parseDate(start, "start_date"), to = parseDate(end, "end_date");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Topup t : topups) {
            User sender = user(t.userId);
            if (t.created >= from && t.created <= to && (t.userId.equals(caller.id) || isDescendant(caller, sender))) {
                list.add(topupJson(t));
            }
        }
        return list;
    }

    /** Every recharge of one sub-account (the app filters by date itself). */
    public synchronized List<Map<String, Object>> userTopups(User caller, String id) {
        User u = descendant(caller, id);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Topup t : topups) {
            if (t.userId.equals(u.id)) {
                list.add(topupJson(t));
            }
        }
        return list;
    }

    /** Successful recharges in the range, per user (caller and living descendants) and per offer. */
    public synchronized List<Map<String, Object>> summary(User caller, String start, String end) {
        long from = parseDate(start, "StartDate"), to = parseDate(end, "EndDate");
        List<User> scope = new ArrayList<>();
        scope.add(caller);
        for (User u : users) {
            if (u.status != USER_DELETED && isDescendant(caller, u)) {
                scope.add(u);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : scope) {
            Map<Long, Map<String, Object>> byOffer = new LinkedHashMap<>();
            long count = 0;
            for (Topup t : topups) {
                if (t.userId.equals(u.id) && t.status == TOPUP_SUCCESS && t.created >= from && t.created <= to) {
                    count++;
                    Map<String, Object> o = byOffer.get(t.productId);
                    if (o == null) {
                        o = new LinkedHashMap<>();
                        o.put("Id", t.productId);
                        o.put("Name", t.name);
                        o.put("Count", 0L);
                        byOffer.put(t.productId, o);
                    }
                    o.put("Count", (Long) o.get("Count") + 1);
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", u.id);
            m.put("FullName", u.fullName);
            m.put("Email", u.userName);
            m.put("CountTopups", count);
            m.put("TopupsByOffer", new ArrayList<>(byOffer.values()));
            list.add(m);
        }
        return list;
    }

    // ---- update record ----

    public synchronized void countApkDownload() {
        apkDownloads++;
    }

    // ---- helpers ----

    private Map<String, Object> account(User u) {
        long count = 0, success = 0;
        for (Topup t : topups) {
            if (t.userId.equals(u.id)) {
                count++;
                if (t.status == TOPUP_SUCCESS) {
                    success++;
                }
            }
        }
        User father = u.fatherId == null ? null : user(u.fatherId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", u.id);
        m.put("FatherId", u.fatherId);
        m.put("FatherName", father == null ? null : father.fullName);
        m.put("UserName", u.userName);
        m.put("Email", u.userName);
        m.put("FullName", u.fullName);
        m.put("NickName", u.nickName);
        m.put("PhoneNumber", u.phoneNumber);
        m.put("IdentityCard", u.identityCard);
        m.put("Address", u.address);
        m.put("SecretToken", u.emailToken);
        m.put("Lineage", u.lineage);
        m.put("Credit", u.credit);
        m.put("UserStatus", u.status);
        m.put("Sterile", u.sterile);
        m.put("LockoutEnabled", u.status == USER_ENABLED);
        m.put("CountTopups", count);
        m.put("CountSuccessTopups", success);
        return m;
    }

    private Map<String, Object> topupJson(Topup t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", t.id);
        m.put("Destination", t.destination);
        m.put("Name", t.name);
        m.put("ProductID", t.productId);
        m.put("Status", t.status);
        m.put("StatusMessage", t.statusMessage);
        m.put("TransactionID", t.transactionId);
        m.put("CreationDate", utc().format(new Date(t.created)));
        m.put("UserName", t.userName);
        m.put("UserID", t.userId);
        m.put("Lineage", t.lineage);
        m.put("PublicPrice", t.publicPrice);
        m.put("RetailPrice", t.retailPrice);
        m.put("CostPrice", t.costPrice);
        return m;
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", text);
        return m;
    }

    private List<User> children(User father) {
        List<User> list = new ArrayList<>();
        for (User u : users) {
            if (father.id.equals(u.fatherId) && u.status != USER_DELETED) {
                list.add(u);
            }
        }
        return list;
    }

    /** True when u is below ancestor in the tree. */
    private boolean isDescendant(User ancestor, User u) {
        while (u != null && u.fatherId != null) {
            if (u.fatherId.equals(ancestor.id)) {
                return true;
            }
            u = user(u.fatherId);
        }
        return false;
    }

    /** A living account below the caller, or 404. */
    private User descendant(User caller, String id) {
        User u = id == null ? null : user(id);
        if (u == null || u.status == USER_DELETED || !isDescendant(caller, u)) {
            throw new Refused(404, "not_found", "La subcuenta no existe.");
        }
        return u;
    }

    private void relineage(User u) {
        User father = u.fatherId == null ? null : user(u.fatherId);
        u.lineage = father == null ? u.userName : father.lineage + "/" + u.userName;
        for (User c : users) {
            if (u.id.equals(c.fatherId)) {
                relineage(c);
            }
        }
    }

    private void revokeTokens(User u) {
        tokenUser.values().removeIf(u.id::equals);
    }

    private Offer offer(Long id) {
        for (Offer o : offers) {
            if (o.ID != null && o.ID.equals(id)) {
                return o;
            }
        }
        return null;
    }

    private boolean recentSuccess(String dest, long now) {
        for (Topup t : topups) {
            if (t.destination.equals(dest) && t.status == TOPUP_SUCCESS && now - t.created < DAY_MS) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSuccess(List<Topup> list, String dest) {
        for (Topup t : list) {
            if (t.destination.equals(dest) && t.status == TOPUP_SUCCESS) {
                return true;
            }
        }
        return false;
    }

    /** Credit is kept whole: amounts must be integral and positive (or zero when allowed). */
    private static long wholeAmount(Double amount, boolean zeroAllowed) {
        if (amount == null || amount.isNaN() || amount != Math.floor(amount) || amount < 0
                || (!zeroAllowed && amount == 0)) {
            throw new Refused(400, "invalid_request", "El crédito debe ser un número entero positivo.");
        }
        return amount.longValue();
    }

    /** The app's date format: UTC wall-clock yyyy-MM-dd'T'HH:mm:ss without a zone. */
    static SimpleDateFormat utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    private static long parseDate(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new Refused(400, "invalid_request", "Falta " + name + ".");
        }
        try {
            return utc().parse(value.trim()).getTime();
        } catch (ParseException e) {
            throw new Refused(400, "invalid_request", name + " no tiene el formato yyyy-MM-ddTHH:mm:ss.");
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
