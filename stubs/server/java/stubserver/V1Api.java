package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import stubserver.State.ApproveCode;
import stubserver.State.Card;
import stubserver.State.Coupon;
import stubserver.State.Gift;
import stubserver.State.GiftProduct;
import stubserver.State.History;
import stubserver.State.Member;
import stubserver.State.News;
import stubserver.State.Otp;
import stubserver.State.Phone;
import stubserver.State.PointExpiry;
import stubserver.State.Reference;
import stubserver.State.RewardItem;
import stubserver.State.SpecialOffer;
import stubserver.State.StoreValue;
import stubserver.StubServer.Reply;

/** The v1 requests: POST apiapp/v1/{ApiName} with a JSON body, always answered with HTTP 200. */
final class V1Api {

    private final State state;

    V1Api(State state) {
        this.state = state;
    }

    Reply handle(String api, JsonObject body, String host) {
        try {
            if (api.equals("GenerateQRcode")) {
                state.cardOfToken(s(body, "CardToken"));
                String text = s(body, "StringData");
                if (text.isEmpty()) {
                    throw new ApiError(-20020, "There is nothing to put in the QR code.");
                }
                return Reply.png(Images.qr(text, 400));
            }
            JsonObject data = request(api, body, host);
            return Reply.ok(data);
        } catch (ApiError e) {
            return Reply.json(200, Reply.envelope(e.code, e.getMessage(), new JsonObject()));
        }
    }

    private JsonObject request(String api, JsonObject b, String host) {
        switch (api) {
            case "PhoneLogin": return phoneLogin(b, host);
            case "FacebookLogin": return facebookLogin(b, host);
            case "CardValidate": return cardValidate(b);
            case "UpdateMobileToken": return updateMobileToken(b);
            case "PINRecovery": return pinRecovery(b);
            case "ValidatePIN": return validatePin(b);
            case "ForceUpdatePIN": return forceUpdatePin(b);
            case "ForceUpdatePassword": return forceUpdatePassword(b);
            case "GetTermAndCondition": return terms();
            case "PasswordRecovery": return passwordRecovery(b);
            case "PasswordReset": return passwordReset(b);
            case "NRCNumberValidate": return nrcNumberValidate(b);
            case "PassportNumberValidate": return passportNumberValidate(b);
            case "PhoneNumberValidate": return phoneNumberValidate(b);
            case "OTPCreate": return otpCreate(b);
            case "OTPVerify": return otpVerify(b);
            case "VerifyAccountPin": return verifyAccountPin(b);
            case "CardActivate": return cardActivate(b, host);
            case "UpdateProfileImageBase64": return updateProfileImage(b, host);
            case "UpdateUsePinAccountOnPOS": return updateUsePinOnPos(b);
            case "GetAllowCardUsageStatus": return getAllowCardUsage(b);
            case "UpdateAllowCardUsageStatus": return updateAllowCardUsage(b);
            case "GetPointExpiryList": return pointExpiryList(b);
            case "GetHistoryByMonth": return historyByMonth(b);
            case "ReceiveGift": return receiveGift(b);
            case "ActivateSpecialCard": return activateSpecialCard(b);
            case "SerialVerify": return serialVerify(b);
            case "AddNewCard": return addNewCard(b);
            case "GetCreditsHistory":
                return creditHistory(state, state.memberOfCard(s(b, "CardToken")), s(b, "CreditTypes"), s(b, "PageNo"),
                        s(b, "PageSize"), s(b, "FilterType"), s(b, "Month"));
            case "GetNewsDetail": return newsDetail(b, host);
            case "GiftPurchasing": return giftPurchasing(b);
            case "GiftPay": return giftPay(b);
            case "GiftHistoryList": return giftHistoryList(b, host);
            case "GetGiftListForShopCategoryID": return giftProducts(b);
            case "GetShopLocation": return shopLocation(b, host);
            case "CheckApproveCode": return checkApproveCode(b);
            case "GenerateApproveCode": {
                String cardToken = s(b, "CardToken");
                Card card = state.cardOfToken(cardToken);
                return State.approveCodeJson(state.createApproveCode(card, s(b, "Channel"), s(b, "Action")), host, cardToken);
            }
            case "PayInApp": return payInApp(b);
            case "GetPhone": return getPhone(b);
            case "UpdatePhone": return updatePhone(b);
            case "DeletePhone": return deletePhone(b);
            case "CreatePhone": return createPhone(b);
            case "UpdateProfile": return updateProfile(b);
            case "UpdatePIN": return updatePin(b);
            case "UpdatePassword": return updatePassword(b);
            case "VerifyPassword": return verifyPassword(b);
            case "CheckFacebookAccountIsAvailable": return checkFacebook(b);
            case "FacebookMapping": return facebookMapping(b);
            case "UnMapFacebook": return unMapFacebook(b);
            case "UploadActivityLog": return uploadActivityLog(b);
            default:
                throw new ApiError(-40400, "There is no such request: " + api + ".");
        }
    }

    // ---- login and sign-up ----

    private JsonObject phoneLogin(JsonObject b, String host) {
        Member m = state.appMemberByPhone(s(b, "PhoneNumber"));
        if (m == null || !m.primaryPhoneNumber().equals(s(b, "PhoneNumber")) || !m.password.equals(s(b, "Password"))) {
            throw new ApiError(-17001, "The phone number or password is incorrect.");
        }
        return state.loginPayload(state.login(m), host);
    }

    private JsonObject facebookLogin(JsonObject b, String host) {
        String token = s(b, "FacebookToken");
        Member m = token.isEmpty() ? null : state.memberByFacebook(token);
        if (m == null || !m.hasAppAccount()) {
            throw new ApiError(-17060, "This Facebook account is not linked to a member. Please sign up or log in with your phone number.");
        }
        return state.loginPayload(state.login(m), host);
    }

    private JsonObject cardValidate(JsonObject b) {
        String groupToken = s(b, "GroupToken");
        Member current = groupToken.isEmpty() ? null : state.memberOfGroup(groupToken);
        Card card = state.card(s(b, "CardNumber"));
        if (card == null) {
            throw new ApiError(-16001, "This card number was not found.");
        }
        Member owner = state.owner(card);
        if (current != null && owner == current) {
            throw new ApiError(-16008, "This card is already in your account.");
        }
        if (owner != null && owner.hasAppAccount()) {
            throw new ApiError(-16006, "This card is already registered. Please log in.");
        }
        checkIdentity(owner, s(b, "IdentityNumber"), s(b, "PassportNumber"));
        JsonObject data = new JsonObject();
        data.addProperty("CardType", card.cardTypeID);
        data.addProperty("IsHasReward", card.isHasReward);
        data.add("Account", owner == null ? JsonNull.INSTANCE : state.account(owner));
        return data;
    }

    private static void checkIdentity(Member owner, String identityNumber, String passportNumber) {
        if (owner == null) return;
        if (!identityNumber.isEmpty() && !identityNumber.equalsIgnoreCase(State.nz(owner.identityNumber))
                || !passportNumber.isEmpty() && !passportNumber.equalsIgnoreCase(State.nz(owner.passportNumber))) {
            throw new ApiError(-16007, "The ID number does not match the owner of this card.");
        }
    }

    private JsonObject updateMobileToken(JsonObject b) {
        Member m = state.memberOfGroup(s(b, "GroupToken"));
        state.mobileTokens.put(String.valueOf(m.memberID), s(b, "MobileToken"));
        return new JsonObject();
    }

    private JsonObject nrcNumberValidate(JsonObject b) {
        String nrc = s(b, "IdentityNumber");
        if (nrc.length() < 6) {
            throw new ApiError(-17025, "The NRC number is not complete.");
        }
        Member m = state.memberByIdentity(nrc);
        if (m != null && m.hasAppAccount()) {
            throw new ApiError(-17020, "This NRC number is already registered. Please log in.");
        }
        if (m != null) {
            throw new ApiError(-17026, "This NRC number belongs to a member card. Please enter your card number.");
        }
        return new JsonObject();
    }

    private JsonObject passportNumberValidate(JsonObject b) {
        String passport = s(b, "PassportNumber");
        if (!passport.contains(",") || passport.endsWith(",")) {
            throw new ApiError(-17025, "The passport number is not complete.");
        }
        Member m = state.memberByPassport(passport);
        if (m != null && m.hasAppAccount()) {
            throw new ApiError(-17022, "This passport number is already registered. Please log in.");
        }
        if (m != null) {
            throw new ApiError(-17027, "This passport number belongs to a member card. Please enter your card number.");
        }
        return new JsonObject();
    }

    private JsonObject phoneNumberValidate(JsonObject b) {
        String phone = s(b, "PhoneNumber");
        checkPhoneFormat(phone);
        if (state.appMemberByPhone(phone) != null) {
            throw new ApiError(-17030, "This phone number is already registered.");
        }
        return new JsonObject();
    }

    private static void checkPhoneFormat(String phone) {
        if (!phone.matches("\\+[0-9]{9,14}")) {
            throw new ApiError(-17031, "The phone number is not valid.");
        }
    }

    private JsonObject otpCreate(JsonObject b) {
        String action = s(b, "Action");
        String sendTo = s(b, "SendTo");
        checkPhoneFormat(sendTo);
        if (action.equals("Register")) {
            if (state.appMemberByPhone(sendTo) != null) {
                throw new ApiError(-17030, "This phone number is already registered.");
            }
        } else if (!action.equals("VerifyMobilePhone")) {
            throw new ApiError(-19000, "An OTP cannot be sent for this action.");
        }
        Otp otp = state.createOtp(action, sendTo, null);
        JsonObject data = new JsonObject();
        data.addProperty("OTPRef", otp.ref);
        data.addProperty("Signature", otp.signature);
        data.addProperty("SendTo", sendTo);
        return data;
    }

    private JsonObject otpVerify(JsonObject b) {
        Otp otp = state.otps.get(s(b, "OTPRef"));
        if (otp == null || otp.used || !otp.signature.equals(s(b, "Signature")) || !otp.action.equalsIgnoreCase(s(b, "Action"))) {
            throw new ApiError(-19004, "This OTP is not valid any more. Please ask for a new OTP.");
        }
        if (otp.expires.isBefore(Instant.now())) {
            throw new ApiError(-19002, "The OTP has expired. Please ask for a new one.");
        }
        if (!otp.code.equals(s(b, "OTP"))) {
            throw new ApiError(-19001, "The OTP is incorrect.");
        }
        otp.used = true;
        if (otp.action.equals("ForgetPIN")) {
            state.member(otp.memberID).pinResetAllowed = true;
        }
        JsonObject data = new JsonObject();
        data.addProperty("Reference", state.createReference(otp));
        return data;
    }

    private JsonObject verifyAccountPin(JsonObject b) {
        Card card = state.card(s(b, "CardNumber"));
        if (card == null) {
            throw new ApiError(-16001, "This card number was not found.");
        }
        Member owner = state.owner(card);
        String pin = s(b, "Pin");
        if (pin.isEmpty()) {
            JsonObject data = new JsonObject();
            data.addProperty("IsSetAccountPIN", owner != null && owner.usePinOnPOS);
            return data;
        }
        if (owner == null || !pin.equals(owner.pin)) {
            throw new ApiError(-17041, "The PIN is incorrect.");
        }
        return new JsonObject();
    }

    private JsonObject cardActivate(JsonObject b, String host) {
        String phone = s(b, "PrimaryPhoneNumber");
        Reference reference = state.reference(s(b, "Reference"), "Register");
        if (reference == null || !reference.sendTo.equals(phone)) {
            throw new ApiError(-24000, "Your phone number is not verified or the verification has expired. Please verify it again.");
        }
        if (state.appMemberByPhone(phone) != null) {
            throw new ApiError(-24001, "This phone number is already registered.");
        }
        checkPassword(s(b, "Password"));
        checkPin(s(b, "Pin"));
        String facebookToken = s(b, "FacebookToken");
        if (!facebookToken.isEmpty() && state.memberByFacebook(facebookToken) != null) {
            throw new ApiError(-17061, "This Facebook account is already linked to another member.");
        }
        String identity = s(b, "IdentityNumber");
        String passport = s(b, "PassportNumber");
        String registerType = s(b, "RegisterType");
        Member member;
        Card card = null;
        switch (registerType) {
            case "RegisterByIdentityNumber":
            case "RegisterByPassPort": {
                boolean byIdentity = registerType.equals("RegisterByIdentityNumber");
                String id = byIdentity ? identity : passport;
                if (id.isEmpty()) {
                    throw new ApiError(-17025, "Please enter your ID number.");
                }
                Member existing = byIdentity ? state.memberByIdentity(id) : state.memberByPassport(id);
                if (existing != null) {
                    throw existing.hasAppAccount()
                            ? new ApiError(byIdentity ? -17020 : -17022, "This ID number is already registered. Please log in.")
                            : new ApiError(byIdentity ? -17026 : -17027, "This ID number belongs to a member card. Please register with your card number.");
                }
                member = newMember(b);
                break;
            }
            case "RegisterByCardMember":
            case "RegisterByCardVIP": {
                card = state.card(s(b, "CardNumber"));
                if (card == null) {
                    throw new ApiError(-16001, "This card number was not found.");
                }
                Member owner = state.owner(card);
                if (owner != null && owner.hasAppAccount()) {
                    throw new ApiError(-16006, "This card is already registered. Please log in.");
                }
                if (owner != null) {
                    checkIdentity(owner, identity, passport);
                    if (!State.nz(owner.pin).isEmpty() && !owner.pin.equals(s(b, "Pin"))) {
                        throw new ApiError(-17041, "The PIN is incorrect.");
                    }
                    member = owner;
                    updateProfileFields(member, b);
                } else {
                    member = newMember(b);
                }
                break;
            }
            default:
                throw new ApiError(-24002, "The way of registering is not known.");
        }
        member.password = s(b, "Password");
        member.pin = s(b, "Pin");
        member.isRenewTerms = true;
        if (!facebookToken.isEmpty()) {
            member.facebookToken = facebookToken;
        }
        if (!s(b, "EmailAddress").isEmpty()) {
            member.emailAddress = s(b, "EmailAddress");
        }
        setPrimaryPhone(member, phone, s(b, "PrimaryPhoneType"));
        if (card == null && state.cardsOf(member).isEmpty()) {
            card = newCard(1000, "member");
        }
        if (card != null) {
            attachCard(member, card);
        }
        reference.used = true;
        return state.loginPayload(state.login(member), host);
    }

    private Member newMember(JsonObject b) {
        Member m = new Member();
        m.memberID = state.nextMemberID();
        m.accountNumber = "AC" + State.digits(8);
        m.accountLevel = 1;
        m.titleName = "";
        m.identityNumber = s(b, "IdentityNumber");
        m.passportNumber = s(b, "PassportNumber");
        m.emailAddress = "";
        m.image = "";
        updateProfileFields(m, b);
        state.data.members.add(m);
        return m;
    }

    private static void updateProfileFields(Member m, JsonObject b) {
        if (!s(b, "FirstName").isEmpty()) m.firstName = s(b, "FirstName");
        if (!s(b, "LastName").isEmpty()) m.lastName = s(b, "LastName");
        if (!s(b, "BirthDate").isEmpty()) m.birthDate = s(b, "BirthDate");
        if (!s(b, "Gender").isEmpty()) m.gender = s(b, "Gender");
    }

    private void setPrimaryPhone(Member m, String phoneNumber, String phoneType) {
        Phone found = null;
        for (Phone p : m.phones) {
            p.isPrimary = false;
            if (p.phoneNumber.equals(phoneNumber)) found = p;
        }
        if (found == null) {
            found = new Phone();
            found.contactPhoneID = state.nextPhoneID();
            found.phoneNumber = phoneNumber;
            found.phoneType = phoneType.isEmpty() ? "M" : phoneType;
            m.phones.add(found);
        }
        found.isPrimary = true;
        found.isPhoneNumberVerify = true;
    }

    private Card newCard(int cardTypeID, String graphicCode) {
        Card card = new Card();
        String prefix = cardTypeID == 1000 ? "6009" : "6010";
        do {
            card.cardNumber = prefix + State.digits(12);
        } while (state.card(card.cardNumber) != null);
        card.cardTypeID = cardTypeID;
        card.serialNumber = State.digits(8);
        card.cardGraphicCode = graphicCode;
        card.cardNumberPosition = "bottom";
        card.cardNumberColor = "#FFFFFF";
        card.dateExpire = State.now().toLocalDate().plusYears(5).format(State.DATE);
        state.data.cards.add(card);
        return card;
    }

    /** Gives the card to the member; the money a gift card holds goes to the member's CITYCASH. */
    private void attachCard(Member member, Card card) {
        card.memberID = member.memberID;
        if (card.cash.signum() > 0) {
            BigDecimal value = card.cash;
            card.cash = BigDecimal.ZERO;
            state.move(member, card, "CITYCASH", value, "Top up", "Gift card " + card.cardNumber, "CITY", card.cardNumber);
        }
    }

    private static void checkPassword(String password) {
        if (!password.matches("[a-zA-Z0-9.? ]{6,}")) {
            throw new ApiError(-17011, "The password must have at least 6 letters or digits.");
        }
    }

    private static void checkPin(String pin) {
        if (!pin.matches("[0-9]{6}")) {
            throw new ApiError(-17042, "The PIN must have 6 digits.");
        }
    }

    // ---- PIN and password ----

    private JsonObject pinRecovery(JsonObject b) {
        Member m = state.memberOfGroup(s(b, "GroupToken"));
        return recoveryOtp(m, "ForgetPIN");
    }

    private JsonObject recoveryOtp(Member m, String action) {
        String phone = m.primaryPhoneNumber();
        if (phone.isEmpty()) {
            throw new ApiError(-17032, "There is no phone number to send the OTP to.");
        }
        Otp otp = state.createOtp(action, phone, m.memberID);
        JsonObject data = new JsonObject();
        data.addProperty("SendTo", phone);
        data.addProperty("Token", State.token());
        data.addProperty("Action", action);
        data.addProperty("OTPRef", otp.ref);
        data.addProperty("Signature", otp.signature);
        return data;
    }

    private JsonObject validatePin(JsonObject b) {
        Member m = state.memberOfGroup(s(b, "GroupToken"));
        if (!s(b, "Pin").equals(m.pin)) {
            throw new ApiError(-17041, "The PIN is incorrect.");
        }
        return new JsonObject();
    }

    private JsonObject forceUpdatePin(JsonObject b) {
        Member m = state.memberOfGroup(s(b, "GroupToken"));
        if (!m.isForceUpdatePin && !m.pinResetAllowed) {
            throw new ApiError(-17043, "The PIN cannot be set here. Please use Change PIN in the settings.");
        }
        checkPin(s(b, "NewPin"));
        m.pin = s(b, "NewPin");
        m.isForceUpdatePin = false;
        m.pinResetAllowed = false;
        return new JsonObject();
    }

    private JsonObject forceUpdatePassword(JsonObject b) {
        Member m = state.memberOfGroup(s(b, "GroupToken"));
        if (!m.isForceUpdatePassword) {
            throw new ApiError(-17013, "The password cannot be set here. Please use Change Password in the settings.");
        }
        checkPassword(s(b, "NewPassword"));
        m.password = s(b, "NewPassword");
        m.isForceUpdatePassword = false;
        return new JsonObject();
    }

    private JsonObject terms() {
        JsonObject data = new JsonObject();
        data.addProperty("Details", state.data.app.terms);
        return data;
    }

    private JsonObject passwordRecovery(JsonObject b) {
        String field = s(b, "AccountField");
        String value = s(b, "AccountValue");
        Member m = field.equalsIgnoreCase("identitynumber") ? state.memberByIdentity(value)
                : field.equalsIgnoreCase("passportnumber") ? state.memberByPassport(value) : null;
        if (m == null || !m.hasAppAccount()) {
            throw new ApiError(-17010, "No account was found for this ID number.");
        }
        return recoveryOtp(m, "ForgetPassword");
    }

    private JsonObject passwordReset(JsonObject b) {
        Reference reference = state.reference(s(b, "Reference"), "ForgetPassword");
        if (reference == null) {
            throw new ApiError(-19003, "The verification has expired. Please start again.");
        }
        checkPassword(s(b, "NewPassword"));
        Member m = state.member(reference.memberID);
        m.password = s(b, "NewPassword");
        reference.used = true;
        return new JsonObject();
    }

    private JsonObject updatePin(JsonObject b) {
        Member m = state.memberOfGroup(s(b, "GroupToken"));
        if (!s(b, "Pin").equals(m.pin)) {
            throw new ApiError(-17041, "The PIN is incorrect.");
        }
        checkPin(s(b, "NewPin"));
        if (s(b, "NewPin").equals(m.pin)) {
            throw new ApiError(-17044, "The new PIN must be different from the old one.");
        }
        m.pin = s(b, "NewPin");
        return new JsonObject();
    }

    private JsonObject updatePassword(JsonObject b) {
        Member m = state.memberOfGroup(s(b, "GroupToken"));
        if (!s(b, "Password").equals(m.password)) {
            throw new ApiError(-17012, "The current password is incorrect.");
        }
        checkPassword(s(b, "NewPassword"));
        m.password = s(b, "NewPassword");
        return new JsonObject();
    }

    private JsonObject verifyPassword(JsonObject b) {
        Member m = state.memberOfGroup(s(b, "GroupToken"));
        if (!s(b, "Password").equals(m.password)) {
            throw new ApiError(-17012, "The current password is incorrect.");
        }
        return new JsonObject();
    }

    // ---- profile and settings ----

    private JsonObject updateProfileImage(JsonObject b, String host) {
        Member m = state.memberOfGroup(s(b, "GroupToken"));
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(s(b, "ImageBase64"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            throw new ApiError(-20001, "The image could not be read.");
        }
        String path = "/images/profile/" + m.memberID + "-" + State.digits(6) + ".png";
        state.profileImages.put(path, image);
        m.image = path;
        JsonObject data = new JsonObject();
        data.addProperty("StringData", host + path);
        return data;
    }

    private JsonObject updateUsePinOnPos(JsonObject b) {
        Member m = state.memberOfGroup(s(b, "GroupToken"));
        m.usePinOnPOS = bool(b, "IsUsePin");
        return new JsonObject();
    }

    private JsonObject updateProfile(JsonObject b) {
        Member m = state.memberOfCard(s(b, "CardToken"));
        if (s(b, "FirstName").trim().isEmpty()) {
            throw new ApiError(-17070, "Please enter your first name.");
        }
        try {
            LocalDate.parse(s(b, "BirthDate"));
        } catch (DateTimeParseException e) {
            throw new ApiError(-17071, "The birth date is not valid.");
        }
        if (!s(b, "Gender").equals("M") && !s(b, "Gender").equals("F")) {
            throw new ApiError(-17072, "Please choose a gender.");
        }
        m.firstName = s(b, "FirstName");
        m.lastName = s(b, "LastName");
        m.birthDate = s(b, "BirthDate");
        m.gender = s(b, "Gender");
        return new JsonObject();
    }

    private JsonObject getPhone(JsonObject b) {
        return phones(state.memberOfCard(s(b, "CardToken")), s(b, "PhoneType"));
    }

    private static JsonObject phones(Member m, String phoneType) {
        JsonArray list = new JsonArray();
        for (Phone p : m.phones) {
            if (!phoneType.isEmpty() && !phoneType.equals(p.phoneType)) continue;
            list.add(State.GSON.toJsonTree(p));
        }
        JsonObject data = new JsonObject();
        data.add("AccountContactPhones", list);
        return data;
    }

    private static Phone phone(Member m, String contactPhoneID) {
        for (Phone p : m.phones) {
            if (String.valueOf(p.contactPhoneID).equals(contactPhoneID)) return p;
        }
        throw new ApiError(-17050, "This phone number was not found.");
    }

    private JsonObject updatePhone(JsonObject b) {
        Member m = state.memberOfCard(s(b, "CardToken"));
        Phone phone = phone(m, s(b, "ContactPhoneID"));
        if (bool(b, "IsPrimary")) {
            if (!phone.isPhoneNumberVerify) {
                throw new ApiError(-17051, "Please verify this phone number first.");
            }
            Member other = state.appMemberByPhone(phone.phoneNumber);
            if (other != null && other != m && other.primaryPhoneNumber().equals(phone.phoneNumber)) {
                throw new ApiError(-17030, "This phone number is already registered.");
            }
            for (Phone p : m.phones) p.isPrimary = false;
            phone.isPrimary = true;
        } else {
            Reference reference = verifiedPhoneReference(phone.phoneNumber);
            if (reference == null) {
                throw new ApiError(-17052, "Please verify this phone number with an OTP first.");
            }
            reference.used = true;
            phone.isPhoneNumberVerify = true;
        }
        return phones(m, "");
    }

    private Reference verifiedPhoneReference(String phoneNumber) {
        for (String key : state.references.keySet()) {
            Reference reference = state.reference(key, "VerifyMobilePhone");
            if (reference != null && reference.sendTo.equals(phoneNumber)) return reference;
        }
        return null;
    }

    private JsonObject deletePhone(JsonObject b) {
        Member m = state.memberOfCard(s(b, "CardToken"));
        Phone phone = phone(m, s(b, "ContactPhoneID"));
        if (phone.isPrimary) {
            throw new ApiError(-17053, "The primary phone number cannot be deleted.");
        }
        m.phones.remove(phone);
        return new JsonObject();
    }

    private JsonObject createPhone(JsonObject b) {
        Member m = state.memberOfCard(s(b, "CardToken"));
        String number = s(b, "PhoneNumber");
        Reference reference = state.reference(s(b, "Reference"), "VerifyMobilePhone");
        if (reference == null || !reference.sendTo.equals(number)) {
            throw new ApiError(-17052, "Please verify this phone number with an OTP first.");
        }
        for (Phone p : m.phones) {
            if (p.phoneNumber.equals(number)) {
                throw new ApiError(-17054, "This phone number is already in your list.");
            }
        }
        Phone phone = new Phone();
        phone.contactPhoneID = state.nextPhoneID();
        phone.phoneNumber = number;
        phone.phoneType = "M";
        phone.isPrimary = false;
        phone.isPhoneNumberVerify = true;
        m.phones.add(phone);
        reference.used = true;
        return new JsonObject();
    }

    private JsonObject checkFacebook(JsonObject b) {
        String token = s(b, "FacebookToken");
        if (token.isEmpty()) {
            throw new ApiError(-17062, "Facebook did not give a login token.");
        }
        if (state.memberByFacebook(token) != null) {
            throw new ApiError(-17061, "This Facebook account is already linked to a member.");
        }
        return new JsonObject();
    }

    private JsonObject facebookMapping(JsonObject b) {
        Member m = state.memberOfGroup(s(b, "GroupToken"));
        String token = s(b, "FacebookToken");
        Member other = token.isEmpty() ? null : state.memberByFacebook(token);
        if (token.isEmpty() || other != null && other != m) {
            throw new ApiError(-17061, "This Facebook account is already linked to a member.");
        }
        m.facebookToken = token;
        return new JsonObject();
    }

    private JsonObject unMapFacebook(JsonObject b) {
        Member m = state.memberOfGroup(s(b, "GroupToken"));
        if (State.nz(m.facebookToken).isEmpty()) {
            throw new ApiError(-17063, "No Facebook account is linked.");
        }
        m.facebookToken = null;
        return new JsonObject();
    }

    private JsonObject uploadActivityLog(JsonObject b) {
        String reference = s(b, "Reference");
        if (reference.isEmpty()) {
            throw new ApiError(-20010, "The log reference is missing.");
        }
        state.activityLogs.put(reference, s(b, "LogData"));
        System.out.println("ACTIVITY LOG " + reference + " " + s(b, "LogData").length() + " chars");
        return new JsonObject();
    }

    // ---- cards ----

    private JsonObject getAllowCardUsage(JsonObject b) {
        Card card = state.cardOfToken(s(b, "CardToken"));
        JsonObject setting = new JsonObject();
        setting.addProperty("IsAllowCardPresent", card.isAllowCardPresent);
        JsonObject data = new JsonObject();
        data.add("CardSetting", setting);
        return data;
    }

    private JsonObject updateAllowCardUsage(JsonObject b) {
        Card card = state.cardOfToken(s(b, "CardToken"));
        if (!card.cardNumber.equals(s(b, "CardNumber"))) {
            throw new ApiError(-16001, "This card number was not found.");
        }
        card.isAllowCardPresent = bool(b, "IsAllowCardPresent");
        return new JsonObject();
    }

    private JsonObject serialVerify(JsonObject b) {
        Card card = state.card(s(b, "CardNumber"));
        if (card == null) {
            throw new ApiError(-16001, "This card number was not found.");
        }
        if (!s(b, "SerialNumber").equals(card.serialNumber)) {
            throw new ApiError(-16010, "The serial number is incorrect.");
        }
        return new JsonObject();
    }

    private JsonObject addNewCard(JsonObject b) {
        Member m = state.memberOfGroup(s(b, "GroupToken"));
        Card card = state.card(s(b, "CardNumber"));
        if (card == null) {
            throw new ApiError(-16001, "This card number was not found.");
        }
        Member owner = state.owner(card);
        if (owner == m) {
            throw new ApiError(-16008, "This card is already in your account.");
        }
        if (owner != null && owner.hasAppAccount()) {
            throw new ApiError(-16006, "This card is already registered to another member.");
        }
        String key = s(b, "InputKey");
        String value = s(b, "InputValue");
        switch (key) {
            case "serialnumber":
                if (!value.equals(card.serialNumber)) {
                    throw new ApiError(-16010, "The serial number is incorrect.");
                }
                break;
            case "identitynumber":
                if (owner == null ? !value.equalsIgnoreCase(State.nz(m.identityNumber)) : !value.equalsIgnoreCase(State.nz(owner.identityNumber))) {
                    throw new ApiError(-16007, "The ID number does not match the owner of this card.");
                }
                break;
            case "passportnumber":
                if (owner == null ? !value.equalsIgnoreCase(State.nz(m.passportNumber)) : !value.equalsIgnoreCase(State.nz(owner.passportNumber))) {
                    throw new ApiError(-16007, "The ID number does not match the owner of this card.");
                }
                break;
            default:
                throw new ApiError(-16011, "The card cannot be checked this way.");
        }
        if (owner != null) {
            m.cash = m.cash.add(owner.cash);
            m.point = m.point.add(owner.point);
            owner.cash = BigDecimal.ZERO;
            owner.point = BigDecimal.ZERO;
        }
        attachCard(m, card);
        return new JsonObject();
    }

    private JsonObject activateSpecialCard(JsonObject b) {
        Member m = state.memberOfGroup(s(b, "GroupToken"));
        SpecialOffer offer;
        try {
            offer = state.specialOffer(Integer.parseInt(s(b, "CardSpecialOfferID")));
        } catch (NumberFormatException e) {
            offer = null;
        }
        if (offer == null) {
            throw new ApiError(-16020, "This offer was not found.");
        }
        if (m.activatedSpecials.contains(offer.cardSpecialOfferID)) {
            throw new ApiError(-16021, "You already have this card.");
        }
        boolean needsSecond = !State.nz(offer.validateKey2).isEmpty();
        boolean matched = false;
        for (List<String> values : offer.validValues) {
            if (values.get(0).equalsIgnoreCase(s(b, "ValidateValue"))
                    && (!needsSecond || values.size() > 1 && values.get(1).equalsIgnoreCase(s(b, "ValidateValue2")))) {
                matched = true;
            }
        }
        if (!matched) {
            throw new ApiError(-16022, "The details you entered do not match this offer.");
        }
        Card card = newCard(offer.cardTypeID, offer.cardGraphicCode);
        card.cardNumberPosition = offer.cardNumberPosition;
        card.cardNumberColor = offer.cardNumberColor;
        card.memberID = m.memberID;
        m.activatedSpecials.add(offer.cardSpecialOfferID);
        return new JsonObject();
    }

    // ---- credits ----

    private JsonObject pointExpiryList(JsonObject b) {
        Member m = state.memberOfCard(s(b, "CardToken"));
        List<PointExpiry> list = new ArrayList<>(m.pointExpiry);
        list.removeIf(e -> LocalDate.parse(e.expireDate.substring(0, 10)).isBefore(State.now().toLocalDate()));
        list.sort(Comparator.comparing(e -> e.expireDate));
        int pageNo = number(s(b, "PageNo"), 1);
        int pageSize = number(s(b, "PageSize"), 20);
        JsonArray items = new JsonArray();
        for (PointExpiry e : page(list, pageNo, pageSize)) {
            JsonObject item = new JsonObject();
            item.addProperty("CreditCode", "CITYPOINT");
            item.addProperty("CreditType", "Point");
            item.addProperty("CreditName", "City Point");
            item.addProperty("CreditAmount", e.amount);
            item.addProperty("CurrencyCode", "PT");
            item.addProperty("IsCreditExpired", false);
            item.addProperty("CreditExpireDate", e.expireDate);
            items.add(item);
        }
        JsonObject data = paging(pageNo, pageSize, list.size());
        data.add("CreditExpire", items);
        return data;
    }

    private JsonObject historyByMonth(JsonObject b) {
        Member m = state.memberOfCard(s(b, "CardToken"));
        List<String> codes = List.of(s(b, "CreditTypes").split(","));
        int months = number(s(b, "MonthCount"), 12);
        String filter = s(b, "FilterType");
        JsonArray list = new JsonArray();
        YearMonth month = YearMonth.from(State.now());
        for (int i = 0; i < months; i++, month = month.minusMonths(1)) {
            String key = month.toString();
            BigDecimal cash = BigDecimal.ZERO;
            BigDecimal point = BigDecimal.ZERO;
            boolean any = false;
            for (History h : m.history) {
                if (!h.createDate.startsWith(key) || !codes.contains(h.creditCode)) continue;
                BigDecimal value = new BigDecimal(h.creditAmount);
                // cash by the filter, points as earned: the app shows them as "Earned"
                boolean points = h.creditCode.equals("CITYPOINT");
                String by = points ? "earn" : filter;
                if (by.equals("charge") && value.signum() >= 0 || by.equals("earn") && value.signum() <= 0) continue;
                if (by.equals("charge")) value = value.negate();
                any = true;
                if (points) point = point.add(value); else cash = cash.add(value);
            }
            if (!any) continue;
            JsonObject item = new JsonObject();
            item.addProperty("AccountID", m.memberID);
            item.addProperty("CITYCASHAmount", State.amount(cash));
            item.addProperty("CITYCASHCurrencyCode", "Ks");
            item.addProperty("CITYPOINTAmount", State.amount(point));
            item.addProperty("CITYPOINTCurrencyCode", "PT");
            item.addProperty("Month", key);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("HistoryOfMonth", list);
        return data;
    }

    /** Shared with the v2 credit/history path. */
    static JsonObject creditHistory(State state, Member m, String creditTypes, String pageNoText, String pageSizeText,
                                    String filterType, String month) {
        List<String> codes = creditTypes.isEmpty() ? List.of("CITYCASH", "CITYPOINT") : List.of(creditTypes.split(","));
        List<History> list = new ArrayList<>();
        for (History h : m.history) {
            if (!codes.contains(h.creditCode)) continue;
            if (!month.isEmpty() && !h.createDate.startsWith(month)) continue;
            BigDecimal value = new BigDecimal(h.creditAmount);
            if (filterType.equals("charge") && value.signum() >= 0 || filterType.equals("earn") && value.signum() <= 0) continue;
            list.add(h);
        }
        list.sort(Comparator.comparing((History h) -> h.createDate + " " + h.createTime).thenComparing(h -> h.creditLogID).reversed());
        int pageNo = number(pageNoText, 1);
        int pageSize = number(pageSizeText, 20);
        JsonArray items = new JsonArray();
        for (History h : page(list, pageNo, pageSize)) {
            items.add(State.GSON.toJsonTree(h));
        }
        JsonObject data = paging(pageNo, pageSize, list.size());
        data.add("CreditHistories", items);
        JsonArray filters = new JsonArray();
        filters.add("all");
        filters.add("earn");
        filters.add("charge");
        data.add("FilterType", filters);
        return data;
    }

    // ---- news and offers ----

    /** The news list of GET apiapp/news (V2Api), which both of the app's clients ask for. */
    static JsonObject newsListData(State state, Member member, String pageSizeText, String pageNoText, String includes, String host) {
        List<News> list = new ArrayList<>();
        LocalDateTime now = State.now();
        for (News n : state.data.news) {
            if (LocalDateTime.parse(n.activeEndDate, State.DATE_TIME).isBefore(now)) continue;
            if (includes != null && !includes.isEmpty() && !n.includes.contains(includes)) continue;
            list.add(n);
        }
        int pageNo = number(pageNoText, 1);
        int pageSize = number(pageSizeText, 10);
        JsonArray headers = new JsonArray();
        for (News n : page(list, pageNo, pageSize)) {
            JsonObject item = new JsonObject();
            item.addProperty("NewsID", n.newsID);
            item.addProperty("LanguageCode", "en");
            item.addProperty("NewsType", n.newsType);
            item.addProperty("Title", n.title);
            item.addProperty("Content", n.content);
            item.addProperty("Image", host + "/images/news/" + n.image);
            JsonArray images = new JsonArray();
            images.add(host + "/images/news/" + n.image);
            item.add("ImageList", images);
            item.addProperty("ImageFolderDetail", "news");
            item.addProperty("ActiveEndDate", n.activeEndDate);
            item.addProperty("CouponCount", member == null ? 0 : couponsOf(member, n.newsID).size());
            JsonArray tags = new JsonArray();
            n.newsTags.forEach(tags::add);
            item.add("NewsTags", tags);
            item.addProperty("StoreValueCount", member == null ? 0 : storeValuesOf(member, n.newsID).size());
            item.addProperty("NewsContentTag", n.newsContentTag);
            headers.add(item);
        }
        JsonObject data = paging(pageNo, pageSize, list.size());
        data.addProperty("ImageUrl", host + "/images/news/");
        data.add("NewsHeaders", headers);
        return data;
    }

    private static List<Coupon> couponsOf(Member m, int newsID) {
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : m.coupons) if (c.newsID == newsID) list.add(c);
        return list;
    }

    private static List<StoreValue> storeValuesOf(Member m, int newsID) {
        List<StoreValue> list = new ArrayList<>();
        for (StoreValue v : m.storeValues) if (v.newsID == newsID) list.add(v);
        return list;
    }

    private JsonObject newsDetail(JsonObject b, String host) {
        Member m = state.memberOfAnyToken(s(b, "Token"));
        News n = state.news(number(s(b, "NewsID"), -1));
        if (n == null) {
            throw new ApiError(-21001, "This offer was not found.");
        }
        JsonObject header = new JsonObject();
        header.addProperty("NewsID", n.newsID);
        header.addProperty("NewsType", n.newsType);
        header.addProperty("Title", n.title);
        header.addProperty("ActiveEndDate", n.activeEndDate);
        header.add("ForwardLinkCommand", nullable(n.forwardLinkCommand));
        header.add("ForwardLinkDisplay", nullable(n.forwardLinkDisplay));
        header.add("ProductDetail", nullable(n.productDetail));
        JsonObject detail = new JsonObject();
        detail.addProperty("Content", n.content);
        detail.add("NewsHeader", header);
        JsonObject data = new JsonObject();
        data.add("NewsDetail", detail);
        JsonArray images = new JsonArray();
        images.add(host + "/images/news/" + n.image);
        data.add("Images", images);
        if (n.limitValue != null) {
            JsonObject limit = new JsonObject();
            limit.addProperty("IsHasLimit", true);
            limit.addProperty("LimitValue", String.valueOf(n.limitValue));
            limit.addProperty("LimitUsed", m == null ? 0 : m.redeemed.getOrDefault(String.valueOf(n.newsID), 0));
            data.add("LimitPurchase", limit);
        } else {
            data.add("LimitPurchase", JsonNull.INSTANCE);
        }
        if (n.newsType.equals("coupon") && m != null) {
            JsonArray coupons = new JsonArray();
            for (Coupon c : couponsOf(m, n.newsID)) {
                JsonObject coupon = new JsonObject();
                coupon.addProperty("CouponID", c.couponID);
                coupon.addProperty("CouponCode", c.couponCode);
                coupon.addProperty("IsUse", c.isUse);
                coupon.addProperty("DateExpire", c.dateExpire);
                coupons.add(coupon);
            }
            JsonObject coupon = new JsonObject();
            coupon.add("CouponList", coupons);
            data.add("Coupon", coupon);
        } else {
            data.add("Coupon", JsonNull.INSTANCE);
        }
        if (n.newsType.equals("storevalue") && m != null) {
            List<StoreValue> values = storeValuesOf(m, n.newsID);
            JsonArray list = new JsonArray();
            for (StoreValue v : values) {
                RewardItem item = state.rewardItem(v.itemID);
                JsonObject privilege = new JsonObject();
                privilege.addProperty("ItemID", item.itemID);
                privilege.addProperty("ItemCodeMaster", item.itemCodeMaster);
                privilege.addProperty("ItemName", item.itemName);
                privilege.addProperty("ItemDescription", item.itemDescription);
                privilege.addProperty("Amount", v.amount.stripTrailingZeros().toPlainString());
                privilege.addProperty("ItemUnitName", item.itemUnitName);
                privilege.addProperty("DateExpire", item.dateExpire);
                list.add(privilege);
            }
            JsonObject storeValue = new JsonObject();
            storeValue.addProperty("IsHasStoreValue", !values.isEmpty());
            storeValue.add("StoreValueList", list);
            data.add("StoreValue", storeValue);
        } else {
            data.add("StoreValue", JsonNull.INSTANCE);
        }
        return data;
    }

    // ---- gifts, rewards and payment ----

    private JsonObject giftPurchasing(JsonObject b) {
        Card card = state.cardOfToken(s(b, "CardToken"));
        Member m = state.owner(card);
        if (!s(b, "Pin").equals(m.pin)) {
            throw new ApiError(-17041, "The PIN is incorrect.");
        }
        Gift gift = new Gift();
        GiftProduct product = state.giftProduct(s(b, "ShopProductID"));
        RewardItem item = product == null ? state.rewardItem(number(s(b, "ShopProductID"), -1)) : null;
        if (product != null) {
            String receiver = s(b, "ReceiverPhoneNumber");
            checkPhoneFormat(receiver);
            gift.kind = "gift";
            gift.amount = BigDecimal.valueOf(product.shopProductUnitPrice);
            gift.creditCode = "CITYCASH";
            gift.productID = product.shopProductID;
            gift.receiverPhone = receiver;
            if (m.cash.compareTo(gift.amount) < 0) {
                throw new ApiError(-25001, "Your CITYCASH balance is not enough.");
            }
        } else if (item != null) {
            News news = state.newsOfRewardItem(item.itemID);
            if (news != null && news.limitValue != null && m.redeemed.getOrDefault(String.valueOf(news.newsID), 0) >= news.limitValue) {
                throw new ApiError(-21002, "You have reached the limit for this offer.");
            }
            gift.kind = "reward";
            gift.amount = BigDecimal.valueOf(item.pointPrice);
            gift.creditCode = "CITYPOINT";
            gift.itemID = item.itemID;
            gift.newsID = news == null ? null : news.newsID;
            gift.receiverPhone = m.primaryPhoneNumber();
            gift.receiverMemberID = m.memberID;
            if (m.point.compareTo(gift.amount) < 0) {
                throw new ApiError(-25001, "Your CITYPOINT balance is not enough.");
            }
        } else {
            throw new ApiError(-22010, "This item was not found.");
        }
        LocalDateTime now = State.now();
        gift.shopCartID = state.nextShopCartID();
        gift.shopCartRef = "SC" + State.digits(8);
        gift.approveCode = State.digits(6);
        gift.senderMemberID = m.memberID;
        gift.senderName = s(b, "SenderName");
        gift.receiverName = s(b, "ReceiverName");
        gift.senderMessage = s(b, "SenderMessage");
        gift.status = "Purchasing";
        gift.createDate = now.format(State.DATE);
        gift.createTime = now.format(State.TIME);
        gift.expireDate = now.plusDays(30).format(State.DATE_TIME);
        gift.paymentRequest = State.token();
        gift.paymentTime = 300;
        state.data.gifts.add(gift);
        JsonObject data = new JsonObject();
        data.addProperty("PaymentRequest", gift.paymentRequest);
        data.addProperty("PaymentTime", gift.paymentTime);
        data.addProperty("PaymentReference1", gift.shopCartRef);
        data.addProperty("PaymentReference2", String.valueOf(gift.shopCartID));
        return data;
    }

    private JsonObject giftPay(JsonObject b) {
        Card card = state.cardOfToken(s(b, "CardToken"));
        Member m = state.owner(card);
        Gift gift = null;
        for (Gift g : state.data.gifts) {
            if (s(b, "PaymentRequest").equals(g.paymentRequest) && g.shopCartRef.equals(s(b, "PaymentReference1"))
                    && String.valueOf(g.shopCartID).equals(s(b, "PaymentReference2")) && g.senderMemberID == m.memberID) {
                gift = g;
            }
        }
        if (gift == null || !gift.status.equals("Purchasing")) {
            throw new ApiError(-22011, "This payment request was not found.");
        }
        LocalDateTime created = LocalDateTime.parse(gift.createDate + "T" + gift.createTime);
        if (created.plusSeconds(gift.paymentTime).isBefore(State.now())) {
            gift.status = "Cancelled";
            throw new ApiError(-22012, "The payment request has expired. Please try again.");
        }
        BigDecimal balance;
        if (gift.kind.equals("gift")) {
            state.move(m, card, "CITYCASH", gift.amount.negate(), "Gift sent", "Gift to " + gift.receiverName, "CITY", gift.shopCartRef);
            gift.status = "New";
            balance = m.cash;
        } else {
            RewardItem item = state.rewardItem(gift.itemID);
            state.move(m, card, "CITYPOINT", gift.amount.negate(), "Redeem", item.itemName, "CITY", gift.shopCartRef);
            if (gift.newsID != null) {
                String key = String.valueOf(gift.newsID);
                m.redeemed.put(key, m.redeemed.getOrDefault(key, 0) + 1);
                News news = state.news(gift.newsID);
                if (news.newsType.equals("coupon")) {
                    Coupon coupon = new Coupon();
                    coupon.couponID = state.nextCouponID();
                    coupon.newsID = news.newsID;
                    coupon.couponCode = "CP" + State.digits(10);
                    coupon.isUse = 0;
                    coupon.dateExpire = item.dateExpire;
                    m.coupons.add(coupon);
                } else if (news.newsType.equals("storevalue")) {
                    StoreValue value = null;
                    for (StoreValue v : m.storeValues) if (v.itemID == item.itemID) value = v;
                    if (value == null) {
                        value = new StoreValue();
                        value.itemID = item.itemID;
                        value.newsID = news.newsID;
                        value.amount = BigDecimal.ZERO;
                        m.storeValues.add(value);
                    }
                    value.amount = value.amount.add(new BigDecimal(item.amount));
                }
            }
            gift.status = "Read";
            balance = m.point;
        }
        JsonObject info = new JsonObject();
        info.addProperty("ReturnCreditBalance", State.amount(balance));
        info.addProperty("ShopCartID", gift.shopCartID);
        info.addProperty("ShopCartRef", gift.shopCartRef);
        JsonObject data = new JsonObject();
        data.add("ResultInfo", info);
        return data;
    }

    private JsonObject receiveGift(JsonObject b) {
        Card card = state.cardOfToken(s(b, "CardToken"));
        Member m = state.owner(card);
        Gift gift = null;
        for (Gift g : state.data.gifts) {
            if (String.valueOf(g.shopCartID).equals(s(b, "ShopCartID")) && g.kind.equals("gift")
                    && g.approveCode.equals(s(b, "ApproveCode")) && g.shopCartRef.equals(s(b, "ShopCartRef"))
                    && state.isReceiver(m, g)) {
                gift = g;
            }
        }
        if (gift == null || gift.status.equals("Purchasing") || gift.status.equals("Cancelled")) {
            throw new ApiError(-22001, "This gift was not found.");
        }
        if (!gift.status.equals("New")) {
            throw new ApiError(-22002, "This gift has already been received.");
        }
        if (LocalDateTime.parse(gift.expireDate, State.DATE_TIME).isBefore(State.now())) {
            throw new ApiError(-22003, "This gift has expired.");
        }
        state.move(m, card, gift.creditCode, gift.amount, "Gift received", "Gift from " + gift.senderName, "CITY", gift.shopCartRef);
        gift.status = "Read";
        gift.receiverMemberID = m.memberID;
        return new JsonObject();
    }

    private JsonObject giftHistoryList(JsonObject b, String host) {
        Member m = state.memberOfCard(s(b, "CardToken"));
        String filter = s(b, "FilterType");
        String direction = filter.contains("-") ? filter.substring(0, filter.indexOf('-')) : filter;
        List<Gift> list = new ArrayList<>();
        for (Gift g : state.data.gifts) {
            if (!g.kind.equals("gift") || g.status.equals("Purchasing") || g.status.equals("Cancelled")) continue;
            boolean sent = g.senderMemberID == m.memberID;
            boolean received = state.isReceiver(m, g);
            if (direction.equals("send") ? sent : direction.equals("receive") ? received : sent || received) list.add(g);
        }
        list.sort(Comparator.comparing((Gift g) -> g.createDate + " " + g.createTime).thenComparing(g -> g.shopCartID).reversed());
        int pageNo = number(s(b, "PageNo"), 1);
        int pageSize = number(s(b, "PageSize"), 10);
        JsonArray items = new JsonArray();
        for (Gift g : page(list, pageNo, pageSize)) {
            Member sender = state.member(g.senderMemberID);
            JsonObject item = new JsonObject();
            item.addProperty("SendOrReceive", g.senderMemberID == m.memberID ? "send" : "receive");
            item.addProperty("DisplaySender", g.senderName);
            item.addProperty("DisplayReceiver", g.receiverName);
            item.addProperty("TotalAmount", State.amount(g.amount));
            item.addProperty("CreditCode", g.creditCode);
            item.addProperty("DisplaySendMessage", g.senderMessage);
            item.addProperty("SenderAvatar", sender == null || State.nz(sender.image).isEmpty() ? "" : host + sender.image);
            item.addProperty("CreateDate", g.createDate);
            item.addProperty("CreateTime", g.createTime);
            items.add(item);
        }
        JsonObject data = paging(pageNo, pageSize, list.size());
        data.add("AllGift", items);
        return data;
    }

    private JsonObject giftProducts(JsonObject b) {
        String filter = s(b, "FilterType");
        String shopCode = filter.contains("ShopCode=") ? filter.substring(filter.indexOf("ShopCode=") + 9) : "";
        JsonArray list = new JsonArray();
        for (GiftProduct p : state.data.giftProducts) {
            if (!shopCode.isEmpty() && !shopCode.equals(p.shopCode)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("ShopProductID", p.shopProductID);
            item.addProperty("ShopProductUnitPrice", p.shopProductUnitPrice);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("GiftProducts", list);
        return data;
    }

    private JsonObject checkApproveCode(JsonObject b) {
        Card card = state.cardOfToken(s(b, "CardToken"));
        ApproveCode code = state.approveCode(s(b, "ApproveRef"), s(b, "ApproveCode"));
        if (code == null || !code.cardNumber.equals(card.cardNumber)) {
            throw new ApiError(-26001, "This code was not found.");
        }
        checkUsable(code);
        return new JsonObject();
    }

    private static void checkUsable(ApproveCode code) {
        if (code.used) {
            throw new ApiError(-26004, "This code has been used.");
        }
        if (code.expires.isBefore(Instant.now())) {
            throw new ApiError(-26000, "This code has expired. Please make a new one.");
        }
    }

    private JsonObject payInApp(JsonObject b) {
        Card card = state.cardOfToken(s(b, "CardToken"));
        Member m = state.owner(card);
        ApproveCode code = state.approveCodeByCode(card.cardNumber, s(b, "ApproveCode"));
        if (code == null) {
            throw new ApiError(-26001, "This code was not found.");
        }
        checkUsable(code);
        BigDecimal cash = BigDecimal.ZERO;
        BigDecimal point = BigDecimal.ZERO;
        for (int i = 1; i <= 2; i++) {
            String creditCode = s(b, "CreditCode" + i);
            BigDecimal value = money(s(b, "CreditAmount" + i));
            if (creditCode.equals("CITYCASH")) cash = cash.add(value);
            else if (creditCode.equals("CITYPOINT")) point = point.add(value);
            else if (value.signum() != 0) throw new ApiError(-25003, "This credit cannot be used for payment.");
        }
        if (cash.signum() == 0 && point.signum() == 0) {
            throw new ApiError(-25002, "Please enter an amount to pay.");
        }
        if (m.cash.compareTo(cash) < 0) {
            throw new ApiError(-25001, "Your CITYCASH balance is not enough.");
        }
        if (m.point.compareTo(point) < 0) {
            throw new ApiError(-25001, "Your CITYPOINT balance is not enough.");
        }
        String receipt = "PAY" + State.digits(10);
        if (cash.signum() > 0) state.move(m, card, "CITYCASH", cash.negate(), "Payment", "Payment in app", "CITY", receipt);
        if (point.signum() > 0) state.move(m, card, "CITYPOINT", point.negate(), "Payment", "Payment in app", "CITY", receipt);
        code.used = true;
        JsonObject data = new JsonObject();
        data.addProperty("StringResponse", receipt + "|" + card.cardNumber + "|" + State.amount(cash) + "|" + State.amount(point));
        return data;
    }

    private static BigDecimal money(String text) {
        if (text.trim().isEmpty()) return BigDecimal.ZERO;
        try {
            BigDecimal value = new BigDecimal(text.trim());
            if (value.signum() < 0) throw new NumberFormatException();
            return value;
        } catch (NumberFormatException e) {
            throw new ApiError(-25002, "The amount is not valid.");
        }
    }

    // ---- stores ----

    private JsonObject shopLocation(JsonObject b, String host) {
        int version = number(s(b, "Version"), -1);
        if (version != -1 && version >= state.data.shops.version) {
            return new JsonObject();
        }
        JsonObject data = new JsonObject();
        data.addProperty("Version", state.data.shops.version);
        data.addProperty("UrlImage", host + "/images/stores/");
        JsonArray shops = new JsonArray();
        state.data.shops.shops.forEach(shops::add);
        data.add("Shops", shops);
        return data;
    }

    // ---- helpers ----

    static String s(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static boolean bool(JsonObject body, String key) {
        return s(body, key).equalsIgnoreCase("true");
    }

    static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JsonElement nullable(String value) {
        return value == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(value);
    }

    static <T> List<T> page(List<T> list, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + pageSize));
    }

    static JsonObject paging(int pageNo, int pageSize, int total) {
        JsonObject data = new JsonObject();
        data.addProperty("PageNo", pageNo);
        data.addProperty("PageSize", pageSize);
        data.addProperty("TotalPage", pageSize <= 0 ? 0 : (total + pageSize - 1) / pageSize);
        return data;
    }
}
