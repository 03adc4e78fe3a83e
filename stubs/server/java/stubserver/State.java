package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The server's data, seeded from data.json, and what every request reads and changes. */
public final class State {

    static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
    static final ZoneId ZONE = ZoneId.of("Asia/Yangon");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Duration TOKEN_LIFETIME = Duration.ofHours(24);
    static final Duration REFERENCE_LIFETIME = Duration.ofMinutes(30);

    static final int TOKEN_ERROR = -18000;

    private static final SecureRandom RANDOM = new SecureRandom();

    // ---- seeded data (data.json) ----

    static final class Data {
        App app;
        JsonObject idPrefix;
        List<Member> members = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
        List<CardTypeInfo> cardTypes = new ArrayList<>();
        List<News> news = new ArrayList<>();
        List<RewardItem> rewardItems = new ArrayList<>();
        List<GiftProduct> giftProducts = new ArrayList<>();
        ShopData shops;
        List<SpecialOffer> cardSpecials = new ArrayList<>();
        List<Gift> gifts = new ArrayList<>();
    }

    static final class App {
        String currentVersion;
        boolean forceUpdate;
        String url;
        String terms;
        String approveCodeExpireTime;
        String otpExpireTime;
    }

    static final class Member {
        int memberID;
        String accountNumber;
        int accountLevel;
        String titleName;
        String firstName;
        String lastName;
        String birthDate;
        String gender;
        String identityNumber;
        String passportNumber;
        String emailAddress;
        String password;
        String pin;
        String facebookToken;
        String image;
        boolean usePinOnPOS;
        boolean isForceUpdatePassword;
        boolean isForceUpdatePin;
        boolean isRenewTerms;
        boolean isShowDiscountPrivileges;
        BigDecimal cash = BigDecimal.ZERO;
        BigDecimal point = BigDecimal.ZERO;
        List<Phone> phones = new ArrayList<>();
        List<History> history = new ArrayList<>();
        List<PointExpiry> pointExpiry = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        List<StoreValue> storeValues = new ArrayList<>();
        Map<String, Integer> redeemed = new HashMap<>();
        List<Integer> activatedSpecials = new ArrayList<>();
        transient boolean pinResetAllowed;

        boolean hasAppAccount() {
            return password != null && !password.isEmpty();
        }

        Phone primaryPhone() {
            for (Phone phone : phones) {
                if (phone.isPrimary) {
                    return phone;
                }
            }
            return phones.isEmpty() ? null : phones.get(0);
        }

        String primaryPhoneNumber() {
            Phone phone = primaryPhone();
            return phone == null ? "" : phone.phoneNumber;
        }
    }

    static final class Phone {
        int contactPhoneID;
        String phoneNumber;
        String phoneType = "M";
        boolean isPrimary;
        boolean isPhoneNumberVerify;
    }

    static final class Card {
        String cardNumber;
        int cardTypeID;
        String serialNumber;
        Integer memberID;
        String cardGraphicCode;
        String cardNumberPosition;
        String cardNumberColor;
        String dateExpire;
        String cardStatus = "Active";
        boolean isAllowCardPresent = true;
        boolean isHasReward;
        boolean isAllowHidden;
        BigDecimal cash = BigDecimal.ZERO;
    }

    static final class CardTypeInfo {
        int cardTypeID;
        String cardType;
        String cardSystemCategory;
    }

    static final class History {
        int creditLogID;
        int creditLogTypeID;
        String creditLogTypeName;
        String creditLogTypeDescription;
        String merchantName;
        String createDate;
        String createTime;
        String creditAmount;
        String creditAmountBefore;
        String creditAmountAfter;
        String creditExpireDate;
        String currencyCode;
        String paymentType;
        String paymentChannel;
        String paymentRef;
        int creditLogIDReference;
        String creditImage;
        String creditCode;
        String creditName;
        String creditLogTypeBilling;
        String creditType;
        String creditLogDisplay;
        String nameWebAPI;
        String cardNumber;
    }

    static final class PointExpiry {
        String amount;
        String expireDate;
    }

    static final class News {
        int newsID;
        String newsType;
        String title;
        String content;
        String image;
        String activeEndDate;
        List<String> newsTags = new ArrayList<>();
        String newsContentTag;
        List<String> includes = new ArrayList<>();
        String forwardLinkCommand;
        String forwardLinkDisplay;
        String productDetail;
        Integer limitValue;
        Integer rewardItemID;
    }

    static final class RewardItem {
        int itemID;
        String itemCodeMaster;
        String itemName;
        String itemDescription;
        int pointPrice;
        String amount;
        String itemUnitName;
        String dateExpire;
    }

    static final class Coupon {
        int couponID;
        int newsID;
        String couponCode;
        int isUse;
        String dateExpire;
    }

    static final class StoreValue {
        int itemID;
        int newsID;
        BigDecimal amount;
    }

    static final class GiftProduct {
        String shopProductID;
        int shopProductUnitPrice;
        String shopCode;
    }

    static final class ShopData {
        int version;
        List<JsonObject> shops = new ArrayList<>();
    }

    static final class SpecialOffer {
        int cardSpecialOfferID;
        int systemBrandID;
        int cardTypeID;
        String conditionKey;
        String attendMessage;
        String successMessage;
        String cardGraphicCode;
        String cardNumberPosition;
        String cardNumberColor;
        String validateKey;
        String validateKeyDisplay;
        String validateKey2;
        String validateKeyDisplay2;
        List<List<String>> validValues = new ArrayList<>();
    }

    /** A shop cart: a money gift between members or a reward a member redeems for itself. */
    static final class Gift {
        int shopCartID;
        String shopCartRef;
        String approveCode;
        String kind;
        int senderMemberID;
        String receiverPhone;
        Integer receiverMemberID;
        BigDecimal amount;
        String creditCode;
        String senderName;
        String receiverName;
        String senderMessage;
        String status;
        String createDate;
        String createTime;
        String expireDate;
        String paymentRequest;
        int paymentTime;
        Integer itemID;
        Integer newsID;
        String productID;
    }

    // ---- request state ----

    static final class Session {
        String groupToken;
        int memberID;
        Instant lastUsed;
        final Map<String, String> cardTokens = new LinkedHashMap<>();
    }

    static final class Otp {
        String ref;
        String signature;
        String code;
        String action;
        String sendTo;
        Integer memberID;
        Instant expires;
        boolean used;
    }

    static final class Reference {
        String action;
        String sendTo;
        Integer memberID;
        Instant expires;
        boolean used;
    }

    static final class ApproveCode {
        String approveRef;
        String approveCode;
        String cardNumber;
        String channel;
        String action;
        Instant created;
        Instant expires;
        String expireTime;
        boolean used;
    }

    final Data data;
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String[]> cardTokens = new HashMap<>();
    final Map<String, Otp> otps = new LinkedHashMap<>();
    final Map<String, Reference> references = new HashMap<>();
    final Map<String, ApproveCode> approveCodes = new LinkedHashMap<>();
    final Map<String, String> activityLogs = new LinkedHashMap<>();
    final Map<String, byte[]> profileImages = new HashMap<>();
    final Map<String, String> mobileTokens = new HashMap<>();

    private State(Data data) {
        this.data = data;
    }

    static State load(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            return new State(GSON.fromJson(reader, Data.class));
        }
    }

    // ---- time, ids ----

    static LocalDateTime now() {
        return LocalDateTime.now(ZONE);
    }

    static String random(String alphabet, int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return out.toString();
    }

    static String digits(int length) {
        return random("0123456789", length);
    }

    static String token() {
        return random("abcdefghijklmnopqrstuvwxyz0123456789", 32);
    }

    /** "15minute", "30second", "2hour", "1day" as the app's Util.timeToMillis reads them. */
    static Duration parseDuration(String text) {
        String number = text.replaceAll("[^0-9]", "");
        long n = number.isEmpty() ? 0 : Long.parseLong(number);
        if (text.contains("second")) return Duration.ofSeconds(n);
        if (text.contains("hour")) return Duration.ofHours(n);
        if (text.contains("day")) return Duration.ofDays(n);
        return Duration.ofMinutes(n);
    }

    int nextMemberID() {
        int max = 0;
        for (Member m : data.members) max = Math.max(max, m.memberID);
        return max + 1;
    }

    int nextPhoneID() {
        int max = 0;
        for (Member m : data.members) for (Phone p : m.phones) max = Math.max(max, p.contactPhoneID);
        return max + 1;
    }

    int nextCreditLogID() {
        int max = 0;
        for (Member m : data.members) for (History h : m.history) max = Math.max(max, h.creditLogID);
        return max + 1;
    }

    int nextShopCartID() {
        int max = 0;
        for (Gift g : data.gifts) max = Math.max(max, g.shopCartID);
        return max + 1;
    }

    int nextCouponID() {
        int max = 0;
        for (Member m : data.members) for (Coupon c : m.coupons) max = Math.max(max, c.couponID);
        return max + 1;
    }

    // ---- look-ups ----

    Member member(int memberID) {
        for (Member m : data.members) if (m.memberID == memberID) return m;
        return null;
    }

    Card card(String cardNumber) {
        for (Card c : data.cards) if (c.cardNumber.equals(cardNumber)) return c;
        return null;
    }

    List<Card> cardsOf(Member member) {
        List<Card> cards = new ArrayList<>();
        for (Card c : data.cards) if (c.memberID != null && c.memberID == member.memberID) cards.add(c);
        return cards;
    }

    Member owner(Card card) {
        return card.memberID == null ? null : member(card.memberID);
    }

    Member memberByIdentity(String identityNumber) {
        for (Member m : data.members) if (identityNumber.equalsIgnoreCase(nz(m.identityNumber))) return m;
        return null;
    }

    Member memberByPassport(String passportNumber) {
        for (Member m : data.members) if (passportNumber.equalsIgnoreCase(nz(m.passportNumber))) return m;
        return null;
    }

    /** The member with an app account whose verified phone list holds the number. */
    Member appMemberByPhone(String phoneNumber) {
        for (Member m : data.members) {
            if (!m.hasAppAccount()) continue;
            for (Phone p : m.phones) if (p.phoneNumber.equals(phoneNumber)) return m;
        }
        return null;
    }

    Member memberByFacebook(String facebookToken) {
        for (Member m : data.members) if (facebookToken.equals(m.facebookToken)) return m;
        return null;
    }

    CardTypeInfo cardType(int cardTypeID) {
        for (CardTypeInfo t : data.cardTypes) if (t.cardTypeID == cardTypeID) return t;
        CardTypeInfo unknown = new CardTypeInfo();
        unknown.cardTypeID = cardTypeID;
        unknown.cardType = "Card";
        unknown.cardSystemCategory = "PhysicalCard";
        return unknown;
    }

    News news(int newsID) {
        for (News n : data.news) if (n.newsID == newsID) return n;
        return null;
    }

    RewardItem rewardItem(int itemID) {
        for (RewardItem r : data.rewardItems) if (r.itemID == itemID) return r;
        return null;
    }

    News newsOfRewardItem(int itemID) {
        for (News n : data.news) if (n.rewardItemID != null && n.rewardItemID == itemID) return n;
        return null;
    }

    GiftProduct giftProduct(String productID) {
        for (GiftProduct p : data.giftProducts) if (p.shopProductID.equals(productID)) return p;
        return null;
    }

    SpecialOffer specialOffer(int id) {
        for (SpecialOffer o : data.cardSpecials) if (o.cardSpecialOfferID == id) return o;
        return null;
    }

    // ---- tokens ----

    Session login(Member member) {
        Session session = new Session();
        session.groupToken = token();
        session.memberID = member.memberID;
        session.lastUsed = Instant.now();
        sessions.put(session.groupToken, session);
        return session;
    }

    Session session(String groupToken) {
        Session session = groupToken == null ? null : sessions.get(groupToken);
        if (session == null || session.lastUsed.plus(TOKEN_LIFETIME).isBefore(Instant.now())
                || member(session.memberID) == null) {
            throw new ApiError(TOKEN_ERROR, "Your session has expired. Please log in again.");
        }
        session.lastUsed = Instant.now();
        return session;
    }

    Member memberOfGroup(String groupToken) {
        return member(session(groupToken).memberID);
    }

    String cardToken(Session session, Card card) {
        String token = session.cardTokens.get(card.cardNumber);
        if (token == null) {
            token = token();
            session.cardTokens.put(card.cardNumber, token);
            cardTokens.put(token, new String[]{card.cardNumber, session.groupToken});
        }
        return token;
    }

    /** The card a card token stands for; it must still belong to the token's member. */
    Card cardOfToken(String cardToken) {
        String[] entry = cardToken == null ? null : cardTokens.get(cardToken);
        if (entry == null) {
            throw new ApiError(TOKEN_ERROR, "Your session has expired. Please log in again.");
        }
        Session session = session(entry[1]);
        Card card = card(entry[0]);
        if (card == null || card.memberID == null || card.memberID != session.memberID) {
            throw new ApiError(TOKEN_ERROR, "Your session has expired. Please log in again.");
        }
        return card;
    }

    Member memberOfCard(String cardToken) {
        return owner(cardOfToken(cardToken));
    }

    /** A group token or a card token; "" or null gives null. */
    Member memberOfAnyToken(String token) {
        if (token == null || token.isEmpty()) return null;
        if (cardTokens.containsKey(token)) return memberOfCard(token);
        return memberOfGroup(token);
    }

    // ---- OTP and references ----

    Otp createOtp(String action, String sendTo, Integer memberID) {
        Otp otp = new Otp();
        otp.ref = random("ABCDEFGHJKLMNPQRSTUVWXYZ", 4);
        otp.signature = token();
        otp.code = digits(6);
        otp.action = action;
        otp.sendTo = sendTo;
        otp.memberID = memberID;
        otp.expires = Instant.now().plus(parseDuration(data.app.otpExpireTime));
        otps.put(otp.ref, otp);
        // The code is only printed to standard output and kept for lastOtp; nothing is sent to
        // sendTo, whereas the real service delivers the code there.
        System.out.println("OTP " + otp.ref + " " + otp.code);
        return otp;
    }

    synchronized String lastOtp(String sendTo) {
        String code = null;
        for (Otp otp : otps.values()) if (otp.sendTo.equals(sendTo)) code = otp.code;
        return code;
    }

    String createReference(Otp otp) {
        Reference reference = new Reference();
        reference.action = otp.action;
        reference.sendTo = otp.sendTo;
        reference.memberID = otp.memberID;
        reference.expires = Instant.now().plus(REFERENCE_LIFETIME);
        String key = token();
        references.put(key, reference);
        return key;
    }

    /** A verified, unused OTP reference for the action; null when there is none. */
    Reference reference(String key, String action) {
        Reference reference = key == null ? null : references.get(key);
        if (reference == null || reference.used || !reference.action.equalsIgnoreCase(action)
                || reference.expires.isBefore(Instant.now())) {
            return null;
        }
        return reference;
    }

    // ---- approve codes ----

    ApproveCode createApproveCode(Card card, String channel, String action) {
        ApproveCode code = new ApproveCode();
        code.approveRef = random("ABCDEFGHJKLMNPQRSTUVWXYZ0123456789", 10);
        code.approveCode = digits(6);
        code.cardNumber = card.cardNumber;
        code.channel = channel;
        code.action = action;
        code.created = Instant.now();
        code.expireTime = data.app.approveCodeExpireTime;
        code.expires = code.created.plus(parseDuration(code.expireTime));
        approveCodes.put(code.approveRef, code);
        return code;
    }

    ApproveCode approveCode(String approveRef, String approveCode) {
        ApproveCode code = approveRef == null ? null : approveCodes.get(approveRef);
        return code != null && code.approveCode.equals(approveCode) ? code : null;
    }

    ApproveCode approveCodeByCode(String cardNumber, String approveCode) {
        for (ApproveCode code : approveCodes.values()) {
            if (code.cardNumber.equals(cardNumber) && code.approveCode.equals(approveCode)) return code;
        }
        return null;
    }

    /** Marks an approve code as used, as a terminal does when it takes the code. */
    public synchronized boolean useApproveCode(String approveRef) {
        ApproveCode code = approveCodes.get(approveRef);
        if (code == null) return false;
        code.used = true;
        return true;
    }

    static JsonObject approveCodeJson(ApproveCode code, String host, String cardToken) {
        LocalDateTime expires = LocalDateTime.ofInstant(code.expires, ZONE);
        JsonObject json = new JsonObject();
        json.addProperty("ApproveRef", code.approveRef);
        json.addProperty("ApproveCode", code.approveCode);
        json.addProperty("ApproveStatus", code.used ? "Used" : "Pending");
        json.addProperty("ApproveCodeImage", host + "/apiapp/card/qrcode?CardToken=" + cardToken
                + "&ApproveRef=" + code.approveRef + "&ApproveCode=" + code.approveCode + "&Type=Card");
        json.addProperty("ApproveCodeImageString", qrPayload(code));
        json.addProperty("RequestActionType", code.channel);
        json.addProperty("RequestCommand", code.action);
        json.addProperty("ExpireDate", expires.format(DATE_TIME));
        json.addProperty("ExpireTime", code.expireTime);
        return json;
    }

    static String qrPayload(ApproveCode code) {
        return code.cardNumber + "|" + code.approveRef + "|" + code.approveCode;
    }

    // ---- balances and history ----

    static String amount(BigDecimal value) {
        return value.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** Changes a member's CITYCASH or CITYPOINT by delta and writes the history line. */
    void move(Member member, Card card, String creditCode, BigDecimal delta, String typeName, String description,
              String merchant, String paymentRef) {
        boolean cash = creditCode.equals("CITYCASH");
        BigDecimal before = cash ? member.cash : member.point;
        BigDecimal after = before.add(delta);
        if (after.signum() < 0) {
            throw new ApiError(-25001, "Your " + (cash ? "CITYCASH" : "CITYPOINT") + " balance is not enough.");
        }
        if (cash) member.cash = after; else member.point = after;
        LocalDateTime now = now();
        History h = new History();
        h.creditLogID = nextCreditLogID();
        h.creditLogTypeID = delta.signum() < 0 ? 2 : 1;
        h.creditLogTypeName = typeName;
        h.creditLogTypeDescription = description;
        h.merchantName = merchant;
        h.createDate = now.format(DATE);
        h.createTime = now.format(TIME);
        h.creditAmount = amount(delta);
        h.creditAmountBefore = amount(before);
        h.creditAmountAfter = amount(after);
        h.creditExpireDate = "";
        h.currencyCode = cash ? "Ks" : "PT";
        h.paymentType = delta.signum() < 0 ? "Charge" : "Earn";
        h.paymentChannel = "App";
        h.paymentRef = paymentRef;
        h.creditImage = "";
        h.creditCode = creditCode;
        h.creditName = cash ? "City Cash" : "City Point";
        h.creditLogTypeBilling = delta.signum() < 0 ? "charge" : "earn";
        h.creditType = cash ? "Money" : "Point";
        h.creditLogDisplay = typeName;
        h.nameWebAPI = "";
        h.cardNumber = card == null ? "" : card.cardNumber;
        member.history.add(h);
    }

    JsonArray credits(Member member) {
        JsonArray credits = new JsonArray();
        credits.add(credit("CITYCASH", "Money", "City Cash", member.cash, "Ks", null));
        String expireDate = null;
        BigDecimal expireAmount = BigDecimal.ZERO;
        for (PointExpiry e : member.pointExpiry) {
            if (LocalDate.parse(e.expireDate.substring(0, 10)).isBefore(now().toLocalDate())) continue;
            if (expireDate == null || e.expireDate.compareTo(expireDate) < 0) {
                expireDate = e.expireDate;
                expireAmount = new BigDecimal(e.amount);
            }
        }
        JsonObject point = credit("CITYPOINT", "Point", "City Point", member.point, "PT", expireDate);
        point.addProperty("CreditExpireAmount", amount(expireAmount));
        credits.add(point);
        return credits;
    }

    private static JsonObject credit(String code, String type, String name, BigDecimal value, String unit, String expireDate) {
        JsonObject credit = new JsonObject();
        credit.addProperty("CreditCode", code);
        credit.addProperty("CreditType", type);
        credit.addProperty("CreditName", name);
        credit.addProperty("CreditAmount", amount(value));
        credit.addProperty("CreditNameofUnit", unit);
        credit.addProperty("IsCreditExpired", false);
        credit.addProperty("CreditExpireDate", expireDate == null ? "" : expireDate);
        credit.addProperty("CreditExpireAmount", "0.00");
        return credit;
    }

    // ---- payloads ----

    JsonObject account(Member m) {
        Phone primary = m.primaryPhone();
        JsonObject json = new JsonObject();
        json.addProperty("AccountNumber", m.accountNumber);
        json.addProperty("AccountType", "Member");
        json.addProperty("AccountLevel", m.accountLevel);
        json.addProperty("AccountStatus", "Active");
        json.addProperty("TitleName", nz(m.titleName));
        json.addProperty("FirstName", nz(m.firstName));
        json.addProperty("LastName", nz(m.lastName));
        json.addProperty("BirthDate", nz(m.birthDate));
        json.addProperty("Gender", nz(m.gender));
        json.addProperty("IdentityNumber", nz(m.identityNumber));
        json.addProperty("IsIdentityNumberVerify", !nz(m.identityNumber).isEmpty());
        json.addProperty("PassportNumber", nz(m.passportNumber));
        json.addProperty("IsPassportNumberVerify", !nz(m.passportNumber).isEmpty());
        json.addProperty("PrimaryPhoneNumber", primary == null ? "" : primary.phoneNumber);
        json.addProperty("PrimaryPhoneType", primary == null ? "" : primary.phoneType);
        json.addProperty("IsPrimaryPhoneNumberVerified", primary != null && primary.isPhoneNumberVerify);
        json.addProperty("EmailAddress", nz(m.emailAddress));
        json.addProperty("IsEmailAddressVerified", false);
        return json;
    }

    JsonObject cardJson(Session session, Card card, Member member) {
        CardTypeInfo type = cardType(card.cardTypeID);
        LocalDate expire = LocalDate.parse(card.dateExpire);
        JsonObject json = new JsonObject();
        json.addProperty("CardSpecialOfferID", 0);
        json.addProperty("Token", cardToken(session, card));
        json.addProperty("CardNumber", card.cardNumber);
        json.addProperty("CardTypeID", card.cardTypeID);
        json.addProperty("CardType", type.cardType);
        json.addProperty("CardSystemCategory", type.cardSystemCategory);
        json.addProperty("CardIsAllowHidden", card.isAllowHidden);
        json.addProperty("CardStatusID", card.cardStatus.equals("Active") ? 1 : 0);
        json.addProperty("CardStatus", card.cardStatus);
        json.addProperty("CardGraphicCode", card.cardGraphicCode);
        json.addProperty("CardNumberPosition", card.cardNumberPosition);
        json.addProperty("CardNumberColor", card.cardNumberColor);
        json.addProperty("DateExpire", card.dateExpire);
        json.addProperty("IsExpired", expire.isBefore(now().toLocalDate()));
        json.add("Account", account(member));
        json.add("Credits", credits(member));
        JsonObject unread = new JsonObject();
        unread.addProperty("Total", newGiftsFor(member).size());
        json.add("NotiUnread", unread);
        json.add("ContactAddresses", new JsonArray());
        return json;
    }

    JsonObject loginPayload(Session session, String host) {
        Member m = member(session.memberID);
        JsonObject json = new JsonObject();
        json.addProperty("GroupToken", session.groupToken);
        json.addProperty("IsAppActivate", m.hasAppAccount());
        json.addProperty("IsRenewTerms", m.isRenewTerms);
        json.addProperty("IsForceUpdatePassword", m.isForceUpdatePassword);
        json.addProperty("IsForceUpdatePin", m.isForceUpdatePin);
        Phone primary = m.primaryPhone();
        json.addProperty("IsVerify", primary != null && primary.isPhoneNumberVerify);
        json.addProperty("GroupImg", m.image == null || m.image.isEmpty() ? "" : host + m.image);
        json.addProperty("GroupEmail", nz(m.emailAddress));
        json.addProperty("HasFacebookAccount", m.facebookToken != null && !m.facebookToken.isEmpty());
        json.addProperty("IsShowDiscountPrivileges", m.isShowDiscountPrivileges);
        JsonArray cards = new JsonArray();
        for (Card card : cardsOf(m)) cards.add(cardJson(session, card, m));
        json.add("CardTokens", cards);
        JsonArray specials = new JsonArray();
        for (SpecialOffer offer : data.cardSpecials) {
            if (m.activatedSpecials.contains(offer.cardSpecialOfferID)) continue;
            JsonObject special = new JsonObject();
            special.addProperty("CardSpecialOfferID", offer.cardSpecialOfferID);
            special.addProperty("ConditionKey", offer.conditionKey);
            special.addProperty("AttendMessage", offer.attendMessage);
            special.addProperty("SuccessMessage", offer.successMessage);
            special.addProperty("CardGraphicCode", offer.cardGraphicCode);
            special.addProperty("CardNumberPosition", offer.cardNumberPosition);
            special.addProperty("CardNumberColor", offer.cardNumberColor);
            special.addProperty("ValidateKey", offer.validateKey);
            special.addProperty("ValidateKeyDisplay", offer.validateKeyDisplay);
            special.addProperty("ValidateKey2", offer.validateKey2);
            special.addProperty("ValidateKeyDisplay2", offer.validateKeyDisplay2);
            specials.add(special);
        }
        json.add("CardSpecial", specials);
        return json;
    }

    List<Gift> newGiftsFor(Member member) {
        List<Gift> gifts = new ArrayList<>();
        for (Gift g : data.gifts) {
            if ("gift".equals(g.kind) && "New".equals(g.status) && isReceiver(member, g)) gifts.add(g);
        }
        return gifts;
    }

    boolean isReceiver(Member member, Gift gift) {
        if (gift.receiverMemberID != null) return gift.receiverMemberID == member.memberID;
        for (Phone p : member.phones) if (p.phoneNumber.equals(gift.receiverPhone)) return true;
        return false;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
