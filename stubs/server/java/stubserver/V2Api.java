package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.State.Gift;
import stubserver.State.Member;
import stubserver.StubServer.Reply;

/** The v2 paths under /apiapp; token errors answer HTTP 401. */
final class V2Api {

    private final State state;

    V2Api(State state) {
        this.state = state;
    }

    Reply handle(String method, String path, Map<String, String> q, String host) {
        try {
            JsonObject data = request(method, path, q, host);
            return data == null ? Reply.notFound() : Reply.ok(data);
        } catch (ApiError e) {
            return Reply.json(e.code == State.TOKEN_ERROR ? 401 : 200, Reply.envelope(e.code, e.getMessage(), new JsonObject()));
        }
    }

    private JsonObject request(String method, String path, Map<String, String> q, String host) {
        String get = method.equals("GET") ? path : "";
        if (get.equals("/apiapp/checkversion")) {
            JsonObject data = new JsonObject();
            data.addProperty("CurrentVersion", state.data.app.currentVersion);
            data.addProperty("ForceUpdate", state.data.app.forceUpdate);
            data.addProperty("Url", state.data.app.url);
            data.addProperty("CurrentSeverTime", State.now().format(State.DATE_TIME));
            return data;
        }
        if (get.equals("/apiapp/account/idnumber/prefix")) {
            return state.data.idPrefix.deepCopy();
        }
        if (get.startsWith("/apiapp/account/gettoken/")) {
            State.Session session = state.session(get.substring("/apiapp/account/gettoken/".length()));
            JsonObject data = new JsonObject();
            data.addProperty("GroupToken", session.groupToken);
            data.addProperty("IsValid", true);
            data.addProperty("ExpireDate", LocalDateTime.ofInstant(session.lastUsed.plus(State.TOKEN_LIFETIME), State.ZONE).format(State.DATE_TIME));
            return data;
        }
        if (get.equals("/apiapp/account/cards")) {
            return state.loginPayload(state.session(q.get("GroupToken")), host);
        }
        if (get.equals("/apiapp/credit/history")) {
            return V1Api.creditHistory(state, state.memberOfCard(q.get("CardToken")), nz(q.get("CreditTypes")),
                    nz(q.get("PageNo")), nz(q.get("PageSize")), nz(q.get("FilterType")), nz(q.get("Month")));
        }
        if (get.equals("/apiapp/credit/balance")) {
            String groupToken = nz(q.get("GroupToken"));
            Member m = groupToken.isEmpty() ? state.memberOfCard(q.get("CardToken")) : state.memberOfGroup(groupToken);
            JsonObject data = new JsonObject();
            data.add("Credits", state.credits(m));
            return data;
        }
        if (get.startsWith("/apiapp/gift/") && get.endsWith("/receive")) {
            String cardToken = get.substring("/apiapp/gift/".length(), get.length() - "/receive".length());
            return giftReceives(state.memberOfCard(cardToken), q, host);
        }
        if (get.equals("/apiapp/news")) {
            Member m = state.memberOfAnyToken(q.get("Token"));
            return V1Api.newsListData(state, m, q.get("PageSize"), q.get("PageNo"), q.get("includes"), host);
        }
        return null;
    }

    private JsonObject giftReceives(Member m, Map<String, String> q, String host) {
        List<Gift> list = new ArrayList<>();
        for (Gift g : state.data.gifts) {
            if (g.kind.equals("gift") && (g.status.equals("New") || g.status.equals("Read")) && state.isReceiver(m, g)) {
                list.add(g);
            }
        }
        list.sort(Comparator.comparing((Gift g) -> g.createDate + " " + g.createTime).thenComparing(g -> g.shopCartID).reversed());
        JsonArray items = new JsonArray();
        for (Gift g : V1Api.page(list, V1Api.number(nz(q.get("PageNo")), 1), V1Api.number(nz(q.get("PageSize")), 20))) {
            Member sender = state.member(g.senderMemberID);
            JsonObject item = new JsonObject();
            item.addProperty("SenderAvatar", sender == null || State.nz(sender.image).isEmpty() ? "" : host + sender.image);
            item.addProperty("SenderMessage", g.senderMessage);
            item.addProperty("CreateDate", g.createDate);
            item.addProperty("CreateTime", g.createTime);
            item.addProperty("DateShopCartRefExpire", g.expireDate);
            item.addProperty("TotalAmount", State.amount(g.amount));
            item.addProperty("ApproveCode", g.approveCode);
            item.addProperty("DisplaySendMessage", g.senderMessage);
            item.addProperty("ShopCartID", g.shopCartID);
            item.addProperty("ShopCartNotiStatus", g.status);
            item.addProperty("ShopCartRef", g.shopCartRef);
            item.addProperty("GiftSenderName", g.senderName);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("GiftReceives", items);
        return data;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
