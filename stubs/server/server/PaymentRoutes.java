/*
 * The server stand-in's paths for one area of the app (see StubServer): payments. Bills (patientPays),
 * drugstores and their drug lists, outpatient charges (hisCharges) and their pre-pay records (payRecords),
 * prepaid cards (outPatients, outPrepayRecords), account balance, cash on delivery, consultation ratings.
 * Billing: online payment (Alipay pages, WeChat orders) is not available here, so nothing paid through them
 * is ever reported as paid; the pages offer only the way back (hu.abort(), trade/abort.html).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

class PaymentRoutes {

    static final String UNPAID = "支付服务不可用，订单未支付";

    static void register(final StubServer server) {
        final Store store = server.store;

        // 待缴费 / 已缴费 (检验 lis, 检查 pacs, 处方 drug)
        server.route("imessage/patientPay/findDrugUnpayById.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return bills(store, request.param("userId"), false);
            }
        });
        server.route("imessage/patientPay/findDrugPayedById.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return bills(store, request.param("userId"), true);
            }
        });
        // 处方可选药店
        server.route("imessage/drugPlatForm/getAllAvaliableDrugFirmInfo.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return store.where("drugFirms", "patientDrugId", request.param("patientDrugId"));
            }
        });
        // 某药店的处方药品明细; msg "0" 表示该药店不送药上门
        server.route("imessage/drug/getPatientDrugDetail1.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonArray drugs = new JsonArray();
                for (JsonElement row : store.where("hisDrugs", "patientDrugId", request.param("patientDrugId"))) {
                    if (request.param("drugFirmId").equals(row.getAsJsonObject().get("drugFirmId").getAsString())) {
                        drugs.add(row);
                    }
                }
                JsonObject firm = store.first("drugFirms", "drugFirmId", request.param("drugFirmId"));
                boolean delivers = firm != null && firm.has("delivers") && firm.get("delivers").getAsBoolean();
                return StubServer.envelope(true, drugs, delivers ? "1" : "0");
            }
        });
        // 检验单、检查单、处方详情页
        server.route("imessage/lisReq/getLisReqById.html", billPage(store, "hisLisReqId"));
        server.route("imessage/reqPacs/jspPacsReqById.html", billPage(store, "hisPacsReqId"));
        server.route("imessage/drugPlatForm/getDrugById.html", billPage(store, "patientDrugId"));

        // 支付宝网页支付: 订单记下, 收银台不可用
        server.route("imessage/trade/aliPay.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject trade = body(request);
                trade.addProperty("tradeNo", store.nextId());
                trade.addProperty("state", "unpaid");
                store.add("alipayTrades", trade);
                // The trade is stored with state "unpaid" and the answer is only a notice page
                // whose button calls hu.abort(), so no Alipay cashier opens here and nothing in
                // this file later marks the trade as paid.
                return new JsonPrimitive(cashierPage());
            }
        });
        // 货到付款: 需要收货电话和地址; 订单记下, 条目状态记为货到付款, 仍未缴费
        server.route("imessage/trade/cashOnDelivery.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject trade = body(request);
                if (!trade.has("tradeInfo") || trade.getAsJsonArray("tradeInfo").size() == 0) {
                    return StubServer.fail("订单为空");
                }
                if (Store.text(trade, "phoneNo").isEmpty() || Store.text(trade, "address").isEmpty()) {
                    return StubServer.fail("收货信息不完整");
                }
                String orderNo = store.nextId();
                trade.addProperty("orderNo", orderNo);
                store.add("cashOnDeliveryOrders", trade);
                for (JsonElement item : trade.getAsJsonArray("tradeInfo")) {
                    JsonObject bill = store.first("patientPays", "id", Store.text(item.getAsJsonObject(), "id"));
                    if (bill != null) {
                        bill.addProperty("state", "货到付款");
                    }
                }
                return new JsonPrimitive(orderNo);
            }
        });

        // 门诊待缴费用
        server.route("imessage/formulationPay/jumpToPayment.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                return store.where("hisCharges", "outPatId", request.param("outPatId"));
            }
        });
        // 预支付: 记下待支付的缴费记录, 返回其编号
        server.route("imessage/formulationPay/formulationPrePay.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject record = body(request);
                JsonObject main = record.getAsJsonObject("mainRecordJson");
                if (main == null || !record.has("detailRecordJson") || record.getAsJsonArray("detailRecordJson").size() == 0) {
                    return StubServer.fail("缴费信息不完整");
                }
                String id = store.nextId();
                record.addProperty("payrecordMainId", id);
                record.addProperty("userId", Store.text(main, "userId"));
                record.addProperty("recordState", "3");
                record.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                store.add("payRecords", record);
                return new JsonPrimitive(id);
            }
        });
        // 门诊缴费的支付宝页面: 记录仍未支付
        server.route("imessage/alipay/payment.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject trade = body(request);
                // The record's existence is the only check: tradeId must match a stored
                // payrecordMainId, and then only the notice page comes back. The record keeps the
                // recordState "3" it was given at pre-pay, since this stub takes no Alipay
                // payment.
                if (store.first("payRecords", "payrecordMainId", Store.text(trade, "tradeId")) == null) {
                    return StubServer.fail("缴费记录不存在");
                }
                return new JsonPrimitive(cashierPage());
            }
        });
        // 缴费历史: 每条明细一行, 同一缴费记录的行相邻
        server.route("imessage/formulationPay/jumpToPaymentHistory.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonArray rows = new JsonArray();
                for (JsonElement row : store.where("payHistory", "userId", request.param("userId"))) {
                    rows.add(row);
                }
                for (JsonElement element : store.where("payRecords", "userId", request.param("userId"))) {
                    JsonObject record = element.getAsJsonObject();
                    JsonObject main = record.getAsJsonObject("mainRecordJson");
                    JsonObject patient = store.first("outPatients", "hisOutPatId", Store.text(main, "hisOutPatId"));
                    for (JsonElement detail : record.getAsJsonArray("detailRecordJson")) {
                        JsonObject row = new JsonObject();
                        row.addProperty("hospital_name", patient == null ? "" : Store.text(patient, "hospitalName"));
                        row.addProperty("patient_name", patient == null ? "" : Store.text(patient, "patientName"));
                        row.addProperty("his_card_code", patient == null ? "" : Store.text(patient, "hisCardCode"));
                        row.addProperty("chargeName", Store.text(detail.getAsJsonObject(), "ChargeName"));
                        row.addProperty("amount", Store.text(detail.getAsJsonObject(), "Amount"));
                        row.addProperty("recordState", Store.text(record, "recordState"));
                        row.addProperty("payrecordMainId", Store.text(record, "payrecordMainId"));
                        row.addProperty("pay_amount", Store.text(main, "payAmount"));
                        row.addProperty("createDate", Store.text(record, "createDate"));
                        rows.add(row);
                    }
                }
                return rows;
            }
        });

        // 就诊卡充值: 按卡号和姓名找就诊人 (回答的键是 patient)
        server.route("imessage/patientOutPrepayRecord/patientOutPrepayToRecordData.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject query = body(request);
                JsonObject answer = new JsonObject();
                for (JsonElement row : store.where("outPatients", "hisCardCode", Store.text(query, "hisCardNo"))) {
                    if (Store.text(row.getAsJsonObject(), "patientName").equals(Store.text(query, "hisPatientName"))) {
                        answer.addProperty("success", true);
                        answer.addProperty("msg", "");
                        answer.add("patient", row);
                        return answer;
                    }
                }
                answer.addProperty("success", false);
                answer.addProperty("msg", "就诊卡号与姓名不符");
                answer.addProperty("patient", "");
                return answer;
            }
        });
        // 余额(blance)与可退金额(blanceBack), 在顶层
        server.route("imessage/patientOutPrepayRecord/patientOutPrepayToDetail.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject patient = store.first("outPatients", "hisOutPatId", request.param("outPatId"));
                JsonObject answer = new JsonObject();
                answer.addProperty("success", patient != null);
                answer.addProperty("msg", patient == null ? "未找到就诊人" : "");
                if (patient != null) {
                    answer.addProperty("blance", Store.text(patient, "blance"));
                    answer.addProperty("blanceBack", Store.text(patient, "blanceBack"));
                }
                return answer;
            }
        });
        // 充值: 1-2000 元整数; 记下未支付的充值记录, 支付页面不可用
        server.route("imessage/patientOutPrepayRecord/patientOutPrepayToAlipay.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject card = body(request);
                JsonObject popr = card.getAsJsonObject("popr");
                String amount = popr == null ? "" : Store.text(popr, "amount");
                if (!amount.matches("\\d{1,4}") || Integer.parseInt(amount) < 1 || Integer.parseInt(amount) > 2000) {
                    return StubServer.fail("充值金额须为1-2000元整数");
                }
                JsonObject record = new JsonObject();
                record.addProperty("outPrepayId", store.nextId());
                record.addProperty("userId", Store.text(popr, "userId"));
                record.addProperty("amount", amount);
                record.addProperty("state", "未支付");
                record.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                record.add("patient", card.get("patient"));
                store.add("outPrepayRecords", record);
                // The top-up record stays "未支付", because no payment page of any provider is
                // opened. The answer links back to trade/abort.html on this server's own address
                // instead.
                String abort = server.address + "imessage/trade/abort.html";
                return new JsonPrimitive("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>"
                        + UNPAID + "</h3><p>充值 " + amount + " 元</p><a href=\"" + abort + "\">返回</a></body></html>");
            }
        });
        // 充值记录页
        server.route("imessage/patientOutPrepayRecord/jumpToPatOutRecord.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>充值记录</title></head><body><h3>充值记录</h3><ul>");
                for (JsonElement row : store.where("outPrepayRecords", "userId", request.param("userId"))) {
                    JsonObject record = row.getAsJsonObject();
                    html.append("<li>").append(Store.text(record, "createDate")).append(" ").append(Store.text(record, "amount"))
                            .append("元 ").append(Store.text(record, "state")).append("</li>");
                }
                return page(html.append("</ul></body></html>").toString());
            }
        });

        // 账户余额与交易记录
        server.route("imessage/accountTransaction/getAccountTransactionsByUserId.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject account = store.first("payAccounts", "userId", request.param("userId"));
                if (account == null) {
                    return StubServer.envelope(true, new JsonPrimitive(""), "暂无账户信息");
                }
                JsonObject result = new JsonObject();
                result.addProperty("balance", Store.text(account, "balance"));
                result.add("transaction", store.where("accountTransactions", "userId", request.param("userId")));
                return result;
            }
        });
        // 结束服务并评价
        server.route("imessage/patService/updateEvalById.html", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject evaluation = body(request);
                if (Store.text(evaluation, "evalStar").isEmpty()) {
                    return StubServer.fail("请先为本次服务评分");
                }
                store.add("patServiceEvals", evaluation);
                return new JsonPrimitive(Store.text(evaluation, "patientServiceId"));
            }
        });

        // 微信下单: 订单记下, 不返回预支付信息
        String[] wechat = {"imessage/wechatPayment/sumbmitpayment.html", "imessage/bmydWeChatAppPayment/sumbmitpayment.html",
                "imessage/pOutWeChatApp/pOutpayment.html", "imessage/drugDetailWeChatAppPay/sumbmitpayment.html",
                "imessage/appointConsultPayController/apointConsultWeChat.html", "imessage/physicalWeChatPay/sumbmitpayment.html",
                "imessage/residentHealth/yueSaoWeChatPay.html", "imessage/inspectWeChatPayController/sumbmitpayment.html",
                "imessage/pacsWeChatAppPay/sumbmitpayment.html", "tx/rentfetalheart/toPayment.action",
                "tx/fetalbeats/BlPFetalheartmonitor/fetalheartPay.action"};
        for (final String path : wechat) {
            server.route(path, new StubServer.Route() {
                @Override
                public Object handle(StubServer.Request request) {
                    JsonObject order = body(request);
                    order.addProperty("path", path);
                    store.add("wechatOrders", order);
                    // Every WeChat path stores the posted order, tagged with the path it came in
                    // on, and then answers with a failure. No prepay data ever goes back, so the
                    // app cannot open WeChat Pay through this stub.
                    return StubServer.fail("微信支付暂不可用，订单未支付");
                }
            });
        }
    }

    private static JsonArray bills(Store store, String userId, boolean paid) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : store.where("patientPays", "userId", userId)) {
            if (row.getAsJsonObject().get("paid").getAsBoolean() == paid) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static StubServer.Route billPage(final Store store, final String idParam) {
        return new StubServer.Route() {
            @Override
            public Object handle(StubServer.Request request) {
                JsonObject bill = store.first("patientPays", "id", request.param(idParam));
                if (bill == null) {
                    return page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>未找到该单据</h3></body></html>");
                }
                return page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Store.text(bill, "title")
                        + "</title></head><body><h3>" + Store.text(bill, "title") + "</h3><p>" + Store.text(bill, "content")
                        + "</p><p>价格：" + Store.text(bill, "price") + "元</p><p>" + Store.text(bill, "creatDate") + "</p></body></html>");
            }
        };
    }

    /** The Alipay cashier stand-in: online payment is not available; the button closes the page (hu.abort()). */
    private static String cashierPage() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>" + UNPAID
                + "</h3><button onclick=\"hu.abort()\">返回</button></body></html>";
    }

    private static StubServer.Response page(String html) {
        return new StubServer.Response(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject body(StubServer.Request request) {
        String text = request.bodyText().trim();
        return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
    }
}
